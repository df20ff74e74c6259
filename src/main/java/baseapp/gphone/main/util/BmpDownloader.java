package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture over HTTP, refusing one of more than MAX_AVATAR_SIZE bytes.
 */
public class BmpDownloader {
	/**
	 * The setting avatar_download_size.
	 */
	public static int	MAX_AVATAR_SIZE	= 100000;

	/**
	 * The picture, or null when it cannot be had, is too large or is no picture.
	 */
	public static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != 200 || conn.getContentLengthLong() > MAX_AVATAR_SIZE) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
					if (bos.size() > MAX_AVATAR_SIZE) {
						return null;
					}
				}
				return BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
