/*
 * Draws the player-info strip beside the game board and handles taps on it. It shows a block for
 * the local player and, while a match is live, a block for the opponent, each with an avatar,
 * name, level, popularity and time-control text. The blocks sit over a background that marks whose
 * turn it is. init registers the single instance, and initOnSizeChanged must then lay out bounds
 * and icons before onDraw or onTouch run, since both read bounds and gameManager. Orientation sets
 * the split: side by side in portrait, stacked in landscape.
 */
package checkers2.gphone.game.module;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.GameStatsData;
import baseapp.gphone.main.dialog.PlayerDialog;
import baseapp.gphone.main.util.BitmapScaler;
import baseapp.gphone.main.util.ImageResourceDepot;

import checkers2.gphone.game.GameView;
import checkers2.gphone.game.IGameClassInterface;
import checkers2.gphone.game.module.data.BoardLayer;
import checkers2.gphone.game.module.data.GameMode;
import checkers2.gphone.game.module.data.GameState;
import checkers2.gphone.main.R;

public class ProgressManager implements IGameClassInterface {
	/**
	 * Returns the instance stored by init; the cast relies on the map holding a ProgressManager
	 * under this class key.
	 */
	public static ProgressManager getInstance() {
		return (ProgressManager) SingletonMap.getInstance().get(
				ProgressManager.class);
	}

	public static int ORIGINAL_WIDTH = 360;
	public static int ORIGINAL_HEIGHT = 54;

	public static int ORIGINAL_WIDTH_LANDSCAPE = 180;
	public static int ORIGINAL_HEIGHT_LANDSCAPE = 108;

	public GameView gameView;
	/**
	 * Both are null until initOnSizeChanged fetches them, and onDraw and onTouch dereference
	 * gameManager.
	 */
	public GameManager gameManager;
	public GameBoard gameBoard;

	public Paint fillPaint;

	public Paint textPaint;
	/**
	 * Screen area of the whole strip, rebuilt on each size change; onTouch tests taps against it
	 * and onDraw halves it per player.
	 */
	public Rect bounds;

	public Bitmap clockBmp;
	public Bitmap levelBmp;
	public Bitmap popBmp;

	/**
	 * Volatile so a bitmap set through updateAvatarImageViews on any thread is seen by the next
	 * onDraw; a null avatar is skipped when drawing.
	 */
	public volatile Bitmap myAvatarBmp;
	public volatile Bitmap oppoAvatarBmp;

	@Override
	public void onDestroy() {

	}

	/**
	 * Recomputes layout after a size or orientation change and must run after GameManager and
	 * GameBoard have their own bounds, because the strip is placed relative to both.
	 */
	protected void initOnSizeChanged() {
		gameManager = GameManager.getInstance();
		gameBoard = GameBoard.getInstance();

		// Portrait: a full-width strip just below the board, ORIGINAL_HEIGHT scaled, so at scale 2
		// it is 108 px tall.
		if (gameView.orientation == Configuration.ORIENTATION_PORTRAIT) {

			bounds = new Rect(gameManager.bounds.left,
					gameBoard.bounds.bottom + 1, gameManager.bounds.right,
					gameBoard.bounds.bottom
							+ (int) ((ORIGINAL_HEIGHT * gameView.scale)));

			// Each icon is a quarter of the strip height, 27 px at scale 2.
			clockBmp = BitmapScaler.getBitmap(R.drawable.sys_clock,
					bounds.height() / 4, bounds.height() / 4);

			levelBmp = BitmapScaler.getBitmap(baseapp.gphone.main.R.drawable.icon_score,
					bounds.height() / 4, bounds.height() / 4);

			popBmp = BitmapScaler.getBitmap(baseapp.gphone.main.R.drawable.icon_popularity,
					bounds.height() / 4, bounds.height() / 4);
		} else {
			// Landscape: a strip to the right of the board, anchored to the manager's bottom edge
			// and ORIGINAL_HEIGHT_LANDSCAPE scaled tall.
			bounds = new Rect(
					gameBoard.bounds.right + 1,
					gameManager.bounds.bottom
							- (int) ((ORIGINAL_HEIGHT_LANDSCAPE * gameView.scale)),
					gameManager.bounds.right, gameManager.bounds.bottom);

			// The strip holds two stacked blocks here, so an eighth of its height equals the
			// portrait quarter of one block: at scale 2, 216 / 8 = 27 px.
			clockBmp = BitmapScaler.getBitmap(R.drawable.sys_clock,
					bounds.height() / 8, bounds.height() / 8);

			levelBmp = BitmapScaler.getBitmap(baseapp.gphone.main.R.drawable.icon_score,
					bounds.height() / 8, bounds.height() / 8);

			popBmp = BitmapScaler.getBitmap(baseapp.gphone.main.R.drawable.icon_popularity,
					bounds.height() / 8, bounds.height() / 8);
		}
		// Shared by every text draw; drawPlayerBlock resets its size and alignment and
		// drawShadowText its colour on each use.
		textPaint = new Paint();
		textPaint.setAntiAlias(true);

		textPaint.setTextSize(GameManager.BASE_FONT_SIZE);
		textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

	}

	public static void init() {
		SingletonMap.getInstance().set(new ProgressManager());
	}

	private ProgressManager() {
		gameView = GameView.getInstance();

		fillPaint = new Paint();
		// Semi-transparent tint (alpha 100 of 255) laid under both player blocks.
		fillPaint.setARGB(100, 136, 0, 83);
	}

	@Override
	public void reset() {
		updateScene(0);
	}

	public void updateAvatarImageViews(Bitmap myAvatar, Bitmap oppoAvatar) {
		myAvatarBmp = myAvatar;
		oppoAvatarBmp = oppoAvatar;
	}

	@Override
	public void onDraw(Canvas canvas, BoardLayer currentLayer) {

		canvas.drawRect(bounds, fillPaint);

		if (gameView.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Padding is a twentieth of the block height, so 108 px gives 5.
			int padding = (int) (bounds.height() / 20f);

			// The local block gets the normal button image on the local player's turn and the
			// disabled one otherwise; the opponent block uses the reverse, so one side looks
			// active.
			if (gameManager.getIsMyTurn()) {
				canvas.drawBitmap(ImageResourceDepot.getInstance()
						.getImageByRidAndBounds(
								baseapp.gphone.main.R.drawable.game_btn_normal,
								new Rect(bounds.left, bounds.top, bounds
										.centerX(), bounds.bottom)), bounds.left,
						bounds.top, null);
			} else {
				canvas.drawBitmap(ImageResourceDepot.getInstance()
						.getImageByRidAndBounds(
								baseapp.gphone.main.R.drawable.game_btn_disabled,
								new Rect(bounds.left, bounds.top, bounds
										.centerX(), bounds.bottom)), bounds.left,
						bounds.top, null);
			}

			drawPlayerBlock(
					canvas,
					new Rect(bounds.left, bounds.top, bounds.centerX(),
							bounds.bottom),
					padding,
					myAvatarBmp,
					Manager.getInstance().getMyDisplay(),
					Manager.getInstance().getMyGameStats()
							.getField(GameStatsData.LEVEL),
					Manager.getInstance().getMyPopLevel(),
					gameManager.matchTimeControl.toString());

			// The opponent block is drawn only while a match is in progress; during the entry
			// transition and after the game ends only the local block shows.
			if (!(gameManager.gameState == GameState.TransIn
					|| gameManager.gameState == GameState.Ended || gameManager.gameState == GameState.EndingAndCleanUp)) {

				if (!gameManager.getIsMyTurn()) {
					canvas.drawBitmap(
							ImageResourceDepot
									.getInstance()
									.getImageByRidAndBounds(
											baseapp.gphone.main.R.drawable.game_btn_normal,
											new Rect(bounds.centerX() + 1,
													bounds.top, bounds.right,
													bounds.bottom)),
							bounds.centerX() + 1, bounds.top, null);
				} else {
					canvas.drawBitmap(
							ImageResourceDepot
									.getInstance()
									.getImageByRidAndBounds(
											baseapp.gphone.main.R.drawable.game_btn_disabled,
											new Rect(bounds.centerX() + 1,
													bounds.top, bounds.right,
													bounds.bottom)),
							bounds.centerX() + 1, bounds.top, null);
				}

				drawPlayerBlock(
						canvas,
						new Rect(bounds.centerX(), bounds.top, bounds.right,
								bounds.bottom),
						padding,
						oppoAvatarBmp,
						Manager.getInstance().getOppoDisplay(),
						Manager.getInstance().getOpponentGameLevel(),
						Manager.getInstance().getOpponentPopLevel(),
						gameManager.matchTimeControlOppo.toString());
			}
		} else {
			// Each stacked block is half the strip height, so the twentieth is halved: a 216 px
			// strip gives 216 / 40 = 5 after truncation.
			int padding = (int) (bounds.height() / 20f / 2f);

			if (gameManager.getIsMyTurn()) {
				canvas.drawBitmap(ImageResourceDepot.getInstance()
						.getImageByRidAndBounds(
								baseapp.gphone.main.R.drawable.game_btn_normal,
								new Rect(bounds.left, bounds.top, bounds.right,
										bounds.centerY())), bounds.left, bounds.top,
						null);
			} else {
				canvas.drawBitmap(ImageResourceDepot.getInstance()
						.getImageByRidAndBounds(
								baseapp.gphone.main.R.drawable.game_btn_disabled,
								new Rect(bounds.left, bounds.top, bounds.right,
										bounds.centerY())), bounds.left, bounds.top,
						null);
			}

			drawPlayerBlock(
					canvas,
					new Rect(bounds.left, bounds.top, bounds.right,
							bounds.centerY()),
					padding,
					myAvatarBmp,
					Manager.getInstance().getMyDisplay(),
					Manager.getInstance().getMyGameStats()
							.getField(GameStatsData.LEVEL),
					Manager.getInstance().getMyPopLevel(),
					gameManager.matchTimeControl.toString());

			if (!(gameManager.gameState == GameState.TransIn
					|| gameManager.gameState == GameState.Ended || gameManager.gameState == GameState.EndingAndCleanUp)) {

				if (!gameManager.getIsMyTurn()) {
					canvas.drawBitmap(
							ImageResourceDepot
									.getInstance()
									.getImageByRidAndBounds(
											baseapp.gphone.main.R.drawable.game_btn_normal,
											new Rect(bounds.left,
													bounds.centerY() + 1, bounds.right,
													bounds.bottom)), bounds.left,
							bounds.centerY() + 1, null);
				} else {
					canvas.drawBitmap(
							ImageResourceDepot
									.getInstance()
									.getImageByRidAndBounds(
											baseapp.gphone.main.R.drawable.game_btn_disabled,
											new Rect(bounds.left,
													bounds.centerY() + 1, bounds.right,
													bounds.bottom)), bounds.left,
							bounds.centerY() + 1, null);
				}

				drawPlayerBlock(
						canvas,
						new Rect(bounds.left, bounds.centerY() + 1,
								bounds.right, bounds.bottom),
						padding,
						oppoAvatarBmp,
						Manager.getInstance().getOppoDisplay(),
						Manager.getInstance().getOpponentGameLevel(),
						Manager.getInstance().getOpponentPopLevel(),
						gameManager.matchTimeControlOppo.toString());
			}
		}
	}

	/**
	 * Lays out one player's block in the given rectangle: a square avatar on the left, then text
	 * rows to its right with baselines at one third, two thirds and the bottom minus padding.
	 * levelString must be non-null because its length is read; a null name or avatar is skipped.
	 */
	private void drawPlayerBlock(Canvas canvas, Rect bounds, int padding,
			Bitmap avatar, String nameString, String levelString,
			String popString, String progressStr) {
		int textShadowColor = 0xff330033;
		int textColor = 0xff660000;

		int startX = bounds.left + padding;
		int startY = bounds.top + padding;

		Rect r = new Rect();

		// Avatar side is height minus twice the padding, e.g. 54 - 10 = 44 px, kept square by
		// using the same span for width.
		if (avatar != null) {
			canvas.drawBitmap(avatar, null, new Rect(startX, startY, startX
					+ bounds.height() - padding * 2, bounds.top + bounds.height()
					- padding), null);
		}
		// The text column starts one block height from the left edge whether or not an avatar was
		// drawn.
		startX += bounds.height();

		textPaint.setTextAlign(Paint.Align.LEFT);
		if (nameString != null) {
			textPaint.setTextSize(GameManager.BASE_FONT_SIZE * 0.5f);
			drawShadowText(canvas, nameString, textPaint, textShadowColor,
					textColor, startX,
					bounds.top + (int) (bounds.height() / 3f));
		}

		// Icon bottom aligns with the text baseline at two thirds of the height; integer division
		// gives 54 / 3 * 2 = 36.
		canvas.drawBitmap(levelBmp, startX,
				bounds.top + bounds.height() / 3 * 2 - levelBmp.getHeight(),
				null);
		textPaint.setTextSize(GameManager.BASE_FONT_SIZE * 0.5f);
		drawShadowText(canvas, levelString, textPaint, textShadowColor, textColor,
				startX + levelBmp.getWidth() + padding, bounds.top
						+ bounds.height() / 3 * 2);

		// Measuring the level text lets the popularity icon follow it with one padding gap on each
		// side, however many digits it has.
		textPaint.getTextBounds(levelString, 0, levelString.length(), r);

		canvas.drawBitmap(popBmp, startX + levelBmp.getWidth() + padding + r.width() + padding, bounds.top + bounds.height() / 3 * 2 - popBmp.getHeight(), null);
		textPaint.setTextSize(GameManager.BASE_FONT_SIZE * 0.5f);
		drawShadowText(canvas, popString, textPaint, textShadowColor, textColor,
				startX + levelBmp.getWidth() + r.width() + padding + padding
						+ popBmp.getWidth() + padding, bounds.top
						+ bounds.height() / 3 * 2);

		// Clock icon and time-control text share the bottom baseline, inset by one padding.
		canvas.drawBitmap(clockBmp, startX,
				bounds.top + bounds.height() - padding - clockBmp.getHeight(), null);
		textPaint.setTextSize(GameManager.BASE_FONT_SIZE * 0.5f);
		drawShadowText(canvas, progressStr, textPaint, textShadowColor, textColor,
				startX + clockBmp.getWidth() + padding, bounds.top
						+ bounds.height() - padding);
	}

	/**
	 * Draws the text in the shadow colour at the given point, then in the fill colour one pixel up
	 * and left, so the shadow shows along the lower-right edge; the paint is left set to the fill
	 * colour.
	 */
	private void drawShadowText(Canvas canvas, String text, Paint paint,
			int shadowColor, int fillColor, int startX, int startY) {
		paint.setColor(shadowColor);
		canvas.drawText(text, startX, startY, paint);
		paint.setColor(fillColor);
		canvas.drawText(text, startX - 1, startY - 1, paint);
	}

	/**
	 * Splits the strip as onDraw does: the left or top half opens the local player's menu, and the
	 * other half opens the opponent's only in GameMode.GameMode mode. Returns false on every path,
	 * including taps it handled.
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (bounds.contains(x, y)) {

			if (gameView.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The midpoint is offset by bounds.left because x is a screen coordinate, not one
				// relative to the strip.
				if (x < bounds.width() / 2 + bounds.left) {
					PlayerDialog.getInstance().showMyMenu();
				} else {
					if (gameManager.gameMode == GameMode.GameMode) {
						PlayerDialog.getInstance().showOppoMenu();
					}
				}
			} else {
				if (y < bounds.height() / 2 + bounds.top) {
					PlayerDialog.getInstance().showMyMenu();
				} else {
					if (gameManager.gameMode == GameMode.GameMode) {
						PlayerDialog.getInstance().showOppoMenu();
					}
				}
			}
		}

		return false;
	}

	@Override
	public void updateScene(float tpf) {

	}
}
