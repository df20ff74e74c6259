package baseapp.gphone.main.data;

public class MyProfileData extends OnlineUserData {
	public static final int	SCORE		= 5;
	public static final int	CASH		= 6;
	public static final int	ADS_MODE	= 7;
	public static final int	AVATAR_ID	= 8;

	public MyProfileData(String[] fields) {
		super(fields);
	}
}
