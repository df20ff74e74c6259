package baseapp.gphone.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.net.Msg;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.profile.MainProfileView;

/**
 * Runs numbered messages on the main thread: the lobby's, console lines (4416) and toasts (4522).
 * The rest go to the game through CustomHandlerShouldWork.
 */
public class BaseHandler extends Handler {
	public static BaseHandler getInstance() {
		BaseHandler result = (BaseHandler) SingletonMap.getInstance().get(BaseHandler.class);
		if (result == null) {
			result = new BaseHandler();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	private BaseHandler() {
		super(Looper.getMainLooper());
	}

	public void notifyHandler(int what, Object obj) {
		sendMessage(obtainMessage(what, obj));
	}

	public void notifyHandler(Msg msg) {
		notifyHandler(msg.GetType(), msg.GetMsgStrings());
	}

	@Override
	public void handleMessage(Message msg) {
		BaseApp app = BaseApp.getInstance();
		Manager manager = Manager.getInstance();
		String[] strings = msg.obj instanceof String[] ? (String[]) msg.obj : null;
		switch (msg.what) {
		case 257: // my profile
			manager.setMyProfile(new MyProfileData(strings));
			BaseConfig.ADS_MODE = strings[MyProfileData.ADS_MODE];
			TopBarView.getInstance().updateView();
			MainProfileView.getInstance().updateView();
			app.updateGamePlayersView();
			app.showView(manager.viewStage);
			break;
		case 258: // a room of the list
			HandlerEventRegistry.invoke(EventDict.GameRoomListShouldAddRoom, this, strings);
			break;
		case 260: // I am in this room
			BaseProgressDialog.hideProgressDialog();
			HandlerEventRegistry.invoke(EventDict.GameRoomShouldInit, this, strings);
			manager.chatRoom = manager.gameRoom;
			HandlerEventRegistry.invoke(EventDict.GameManagerShouldResetAfterJoinNewGame, this, null);
			app.showView(ViewStage.STAGE_GAME);
			break;
		case 262: // my opponent, or an empty seat
			manager.setOpponentProfile(strings.length == 0 ? null : new OnlineUserData(strings));
			HandlerEventRegistry.invoke(EventDict.GamePlayersViewShouldUpdate, this, null);
			break;
		case 263: // a join was refused
			app.toastS("{close}" + app.getString(strings[0].equals("password") ? R.string.join_wrong_password : R.string.join_room_full));
			break;
		case 269: // poked
			app.toastL("{clock}" + strings[0] + app.getString(R.string.poked_you));
			break;
		case 4416: // console line
			app.addChatLine(strings[1]);
			break;
		case 4522: // toast
			app.toastS(strings[0]);
			break;
		default:
			HandlerEventRegistry.invoke(EventDict.CustomHandlerShouldWork, this, msg);
			break;
		}
	}
}
