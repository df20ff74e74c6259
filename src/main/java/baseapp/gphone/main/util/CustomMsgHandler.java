package baseapp.gphone.main.util;

import android.os.Message;

/**
 * The game's part of the message handling: BaseHandler passes on what it does not handle itself.
 */
public abstract class CustomMsgHandler {
	public abstract void handleMessage(Message msg);
}
