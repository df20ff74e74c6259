/*
 * Tests the lobby against the server and peer sockets. It checks how the room list shows rooms as
 * they fill, empty and change settings. It also covers creating, joining and leaving rooms, the
 * create dialog's checks on names and passwords, chat lines and the chat button, and how GameRoom
 * reads its room-type field. Rows are checked by building a fresh row view from the list's
 * adapter.
 */
package checkers2.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.view.game.GameRoomListView;

import checkers2.gphone.game.module.data.GameRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	private static GameRoomListView.GameRoomListAdapter rooms() {
		return GameRoomListView.getInstance().gameRoomListAdapter_;
	}

	/**
	 * Builds a new row view for position i and reads one of its text fields, so it always reflects
	 * the adapter's current data.
	 */
	private static String rowText(int i, int id) {
		return ((TextView) rooms().getView(i, null, GameRoomListView.getInstance()).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the dialog so the caller can see whether it stayed open, which it does when the
	 * input is refused.
	 */
	private static Dialog createRoom(MainActivity app, String name, String password) {
		shadowOf(app).clickMenuItem(BaseConfig.MENU_ROOM);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.droomname)).setText(name);
		((EditText) dialog.findViewById(R.id.droompassword)).setText(password);
		dialog.findViewById(R.id.droombutton).performClick();
		return dialog;
	}

	@Test
	public void roomListShowsChangesAndHidesFullRoomsUnlessSet() throws Exception {
		MainActivity app = TestApp.start(true);
		TestApp.Peer a = new TestApp.Peer();
		// Peer a makes room Alpha with type 1 and no password; the row shows one of two players
		// and the type text.
		a.send(259, "Alpha", "1", "");
		TestApp.waitFor(() -> rooms().getCount() == 1);
		assertEquals("Alpha (1/2)", rowText(0, R.id.room_name));
		assertEquals("19 s turns | Forced jump | 30 min match | Sudden death", rowText(0, R.id.room_type));
		String roomId = rooms().getItem(0).roomId;

		TestApp.Peer b = new TestApp.Peer();
		b.send(260, roomId, "");
		// When b joins, the room is full and drops out of the list while show_full_game_room is
		// unset.
		TestApp.waitFor(() -> rooms().getCount() == 0);
		// The setting only applies on resume; the full room then comes back as 2/2 with the
		// full-room background.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("show_full_game_room", "1").commit();
		TestApp.controller.pause().resume();
		TestApp.waitFor(() -> rooms().getCount() == 1);
		assertEquals("Alpha (2/2)", rowText(0, R.id.room_name));
		View row = rooms().getView(0, null, GameRoomListView.getInstance());
		assertEquals(BaseConfig.BG_SINGLE_ROOM_FULL, shadowOf(row.getBackground()).getCreatedFromResId());

		// A 261 from both players empties the room, and it leaves the list.
		a.send(261);
		b.send(261);
		TestApp.waitFor(() -> rooms().getCount() == 0);
	}

	@Test
	public void createRoomPutsMeInItAndTheSameMenuItemLeavesIt() throws Exception {
		MainActivity app = TestApp.start(true);
		shadowOf(app).clickMenuItem(BaseConfig.MENU_ROOM);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.match_time_control)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.turn_time_control)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.match_time_control_option)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.jump_option)).setSelection(1);
		((EditText) dialog.findViewById(R.id.droomname)).setText("My Room 1");
		// The dialog stays open until the server answers, and closes once gameRoom is set.
		dialog.findViewById(R.id.droombutton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestApp.waitFor(() -> Manager.getInstance().gameRoom != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		GameRoom room = (GameRoom) Manager.getInstance().gameRoom;
		// Spinner choices 1, 2, 1 and 1 give 59 s turns, no forced jump, a 10 min match and Delay.
		assertEquals("59 s turns | No forced jump | 10 min match | Delay", room.getRoomTypeString());
		assertEquals(View.VISIBLE, app.findViewById(R.id.game_view).getVisibility());
		TestApp.waitFor(() -> rooms().getCount() == 1);
		// My own room is drawn with the highlight background.
		assertEquals(BaseConfig.BG_SINGLE_ROOM_HIGHLIGHT,
				shadowOf(rooms().getView(0, null, GameRoomListView.getInstance()).getBackground()).getCreatedFromResId());

		// The same menu item, pressed inside the room, leaves at once: gameRoom is null and the
		// lobby stage is back.
		shadowOf(app).clickMenuItem(BaseConfig.MENU_ROOM);
		assertNull(Manager.getInstance().gameRoom);
		assertEquals(ViewStage.STAGE_GAME_LOBBY, Manager.getInstance().viewStage);
		TestApp.waitFor(() -> rooms().getCount() == 0);
	}

	@Test
	public void createRoomDialogRefusesBadNamesAndLongPasswords() throws Exception {
		MainActivity app = TestApp.start(false);
		// A name with a mark, a 31-character name and a 256-character password are each refused
		// with a toast, and the dialog stays open.
		String[][] cases = { { "Bad!", "", "{close}The room name may hold only letters, digits and spaces." },
				{ "x".repeat(31), "", "{close}The room name or password is too long." },
				{ "Fine", "p".repeat(256), "{close}The room name or password is too long." } };
		for (String[] c : cases) {
			Dialog dialog = createRoom(app, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		// Letters from other scripts, spaces and a 255-character password pass, so the dialog
		// closes.
		Dialog dialog = createRoom(app, "房间 Ok 2", "p".repeat(255));
		assertFalse(dialog.isShowing());
		// No server runs here, so nothing answers the create; the progress dialog is hidden by
		// hand.
		BaseProgressDialog.hideProgressDialog();
	}

	@Test
	public void joinALockedRoomWithItsPasswordThenLeave() throws Exception {
		MainActivity app = TestApp.start(true);
		TestApp.Peer a = new TestApp.Peer();
		// The room type is the comma form and the password pw; the row ends in [locked].
		a.send(259, "Secret", "0,4,0,0", "pw");
		TestApp.waitFor(() -> rooms().getCount() == 1);
		assertTrue(rowText(0, R.id.room_name).endsWith("[locked]"));
		ListView list = GameRoomListView.getInstance();
		// The wrong password gives a toast; the right one joins, shows a's display name and moves
		// me to the game stage.
		for (String password : new String[] { "nope", "pw" }) {
			list.performItemClick(rooms().getView(0, null, list), 0, 0);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText(password);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			if (password.equals("nope")) {
				TestApp.waitFor(() -> "{close}Wrong password for that room.".equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		TestApp.waitFor(() -> Manager.getInstance().getOpponentProfile() != null);
		assertEquals(a.profile[1], Manager.getInstance().getOppoDisplay());
		assertEquals(ViewStage.STAGE_GAME, Manager.getInstance().viewStage);

		// Leaving returns me to the lobby, and the peer gets a 4103 message whose number field is
		// 1.
		GameRoomListView.getInstance().onleavingRoom();
		assertNull(Manager.getInstance().gameRoom);
		assertEquals(View.VISIBLE, app.findViewById(R.id.lobby_view).getVisibility());
		assertEquals("1", a.await(4103)[1]);
	}

	@Test
	public void aFullRoomRefusesTheJoin() throws Exception {
		TestApp.start(true);
		TestApp.Peer a = new TestApp.Peer();
		TestApp.Peer b = new TestApp.Peer();
		a.send(259, "Two", "", "");
		// The room id is the first field of the 260 message a receives after creating.
		String roomId = a.await(260)[0];
		b.send(260, roomId, "");
		b.await(260);
		// With a and b both in the room, my join is refused with a toast and gameRoom stays null.
		Manager.getInstance().joinGameRoom(roomId, "");
		TestApp.waitFor(() -> "{close}That room is full.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Manager.getInstance().gameRoom);
	}

	@Test
	public void consoleLinesGoToTheChatRoomWhichTheChatButtonReachesOnlyInARoom() throws Exception {
		MainActivity app = TestApp.start(true);
		for (int i = 0; i < 105; i++) {
			BaseHandler.getInstance().notifyHandler(4416, new String[] { "console", "line " + i });
		}
		TestApp.waitFor(() -> ((ListView) app.findViewById(R.id.chat_room_view)).getCount() == BaseConfig.MAX_CHAT_RECORDS);
		assertEquals("line 5", ((ListView) app.findViewById(R.id.chat_room_view)).getItemAtPosition(0).toString());

		shadowOf(app).clickMenuItem(BaseConfig.MENU_GAME_PRACTICE);
		// Slot 4 is chat; in practice mode, with no room, it only shows a dialog.
		TestApp.tapPowerup(4);
		assertEquals("You are not in a chat room.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		createRoom(app, "Chat", "");
		TestApp.waitFor(() -> Manager.getInstance().chatRoom != null);
		// Inside a room the chat button opens the chat stage, and back returns to the game.
		TestApp.tapPowerup(4);
		assertEquals(ViewStage.STAGE_CHAT_ROOM, Manager.getInstance().viewStage);
		assertEquals(View.VISIBLE, app.findViewById(R.id.chat_room_view).getVisibility());
		app.onBackPressed();
		assertEquals(ViewStage.STAGE_GAME, Manager.getInstance().viewStage);
	}

	@Test
	public void gameRoomReadsOldSingleIdsTheCommaFormAndIgnoresAWrongFieldCount() throws Exception {
		TestApp.start(false);
		String[][] cases = { { "", "No turn timer | Forced jump | 30 min match | Sudden death" },
				{ "2", "29 s turns | Forced jump | 30 min match | Sudden death" },
				{ "5", "No turn timer | No forced jump | 30 min match | Sudden death" },
				{ "6", "19 s turns | No forced jump | 30 min match | Sudden death" },
				{ "9", "29 s turns | No forced jump | 30 min match | Sudden death" },
				{ "4,4,0,0", "No turn timer | Forced jump | No match timer" },
				{ "0,0,1,1", "19 s turns | No forced jump | 5 min match | Delay" },
				{ "1,1,1", "No turn timer | No forced jump | 30 min match | Sudden death" } };
		for (String[] c : cases) {
			// The third field is the room type; single ids, empty included, and the four-number
			// comma form map to the texts listed, and a three-number form gives the last text.
			GameRoom room = new GameRoom(new String[] { "1", "r", c[0], "1", "0" });
			assertEquals(c[0], c[1], room.getRoomTypeString());
		}
		GameRoom comma = new GameRoom(new String[] { "1", "r", "3,2,1,0", "1", "0" });
		// From 3,2,1,0 come forced jump, delay, match timer id 3 and turn timer id 2.
		assertTrue(comma.isForceJump() && comma.getIsTimeDelay());
		assertEquals(3, comma.getMatchTimerId());
		assertEquals(2, comma.getTurnTimerId());
	}
}
