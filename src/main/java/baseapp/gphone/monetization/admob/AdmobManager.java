/*
 * Manages a banner ad view. It loads the ad once and ties the view's pause, resume and destroy
 * calls to activity events. After the user opens an ad, leaves the app and stays away more than
 * three seconds, the listener stores the close time in the default shared preferences.
 * showAdsIfNeed reads that time and keeps the banner gone for ten minutes afterwards, and only
 * acts when the ADS_MODE JSON in BaseConfig enables the banner. init looks the view up by id, so
 * the activity layout holding it has to be set first.
 */
package baseapp.gphone.monetization.admob;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.D;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AdmobManager {
	/**
	 * Ten minutes in milliseconds.
	 */
	private static final int	ADS_HIDE_INTERVAL	= 10 * 60 * 1000;
	private static final Gson	gson				= new GsonBuilder().create();
	private AdView				mAdmobAdView;

	public static AdmobManager getInstance() {
		// Creates and registers the instance on the first call; later calls return the stored one.
		AdmobManager result = (AdmobManager) SingletonMap.getInstance().get(AdmobManager.class);
		if (result == null) {
			result = new AdmobManager();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	public void init() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				if (mAdmobAdView != null) {
					mAdmobAdView.destroy();
				}
				// Cleared after destroy so the destroyed view is not used again by this handler.
				mAdmobAdView = null;
			}
		});

		HandlerEventRegistry.addHandler(EventDict.ActivityOnPause, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				mAdmobAdView.pause();
			}
		});

		HandlerEventRegistry.addHandler(EventDict.ActivityOnResume, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				mAdmobAdView.resume();
				// Re-checks visibility on return to the activity, which is when the hide window
				// recorded in onAdClosed starts to apply.
				showAdsIfNeed((Context) context);
			}
		});

		HandlerEventRegistry.addHandler(EventDict.ViewShouldShow, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				Context baseApp = BaseApp.getInstance();
				if (baseApp != null) {
					showAdsIfNeed(baseApp);
				}
			}
		});

		mAdmobAdView = (AdView) BaseApp.getInstance().findViewById(R.id.admob_adView);
		mAdmobAdView.setAdListener(new AdListener() {
			// status moves from 0 to 1 on open and from 1 to 2 on leaving the app, then resets to
			// 0 on close; a time is recorded only when the full sequence is seen.
			private int		status	= 0; // 0:default 1:onAdOpened 2:onAdLeftApp
			private long	time;

			@Override
			public void onAdFailedToLoad(int errorCode) {
				HandlerEventInvoker.post(EventDict.AdmobFailToLoad);
			}

			@Override
			public void onAdOpened() {
				D.ads("Admob", "click");

				if (status == 0) {
					status = 1;
				}
			}

			@Override
			public void onAdLeftApplication() {
				D.ads("Admob", "onAdLeftApplication");

				if (status == 1) {
					status = 2;
					time = SystemClock.uptimeMillis();
				}
			}

			@Override
			public void onAdLoaded() {
				HandlerEventInvoker.post(EventDict.AdmobSucceedToLoad);
			}

			@Override
			public void onAdClosed() {
				D.ads("Admob", "close");

				if (status == 2) {
					long now = SystemClock.uptimeMillis();
					// time becomes the span spent away. For example, leaving at 10,000 ms uptime
					// and closing at 14,500 gives 4,500, which passes the 3,000 ms check and
					// stores 14,500.
					time = now - time;
					if (time > 3000) {
						Context context = mAdmobAdView.getContext();
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						pref.edit().putLong("pref_ads_last_open_time", now).apply();
					}
				}
				status = 0;
			}

		});

		mAdmobAdView.loadAd(new AdRequest.Builder().build());
		D.ads("Admob", "initLoad");
	}

	private void showAdsIfNeed(Context context) {
		try {
			// If the ADS_MODE JSON is malformed or the banner flag is false, the method returns
			// early and leaves visibility unchanged.
			AdsMode m = gson.fromJson(BaseConfig.ADS_MODE, AdsMode.class);
			if (!m.banner) {
				return;
			}
		} catch (JsonSyntaxException exception) {
			exception.printStackTrace();
			return;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long now = SystemClock.uptimeMillis();
		// The default sits one past the interval before now, so with no stored time the banner
		// shows. Uptime restarts at boot, so a time stored before a reboot can exceed now; the
		// negative check then shows the banner. For example, stored 100,000 and now 400,000 gives
		// 300,000, which is under 600,000, so the banner stays hidden.
		long timeSinceAdsOpen = now - pref.getLong("pref_ads_last_open_time", now - ADS_HIDE_INTERVAL - 1);
		if (timeSinceAdsOpen < 0 || timeSinceAdsOpen > ADS_HIDE_INTERVAL) {
			D.ads("Admob", "expired, showing.");
			mAdmobAdView.setVisibility(View.VISIBLE);
		} else {
			D.ads("Admob", "keep hiding.");
			mAdmobAdView.setVisibility(View.GONE);
		}
	}
}
