package baseapp.gphone.main.data;

/**
 * A player's game statistics, read with the field ids of OnlineUserData.
 */
public class GameStatsData extends OnlineUserData {
	public GameStatsData(String[] fields) {
		super(fields);
	}
}
