package checkers2.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.util.BmpDownloader;
import baseapp.gphone.main.view.TopBarView;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsInTheLobbyLoggedInWithMyProfileInTheTopBar() throws Exception {
		MainActivity app = TestApp.start(true);
		try {
			assertEquals(ViewStage.STAGE_GAME_LOBBY, Manager.getInstance().viewStage);
			assertEquals(View.VISIBLE, app.findViewById(R.id.lobby_view).getVisibility());
			String bar = ((TextView) TopBarView.getInstance().getChildAt(1)).getText().toString();
			String uid = Manager.getInstance().getMyUID();
			// The display name is Player followed by the UID without its leading u; score and
			// coins both start at 100.
			assertTrue(uid.startsWith("u"));
			assertEquals("Player" + uid.substring(1) + "  {score}100  {coin}100", bar);
		} finally {
			TestApp.stop();
		}
	}

	@Test
	public void withNoServerItStartsAndLogsInOnceTheServerIsThere() throws Exception {
		MainActivity app = TestApp.start(false);
		GameServer server = null;
		try {
			assertEquals(View.VISIBLE, app.findViewById(R.id.lobby_view).getVisibility());
			assertNull(Manager.getInstance().getMyProfile());
			// This server is started here, not by TestApp, so TestApp.stop does not stop it and
			// the finally block must.
			server = GameServer.start(BaseConfig.GAME_SERVER_PORT, 80);
			TestApp.waitFor(() -> Manager.getInstance().getMyProfile() != null);
		} finally {
			TestApp.stop();
			if (server != null) {
				server.stop();
			}
		}
	}

	/** A tap on the settings row with this key. */
	private static void click(PreferenceScreen screen, String key) {
		// Clicks every row of the root adapter whose preference key matches, the way a tap would.
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, 0);
			}
		}
	}

	@Test
	public void settingsOpenFromTheMenuAndApplyWhenTheAppResumes() throws Exception {
		MainActivity app = TestApp.start(false);
		try {
			shadowOf(app).clickMenuItem(BaseConfig.MENU_GAME_PREFERENCE);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
			Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
			click(settings.getPreferenceScreen(), "game_help");
			Intent link = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			// The help row opens its page as an ACTION_VIEW intent.
			assertEquals("http://help.example/game-help", link.getDataString());
			click(settings.getPreferenceScreen(), "allow_sound");
			((ListPreference) settings.findPreference("show_game_indicator")).setValue("0");
			((ListPreference) settings.findPreference("avatar_download_size")).setValue("20000");
			((ListPreference) settings.findPreference("show_full_game_room")).setValue("1");
			// The new values reach BaseConfig and BmpDownloader only on resume.
			TestApp.controller.pause().resume();
			assertTrue(BaseConfig.GAME_SOUND);
			assertEquals(0, BaseConfig.SHOW_INDICATOR);
			assertEquals(20000, BmpDownloader.MAX_AVATAR_SIZE);
			assertEquals(1, BaseConfig.SHOW_GAME_ROOM);
		} finally {
			TestApp.stop();
		}
	}

	@Test
	public void theBannerShowsAfterLogInAndHidesForTenMinutesAfterOverThreeSecondsAwayThroughIt() throws Exception {
		MainActivity app = TestApp.start(true);
		View banner = app.findViewById(R.id.admob_adView);
		try {
			assertEquals(View.VISIBLE, banner.getVisibility());
			banner.performClick();
			// Two seconds away after a tap is too short, so the banner stays.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			TestApp.controller.pause().resume();
			assertEquals(View.VISIBLE, banner.getVisibility());
			banner.performClick();
			// Four seconds away, over three, hides it; ten minutes and a second later it shows
			// again on resume.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
			TestApp.controller.pause().resume();
			assertEquals(View.GONE, banner.getVisibility());
			ShadowSystemClock.advanceBy(Duration.ofMinutes(10).plusSeconds(1));
			TestApp.controller.pause().resume();
			assertEquals(View.VISIBLE, banner.getVisibility());
		} finally {
			TestApp.stop();
		}
		// Once the app is stopped, the banner's click listener has been removed.
		assertFalse(banner.hasOnClickListeners());
	}
}
