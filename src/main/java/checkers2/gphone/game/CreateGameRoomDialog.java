/*
 * Shows a full-screen dialog for creating a game room and sends the request to Manager. init
 * registers a handler so the CreateGameRoomDialogShouldShow event calls createGameRoom, then
 * builds the dialog from its layout and wires both buttons. createGameRoom opens the dialog only
 * when no room is set; otherwise it calls onleavingRoom instead. On create, the name and password
 * are checked, a progress dialog is shown, and the four spinner choices are sent as one
 * comma-separated settings string.
 */
package checkers2.gphone.game;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.IBaseDialog;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.ChineseUnicodeBlocks;
import baseapp.gphone.main.view.game.GameRoomListView;

import checkers2.gphone.main.R;

public class CreateGameRoomDialog implements IBaseDialog {
	// Create game room dialog
	private Button	createRoomBtn_, cancelCreateBtn_;
	private EditText	createRoomNameET_;
	private EditText	createRoomPWET_;
	private Dialog	dialog;
	private BaseApp	baseApp;
	private Manager	manager;
	private Spinner	matchTimerSpinner, turnTimerSpinner, matchTimerOptionSpinner, jumpOptionSpinner;

	public static CreateGameRoomDialog getInstance() {
		CreateGameRoomDialog result = (CreateGameRoomDialog) SingletonMap.getInstance().get(CreateGameRoomDialog.class);
		if (result == null) {
			result = new CreateGameRoomDialog();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	public void init() {
		HandlerEventRegistry.addHandler(EventDict.CreateGameRoomDialogShouldShow, new EventHandler() {
			@Override
			public void onEvent(Object context, Object data) {
				createGameRoom();
			}
		});

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		dialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.create_room_dialog);
		dialog.findViewById(R.id.createroomdialog_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		createRoomNameET_ = (EditText) dialog.findViewById(R.id.droomname);
		createRoomPWET_ = (EditText) dialog.findViewById(R.id.droompassword);
		createRoomBtn_ = (Button) dialog.findViewById(R.id.droombutton);
		matchTimerSpinner = (Spinner) dialog.findViewById(R.id.match_time_control);
		turnTimerSpinner = (Spinner) dialog.findViewById(R.id.turn_time_control);
		matchTimerOptionSpinner = (Spinner) dialog.findViewById(R.id.match_time_control_option);
		jumpOptionSpinner = (Spinner) dialog.findViewById(R.id.jump_option);
		createRoomBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String rname = createRoomNameET_.getText().toString();
				String pw = createRoomPWET_.getText().toString();

				// Lengths are counted in UTF-16 chars, allowing up to 30 for the name and 255 for
				// the password; an empty name passes both checks and the character loop.
				if (rname.length() <= 30 && pw.length() <= 255) {
					// Each char must be in a Chinese Unicode block, or be a letter, a digit or
					// whitespace as Character.isSpace defines it. For example, "Room 1" passes,
					// while "Room-1" fails at the hyphen and the dialog stays open.
					for (char c : rname.toCharArray()) {
						Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
						if (!(ChineseUnicodeBlocks.contains(unicodeBlock) || Character.isLetter(c) || Character.isDigit(c) || Character.isSpace(c))) {
							baseApp.toastS("{close}" + baseApp.getString(baseapp.gphone.main.R.string.game_room_invalid_name));
							// Keeps the create button usable after a rejected name so the user can
							// correct it and retry.
							createRoomBtn_.setEnabled(true);
							return;
						}
					}
					BaseProgressDialog.showProgressDialog(baseApp.getString(baseapp.gphone.main.R.string.create_room), baseApp.getString(baseapp.gphone.main.R.string.creating_room));
					// The settings string holds the selected positions rather than the labels, in
					// the order match timer, turn timer, match timer option and jump option, for
					// example "2,0,1,0".
					manager.createGameRoom(rname, matchTimerSpinner.getSelectedItemPosition() + "," + turnTimerSpinner.getSelectedItemPosition() + "," + matchTimerOptionSpinner.getSelectedItemPosition() + "," + jumpOptionSpinner.getSelectedItemPosition(), pw);
					dialog.dismiss();
				} else {
					baseApp.toastS("{close}" + baseApp.getString(baseapp.gphone.main.R.string.game_room_name_pw_too_long));
					createRoomBtn_.setEnabled(true);
				}
			}
		});

		cancelCreateBtn_ = (Button) dialog.findViewById(R.id.dcancelbutton);
		cancelCreateBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
	}

	public void createGameRoom() {
		// When gameRoom is already set, this call goes to onleavingRoom instead of showing the
		// dialog.
		if (manager.gameRoom != null) {
			GameRoomListView.getInstance().onleavingRoom();
		} else {
			dialog.show();
		}
	}
}
