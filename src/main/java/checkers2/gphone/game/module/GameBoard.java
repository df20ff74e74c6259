package checkers2.gphone.game.module;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.helper.StringDict;

import checkers2.gphone.game.GameView;
import checkers2.gphone.game.IGameClassInterface;
import checkers2.gphone.game.module.animation.Animation;
import checkers2.gphone.game.module.animation.AnimationLayer;
import checkers2.gphone.game.module.animation.AnimationManager;
import checkers2.gphone.game.module.data.BoardLayer;
import checkers2.gphone.game.module.data.GameMode;
import checkers2.gphone.game.module.data.GameRoom;
import checkers2.gphone.game.module.data.GameState;
import checkers2.gphone.game.module.data.Move;
import checkers2.gphone.main.R;

import java.util.ArrayList;

/**
 * The checkers board and its rules. Rows and columns are absolute on both clients: red (side 0,
 * server side 65536) starts on rows 0 to 2 and its men move up the rows, black (1) starts on rows 5
 * to 7 and moves down. My side is drawn at the bottom. A touch selects one of the mover's pieces,
 * a second touch on a legal target moves it.
 */
public class GameBoard implements IGameClassInterface {
	public static final int	ORIGINAL_SIZE	= 360;

	public static GameBoard getInstance() {
		return (GameBoard) SingletonMap.getInstance().get(GameBoard.class);
	}

	public static void init() {
		SingletonMap.getInstance().set(new GameBoard());
	}

	public Rect					bounds;
	final int[][]				board		= new int[8][8];
	private ArrayList<Move>		legalMoves	= new ArrayList<Move>();
	private int					selectedRow	= -1, selectedCol = -1;
	private int					killCount;
	private int					chain;
	private int					practiceSide;
	private float				cell;
	private final GameView		gameView	= GameView.getInstance();
	private final GameManager	gameManager	= GameManager.getInstance();
	private final Paint			paint		= new Paint();

	private GameBoard() {
		paint.setAntiAlias(true);
		reset();
	}

	/**
	 * Portrait: under the powerup strip; landscape: the left square, before the powerup column.
	 */
	public void initOnSizeChanged() {
		int size = (int) (ORIGINAL_SIZE * gameView.scale);
		int top = gameView.orientation == Configuration.ORIENTATION_PORTRAIT ? PowerupManager.getInstance().bounds.bottom
				: gameManager.bounds.top;
		bounds = new Rect(gameManager.bounds.left, top, gameManager.bounds.left + size, top + size);
		cell = size / 8f;
		AnimationManager.getInstance().initOnSizeChanged();
	}

	/**
	 * The starting position; the kill count starts again.
	 */
	public void reset() {
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				board[r][c] = (r + c) % 2 != 0 ? Move.EMPTY : r < 3 ? Move.RED : r > 4 ? Move.BLACK : Move.EMPTY;
			}
		}
		killCount = 0;
		chain = 0;
		selectedRow = -1;
		practiceSide = Move.RED;
		legalMoves = new ArrayList<Move>();
		AnimationManager.getInstance().removeAllLogicAnimations();
		if (gameManager.gameMode == GameMode.PracticeMode) {
			getLegalMovesForThisTurn(Move.RED);
		}
	}

	public void onDestroy() {
		AnimationManager.getInstance().removeAllAnimations();
	}

	public int getKillCount() {
		return killCount;
	}

	private static int sideOf(int piece) {
		return piece == Move.EMPTY ? -1 : piece % 2;
	}

	private boolean isForceJump() {
		GameRoom room = (GameRoom) Manager.getInstance().gameRoom;
		return room == null || room.isForceJump();
	}

	/**
	 * The moves of the piece at (row, col): captures into jumps, plain steps into steps.
	 */
	private void movesFrom(int row, int col, ArrayList<Move> jumps, ArrayList<Move> steps) {
		int piece = board[row][col];
		int[] rowDirs = piece >= Move.RED_KING ? new int[] { 1, -1 } : new int[] { piece == Move.RED ? 1 : -1 };
		for (int dr : rowDirs) {
			for (int dc = -1; dc <= 1; dc += 2) {
				int r1 = row + dr, c1 = col + dc, r2 = row + 2 * dr, c2 = col + 2 * dc;
				if (r1 < 0 || r1 > 7 || c1 < 0 || c1 > 7) {
					continue;
				}
				if (board[r1][c1] == Move.EMPTY) {
					steps.add(new Move(row, col, r1, c1));
				} else if (sideOf(board[r1][c1]) != sideOf(piece) && r2 >= 0 && r2 <= 7 && c2 >= 0 && c2 <= 7
						&& board[r2][c2] == Move.EMPTY) {
					jumps.add(new Move(row, col, r2, c2));
				}
			}
		}
	}

	/**
	 * The legal moves of side (Move.RED or Move.BLACK) on this board; with forced jump only the
	 * captures while there is one. In a game, my turn without a move loses it.
	 */
	public ArrayList<Move> getLegalMovesForThisTurn(int side) {
		ArrayList<Move> jumps = new ArrayList<Move>();
		ArrayList<Move> steps = new ArrayList<Move>();
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				if (sideOf(board[r][c]) == side) {
					movesFrom(r, c, jumps, steps);
				}
			}
		}
		if (jumps.isEmpty() || !isForceJump()) {
			jumps.addAll(steps);
		}
		legalMoves = jumps;
		if (legalMoves.isEmpty() && gameManager.gameMode == GameMode.GameMode && side == gameManager.mySide) {
			Manager.getInstance().endGame(gameManager.getOppoSide());
		}
		return legalMoves;
	}

	/**
	 * Plays one step of either side: a capture removes the piece jumped over, a man on the far row
	 * is crowned. True when the same piece must capture again.
	 */
	private boolean step(Move move) {
		int piece = board[move.mFromRow][move.mFromCol];
		board[move.mFromRow][move.mFromCol] = Move.EMPTY;
		board[move.mToRow][move.mToCol] = piece;
		boolean more = false;
		if (move.isJump()) {
			board[(move.mFromRow + move.mToRow) / 2][(move.mFromCol + move.mToCol) / 2] = Move.EMPTY;
			chain++;
			if (BaseConfig.GAME_SOUND) {
				SoundManager.getInstance().playSound(SoundManager.SoundType.Check);
			}
		}
		if ((piece == Move.RED && move.mToRow == 7) || (piece == Move.BLACK && move.mToRow == 0)) {
			board[move.mToRow][move.mToCol] = piece + 2;
			move.mIsNewKing = true;
		} else if (move.isJump()) {
			ArrayList<Move> jumps = new ArrayList<Move>();
			movesFrom(move.mToRow, move.mToCol, jumps, new ArrayList<Move>());
			more = !jumps.isEmpty();
		}
		if (move.isJump() && (more || chain > 1)) {
			Animation.startAnimation("FloatUpCenterBigText", AnimationLayer.TopNonLogicLayer, 80, 0, 0,
					chain + " " + StringDict.getString(R.string.kills), gameManager, false);
		}
		if (!more) {
			chain = 0;
		}
		return more;
	}

	/**
	 * The opponent's step from the server.
	 */
	public void serverMove(Move move) {
		step(move);
	}

	/**
	 * My step: sent in a game, then either the same piece goes on capturing or the turn ends.
	 */
	private void play(Move move) {
		boolean game = gameManager.gameMode == GameMode.GameMode;
		if (BaseConfig.GAME_SOUND) {
			SoundManager.getInstance().playSound(SoundManager.SoundType.Putdown);
		}
		if (game) {
			Manager.getInstance().send(8196, move.toStringArray());
		}
		if (move.isJump()) {
			killCount++;
		}
		selectedRow = -1;
		if (step(move)) {
			legalMoves = new ArrayList<Move>();
			movesFrom(move.mToRow, move.mToCol, legalMoves, new ArrayList<Move>());
			selectedRow = move.mToRow;
			selectedCol = move.mToCol;
			BaseHandler.getInstance().notifyHandler(8194, move.toStringArray());
		} else if (game) {
			legalMoves = new ArrayList<Move>();
			Manager.getInstance().send(8197, String.valueOf(gameManager.getOppoSide()),
					String.valueOf(gameManager.matchTimeControl.getTimeMS()));
			gameManager.gameState = GameState.WaitForNEXTOrENDGAME;
		} else {
			practiceSide = 1 - practiceSide;
			getLegalMovesForThisTurn(practiceSide);
		}
	}

	/**
	 * Plays my turn for me: a capture first, a continued capture to its end.
	 */
	public void doAIMove() {
		Move move;
		do {
			if (legalMoves.isEmpty()) {
				return;
			}
			move = legalMoves.get(0);
			for (Move m : legalMoves) {
				if (m.isJump()) {
					move = m;
					break;
				}
			}
			play(move);
		} while (selectedRow == move.mToRow && selectedCol == move.mToCol);
	}

	/**
	 * The side whose pieces a touch moves now, or -1.
	 */
	private int localSide() {
		if (gameManager.gameMode == GameMode.PracticeMode) {
			return practiceSide;
		}
		return gameManager.gameState == GameState.WaitForMeFinishMoves ? gameManager.mySide : -1;
	}

	private boolean flipped() {
		return gameManager.mySide == Move.BLACK;
	}

	public boolean onTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int side = localSide();
		if (event.getAction() != MotionEvent.ACTION_DOWN || bounds == null || !bounds.contains(x, y) || side < 0) {
			return false;
		}
		int col = Math.min(7, (int) ((x - bounds.left) / cell));
		int row = 7 - Math.min(7, (int) ((y - bounds.top) / cell));
		if (flipped()) {
			row = 7 - row;
			col = 7 - col;
		}
		for (Move m : legalMoves) {
			if (m.mFromRow == selectedRow && m.mFromCol == selectedCol && m.mToRow == row && m.mToCol == col) {
				play(m);
				return true;
			}
		}
		for (Move m : legalMoves) {
			if (m.mFromRow == row && m.mFromCol == col) {
				selectedRow = row;
				selectedCol = col;
				if (BaseConfig.GAME_SOUND) {
					SoundManager.getInstance().playSound(SoundManager.SoundType.Pickup);
				}
				break;
			}
		}
		return true;
	}

	public void updateScene(float tpf) {
		AnimationManager.getInstance().updateScene(tpf);
	}

	private RectF square(int row, int col) {
		int sr = flipped() ? row : 7 - row;
		int sc = flipped() ? 7 - col : col;
		return new RectF(bounds.left + sc * cell, bounds.top + sr * cell, bounds.left + (sc + 1) * cell, bounds.top + (sr + 1) * cell);
	}

	public void onDraw(Canvas canvas, BoardLayer layer) {
		AnimationManager animations = AnimationManager.getInstance();
		if (layer == BoardLayer.MidLayer) {
			animations.onDraw(canvas, AnimationLayer.MidLayer);
			return;
		}
		if (layer != BoardLayer.LowLayer) {
			animations.onDraw(canvas, AnimationLayer.TopLayer);
			animations.onDraw(canvas, AnimationLayer.TopNonLogicLayer);
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				RectF sq = square(r, c);
				paint.setColor((r + c) % 2 == 0 ? 0xFF8B5A2B : 0xFFEED9B0);
				canvas.drawRect(sq, paint);
				if (board[r][c] != Move.EMPTY) {
					paint.setColor(sideOf(board[r][c]) == Move.RED ? 0xFFCC2222 : 0xFF222222);
					canvas.drawCircle(sq.centerX(), sq.centerY(), cell * 0.4f, paint);
					if (board[r][c] >= Move.RED_KING) {
						paint.setColor(0xFFFFD700);
						canvas.drawCircle(sq.centerX(), sq.centerY(), cell * 0.2f, paint);
					}
				}
			}
		}
		if (selectedRow >= 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(cell * 0.08f);
			paint.setColor(0xFFFFFF00);
			canvas.drawRect(square(selectedRow, selectedCol), paint);
			paint.setStyle(Paint.Style.FILL);
		}
		if (BaseConfig.SHOW_INDICATOR == 1 && localSide() >= 0) {
			paint.setColor(0xCC22CC22);
			for (Move m : legalMoves) {
				if (selectedRow < 0 || (m.mFromRow == selectedRow && m.mFromCol == selectedCol)) {
					RectF sq = square(m.mToRow, m.mToCol);
					canvas.drawCircle(sq.centerX(), sq.centerY(), cell * 0.15f, paint);
				}
			}
		}
		animations.onDraw(canvas, AnimationLayer.LowLayer);
	}
}
