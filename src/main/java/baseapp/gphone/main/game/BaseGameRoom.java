package baseapp.gphone.main.game;

/**
 * A room as the server sends it: roomId, name, roomType, players, locked.
 */
public class BaseGameRoom {
	public final String		roomId;
	public final String		name;
	public final int		players;
	public final boolean	locked;
	protected String		roomTypeString;
	protected int			matchTimerId;
	protected int			turnTimerId;
	protected boolean		isTimeDelay;
	private int				state		= 12288;

	public BaseGameRoom(String[] strings) {
		roomId = strings[0];
		name = strings[1];
		roomTypeString = strings[2];
		players = Integer.parseInt(strings[3]);
		locked = strings[4].equals("1");
	}

	public String getRoomTypeString() {
		return roomTypeString;
	}

	public boolean getIsTimeDelay() {
		return isTimeDelay;
	}

	/**
	 * 12293 while a game is played, 12288 while waiting.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
