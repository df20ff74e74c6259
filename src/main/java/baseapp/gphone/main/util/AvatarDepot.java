package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.SingletonMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Avatars by file name, downloaded once in the background; each listener that asked meanwhile
 * hears when it has come. A name whose download failed is not tried again and gives no picture.
 */
public class AvatarDepot {
	private final HashMap<String, Bitmap>	cache		= new HashMap<String, Bitmap>();
	private final HashMap<String, ArrayList<IAvatarDownloadListener>>	requested	= new HashMap<String, ArrayList<IAvatarDownloadListener>>();

	public static AvatarDepot getInstance() {
		AvatarDepot result = (AvatarDepot) SingletonMap.getInstance().get(AvatarDepot.class);
		if (result == null) {
			result = new AvatarDepot();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	/**
	 * The cached avatar, or null while it is fetched; the listener hears when it has come.
	 */
	public synchronized Bitmap getAvatarAsync(final String avatar, final IAvatarDownloadListener listener) {
		if (avatar == null || avatar.length() == 0) {
			return null;
		}
		Bitmap bmp = cache.get(avatar);
		if (bmp != null) {
			return bmp;
		}
		if (requested.containsKey(avatar)) {
			// Null once its download has ended without a picture.
			ArrayList<IAvatarDownloadListener> waiting = requested.get(avatar);
			if (waiting != null) {
				waiting.add(listener);
			}
			return null;
		}
		final ArrayList<IAvatarDownloadListener> listeners = new ArrayList<IAvatarDownloadListener>();
		listeners.add(listener);
		requested.put(avatar, listeners);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Bitmap downloaded = BmpDownloader.download(BaseConfig.USER_AVATAR_URL + BaseConfig.AVATAR_FOLDER + avatar);
				main.post(new Runnable() {
					public void run() {
						synchronized (AvatarDepot.this) {
							requested.put(avatar, null);
							if (downloaded == null) {
								return;
							}
							cache.put(avatar, downloaded);
						}
						for (IAvatarDownloadListener l : listeners) {
							l.onAvatarDownloaded();
						}
					}
				});
			}
		}).start();
		return null;
	}
}
