/*
 * Custom view that hosts the checkers board: it fits a fixed design size to the screen, forwards
 * touches and drawing to GameManager, and drives game logic with a background ticker. On each size
 * change it picks the landscape or portrait design size and computes a uniform scale and
 * horizontal offset. It then re-initialises GameManager and, the first time, starts a thread that
 * posts UPDATE_GAME_LOGIC through BaseHandler every 200 ms. The constructor registers the view in
 * SingletonMap and hooks activity events; the destroy event interrupts the ticker. Touch and draw
 * do nothing until the first size change sets gameManager.
 */
package checkers2.gphone.game;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

import checkers2.gphone.game.module.GameManager;
import checkers2.gphone.game.module.SoundManager;
import checkers2.gphone.game.module.data.BoardLayer;
import checkers2.gphone.game.module.data.GameMsgType;

public class GameView extends View {
	public static volatile int	INVALIDATE_INTERVAL		= 1000;
	/**
	 * Sleep period of the ticker thread in milliseconds, also passed as the payload of each update
	 * message.
	 */
	public static final int		UPDATE_INTERVAL			= 200;

	/**
	 * Design sizes the board is laid out in; onSizeChanged scales them by a single factor to fit
	 * the view.
	 */
	public static final int		ORIGINAL_WIDTH_LANDSCAPE	= 540;
	public static final int		ORIGINAL_HEIGHT_LANDSCAPE	= 360;
	public static final int		ORIGINAL_WIDTH_PORTRAIT	= 360;
	public static final int		ORIGINAL_HEIGHT_PORTRAIT	= 450;
	public volatile GameManager	gameManager;

	/**
	 * VARIABLES
	 */

	public Matrix				matrix;
	public BaseApp				baseApp;
	public Manager				manager;
	public SoundManager			soundManager;
	/**
	 * This class sets only boardX, which centres the scaled game horizontally.
	 */
	public int					boardX, boardY						= 0;
	public int					gameWidth, gameHeight;
	public int					screenWidth, screenHeight;
	public int					orientation;
	public float				scale;

	public static GameView getInstance() {
		// Returns null until a GameView has been constructed, since only the constructor stores
		// the instance.
		return (GameView) SingletonMap.getInstance().get(GameView.class);
	}

	/**
	 * CONSTRUCTORS
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stored under GameView.class explicitly so that getInstance finds it under the same key.
		SingletonMap.getInstance().set(GameView.class, this);
		setFocusable(true);
		requestFocus();
		setClickable(true);
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		matrix = new Matrix();

		HandlerEventRegistry.addHandler(EventDict.ActivityOnStart, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				onStart();
			}
		});

		HandlerEventRegistry.addHandler(EventDict.ActivityOnStop, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				onStop();
			}
		});

		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				onDestroy();
			}
		});
	}

	public void onDestroy() {
		// The interrupt ends the ticker loop, either at the interrupted check or through the
		// InterruptedException thrown from sleep.
		if (gameUpdateThread != null) {
			gameUpdateThread.interrupt();
		}
	}

	public void onStop() {
	}

	public void onStart() {
	}

	private long						updateTime;
	private long						updateTimespan;
	public Thread					viewInvalidateThread, gameUpdateThread;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Handle rotation
		orientation = baseApp.getResources().getConfiguration().orientation;

		// Scale canvas and matrix
		float sx, sy;
		// Orientation comes from the resources configuration, not from comparing w and h. If it is
		// neither landscape nor portrait, the previous sizes and scale are kept.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = w;
			screenHeight = h;
			sx = (float) screenWidth / ORIGINAL_WIDTH_LANDSCAPE;
			sy = (float) screenHeight / ORIGINAL_HEIGHT_LANDSCAPE;
			// The smaller factor wins so the whole design fits. For example, a 1920 by 1080
			// landscape view gives sx about 3.56 and sy 3.0, so the scale is 3.0, the game is 1620
			// by 1080 and boardX is 150.
			if (sx > sy) {
				sx = sy;
			}
			scale = sx;
			matrix.setScale(scale, scale);
			gameWidth = (int) (scale * ORIGINAL_WIDTH_LANDSCAPE);
			gameHeight = (int) (scale * ORIGINAL_HEIGHT_LANDSCAPE);
			boardX = (screenWidth - gameWidth) / 2;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = w;
			screenHeight = h;
			sx = (float) screenWidth / ORIGINAL_WIDTH_PORTRAIT;
			sy = (float) screenHeight / ORIGINAL_HEIGHT_PORTRAIT;
			// For example, a 1080 by 1920 portrait view gives sx 3.0 and sy about 4.27, so the
			// scale is 3.0, the game is 1080 by 1350 and boardX is 0.
			if (sx > sy) {
				sx = sy;
			}
			scale = sx;
			matrix.setScale(scale, scale);
			gameWidth = (int) (scale * ORIGINAL_WIDTH_PORTRAIT);
			gameHeight = (int) (scale * ORIGINAL_HEIGHT_PORTRAIT);
			boardX = (screenWidth - gameWidth) / 2;
		}
		gameManager = GameManager.getInstance();
		gameManager.initOnSizeChanged();
		// The null check stops later size changes, such as a rotation, from starting a second
		// ticker.
		if (gameUpdateThread == null) {
			gameUpdateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Post a board update to the main handler every update interval
					while (!Thread.interrupted()) {
						// The ticker does no game work itself; it only posts a message, and the
						// game logic runs wherever BaseHandler dispatches it.
						BaseHandler.getInstance().notifyHandler(GameMsgType.UPDATE_GAME_LOGIC, Integer.valueOf(UPDATE_INTERVAL));
						try {
							Thread.sleep(UPDATE_INTERVAL);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			});
			gameUpdateThread.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gameManager != null) {
			gameManager.onTouch(event);
			// Redraws after each touch so the effect of the touch is drawn.
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gameManager != null) {
			// Draws every board layer in a single pass.
			gameManager.onDraw(canvas, BoardLayer.AllLayer);
		}
	}

	// ----------- Additional Functions --------------

	private void printUpdateTimespan() {
		// Logs the milliseconds since the previous call. The first call measures from 0.
		updateTimespan = System.currentTimeMillis() - updateTime;
		updateTime = System.currentTimeMillis();
		Log.i("Update fps", String.valueOf(updateTimespan));
	}
}
