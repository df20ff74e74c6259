package baseapp.gphone.main.data;

/**
 * A player's profile fields in the order the server sends them.
 */
public class OnlineUserData {
	public static final int	UID			= 0;
	public static final int	DISPLAY		= 1;
	public static final int	AVATAR		= 2;
	public static final int	LEVEL		= 3;
	public static final int	POPULARITY	= 4;

	private final String[]	fields;

	public OnlineUserData(String[] fields) {
		this.fields = fields;
	}

	/**
	 * A field the server did not send reads as blank.
	 */
	public String getField(int i) {
		return i < fields.length ? fields[i] : "";
	}
}
