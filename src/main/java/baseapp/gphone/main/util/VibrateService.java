/*
 * Vibrates the device for the given number of milliseconds through the application's vibrator
 * service.
 */
package baseapp.gphone.main.util;

import android.content.Context;
import android.os.Vibrator;

import baseapp.gphone.main.BaseApp;

public class VibrateService {
	public static void vibrateFor(int ms) {
		((Vibrator) BaseApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}
}
