/*
 * Plays whole matches through the app against a second player on a socket. Helpers tap the board
 * and the powerup bar, and each test then checks what reaches the peer, the toasts and dialogs
 * shown, the powerup counts and the result dialog. The match tests build on TestApp.startGame,
 * which leaves it as my first turn with me on red. The last test needs no server: it pushes result
 * messages straight into BaseHandler so that every branch of the result dialog runs.
 */
package checkers2.gphone.game.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.dialog.GameResultDialog;
import baseapp.gphone.main.view.TopBarView;

import checkers2.gphone.game.module.data.GameState;
import checkers2.gphone.game.module.data.Move;
import checkers2.gphone.main.MainActivity;
import checkers2.gphone.main.R;
import checkers2.gphone.main.TestApp;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	/**
	 * Runs after every test, pass or fail, so no activity or server is left running into the next
	 * one.
	 */
	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	private static GameResultDialog result() {
		return GameResultDialog.getInstance();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	/**
	 * Clicks by id in whichever dialog opened last, so it must come right after the tap that
	 * opened the confirm dialog.
	 */
	private static void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** I move a man and the turn goes to the opponent. */
	private static void moveAndWait(TestApp.Peer peer) {
		TestApp.tapSquare(2, 2);
		TestApp.tapSquare(3, 3);
		peer.await(8197);
		TestApp.waitFor(() -> GameManager.getInstance().gameState == GameState.WaitForOpponentFinishMoves);
		// Lets one game-loop frame pass so the opponent's turn is drawn before the caller taps
		// again.
		TestApp.nextFrame();
	}

	@Test
	public void pokeOnlyOnTheOpponentsTurnAndResignAfterConfirming() throws Exception {
		TestApp.start(true);
		TestApp.Peer peer = TestApp.startGame("");
		PowerupManager powerups = PowerupManager.getInstance();
		// Slot 0 is poke; on my own turn it is refused without spending, so the count stays at 3.
		TestApp.tapPowerup(0);
		assertEquals(3, powerups.powerupMap.get("pokeBtn").getCount());
		moveAndWait(peer);
		// On the opponent's turn the poke goes through: one is spent (3 to 2) and the peer gets a
		// 269 message whose first field is my display name.
		TestApp.tapPowerup(0);
		assertEquals("{clock}You poked your opponent: wait for an answer within 20 seconds.", ShadowToast.getTextOfLatestToast());
		assertEquals(Manager.getInstance().getMyDisplay(), peer.await(269)[0]);
		assertEquals(2, powerups.powerupMap.get("pokeBtn").getCount());
		// A 269 back from the peer, carrying my UID, brings up the poked-you toast with the peer's
		// display name from profile[1].
		peer.send(269, Manager.getInstance().getMyUID());
		TestApp.waitFor(() -> ("{clock}" + peer.profile[1] + " poked you: it is your move!").equals(ShadowToast.getTextOfLatestToast()));

		// Slot 1 resigns only after a yes; then the peer gets 4103 with surrender and 1, and my
		// result reads Defeated.
		TestApp.tapPowerup(1);
		answer(R.id.dialog_yes);
		assertEquals(Arrays.asList("surrender", "1"), Arrays.asList(peer.await(4103)));
		TestApp.waitFor(() -> "Defeated".equals(text(result().gameResultTitleTV_)));
		assertEquals("You lost the game. You surrendered.", text(result().gameResultDescTV_));
	}

	@Test
	public void drawOfferRefusedThenAcceptedAndAnOfferIRefuse() throws Exception {
		MainActivity app = TestApp.start(true);
		TestApp.Peer peer = TestApp.startGame("");
		PowerupManager powerups = PowerupManager.getInstance();
		// Slot 3 offers a draw: a no at the confirm dialog sends nothing and keeps 3 offers, while
		// a yes spends one (3 to 2) and sends request.
		TestApp.tapPowerup(3);
		answer(R.id.dialog_no);
		assertEquals(3, powerups.powerupMap.get("drawBtn").getCount());
		TestApp.tapPowerup(3);
		answer(R.id.dialog_yes);
		assertEquals(2, powerups.powerupMap.get("drawBtn").getCount());
		assertEquals("request", peer.await(4422)[0]);
		// A refusal opens a Draw refused dialog and adds a line naming the peer as the last chat
		// entry.
		peer.send(4422, "refuse");
		TestApp.waitFor(() -> "Draw refused".equals(text((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title))));
		android.widget.ListView chat = (android.widget.ListView) app.findViewById(R.id.chat_room_view);
		assertEquals(peer.profile[1] + " refused the draw.", chat.getItemAtPosition(chat.getCount() - 1).toString());

		// The same 4422 type carries the peer's own offer; my no goes back to it as refuse.
		peer.send(4422, "request");
		TestApp.waitFor(() -> "Draw offer".equals(text((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title))));
		answer(R.id.dialog_no);
		assertEquals("refuse", peer.await(4422)[0]);

		TestApp.tapPowerup(3);
		answer(R.id.dialog_yes);
		assertEquals("request", peer.await(4422)[0]);
		// Once the peer accepts, the game ends as over with number 3 and the result reads Draw.
		peer.send(4422, "accept");
		assertEquals(Arrays.asList("over", "3"), Arrays.asList(peer.await(4103)));
		TestApp.waitFor(() -> "Draw".equals(text(result().gameResultTitleTV_)));
		// The accepted line is checked one above the last chat entry, not as the last one.
		assertTrue(chat.getItemAtPosition(chat.getCount() - 2).toString().endsWith(" accepted the draw."));
	}

	@Test
	public void resultShowsPointsAndKillBonusThenANewGameStarts() throws Exception {
		TestApp.start(true);
		TestApp.Peer peer = TestApp.startGame("");
		// A black man placed on (3,3), with legal moves worked out again, lets red on (2,2) jump
		// to (4,4), giving one kill.
		GameBoard.getInstance().board[3][3] = Move.BLACK;
		GameBoard.getInstance().getLegalMovesForThisTurn(Move.RED);
		TestApp.tapSquare(2, 2);
		TestApp.tapSquare(4, 4);
		peer.await(8197);
		// The peer's 268 message ends the game as a surrender by the opponent, and the result then
		// shows the kill and its bonus.
		peer.send(268, "65537");
		TestApp.waitFor(() -> text(result().gameResultBonusTV_).equals("Bonus: {score}+1 {coin}+1"));
		assertEquals("Victory", text(result().gameResultTitleTV_));
		assertEquals("You won the game. Your opponent surrendered.", text(result().gameResultDescTV_));
		assertEquals("{score}Score:(+10)", text(result().gameResultScoreTV_));
		assertEquals("{coin}Coins:(+5)", text(result().gameResultCashTV_));
		assertEquals("Kills: 1", text(result().gameResultComboTV_));
		assertEquals("New game (15)", text(result().gameResultNewGameBtn_));
		TextView bar = (TextView) TopBarView.getInstance().getChildAt(1);
		// Worked numbers: the top bar starts at 100 and 100, so score is 100+10+1 = 111 and coins
		// are 100+5+1 = 106.
		TestApp.waitFor(() -> text(bar).endsWith("{score}111  {coin}106"));

		result().gameResultNewGameBtn_.performClick();
		// After New game, the peer's 266 starts the next game: it is my turn again and the kill
		// count is back to 0.
		peer.send(266);
		TestApp.waitFor(() -> GameManager.getInstance().gameState == GameState.WaitForMeFinishMoves);
		assertEquals(0, GameBoard.getInstance().getKillCount());
	}

	@Test
	public void resultBranchesForEachWayAndNumber() throws Exception {
		// Each case is way, number, expected title, expected description, and V for a visible New
		// game button or G for a hidden one; idling the main looper runs the handler before the
		// checks.
		TestApp.start(false);
		String[][] cases = { { "over", "1", "Victory", "You won the game. ", "V" },
				{ "over", "4", "Victory", "You won quickly. ", "V" },
				{ "over", "2", "Defeated", "You lost the game. ", "V" },
				{ "over", "3", "Draw", "The game is a draw. ", "V" },
				{ "quit", "0", "Defeated", "You left the game before it finished.", "G" },
				{ "quit", "1", "Victory", "You won the game. Your opponent left the game before it finished.", "V" },
				{ "surrender", "2", "Defeated", "You lost the game. You surrendered.", "V" },
				{ "surrender", "4", "Victory", "You won quickly. Your opponent surrendered.", "V" },
				{ "over", "x", "Victory", "You won quickly. Your opponent surrendered.", "V" } };
		for (String[] c : cases) {
			BaseHandler.getInstance().notifyHandler(4103, new String[] { c[0], c[1] });
			shadowOf(Looper.getMainLooper()).idle();
			String label = c[0] + " " + c[1];
			assertEquals(label, c[2], text(result().gameResultTitleTV_));
			assertEquals(label, c[3], text(result().gameResultDescTV_));
			// Only quit with number 0, my own leaving, hides the New game button.
			assertEquals(label, c[4].equals("V") ? View.VISIBLE : View.GONE, result().gameResultNewGameBtn_.getVisibility());
		}
		BaseHandler.getInstance().notifyHandler(4103, new String[] { "over", "1" });
		// Once RESTART_TIME_OUT plus one second has passed, the button hides even after a victory.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(baseapp.gphone.config.BaseConfig.RESTART_TIME_OUT + 1));
		assertEquals(View.GONE, result().gameResultNewGameBtn_.getVisibility());
	}
}
