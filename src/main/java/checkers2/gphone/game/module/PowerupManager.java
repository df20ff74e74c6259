/*
 * Builds, lays out and updates a strip of five game buttons (poke, resign, timer, draw, chat),
 * kept as a single instance in SingletonMap. The constructor builds each PowerupItem with a click
 * action and a layout callback. The layout callbacks read the bounds and sizes that
 * initOnSizeChanged computes from the game manager, board and view scale, so that method must run
 * before the items are laid out or drawn. Each frame, updateScene changes which buttons are
 * clickable when the game state changes and rewrites the timer text. onDraw paints a translucent
 * backdrop and then each item, and onTouch passes every touch to all items.
 */
package checkers2.gphone.game.module;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.EmoDepot;

import checkers2.gphone.game.GameView;
import checkers2.gphone.game.IGameClassInterface;
import checkers2.gphone.game.module.animation.Animation;
import checkers2.gphone.game.module.animation.AnimationHandler;
import checkers2.gphone.game.module.data.BoardLayer;
import checkers2.gphone.game.module.data.GameMsgType;
import checkers2.gphone.game.module.data.GameRoom;
import checkers2.gphone.game.module.data.GameState;
import checkers2.gphone.game.module.data.IOnClickUpListener;
import checkers2.gphone.game.module.data.IOnSizeChangedListener;
import checkers2.gphone.game.module.data.PowerupItem;
import checkers2.gphone.main.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class PowerupManager implements AnimationHandler,IGameClassInterface{
	/**
	 * Returns whatever SingletonMap holds under this class and casts it, so init must have
	 * registered an instance first.
	 */
	public static PowerupManager getInstance(){
		return (PowerupManager)SingletonMap.getInstance().get(PowerupManager.class);
	}
	public static void init(){
		SingletonMap.getInstance().set(new PowerupManager());
	}

	@Override
	public void onDestroy() {}

	/**
	 * Items are added in screen order. The list order is the draw and touch order, and each layout
	 * callback hard-codes its own slot index (0 to 4). The fill uses alpha 100 of 255, so the
	 * backdrop is translucent.
	 */
	private PowerupManager(){
		fillPaint.setARGB(100, 0x88, 0x00, 0x53);
		fillPaint.setStyle(Paint.Style.FILL);
		rand = new Random();
		powerups.add(
			PowerupItem.newInstance()
			.setName("pokeBtn")
			.setMargin(1)
			.setNormalImageRid(baseapp.gphone.main.R.drawable.game_btn_normal)
			.setPressedImageRid(baseapp.gphone.main.R.drawable.game_btn_pressed)
			.setDisabledImageRid(baseapp.gphone.main.R.drawable.game_btn_disabled)
			.setText(StringDict.getString(R.string.poke))
			.setCount(3)
			.setOnClickUpListener(
				new IOnClickUpListener(){
					@Override
					public void onClickUp(PowerupItem item) {
						// Each poke uses up one of the three uses given by setCount, then posts
						// the poke message.
						item.reduceCount(1);
						
						BaseHandler.getInstance().notifyHandler(GameMsgType.POKE, null);
					}
				}
			)
			.setOnSizeChangedListener(
				new IOnSizeChangedListener(){
					@Override
					public Rect onSizeChanged(PowerupItem item) {
						Rect newRect;
						// In portrait, slots sit side by side with powerupWidth each. With a strip
						// 360 wide and 36 high, timerWidth is 36 and powerupWidth is (360-36)/4 =
						// 81, so slot 0 spans x 0 to 81. In landscape, slots stack as rows of
						// powerupHeight.
						if(gameView.orientation==Configuration.ORIENTATION_PORTRAIT){
							newRect = new Rect(
									bounds.left+(powerupWidth*(0)),
									bounds.top,
									bounds.left+(powerupWidth*(0+1)),
									bounds.bottom);
						}else{
							newRect = new Rect(
									bounds.left,
									bounds.top+(powerupHeight*(0)),
									bounds.right,
									bounds.top+(powerupHeight*(0+1)));
						}
						return newRect;
					}
				}
			)
		);
		// Resign, timer and chat get count -1, while poke and draw get 3. reset restores only
		// those two.
		powerups.add(
			PowerupItem.newInstance()
			.setName("resignBtn")
			.setMargin(1)
			.setNormalImageRid(baseapp.gphone.main.R.drawable.game_btn_normal)
			.setPressedImageRid(baseapp.gphone.main.R.drawable.game_btn_pressed)
			.setDisabledImageRid(baseapp.gphone.main.R.drawable.game_btn_disabled)
			.setText(StringDict.getString(baseapp.gphone.main.R.string.resign))
			.setCount(-1)
			.setOnClickUpListener(
				new IOnClickUpListener(){
					@Override
					public void onClickUp(PowerupItem item) {
						// Unlike poke, resigning does not touch the item's count.
						BaseHandler.getInstance().notifyHandler(GameMsgType.SURRENDER, null);
					}
				}
			)
			.setOnSizeChangedListener(
				new IOnSizeChangedListener(){
					@Override
					public Rect onSizeChanged(PowerupItem item) {
						Rect newRect;
						// Slot 1 in portrait spans 81 to 162 in the 360-wide example.
						if(gameView.orientation==Configuration.ORIENTATION_PORTRAIT){
							newRect = new Rect(
									bounds.left+(powerupWidth*(1)),
									bounds.top,
									bounds.left+(powerupWidth*(1+1)),
									bounds.bottom);
						}else{
							newRect = new Rect(
									bounds.left,
									bounds.top+(powerupHeight*(1)),
									bounds.right,
									bounds.top+(powerupHeight*(1+1)));}
						return newRect;
					}
				}
			)
			);
		powerups.add(
			PowerupItem.newInstance()
			.setName("timerBtn")
			.setMargin(1)
			.setNormalImageRid(baseapp.gphone.main.R.drawable.game_btn_normal)
			.setPressedImageRid(baseapp.gphone.main.R.drawable.game_btn_normal)
			.setDisabledImageRid(baseapp.gphone.main.R.drawable.game_btn_normal)
			.setText("--")
			.setCount(-1)
			.setOnClickUpListener(
				new IOnClickUpListener(){
					// Empty on purpose: the timer is display only, and its text comes from
					// updateScene.
					@Override
					public void onClickUp(PowerupItem item) {
					}
				}
			)
			.setOnSizeChangedListener(
				new IOnSizeChangedListener(){
					@Override
					public Rect onSizeChanged(PowerupItem item) {
						Rect newRect;
						// In portrait the timer is a square timerWidth wide (equal to the strip
						// height), so in the example it spans 162 to 198. In landscape it gets an
						// ordinary fifth-height row instead.
						if(gameView.orientation==Configuration.ORIENTATION_PORTRAIT){
							newRect = new Rect(
									bounds.left+(powerupWidth*(2)),
									bounds.top,
									((bounds.left+(powerupWidth*(2))+timerWidth)),
									bounds.bottom);
						}else{
							newRect = new Rect(
									bounds.left,
									bounds.top+(powerupHeight*(2)),
									bounds.right,
									bounds.top+(powerupHeight*(2+1)));}
						return newRect;
					}
				}
			)
		);
		powerups.add(
			PowerupItem.newInstance()
			.setName("drawBtn")
			.setMargin(1)
			.setNormalImageRid(baseapp.gphone.main.R.drawable.game_btn_normal)
			.setPressedImageRid(baseapp.gphone.main.R.drawable.game_btn_pressed)
			.setDisabledImageRid(baseapp.gphone.main.R.drawable.game_btn_disabled)
			.setText(StringDict.getString(baseapp.gphone.main.R.string.draw))
			.setCount(3)
			.setOnClickUpListener(
				new IOnClickUpListener(){
					@Override
					public void onClickUp(PowerupItem item) {
						// Sends the draw request without reducing the count, unlike poke.
						BaseHandler.getInstance().notifyHandler(GameMsgType.REQUEST_DRAW, null);
						
					}
				}
			)
			.setOnSizeChangedListener(
				new IOnSizeChangedListener(){
					@Override
					public Rect onSizeChanged(PowerupItem item) {
						Rect newRect;
						if(gameView.orientation==Configuration.ORIENTATION_PORTRAIT){
							// Slots after the timer are shifted right by timerWidth. Draw spans
							// 198 to 279 and chat spans 279 to 360, so 4*81+36 fills the 360 width
							// exactly.
							newRect = new Rect(
									(bounds.left+(powerupWidth*(2))+timerWidth),
									bounds.top,
									(bounds.left+(powerupWidth*(3))+timerWidth),
									bounds.bottom);
						}else{
							newRect = new Rect(
									bounds.left,
									bounds.top+(powerupHeight*(3)),
									bounds.right,
									bounds.top+(powerupHeight*(3+1)));}
						return newRect;
					}
				}
			)
		);
		powerups.add(
			PowerupItem.newInstance()
			.setName("chatBtn")
			.setMargin(1)
			.setNormalImageRid(baseapp.gphone.main.R.drawable.game_btn_normal)
			.setPressedImageRid(baseapp.gphone.main.R.drawable.game_btn_pressed)
			.setDisabledImageRid(baseapp.gphone.main.R.drawable.game_btn_disabled)
			.setText(StringDict.getString(baseapp.gphone.main.R.string.chat))
			.setCount(-1)
			.setOnClickUpListener(
				new IOnClickUpListener(){
					@Override
					public void onClickUp(PowerupItem item) {
						// Opens the chat room view only when the Manager has a chatRoom. Otherwise
						// it shows an error dialog whose OK button has a null listener.
						if(Manager.getInstance().chatRoom==null){
							Dialog dlg = StyledAlertDialog.create(
									StringDict.getString(R.string.error),
									StringDict.getString(R.string.chat_room_not_in),
									BaseApp.getInstance());
							StyledAlertDialog.okButton(
									dlg,
									EmoDepot.getInstance().getSysImageString("{check}"+StringDict.getString(R.string.ok)),
									null);
							dlg.show();
						}else{
							BaseApp.getInstance().showView(ViewStage.STAGE_CHAT_ROOM);
						}
					}
				}
			)
			.setOnSizeChangedListener(
				new IOnSizeChangedListener(){
					@Override
					public Rect onSizeChanged(PowerupItem item) {
						Rect newRect;
						if(gameView.orientation==Configuration.ORIENTATION_PORTRAIT){
							newRect = new Rect(
									(bounds.left+(powerupWidth*(3))+timerWidth),
									bounds.top,
									(bounds.left+(powerupWidth*(4))+timerWidth),
									bounds.bottom);
						}else{
							newRect = new Rect(
									bounds.left,
									bounds.top+(powerupHeight*(4)),
									bounds.right,
									bounds.top+(powerupHeight*(4+1)));}
						return newRect;
					}
				}
			)
		);
		// Indexes items by name so reset and updateScene can reach them. The five names are
		// distinct, so no entry overwrites another.
		for(PowerupItem i:powerups){
			powerupMap.put(i.getName(),i);
		}
	}
	public void reset(){
		// Restores the per-game limits of draw and poke to 3, matching the constructor.
		powerupMap.get("drawBtn").setCount(3);
		powerupMap.get("pokeBtn").setCount(3);
	}
	public void onDraw(Canvas canvas,BoardLayer layer){
		// The backdrop is drawn first so the buttons paint over it.
		canvas.drawRect(bounds, fillPaint);
		for(PowerupItem item:powerups){
			item.onDraw(canvas);
		}
	}
	/**
	 * Every item receives every event whatever its position. The method always returns false, so
	 * callers see the touch as not consumed.
	 */
	public boolean onTouch(MotionEvent event){
		int action = event.getAction();
		int eventX = (int)event.getX();
		int eventY = (int)event.getY();
		for(PowerupItem item:powerups){
			item.onTouch(action, eventX, eventY);
		}
		return false;
	}


	/**
	 * Starts as null so the first updateScene call always applies the clickable settings for the
	 * current state.
	 */
	private GameState oldState = null;

	@Override
	public void updateScene(float tpf) {

		// Clickable flags change only on a state transition, not every frame.
		if(oldState!=gameManager.gameState){
			oldState=gameManager.gameState;
			switch(gameManager.gameState){
			// On the player's own turn, draw and resign are enabled and poke is not. On the
			// opponent's turn, poke is enabled and draw is not.
			case WaitForMeFinishMoves:
				powerupMap.get("drawBtn").setIsClickable(true);
				powerupMap.get("resignBtn").setIsClickable(true);
				powerupMap.get("pokeBtn").setIsClickable(false);
				break;
			case WaitForOpponentFinishMoves:
				powerupMap.get("drawBtn").setIsClickable(false);
				powerupMap.get("resignBtn").setIsClickable(true);
				powerupMap.get("pokeBtn").setIsClickable(true);
				break;
			case TransIn:
			case Ended:
			case WaitForAnimationToFinish:
			case WaitForNEXTOrENDGAME:
			case HandleTimeUp:
			case EndingAndCleanUp:
				powerupMap.get("drawBtn").setIsClickable(false);
				powerupMap.get("resignBtn").setIsClickable(false);
				powerupMap.get("pokeBtn").setIsClickable(false);
				break;
			// States not listed keep the flags from the previous state.
			default:
				break;
			}
		}
		// In these states the timer text is not rewritten, so it keeps its last value.
		if(gameManager.gameState==GameState.TransIn||
				gameManager.gameState==GameState.Ended||
				gameManager.gameState==GameState.EndingAndCleanUp){
			return;
		}
		// remaining turn time in seconds, shown on the timer button
		String timeStr;
		if(Manager.getInstance().gameRoom!=null&&((GameRoom)Manager.getInstance().gameRoom).isTurnTimed()){
			if(gameManager.gameState==GameState.WaitForMeFinishMoves){
				// Integer division truncates: 9500 ms shows as "09". Values of 100 seconds or more
				// print three digits.
				timeStr = String.format("%02d", gameManager.turnTimeControl.getTimeMS()/1000);
			}else if(gameManager.gameState==GameState.WaitForOpponentFinishMoves){
				timeStr = String.format("%02d", gameManager.turnTimeControlOppo.getTimeMS()/1000);
			}else{
				timeStr = "--";
			}
		}else{
			timeStr = "--";
		}
		powerupMap.get("timerBtn").setText(timeStr);
	}

	/**
	 * All of these are set by initOnSizeChanged and read by the item layout callbacks.
	 */
	public int powerupWidth; 
	public int powerupHeight; 
	public Rect bounds;
	public int timerWidth;
	public int timerHeight;
	public GameManager gameManager;
	public ProgressManager progressManager;
	public GameBoard gameBoard;
	public GameView gameView = GameView.getInstance();
	/**
	 * Reference sizes before scaling by gameView.scale. Only the two heights are read in this
	 * class.
	 */
	public static int ORIGINAL_WIDTH = 360;
	public static int ORIGINAL_HEIGHT = 36;
	public static int ORIGINAL_WIDTH_LANDSCAPE = 180;
	public static int ORIGINAL_HEIGHT_LANDSCAPE = 180;
	protected void initOnSizeChanged() {
		gameManager = GameManager.getInstance();
		progressManager = ProgressManager.getInstance();
		gameBoard = GameBoard.getInstance();
		if(gameView.orientation==Configuration.ORIENTATION_PORTRAIT){
			bounds = new Rect(
					gameManager.bounds.left,
					gameManager.bounds.top,
					gameManager.bounds.right,
					gameManager.bounds.top+(int)(ORIGINAL_HEIGHT*gameView.scale));
			// Portrait example: scale 2 and a width of 720 give a height of 72, a timer of 72 and
			// powerupWidth (720-72)/4 = 162. When the division is not exact, the leftover pixels
			// stay unused at the right.
			powerupHeight = bounds.height();
			timerWidth = powerupHeight;
			timerHeight = timerWidth;
			powerupWidth = (bounds.width()-timerWidth)/4;
		}else{
			// Landscape: the strip starts one pixel right of the board and is 180*scale high,
			// split into five equal rows (36 each at scale 1). Every slot, including the timer,
			// takes the full strip width.
			bounds = new Rect(
					gameBoard.bounds.right+1,
					gameManager.bounds.top,
					gameManager.bounds.right,
					gameManager.bounds.top+(int)(ORIGINAL_HEIGHT_LANDSCAPE*gameView.scale));
			powerupHeight = bounds.height()/5;
			timerWidth = bounds.width();
			timerHeight = timerWidth;
			powerupWidth = bounds.width();
		}
		// Runs after the sizes are set, because each item's layout callback reads bounds and the
		// slot sizes.
		for(PowerupItem item:powerups){
			item.onSizeChanged();
		}

	}
	public Paint fillPaint = new Paint();
	public ArrayList<PowerupItem> powerups = new ArrayList<PowerupItem>();
	public Hashtable<String,PowerupItem> powerupMap = new Hashtable<String,PowerupItem>();
	private Random rand;
	@Override
	public void animationDidFinish(Animation animation) {}
	@Override
	public void animationWillRender(Canvas canvas,Animation animation) {}
	@Override
	public void animationDidFinishOneLoop(Animation animation) {}


}
