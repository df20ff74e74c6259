package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import baseapp.gphone.main.BaseApp;

public class BitmapScaler {
	/**
	 * The drawable resource scaled to w x h (at least 1 x 1).
	 */
	public static Bitmap getBitmap(int rid, int w, int h) {
		Bitmap bmp = BitmapFactory.decodeResource(BaseApp.getInstance().getResources(), rid);
		return Bitmap.createScaledBitmap(bmp, Math.max(1, w), Math.max(1, h), true);
	}
}
