package checkers2.gphone.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.Manager;

import checkers2.gphone.game.GameView;
import checkers2.gphone.game.module.GameBoard;
import checkers2.gphone.game.module.GameManager;
import checkers2.gphone.game.module.PowerupManager;
import checkers2.gphone.game.module.data.GameState;
import checkers2.gphone.game.module.data.Move;

import gameserver.GameServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The tests' one helper: the stand-in server, the app started as a person starts it, and a second
 * player speaking the protocol on a plain socket.
 */
public class TestApp {
	public static GameServer						server;
	public static ActivityController<MainActivity>	controller;

	public static MainActivity start(boolean withServer) throws IOException {
		server = withServer ? GameServer.start(BaseConfig.GAME_SERVER_PORT, 80) : null;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		if (withServer) {
			waitFor(() -> Manager.getInstance().getMyProfile() != null);
		}
		return controller.get();
	}

	public static void stop() throws IOException {
		controller.pause().stop().destroy();
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the app's main thread until the condition holds, for 15 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * I create a room of this type, the returned peer joins it, and the game runs until my first
	 * turn (I am red).
	 */
	public static Peer startGame(String roomType) throws IOException {
		Peer peer = new Peer();
		Manager.getInstance().createGameRoom("Game", roomType, "");
		peer.send(260, peer.await(258)[0], "");
		peer.await(8197);
		waitFor(() -> GameManager.getInstance().gameState == GameState.WaitForMeFinishMoves);
		nextFrame();
		return peer;
	}

	/** Runs the app for one more frame of the game loop. */
	public static void nextFrame() {
		long end = System.currentTimeMillis() + GameView.UPDATE_INTERVAL + 100;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** A tap on the square (row, col) of the board, drawn as my side sees it. */
	public static void tapSquare(int row, int col) {
		Rect b = GameBoard.getInstance().bounds;
		float cell = b.width() / 8f;
		boolean flipped = GameManager.getInstance().mySide == Move.BLACK;
		int sc = flipped ? 7 - col : col, sr = flipped ? row : 7 - row;
		tap(b.left + (sc + 0.5f) * cell, b.top + (sr + 0.5f) * cell);
	}

	/** A finger down and up at (x, y) on the game view. */
	public static void tap(float x, float y) {
		GameView view = GameView.getInstance();
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the powerup button in slot i (poke, resign, timer, draw, chat). */
	public static void tapPowerup(int i) {
		PowerupManager p = PowerupManager.getInstance();
		if (p.gameView.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int left = p.bounds.left + p.powerupWidth * i + (i > 2 ? p.timerWidth - p.powerupWidth : 0);
			tap(left + p.powerupWidth / 2f, p.bounds.centerY());
		} else {
			tap(p.bounds.centerX(), p.bounds.top + p.powerupHeight * i + p.powerupHeight / 2f);
		}
	}

	/** A second player: its log-in profile is profile, what it received is kept in order. */
	public static class Peer {
		final Socket					socket;
		final DataOutputStream			out;
		public final List<String[]>		received	= new ArrayList<>();
		public final List<Integer>		types		= new ArrayList<>();
		public final String[]			profile;

		public Peer() throws IOException {
			socket = new Socket(BaseConfig.SERVER_URL, BaseConfig.GAME_SERVER_PORT);
			out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						int type = in.readInt();
						String[] s = new String[in.readInt()];
						for (int i = 0; i < s.length; i++) {
							s[i] = in.readUTF();
						}
						synchronized (this) {
							types.add(type);
							received.add(s);
						}
					}
				} catch (IOException closed) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			send(257);
			profile = await(257);
		}

		public synchronized void send(int type, String... strings) throws IOException {
			out.writeInt(type);
			out.writeInt(strings.length);
			for (String s : strings) {
				out.writeUTF(s);
			}
			out.flush();
		}

		/** The first message of this type not yet taken, waiting for it while the app runs. */
		public String[] await(int type) {
			String[][] found = new String[1][];
			waitFor(() -> {
				synchronized (this) {
					int i = types.indexOf(type);
					if (i >= 0) {
						types.remove(i);
						found[0] = received.remove(i);
					}
					return found[0] != null;
				}
			});
			return found[0];
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
