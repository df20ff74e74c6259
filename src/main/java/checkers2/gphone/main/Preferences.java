/*
 * Provides the settings screen and applies stored settings to global config. init, called from
 * MainActivity, registers two events: one opens this activity, and the other rereads the default
 * shared preferences on every activity resume and copies them into BaseConfig and BmpDownloader.
 * onCreate loads the preference layout and makes several entries open a link in an external
 * viewer.
 */
package checkers2.gphone.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.BmpDownloader;

public class Preferences extends PreferenceActivity {
	/**
	 * Static so it can run before any Preferences instance exists. The resume handler casts the
	 * event source to a Context to reach the default shared preferences.
	 */
	public static void init() {
		HandlerEventRegistry.addHandler(EventDict.PreferenceShouldShow, new EventHandler(){
			public void onEvent(Object who, Object data) {
				// The activity is started from the BaseApp instance, since no Preferences instance
				// exists when the event fires.
				Intent i = new Intent(BaseApp.getInstance(), Preferences.class);
				BaseApp.getInstance().startActivity(i);
			}
		});

		HandlerEventRegistry.addHandler(EventDict.ActivityOnResume, new EventHandler() {
			public void onEvent(Object who, Object data) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context) who);
				onPrefChanged(prefs);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each key passed to findPreference must be defined in the resource loaded here. Every
		// listener returns true to mark the click as handled.
		addPreferencesFromResource(R.xml.preferences);

		// for the hyper-links
		findPreference("buy_vip").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				openURL("http://shop.example/buyvip.html");
				return true;
			}
		});
		findPreference("game_blog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				openURL("http://www.game-studio.example");
				return true;
			}
		});
		findPreference("game_help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				openURL("http://help.example/game-help");
				return true;
			}
		});
		findPreference("tech_support").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				openURL("mailto:support@mail.example");
				return true;
			}
		});
		findPreference("facebook_group").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				openURL("http://www.facebook.com/group.php?gid=000000000000");
				return true;
			}
		});
		findPreference("donate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				openURL("http://shop.example/donate.html");
				return true;
			}
		});
		findPreference("twitter").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				openURL("http://twitter.com/examplegames");
				return true;
			}
		});
	}

	private void openURL(String url) {
		// Hands the URI to whichever app handles ACTION_VIEW for its scheme, so web and mail links
		// both go through this method.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Copies four settings into static fields, with defaults when a key is unset: sound off,
	 * indicator 1, avatar size 100000, full rooms 0. Three of the values are stored as strings and
	 * parsed to int, and parsing throws NumberFormatException on a non-numeric string.
	 */
	public static void onPrefChanged(SharedPreferences pref) {
		// for sound
		BaseConfig.GAME_SOUND = pref.getBoolean("allow_sound", false);

		// for showing game indicator and avatar download size
		BaseConfig.SHOW_INDICATOR = Integer.parseInt(pref.getString("show_game_indicator", "1"));
		BmpDownloader.MAX_AVATAR_SIZE = Integer.parseInt(pref.getString("avatar_download_size", "100000"));

		// for showing full game room
		BaseConfig.SHOW_GAME_ROOM = Integer.parseInt(pref.getString("show_full_game_room", "0"));
	}
}
