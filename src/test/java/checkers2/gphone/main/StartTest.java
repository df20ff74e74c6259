package checkers2.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.view.TopBarView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
			server = GameServer.start(13304, 80);
			TestApp.waitFor(() -> Manager.getInstance().getMyProfile() != null);
		} finally {
			TestApp.stop();
			if (server != null) {
				server.stop();
			}
		}
	}
}
