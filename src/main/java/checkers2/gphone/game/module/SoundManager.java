/*
 * Plays short sound effects for piece pickup, put-down and check through three MediaPlayers. The
 * constructor loads them from raw resources and releases them when the activity-destroy event
 * fires; playSound starts the player matching the requested type.
 */
package checkers2.gphone.game.module;

import android.media.MediaPlayer;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

import checkers2.gphone.main.R;

public class SoundManager {
	public static SoundManager getInstance() {
		return (SoundManager) SingletonMap.getInstance().get(SoundManager.class);
	}

	public static void init() {
		SingletonMap.getInstance().set(new SoundManager());
	}

	public BaseApp baseApp;

	public MediaPlayer pickUpSound_;
	public MediaPlayer putDownSound_;
	public MediaPlayer checkSound_;

	/**
	 * Attaches listeners that do nothing; the error and info callbacks return false, so the
	 * platform treats those events as unhandled.
	 */
	public void init(MediaPlayer player_) {
		player_.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
			}
		});
		player_.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
			}
		});
		player_.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		player_.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		player_.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		player_.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
			}
		});
		player_.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width,
					int height) {
			}
		});
	}

	public enum SoundType {
		Pickup, Putdown, Check
	}

	/**
	 * Any exception is swallowed, so a null type, a player that MediaPlayer.create failed to
	 * build, or one already released by the destroy handler just produces no sound.
	 */
	public void playSound(SoundType type) {
		try {
			switch (type) {
			case Pickup:
				pickUpSound_.start();
				break;
			case Putdown:
				putDownSound_.start();
				break;
			case Check:
				checkSound_.start();
				break;
			}
		} catch (Exception e) {
		}
	}

	public SoundManager() {
		// Registered before the players are created but only fires on destroy; after it runs the
		// players are released, and later starts throw into playSound's catch.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {

			@Override
			public void onEvent(Object who, Object whatEventData) {
				pickUpSound_.release();
				putDownSound_.release();
				checkSound_.release();
			}

		});
		baseApp = BaseApp.getInstance();

		pickUpSound_ = MediaPlayer.create(baseApp, R.raw.xuanzhong);
		putDownSound_ = MediaPlayer.create(baseApp, R.raw.yidong);
		checkSound_ = MediaPlayer.create(baseApp, R.raw.jiangjun);

		init(pickUpSound_);
		init(putDownSound_);
		init(checkSound_);
	}
}
