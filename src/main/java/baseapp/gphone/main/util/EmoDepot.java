/*
 * Turns text into a spannable string in which each {word} tag with a matching emo_ drawable is
 * drawn as an image. One shared instance is kept in SingletonMap, and getInstance creates it on
 * first use.
 */
package baseapp.gphone.main.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.SingletonMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows each {tag} of a text as the image drawable emo_tag; an unknown tag stays text.
 */
public class EmoDepot {
	/**
	 * A tag is one or more word characters between braces: {coin} matches, but {} and { coin } do
	 * not.
	 */
	private static final Pattern	TAG	= Pattern.compile("\\{(\\w+)\\}");

	public static EmoDepot getInstance() {
		EmoDepot result = (EmoDepot) SingletonMap.getInstance().get(EmoDepot.class);
		if (result == null) {
			result = new EmoDepot();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	public SpannableString getSysImageString(String text) {
		BaseApp app = BaseApp.getInstance();
		SpannableString result = new SpannableString(text);
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			// The drawable is found by name at run time; getIdentifier gives 0 when no such
			// drawable exists, and the tag then stays as text.
			int rid = app.getResources().getIdentifier("emo_" + m.group(1), "drawable", app.getPackageName());
			if (rid != 0) {
				Drawable d = app.getResources().getDrawable(rid, null);
				// 20 density-independent pixels: on a screen of density 2.0 the image is 40 by 40
				// pixels.
				int size = (int) (20 * app.getResources().getDisplayMetrics().density);
				d.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
