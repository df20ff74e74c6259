package baseapp.gphone.main.net;

/**
 * One protocol message: a type and its strings.
 */
public class Msg {
	private final int		type;
	private final String[]	strings;

	public Msg(int type, String[] strings) {
		this.type = type;
		this.strings = strings;
	}

	public int GetType() {
		return type;
	}

	public String GetMsgStringAt(int i) {
		return strings[i];
	}

	public String[] GetMsgStrings() {
		return strings;
	}
}
