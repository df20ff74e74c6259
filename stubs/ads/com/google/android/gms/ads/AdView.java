/*
 * Stand-in for the ads SDK's banner (not the real SDK; see README). It shows a plain coloured bar
 * with the word "Ad"; loadAd reports onAdLoaded; a click reports onAdOpened then
 * onAdLeftApplication, as a person leaving the app through the ad; the next resume() reports
 * onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener	listener	= new AdListener() {
									};
	private boolean		away;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(40, 90, 160));
		setTextColor(Color.WHITE);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				away = true;
				listener.onAdOpened();
				listener.onAdLeftApplication();
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		listener.onAdLoaded();
	}

	public void pause() {
	}

	public void resume() {
		if (away) {
			away = false;
			listener.onAdClosed();
		}
	}

	public void destroy() {
		setOnClickListener(null);
	}
}
