/*
 * Keeps scaled bitmaps of drawable resources in one shared instance, keyed by resource id and
 * target size, so that BitmapScaler runs once for each pair.
 */
package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import baseapp.gphone.main.SingletonMap;

import java.util.HashMap;

/**
 * Drawables scaled to the size they are drawn at, made once per resource and size.
 */
public class ImageResourceDepot {
	private final HashMap<String, Bitmap>	cache	= new HashMap<String, Bitmap>();

	public static ImageResourceDepot getInstance() {
		ImageResourceDepot result = (ImageResourceDepot) SingletonMap.getInstance().get(ImageResourceDepot.class);
		if (result == null) {
			result = new ImageResourceDepot();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	/**
	 * synchronized makes the lookup and the put one step, so two callers cannot both miss and
	 * scale the same key.
	 */
	public synchronized Bitmap getImageByRidAndBounds(int rid, Rect bounds) {
		// Only the size counts, not the position: two bounds that are each 40 by 40 share one
		// entry.
		String key = rid + ":" + bounds.width() + "x" + bounds.height();
		Bitmap bmp = cache.get(key);
		if (bmp == null) {
			bmp = BitmapScaler.getBitmap(rid, bounds.width(), bounds.height());
			cache.put(key, bmp);
		}
		return bmp;
	}
}
