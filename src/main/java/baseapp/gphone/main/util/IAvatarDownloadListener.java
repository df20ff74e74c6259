package baseapp.gphone.main.util;

public interface IAvatarDownloadListener {
	/**
	 * Called on the main thread once a requested avatar is in the cache.
	 */
	public void onAvatarDownloaded();
}
