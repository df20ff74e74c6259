/*
 * Hosts the checkers game screen on top of the shared base app. On creation it initialises the
 * game module singletons and registers event handlers, then builds a custom message handler.
 * Events arriving through HandlerEventRegistry are forwarded into that handler, which switches on
 * msg.what to update the room state, fill and show the shared game result dialog, pop up draw and
 * surrender confirmations, and drive game ticks. Player avatars are fetched asynchronously, and
 * the players view redraws itself when a download completes.
 */
package checkers2.gphone.main;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.GameResultDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.dialog.StyledConfirmDialog;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.CustomMsgHandler;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.util.VibrateService;
import baseapp.gphone.main.view.game.GameRoomListView;

import checkers2.gphone.game.CreateGameRoomDialog;
import checkers2.gphone.game.module.GameBoard;
import checkers2.gphone.game.module.GameManager;
import checkers2.gphone.game.module.GameMsgQueue;
import checkers2.gphone.game.module.PowerupManager;
import checkers2.gphone.game.module.ProgressManager;
import checkers2.gphone.game.module.SoundManager;
import checkers2.gphone.game.module.data.GameMsgType;
import checkers2.gphone.game.module.data.GameRoom;
import checkers2.gphone.game.module.data.Move;

public class MainActivity extends BaseApp {

	/**
	 * Stays null until customizeHandler runs, which onCreate calls only after initComponents has
	 * registered the CustomHandlerShouldWork handler that dereferences it.
	 */
	private CustomMsgHandler mCustomHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
		customizeHandler();
	}

	/**
	 * Initialises each game module singleton, then registers three event handlers.
	 * Preferences.init here also registers the preference-screen and resume handlers.
	 */
	private void initComponents() {
		CreateGameRoomDialog.getInstance().init();
		Preferences.init();
		GameMsgQueue.init();
		GameManager.init();
		GameBoard.init();
		PowerupManager.init();
		ProgressManager.init();
		SoundManager.init();

		// event dispatch
		HandlerEventRegistry.addHandler(EventDict.GameRoomListShouldAddRoom, new EventHandler(){
			public void onEvent(Object who, Object data) {
				// Event data is a String array describing one room; it is wrapped in a new
				// GameRoom before being added to the room list adapter.
				GameRoomListView.getInstance().gameRoomListAdapter_.addRoom(
						new GameRoom((String []) data));
			}
		});

		HandlerEventRegistry.addHandler(EventDict.GamePlayersViewShouldUpdate, new EventHandler(){
			public void onEvent(Object who, Object data) {
				updateGamePlayersView();
			}
		});

		HandlerEventRegistry.addHandler(EventDict.CustomHandlerShouldWork, new EventHandler(){
			public void onEvent(Object who, Object data) {
				// Event data must be an android Message; it is passed unchanged to the custom
				// handler, so the msg.what cases below are reached through this event.
				mCustomHandler.handleMessage((Message)data);
			}
		});
	}

	protected void customizeHandler() {
		// Each case reads msg.obj with its own expected type. The catch at the end prints and
		// swallows any exception, so a malformed payload aborts only that one message.
		mCustomHandler = new CustomMsgHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 4096: // game starts
						// Marks the current room with state 12293 before the view switches to the
						// game stage; case 4103 later sets it to 12288.
						Manager.getInstance().gameRoom.setState(12293);
						toastS("{info}" + getString(R.string.game_starting));

						// Side 65536 gets the red notice and 65537 the black one; any other side
						// value shows neither.
						if (GameManager.getInstance().getSide() == 65536) {
							toastS("{info}" + getString(R.string.you_are_on_red));
						} else if (GameManager.getInstance().getSide() == 65537) {
							toastS("{info}" + getString(R.string.you_are_on_black));
						}

						updateGamePlayersView();
						showView(ViewStage.STAGE_GAME);
						VibrateService.vibrateFor(50);
						break;


					case 4102: // game over
						// msg.obj is a String array whose first element is "over" or "quit"; any
						// other value shows no toast.
						String [] gameOverParams = (String []) msg.obj;

						if (gameOverParams[0].equals("over")) {
							// normal ending
							toastS("{info}" + getString(R.string.game_over));
						} else if (gameOverParams[0].equals("quit")) {
							toastS("{close}" + getString(R.string.you_left_game_before_finish));
						}
						break;


					case 4103: // game result
						GameResultDialog gameResultDialog = GameResultDialog.getInstance();
						// GameResultDialog is a shared instance, so the new-game button is reset
						// to visible on every result. The quit branch below hides it, and without
						// this reset it would stay hidden for later results.
						gameResultDialog.gameResultNewGameBtn_.setVisibility(View.VISIBLE);

						String [] gameResultParams = (String []) msg.obj;

						String whatHappened = gameResultParams[0];
						// Element 1 is the numeric result compared against BaseConfig constants. A
						// non-numeric value throws here, and the catch leaves the dialog unshown.
						int gameResult = Integer.parseInt(gameResultParams[1]);

						// Sets the title and description from the result. A value matching none of
						// the constants leaves the text from the previous result in the dialog.
						if (gameResult == BaseConfig.WIN) {
							gameResultDialog.gameResultTitleTV_.setText(
									getString(R.string.victory));
							gameResultDialog.gameResultDescTV_.setText(
									getString(R.string.you_win_game));
						} else if (gameResult == BaseConfig.QUICK_WIN) {
							gameResultDialog.gameResultTitleTV_.setText(
									getString(R.string.victory));
							gameResultDialog.gameResultDescTV_.setText(
									getString(R.string.you_win_quick));
						} else if (gameResult == BaseConfig.LOSE) {
							gameResultDialog.gameResultTitleTV_.setText(
									getString(R.string.defeated));
							gameResultDialog.gameResultDescTV_.setText(
									getString(R.string.you_lose_game));
						} else if (gameResult == BaseConfig.TIE) {
							gameResultDialog.gameResultTitleTV_.setText(
									getString(R.string.draw));
							gameResultDialog.gameResultDescTV_.setText(
									getString(R.string.you_draw));
						} else if (gameResult == BaseConfig.QUIT) {
							gameResultDialog.gameResultTitleTV_.setText(
									getString(R.string.defeated));
							gameResultDialog.gameResultDescTV_.setText(
									getString(R.string.you_left_game_before_finish));
						}

						// Element 0 chooses how the ending is announced. The append calls below
						// add to the description set above; for example, a WIN with "surrender"
						// reads the win description followed by the opponent-surrendered text.
						if (whatHappened.equals("over")) {
							// normal ending
							toastS("{info}" + getString(R.string.game_over));
							GameResultDialog.getInstance().startUpdateGameRestartTimerTask();
							// Passes the game-over text tagged "console" to the base handler under
							// 4416, the same pattern this class uses for every console notice.
							BaseHandler.getInstance().notifyHandler(4416,
									new String []{"console", getString(R.string.game_over)});
						} else if (whatHappened.equals("quit")) {
							// On quit the view returns to the lobby before the dialog is shown.
							showView(ViewStage.STAGE_GAME_LOBBY);

							// A QUIT result, whose description says this player left, swaps the
							// new-game button for a leave-room label and starts no restart timer.
							// A win after the opponent left keeps the timer and appends the
							// opponent-left note.
							if (gameResult == BaseConfig.QUIT) {
								BaseHandler.getInstance().notifyHandler(4416,
										new String []{"console", getString(R.string.game_over)});

								// show leave room button
								gameResultDialog.gameResultNewGameBtn_.setVisibility(View.GONE);
								gameResultDialog.gameResultLeaveBtn_.setText(getString(R.string.leave_room));
							} else if (gameResult == BaseConfig.WIN || gameResult == BaseConfig.QUICK_WIN) {
								GameResultDialog.getInstance().startUpdateGameRestartTimerTask();
								toastS("{close}" + getString(R.string.oppo_left_game_before_finish));
								gameResultDialog.gameResultDescTV_.append(
										getString(R.string.oppo_left_game_before_finish));
							}
						} else if (gameResultParams[0].equals("surrender")) {
							// someone has surrender
							toastS("{info}" + getString(R.string.game_over));
							GameResultDialog.getInstance().startUpdateGameRestartTimerTask();

							if (gameResult == BaseConfig.LOSE) {
								// I have surrender
								BaseHandler.getInstance().notifyHandler(4416,
										new String []{"console", getString(R.string.game_over)});
								gameResultDialog.gameResultDescTV_.append(getString(R.string.you_surrender));
							} else if (gameResult == BaseConfig.WIN || gameResult == BaseConfig.QUICK_WIN) {
								gameResultDialog.gameResultDescTV_.append(getString(R.string.oppo_has_surrendered));
							}
						}

						// The room is checked for null here, unlike case 4096. State 12288 is set
						// only when a room is present.
						if (Manager.getInstance().gameRoom != null) {
							Manager.getInstance().gameRoom.setState(12288);
						}

						gameResultDialog.showGameResultDialog();
						break;


					case 4113: // game result points
						String [] gameResultPointsParams = (String []) msg.obj;

						// Element 0 is the score change and element 1 the cash change.
						// Non-negative values get a "+" so both show a sign: "5" becomes "(+5)",
						// while "-3" stays "(-3)". The array in msg.obj is modified in place.
						if (!gameResultPointsParams[0].startsWith("-")) {
							gameResultPointsParams[0] = "+" + gameResultPointsParams[0];
						}
						String scoreChangeStr = "(" + gameResultPointsParams[0] + ")";

						if (!gameResultPointsParams[1].startsWith("-")) {
							gameResultPointsParams[1] = "+" + gameResultPointsParams[1];
						}
						String cashChangeStr = "(" + gameResultPointsParams[1] + ")";

						GameResultDialog gameResultDialog2 = GameResultDialog.getInstance();
						gameResultDialog2.gameResultScoreTV_.setText(
								EmoDepot.getInstance().getSysImageString("{score}" + getString(R.string.score) + ":" + scoreChangeStr));
						gameResultDialog2.gameResultCashTV_.setText(
								EmoDepot.getInstance().getSysImageString("{coin}" + getString(R.string.coin) + ":" + cashChangeStr));

						// The board's kill count is both shown and granted. With 3 kills, the
						// player gets +3 cash and +3 score through Manager, using their own UID.
						int killCount = GameBoard.getInstance().getKillCount();
						gameResultDialog2.gameResultComboTV_.setText(
								EmoDepot.getInstance().getSysImageString(getString(R.string.kills) +
										": " + killCount));
						gameResultDialog2.gameResultBonusTV_.setText(
								EmoDepot.getInstance().getSysImageString(getString(R.string.bonus) +
										": {score}+" + killCount + " {coin}+" + killCount));
						Manager.getInstance().changeCash(
								Manager.getInstance().getMyUID(), killCount,
								getString(R.string.combo_cash_bonus));
						Manager.getInstance().changeScore(
								Manager.getInstance().getMyUID(), killCount,
								getString(R.string.combo_score_bonus));
						// Clears the item line, which would otherwise keep text from an earlier
						// result because the dialog is shared.
						gameResultDialog2.gameResultItemTV_.setText("");
						break;


					case 8194: // combo kill
						// msg.obj is the next move as a String array; only a jump triggers the
						// kill-more toast.
						Move nextMove = Move.fromStringArray((String[]) msg.obj);
						if (nextMove.isJump()) {
							toastS("{score}" + getString(R.string.kill_more));
						}
						break;

					case 8197: // turn handover
						// Acts only when the turn is now this player's. The console notice is
						// added only when the player is off the game view, while the toast appears
						// either way.
						if (GameManager.getInstance().getIsMyTurn()) {
							if (Manager.getInstance().viewStage != ViewStage.STAGE_GAME) {
								BaseHandler.getInstance().notifyHandler(4416,
										new String []{"console", getString(R.string.your_turn)});
							}

							toastS("{info}" + getString(R.string.your_turn));
						}
						break;

					case 4422: // draw request response
						String [] drawRequestParams = (String []) msg.obj;
						// The first element selects the response. "refuse" shows an alert and a
						// console line, "accept" posts only a console line, and "request" asks
						// this player to accept or refuse. Any other value does nothing.
						if (drawRequestParams[0].equals("refuse")) {
							Dialog drawDialog1 = StyledAlertDialog.create(
									getString(R.string.title_draw_request_refused),
									getString(R.string.draw_request_refused), MainActivity.this);
							StyledAlertDialog.okButton(drawDialog1, EmoDepot.getInstance().getSysImageString("{check}"
									+ getString(R.string.ok)), null);
							drawDialog1.show();

							// The opponent's display name is prefixed to the console text.
							BaseHandler.getInstance().notifyHandler(4416,
									new String []{"console",
									Manager.getInstance().getOpponentProfile().getField(
											OnlineUserData.DISPLAY) + getString(R.string.someone_has_refused_draw_request)});
						} else if (drawRequestParams[0].equals("accept")) {
							BaseHandler.getInstance().notifyHandler(4416,
									new String []{"console",
									Manager.getInstance().getOpponentProfile().getField(
											OnlineUserData.DISPLAY) + getString(R.string.someone_has_accepted_draw_request)});
						} else if (drawRequestParams[0].equals("request")){
							final Dialog drawDialog2 = StyledConfirmDialog.create(
									getString(R.string.title_draw_request),
									getString(R.string.accept_draw_request_question), MainActivity.this);

							StyledConfirmDialog.yesButton(drawDialog2, EmoDepot.getInstance().getSysImageString(
									"{check}" + getString(R.string.yes)),
									new View.OnClickListener() {
								public void onClick(View v) {
									// Accepting tells Manager first, then logs the choice to the
									// console and closes the dialog; the refuse button mirrors
									// this.
									Manager.getInstance().acceptDraw();
									BaseHandler.getInstance().notifyHandler(4416,
											new String []{"console", getString(R.string.you_accept_draw_request)});
									drawDialog2.dismiss();
								}
							});

							StyledConfirmDialog.noButton(drawDialog2, EmoDepot.getInstance().getSysImageString(
									"{close}" + getString(R.string.no)),
									new View.OnClickListener() {
								public void onClick(View v) {
									Manager.getInstance().refuseDraw();
									BaseHandler.getInstance().notifyHandler(4416,
											new String []{"console", getString(R.string.you_refuse_draw_request)});
									drawDialog2.dismiss();
								}
							});

							drawDialog2.show();
						}
						break;

					// The GameMsgType cases below do not read msg.obj.
					case GameMsgType.START_PRACTICE: // new game round
						GameManager.getInstance().reset();
						break;


					case GameMsgType.UPDATE_GAME_LOGIC: // the game loop's tick from GameView
						// Skips the tick once the activity is finishing; otherwise each tick
						// advances the scene by 200.
						if (!MainActivity.this.isFinishing()) {
							GameManager.getInstance().updateScene(200);
						}
						break;
					case GameMsgType.REQUEST_DRAW: // draw button clicked
						final Dialog drawDialog = StyledConfirmDialog.create(
								getString(R.string.title_request_a_draw),
								getString(R.string.request_a_draw_question), MainActivity.this);
						StyledConfirmDialog.yesButton(drawDialog,
								EmoDepot.getInstance().getSysImageString("{check}" + getString(R.string.yes)),
								new View.OnClickListener() {
							public void onClick(View v) {
								// The draw powerup count drops by one only when the player
								// confirms, just before the request is sent. The no button gets a
								// null listener.
								PowerupManager.getInstance().powerupMap.get("drawBtn").reduceCount(1);
								Manager.getInstance().requestDraw();
								drawDialog.dismiss();
							}
						});
						StyledConfirmDialog.noButton(drawDialog,
								EmoDepot.getInstance().getSysImageString("{close}" + getString(R.string.no)),
								null);
						drawDialog.show();
						break;


					case GameMsgType.SURRENDER: // surrender button clicked
						final Dialog surrenderDialog = StyledConfirmDialog.create(
								getString(R.string.surrender),
								getString(R.string.surrender) + "?", MainActivity.this);
						StyledConfirmDialog.yesButton(surrenderDialog,
								EmoDepot.getInstance().getSysImageString("{check}" + getString(R.string.yes)),
								new View.OnClickListener() {
							public void onClick(View v) {
								// Surrender passes this player's own side to Manager.
								Manager.getInstance().surrender(GameManager.getInstance().getSide());
								surrenderDialog.dismiss();
							}
						});
						StyledConfirmDialog.noButton(surrenderDialog,
								EmoDepot.getInstance().getSysImageString("{close}" + getString(R.string.no)),
								null);
						surrenderDialog.show();
						break;


					case GameMsgType.POKE: // poke button clicked
						// The toast embeds BaseConfig.POKE_TIME_OUT followed by the seconds text;
						// the poke itself targets the opponent's UID.
						toastL("{clock}" + getString(R.string.poked_wait_for_response) + " " + BaseConfig.POKE_TIME_OUT +
								getString(R.string.poke_response_in_secs));
						Manager.getInstance().poke(Manager.getInstance().getOpponentProfile().
								getField(OnlineUserData.UID));
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void updateGamePlayersView() {
		super.updateGamePlayersView();

		Bitmap myAvatar = null;
		Bitmap oppoAvatar = null;
		if (Manager.getInstance().getMyProfile() != null) {
			myAvatar = AvatarDepot.getInstance().getAvatarAsync(Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR),
					new IAvatarDownloadListener() {
				public void onAvatarDownloaded() {
					updateGamePlayersView();
				}
			});
		}
		if (Manager.getInstance().getOpponentProfile() != null) {
			// The opponent's avatar is read with the MyProfileData.AVATAR key, the same key used
			// for the player's own profile.
			oppoAvatar = AvatarDepot.getInstance().getAvatarAsync(Manager.getInstance().getOpponentProfile().getField(MyProfileData.AVATAR),
					new IAvatarDownloadListener() {
				public void onAvatarDownloaded() {
					updateGamePlayersView();
				}
			});
		}
		ProgressManager.getInstance().updateAvatarImageViews(myAvatar, oppoAvatar);
	}
}
