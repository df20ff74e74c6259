package baseapp.gphone.main.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Fires an event later, on the main thread.
 */
public class HandlerEventInvoker {
	public static void post(EventDict event) {
		post(event, null, null);
	}

	public static void post(final EventDict event, final Object who, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				HandlerEventRegistry.invoke(event, who, data);
			}
		});
	}
}
