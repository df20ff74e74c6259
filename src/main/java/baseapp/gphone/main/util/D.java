/*
 * Passes a tag and a message straight to the platform debug log.
 */
package baseapp.gphone.main.util;

import android.util.Log;

/**
 * Debug log.
 */
public class D {
	public static void ads(String tag, String msg) {
		Log.d(tag, msg);
	}
}
