/*
 * Robolectric tests of the checkers board. The full-flow tests drive the app through TestApp, with
 * a peer that sends and awaits numbered server messages. The rule tests write pieces straight into
 * the board array and list the legal moves. tearDown stops the app after each test.
 */
package checkers2.gphone.game.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;

import checkers2.gphone.game.module.animation.AnimationManager;
import checkers2.gphone.game.module.data.GameMode;
import checkers2.gphone.game.module.data.GameRoom;
import checkers2.gphone.game.module.data.GameState;
import checkers2.gphone.game.module.data.Move;
import checkers2.gphone.main.MainActivity;
import checkers2.gphone.main.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {
	/**
	 * Short names for the piece codes used by place and by the asserts.
	 */
	private static final int	R	= Move.RED, B = Move.BLACK, RK = Move.RED_KING, BK = Move.BLACK_KING;

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	private static GameBoard board() {
		return GameBoard.getInstance();
	}

	/** An empty board with these pieces: piece, row, col, ... */
	private static void place(int... pieces) {
		// All 64 squares are cleared first, so the starting position is gone: place(R, 2, 2, B, 3,
		// 3) leaves only a red man on row 2, column 2 and a black man on row 3, column 3.
		for (int[] row : board().board) {
			Arrays.fill(row, Move.EMPTY);
		}
		for (int i = 0; i < pieces.length; i += 3) {
			board().board[pieces[i + 1]][pieces[i + 2]] = pieces[i];
		}
	}

	private static List<String> moves(int side) {
		List<String> result = new ArrayList<>();
		// getLegalMovesForThisTurn also stores the list as the board's legal moves, which is why
		// some tests call moves(R) before tapping.
		for (Move m : board().getLegalMovesForThisTurn(side)) {
			result.add(m.mFromRow + "" + m.mFromCol + ">" + m.mToRow + m.mToCol);
		}
		// Sorting makes the result independent of generation order: a move from row 2, column 2 to
		// row 3, column 3 reads "22>33".
		result.sort(null);
		return result;
	}

	private static boolean playing(android.media.MediaPlayer player) {
		return player.isPlaying();
	}

	@Test
	public void aShortGameAgainstASecondPlayerToItsEnd() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("allow_sound", true).commit();
		MainActivity app = TestApp.start(true);
		TestApp.Peer peer = TestApp.startGame("0,0,0,0");
		GameManager gm = GameManager.getInstance();
		// Side 65536 is red, so this client moves first.
		assertEquals(65536, gm.getSide());
		assertTrue(ShadowToast.shownToastCount() >= 3);
		assertEquals(ViewStage.STAGE_GAME, Manager.getInstance().viewStage);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		assertTrue(AnimationManager.getInstance().topLayerAnimations.get("SceneTransIn").currentFrame > 0);

		TestApp.tapSquare(2, 2);
		assertTrue(playing(SoundManager.getInstance().pickUpSound_));
		TestApp.tapSquare(3, 3);
		assertTrue(playing(SoundManager.getInstance().putDownSound_));
		assertEquals(Arrays.asList("2", "2", "3", "3"), Arrays.asList(peer.await(8196)));
		assertEquals("65537", peer.await(8197)[0]);
		// Both messages that follow the step name 65537, the opponent, as the next side.
		assertEquals("65537", peer.await(12351)[0]);

		peer.send(8196, "5", "5", "4", "4");
		peer.send(8197, "65536", "290500");
		assertEquals("65536", peer.await(8197)[0]); // the server tells both players whose turn it is
		TestApp.waitFor(() -> gm.gameState == GameState.WaitForMeFinishMoves);
		assertEquals(B, board().board[4][4]);
		// 290500 ms is 4 minutes 50.5 seconds, shown as 04:50.
		assertEquals("04:50", gm.matchTimeControlOppo.toString());
		TestApp.tapSquare(3, 3);
		// The red man at 3,3 jumps the black man at 4,4 and lands on 5,5, which removes the black
		// man and counts one kill.
		TestApp.tapSquare(5, 5);
		assertTrue(playing(SoundManager.getInstance().checkSound_));
		assertEquals(Move.EMPTY, board().board[4][4]);
		assertEquals(1, board().getKillCount());
		assertEquals(Arrays.asList("3", "3", "5", "5"), Arrays.asList(peer.await(8196)));
		assertEquals("65537", peer.await(8197)[0]);

		// Red keeps only the piece that black now captures: red has no move left and loses.
		for (int[] row : board().board) {
			for (int c = 0; c < 8; c++) {
				// A piece's side is its value modulo 2, so this removes every red piece and keeps
				// the black ones.
				row[c] = row[c] % 2 == R ? Move.EMPTY : row[c];
			}
		}
		board().board[5][5] = R;
		// Black jumps from 6,4 over the last red man to 4,6; red then has no move on its turn and
		// loses through endGame.
		peer.send(8196, "6", "4", "4", "6");
		peer.send(8197, "65536", "280000");
		assertEquals(Arrays.asList("over", "1"), Arrays.asList(peer.await(4103)));
		TestApp.waitFor(() -> gm.gameState == GameState.Ended);
		assertEquals(Move.EMPTY, board().board[5][5]);
	}

	@Test
	public void practiceAfterAGameMovesBothSidesInTurnWithNoServer() throws Exception {
		MainActivity app = TestApp.start(true);
		TestApp.startGame("0,0,0,0");
		shadowOf(app).clickMenuItem(BaseConfig.MENU_ROOM);
		shadowOf(app).clickMenuItem(BaseConfig.MENU_GAME_PRACTICE);
		TestApp.waitFor(() -> GameManager.getInstance().gameState == GameState.Ended);
		assertEquals(ViewStage.STAGE_GAME, Manager.getInstance().viewStage);
		assertEquals(GameMode.PracticeMode, GameManager.getInstance().gameMode);
		TestApp.tapSquare(2, 2);
		TestApp.tapSquare(3, 3);
		// It is now black's turn, so touching the red man at 3,3 selects nothing and the tap on
		// 4,4 is ignored.
		TestApp.tapSquare(3, 3);
		TestApp.tapSquare(4, 4);
		assertEquals(R, board().board[3][3]);
		assertEquals(Move.EMPTY, board().board[4][4]);
		TestApp.tapSquare(5, 5);
		TestApp.tapSquare(4, 4);
		assertEquals(B, board().board[4][4]);
		assertEquals(Move.EMPTY, board().board[5][5]);
	}

	@Test
	public void onTurnTimeOutTheAiMovesAndOnMatchTimeOutILose() throws Exception {
		TestApp.start(true);
		TestApp.Peer peer = TestApp.startGame("0,0,0,0");
		GameManager gm = GameManager.getInstance();
		// The computer plays the first legal move. With no capture on the board, that is the first
		// red man found when the scan starts at row 0; it lies on row 2 because rows 0 and 1 are
		// blocked.
		gm.turnTimeControl.setTimeMS(1);
		TestApp.waitFor(() -> "Time is up: the computer moved for you.".equals(ShadowToast.getTextOfLatestToast()));
		String[] step = peer.await(8196);
		assertEquals("2", step[0]);
		assertEquals("3", step[2]);
		assertEquals("65537", peer.await(8197)[0]);

		peer.send(8196, "5", "1", "4", "0");
		peer.send(8197, "65536", "290000");
		TestApp.waitFor(() -> gm.gameState == GameState.WaitForMeFinishMoves);
		// Running out of match time on my own turn ends the game the same way a loss on the board
		// does.
		gm.matchTimeControl.setTimeMS(1);
		assertEquals(Arrays.asList("over", "1"), Arrays.asList(peer.await(4103)));
		TestApp.waitFor(() -> gm.gameState == GameState.Ended);
	}

	@Test
	public void menMoveForwardAndKingsBothWays() throws Exception {
		TestApp.start(false);
		// Men step only forward: red upward, black downward. The red king at 4,0 goes both ways,
		// but column -1 is off the board, so only 31 and 51 remain.
		place(R, 2, 2, B, 5, 5, RK, 4, 0, BK, 0, 6);
		assertEquals(Arrays.asList("22>31", "22>33", "40>31", "40>51"), moves(R));
		assertEquals(Arrays.asList("06>15", "06>17", "55>44", "55>46"), moves(B));
	}

	@Test
	public void aCaptureIsForcedOnlyInAForcedJumpRoom() throws Exception {
		TestApp.start(false);
		place(R, 2, 2, B, 3, 3, R, 0, 6);
		// With no room, forced jump applies, so the capture is the only move.
		assertEquals(Arrays.asList("22>44"), moves(R));
		Manager.getInstance().gameRoom = new GameRoom(new String[] { "1", "r", "0,0,0,1", "1", "0" });
		// isForceJump is false for this room, so the steps join the capture.
		assertEquals(Arrays.asList("06>15", "06>17", "22>31", "22>44"), moves(R));
		place(R, 2, 2, B, 3, 3, R, 4, 4);
		// The red man at 2,2 cannot jump because 4,4 is taken, and a red man cannot capture
		// backward, so only steps remain.
		assertEquals(Arrays.asList("22>31", "44>53", "44>55"), moves(R));
	}

	@Test
	public void aMultiCaptureContinuesWithTheSamePiece() throws Exception {
		MainActivity app = TestApp.start(false);
		shadowOf(app).clickMenuItem(BaseConfig.MENU_GAME_PRACTICE);
		TestApp.waitFor(() -> GameManager.getInstance().gameState == GameState.Ended);
		place(R, 2, 2, R, 0, 0, B, 3, 3, B, 5, 5, B, 7, 1);
		moves(R);
		TestApp.tapSquare(2, 2);
		// The jump lands on 4,4 next to the black man on 5,5, so the same piece must capture
		// again.
		TestApp.tapSquare(4, 4);
		TestApp.waitFor(() -> "{score}Capture again!".equals(ShadowToast.getTextOfLatestToast()));
		// Touching another red piece keeps the selection on 4,4, because the legal moves now start
		// only from there.
		TestApp.tapSquare(0, 0);
		TestApp.tapSquare(6, 6);
		assertEquals(Move.EMPTY, board().board[5][5]);
		assertEquals(R, board().board[6][6]);
		assertEquals(2, board().getKillCount());
		assertTrue(AnimationManager.getInstance().topNonlogicLayerAnimations.containsKey("FloatUpCenterBigText"));
		TestApp.tapSquare(7, 1);
		TestApp.tapSquare(6, 0);
		assertEquals(B, board().board[6][0]);
		// Both jumps started a FloatUpCenterBigText; each one that finishes leaves the table.
		for (int frame = 0; frame <= 80; frame++) {
			AnimationManager.getInstance().updateScene(1);
		}
		assertTrue(AnimationManager.getInstance().topNonlogicLayerAnimations.isEmpty());
	}

	@Test
	public void aManReachingTheFarRowIsCrownedAndItsTurnEnds() throws Exception {
		MainActivity app = TestApp.start(false);
		shadowOf(app).clickMenuItem(BaseConfig.MENU_GAME_PRACTICE);
		TestApp.waitFor(() -> GameManager.getInstance().gameState == GameState.Ended);
		place(R, 5, 3, B, 6, 4, B, 6, 6);
		moves(R);
		TestApp.tapSquare(5, 3);
		// The jump crowns the man on row 7, and crowning ends the turn even though the new king
		// could jump 6,6.
		TestApp.tapSquare(7, 5);
		assertEquals(RK, board().board[7][5]);
		TestApp.tapSquare(6, 6);
		TestApp.tapSquare(5, 7);
		assertEquals(B, board().board[5][7]);
	}

	@Test
	public void aSideWithNoPieceOrNoFreeSquareHasNoLegalMove() throws Exception {
		TestApp.start(false);
		// The red man on 2,0 is blocked at 3,1, and its landing square 4,2 is taken; black steps
		// from 3,1 to 2,2 and from 4,2 to 3,3.
		place(R, 2, 0, B, 3, 1, B, 4, 2);
		assertTrue(moves(R).isEmpty());
		assertEquals(Arrays.asList("31>22", "42>33"), moves(B));
		place(B, 5, 5);
		// With no red piece left, red has no move.
		assertTrue(moves(R).isEmpty());
	}
}
