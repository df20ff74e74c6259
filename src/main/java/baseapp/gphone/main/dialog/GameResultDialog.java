package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.view.game.GameRoomListView;

/**
 * The result of a game, with a new-game button that counts RESTART_TIME_OUT seconds down and a
 * leave-room button.
 */
public class GameResultDialog {
	public Button			gameResultNewGameBtn_, gameResultLeaveBtn_;
	public TextView			gameResultTitleTV_, gameResultDescTV_, gameResultScoreTV_, gameResultCashTV_,
			gameResultComboTV_, gameResultBonusTV_, gameResultItemTV_;
	private final Dialog	dialog;
	private final Handler	handler		= new Handler(Looper.getMainLooper());
	private int				secondsLeft;
	private final Runnable	countDown	= new Runnable() {
		public void run() {
			if (secondsLeft <= 0) {
				gameResultNewGameBtn_.setVisibility(View.GONE);
				return;
			}
			gameResultNewGameBtn_.setText(BaseApp.getInstance().getString(R.string.new_game) + " (" + secondsLeft-- + ")");
			handler.postDelayed(this, 1000);
		}
	};

	public static GameResultDialog getInstance() {
		GameResultDialog result = (GameResultDialog) SingletonMap.getInstance().get(GameResultDialog.class);
		if (result == null) {
			result = new GameResultDialog();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	private GameResultDialog() {
		dialog = new Dialog(BaseApp.getInstance());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_result_dialog);
		gameResultTitleTV_ = (TextView) dialog.findViewById(R.id.result_title);
		gameResultDescTV_ = (TextView) dialog.findViewById(R.id.result_desc);
		gameResultScoreTV_ = (TextView) dialog.findViewById(R.id.result_score);
		gameResultCashTV_ = (TextView) dialog.findViewById(R.id.result_cash);
		gameResultComboTV_ = (TextView) dialog.findViewById(R.id.result_combo);
		gameResultBonusTV_ = (TextView) dialog.findViewById(R.id.result_bonus);
		gameResultItemTV_ = (TextView) dialog.findViewById(R.id.result_item);
		gameResultNewGameBtn_ = (Button) dialog.findViewById(R.id.result_new_game);
		gameResultLeaveBtn_ = (Button) dialog.findViewById(R.id.result_leave);
		gameResultNewGameBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler.removeCallbacks(countDown);
				Manager.getInstance().newGame();
				dialog.dismiss();
			}
		});
		gameResultLeaveBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler.removeCallbacks(countDown);
				if (Manager.getInstance().gameRoom != null) {
					GameRoomListView.getInstance().onleavingRoom();
				}
				dialog.dismiss();
			}
		});
	}

	public void showGameResultDialog() {
		dialog.show();
	}

	public void startUpdateGameRestartTimerTask() {
		handler.removeCallbacks(countDown);
		secondsLeft = BaseConfig.RESTART_TIME_OUT;
		countDown.run();
	}
}
