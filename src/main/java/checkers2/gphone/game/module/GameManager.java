/*
 * Drives a two-sided match on the client: each frame, updateScene takes at most one server message
 * from GameMsgQueue, moves a GameState machine, runs four clocks and passes frame updates, drawing
 * and touches to the board, powerup and progress sub-managers. A message that arrives in a state
 * that cannot take it stays pending and blocks later ones until the state changes, so message
 * order is kept. Clock listeners only switch the state, and the effect (an AI move or a time-up
 * end) happens in the switch at the end of the next updateScene. initOnSizeChanged must run before
 * the first updateScene, because it fills the sub-manager fields that updateScene uses at once.
 */
package checkers2.gphone.game.module;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.net.Msg;

import checkers2.gphone.game.BaseGameManager;
import checkers2.gphone.game.GameView;
import checkers2.gphone.game.IGameClassInterface;
import checkers2.gphone.game.module.animation.Animation;
import checkers2.gphone.game.module.animation.AnimationHandler;
import checkers2.gphone.game.module.animation.AnimationLayer;
import checkers2.gphone.game.module.data.BoardLayer;
import checkers2.gphone.game.module.data.GameMode;
import checkers2.gphone.game.module.data.GameRoom;
import checkers2.gphone.game.module.data.GameState;
import checkers2.gphone.game.module.data.Move;
import checkers2.gphone.game.module.data.TimeControl;
import checkers2.gphone.main.CustomConfig;

public class GameManager extends BaseGameManager implements AnimationHandler,IGameClassInterface{
    /**
     * Caption text size, set in initOnSizeChanged to 32 times the view scale; static, and zero
     * until that call.
     */
    public static int BASE_FONT_SIZE;
    private GameView               gameView;

    /**
     * Resets state first so clocks and sub-managers are cleared, then releases each sub-manager;
     * an exception, for example from a sub-manager that was never sized, is printed and skips the
     * remaining destroys.
     */
    public void onDestroy()
    {
        reset();
        try{
            powerupManager.onDestroy();
            gameBoard.onDestroy();
            progressManager.onDestroy();
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
    }
    

    public void initOnSizeChanged()
    {
        // Board area in view pixels; its center anchors all caption text in animationWillRender.
        bounds=new Rect(gameView.boardX,gameView.boardY,gameView.boardX+gameView.gameWidth,gameView.boardY+gameView.gameHeight);
        // e.g. scale 1.5 gives 48.
        BASE_FONT_SIZE=(int)(32f*gameView.scale);
        // Both branches fetch and size the same three singletons; only the order differs, powerup
        // first in portrait and board first in landscape.
        if(gameView.orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            powerupManager=PowerupManager.getInstance();
            powerupManager.initOnSizeChanged();

            gameBoard=GameBoard.getInstance();
            gameBoard.initOnSizeChanged();

            progressManager=ProgressManager.getInstance();
            progressManager.initOnSizeChanged();

        }
        else
        {
            gameBoard=GameBoard.getInstance();
            gameBoard.initOnSizeChanged();

            powerupManager=PowerupManager.getInstance();
            powerupManager.initOnSizeChanged();

            progressManager=ProgressManager.getInstance();
            progressManager.initOnSizeChanged();
        }

    }

    /**
     * Private, so the one instance comes through init, which stores it in SingletonMap.
     */
    private GameManager(){
        // Joining a new game falls back to practice mode and clears the previous match.
        HandlerEventRegistry.addHandler(EventDict.GameManagerShouldResetAfterJoinNewGame,new EventHandler()
        {
            @Override
            public void onEvent(Object who,Object data)
            {
            	gameMode=GameMode.PracticeMode;
                GameManager.this.reset();

            }
        });

        HandlerEventRegistry.addHandler(EventDict.GameRoomShouldInit, new EventHandler() {
            @Override
            public void onEvent(Object who, Object data) {
                // The payload must be a String array; the GameRoom built from it replaces the
                // shared room that updateScene reads.
                Manager.getInstance().gameRoom=new GameRoom((String[])data);
            }
        });

        gameView=GameView.getInstance();
        gameMode=GameMode.PracticeMode;
        // With this start state the first updateScene resets everything and settles in Ended,
        // while onDraw and onTouch ignore input until then.
        gameState=GameState.WaitForFirstInitialize;
        gameMsgQueue=GameMsgQueue.getInstance();
        // One Paint is reused for every caption, and animationWillRender changes its size, color
        // and alpha per frame, so each branch sets the properties it relies on.
        font = new Paint();
        font.setStyle(Style.FILL);
        font.setAntiAlias(true);
        font.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        font.setTextAlign(Align.CENTER);
   
    }

    public static void init()
    {
        SingletonMap.getInstance().set(new GameManager());
    }

    public static GameManager getInstance() {
        return (GameManager)SingletonMap.getInstance().get(GameManager.class);
    }

    // Game State
    private Msg                    gameMsg;

    /**
     * Whether the pending gameMsg was consumed this frame; false keeps it pending for a retry on
     * the next frame.
     */
    private boolean                isGameMsgHandled;

    // Game Managers
    private GameBoard              gameBoard;
    private PowerupManager         powerupManager;
    private ProgressManager        progressManager;

    /**
     * Match clocks hold a side's total remaining time, turn clocks the current turn's; the Oppo
     * pair counts down for the opponent.
     */
    public TimeControl             matchTimeControl;
    public TimeControl             matchTimeControlOppo;
    public TimeControl             turnTimeControl;
    public TimeControl             turnTimeControlOppo;
    
    /**
     * Copied from the room at game start; when true, the mover's match clock gets timeDelay at the
     * start of each turn.
     */
    public boolean                 isTimeDelay;
    public void resetGame()
    {
        // -1 means no side is assigned until a start message calls setSide.
        mySide=-1;
        // Zero-time clocks keep the clock fields non-null between games and in untimed games.
        matchTimeControl=new TimeControl(0);
        matchTimeControlOppo=new TimeControl(0);
        turnTimeControl=new TimeControl(0);
        turnTimeControlOppo=new TimeControl(0);


        // If a sub-manager is missing, the exception is printed and the resets after it in this
        // block are skipped.
        try{
            gameBoard.reset();
            powerupManager.reset();
            progressManager.reset();
        }
        catch(Exception exc){
            exc.printStackTrace();
        }

        // Leaves the state at EndingAndCleanUp, which updateScene turns into Ended on its next
        // pass unless the caller sets another state first.
        stopGame();
    }
    public void reset()
    {
    	resetGame();
    }

    /**
     * Draw order sets stacking: board low layer, then progress and powerup panels, then the
     * board's mid and top layers over them; the layer argument is not read.
     */
    public void onDraw(Canvas canvas,BoardLayer layer)
    {
    	if(gameState==GameState.WaitForFirstInitialize) return;
    	
        gameBoard.onDraw(canvas, BoardLayer.LowLayer);
        progressManager.onDraw(canvas, BoardLayer.AllLayer);
        powerupManager.onDraw(canvas, BoardLayer.AllLayer);
        gameBoard.onDraw(canvas, BoardLayer.MidLayer);
        
        gameBoard.onDraw(canvas, BoardLayer.TopLayer);

    }
    /**
     * The powerup panel gets the event first and, when it returns true, the board does not see it;
     * the progress manager always sees it. Returns false in every case.
     */
    public boolean onTouch(MotionEvent event)
    {
        if(gameState==GameState.WaitForFirstInitialize) return false;

        if(!powerupManager.onTouch(event))
        {
        	gameBoard.onTouch(event);
        }
        progressManager.onTouch(event);
        return false;

    }
    /**
     * tpf is passed to the sub-managers and, in the two waiting states, taken off the moving
     * side's clocks.
     */
    public void updateScene(float tpf)
    {
        this.progressManager.updateScene(tpf);
        this.powerupManager.updateScene(tpf);
        this.gameBoard.updateScene(tpf);

        // Process server messages
        if(gameMsg==null)
        {
            gameMsg=gameMsgQueue.poll();
            isGameMsgHandled=false;
        }

        // The room may be null, which the clock code below checks, but the message cases require
        // it to be set.
        GameRoom gameRoom=(GameRoom)Manager.getInstance().gameRoom;
        if (gameMsg != null) {
            switch (gameMsg.GetType()) {
                case 4096:
                    // Begin game: enter starting scene

                	if(gameState==GameState.Ended){
                		// Accepted only in Ended; in any other state the message is held. reset
                		// runs before startGame because reset leaves EndingAndCleanUp, which would
                		// overwrite TransIn.
                		this.reset();
                		gameMode=GameMode.GameMode;
                        startGame();

                        // The first string is the wire side id, e.g. 65537 becomes mySide 1.
                        setSide(Integer.parseInt(gameMsg.GetMsgStringAt(0)));
                        isTimeDelay=Manager.getInstance().gameRoom.getIsTimeDelay();
                        if(gameRoom.isMatchTimed())
                        {
                            // Match length comes from the room's timer index into
                            // CustomConfig.GAMEPLAY_TIMER; running out during my turn switches to
                            // HandleTimeUp.
                            matchTimeControl = new TimeControl(CustomConfig.GAMEPLAY_TIMER[gameRoom.getMatchTimerId()]);
                            matchTimeControl.setTimeUpListener(new Runnable() {
                                @Override
                                public void run() {
                                    if(gameState==GameState.WaitForMeFinishMoves)
                                        gameState=GameState.HandleTimeUp;
                                }
                            });
                            // The opponent starts with the same amount of match time.
                            matchTimeControlOppo = new TimeControl(matchTimeControl.getTimeMS());
                        }


                        if(gameRoom.isTurnTimed())
                        {
                                // Running out of turn time during my turn switches to DoingAIMove,
                                // so a move is played for the player.
                                turnTimeControl = new TimeControl(CustomConfig.TURN_TIMER[gameRoom.getTurnTimerId()]);
                                turnTimeControl.setTimeUpListener(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(gameState==GameState.WaitForMeFinishMoves)
                                            gameState=GameState.DoingAIMove;
                                    }
                                });
                                turnTimeControlOppo=new TimeControl(turnTimeControl.getTimeMS());

                        }

                        isGameMsgHandled=true;
                	}
                    
                    break;
                // Ignored during TransIn and EndingAndCleanUp, so it stays pending; in Ended the
                // release check below drops it without processing.
                case 4103:
                    // End game
                    if(gameState!=GameState.TransIn&&gameState!=GameState.Ended&&gameState!=GameState.EndingAndCleanUp)
                    {
                        
                        // stopGame runs before win or lose, so the state is already
                        // EndingAndCleanUp when they run; QUICK_WIN counts as WIN, QUIT as LOSE,
                        // and TIE or an unknown result only stops the game.
                        stopGame();

                        int result = Integer.parseInt(gameMsg.GetMsgStringAt(1));
                        if(result==BaseConfig.WIN)
                        {
                            win();
                        }
                        else if(result==BaseConfig.QUICK_WIN)
                        {
                            win();
                        }
                        else if(result==BaseConfig.LOSE)
                        {
                            lose();
                        }
                        else if(result==BaseConfig.TIE)
                        {

                        }
                        else if(result==BaseConfig.QUIT)
                        {
                            lose();
                        }
                        isGameMsgHandled=true;
                        
                    }   

                    break;

                // Marked handled with no local effect, so it is still forwarded to BaseHandler
                // below.
                case 4422:
                    isGameMsgHandled=true;
                    break;
                case 8196:
                {
                    // Opponent's move
                    if(gameState==GameState.WaitForOpponentFinishMoves){

                        // The move is parsed from all message strings and applied to the board;
                        // outside the opponent-wait state the message is held.
                        Move move=Move.fromStringArray(gameMsg.GetMsgStrings());

                        if(BaseConfig.GAME_SOUND)
                            SoundManager.getInstance().playSound(SoundManager.SoundType.Putdown);

                        gameBoard.serverMove(move);
                        this.isGameMsgHandled=true;
                    }
                }
                    break;
                case 8197:
                    // Next turn
                    if(gameState==GameState.WaitForNEXTOrENDGAME||(gameState==GameState.WaitForOpponentFinishMoves))
                    {
                        // Converts the wire id to 0 or 1, then sets up whichever side moves next.
                        this.setCurrentSide(Integer.parseInt(gameMsg.GetMsgStringAt(0)));
                        boolean isMyTurn=this.getIsMyTurn();
                        if(isMyTurn)
                        {
                            // Legal moves for mySide are computed before the state lets the player
                            // move.
                            this.gameBoard.getLegalMovesForThisTurn(mySide);
                        	gameState=GameState.WaitForMeFinishMoves;

                            if(gameRoom.isMatchTimed()&&isTimeDelay)
                                matchTimeControl.timeDelay();
                            if(gameRoom.isTurnTimed())
                            {
                                // Turn time is capped by the remaining match time: 45000 ms left
                                // on the match clock and a 60000 turn entry give a 45000 turn
                                // clock.
                                if(gameRoom.isMatchTimed())
                                    turnTimeControl.setTimeMS(Math.min(matchTimeControl.getTimeMS(), CustomConfig.TURN_TIMER[gameRoom.getTurnTimerId()]));
                                else
                                    turnTimeControl.setTimeMS(CustomConfig.TURN_TIMER[gameRoom.getTurnTimerId()]);
                            }
                        }
                        else
                        {
                            // Mirrors the branch above on the opponent's clocks, without a
                            // legal-move computation.
                            gameState=GameState.WaitForOpponentFinishMoves;

                            if(gameRoom.isMatchTimed()&&isTimeDelay)
                                matchTimeControlOppo.timeDelay();
                            if(gameRoom.isTurnTimed())
                            {
                                if(gameRoom.isMatchTimed())
                                    turnTimeControlOppo.setTimeMS(Math.min(matchTimeControlOppo.getTimeMS(), CustomConfig.TURN_TIMER[gameRoom.getTurnTimerId()]));
                                else
                                    turnTimeControlOppo.setTimeMS(CustomConfig.TURN_TIMER[gameRoom.getTurnTimerId()]);
                            }
                        }

                        this.isGameMsgHandled=true;
                    }
                    break;
                case 12351:
                {
                    // Time update for a side
                    int side=Integer.parseInt(gameMsg.GetMsgStringAt(0));

                    if(getSide()==side)
                    {
                        int time=Integer.parseInt(gameMsg.GetMsgStringAt(1));
                        matchTimeControlOppo.setTimeMS(time);
                    }
                    this.isGameMsgHandled=true;

                }
                break;
                // Unknown types are consumed so they cannot block the queue.
                default:
                    this.isGameMsgHandled=true;
                    break;
            }
            // Handled messages, and any message while Ended, go to BaseHandler and free the slot
            // for the next poll.
            if(isGameMsgHandled||gameState==GameState.Ended){

                BaseHandler.getInstance().notifyHandler(gameMsg);
                gameMsg=null;
            }
        }

        // Only the side whose turn it is loses time; every other state freezes all clocks.
        if(gameState==GameState.WaitForMeFinishMoves)
        {
            if(Manager.getInstance().gameRoom!=null&&gameRoom.isMatchTimed())
                matchTimeControl.reduceMS(tpf);
            if(Manager.getInstance().gameRoom!=null&&gameRoom.isTurnTimed())
                turnTimeControl.reduceMS(tpf);

        }
        else if(gameState==GameState.WaitForOpponentFinishMoves)
        {
            if(Manager.getInstance().gameRoom!=null&&gameRoom.isMatchTimed())
                matchTimeControlOppo.reduceMS(tpf);

            if(Manager.getInstance().gameRoom!=null&&gameRoom.isTurnTimed())
                turnTimeControlOppo.reduceMS(tpf);
        }

        switch(gameState)
        {
            // reset leaves EndingAndCleanUp; setting Ended directly skips that extra frame.
            case WaitForFirstInitialize:
            {
            	this.reset();
            	gameState=GameState.Ended;
            }
            break;
            // When startGame came from the start message above, this runs in the same frame, since
            // message handling comes before this switch, so the game waits for the next-turn
            // message at once.
            case TransIn:
                gameState=GameState.WaitForNEXTOrENDGAME;
                break;
            // Reached from the turn clock's listener: the board plays a move for the player, then
            // the game waits for the server's next-turn or end message.
            case DoingAIMove:
                BaseHandler.getInstance().notifyHandler(4522, new String[]{StringDict.getString(R.string.ai_used)});

                gameBoard.doAIMove();
                gameState=GameState.WaitForNEXTOrENDGAME;

                break;
            case HandleTimeUp:

                // Reached from the match clock's listener; the end request carries the opponent's
                // wire side id.
                BaseHandler.getInstance().notifyHandler(4522, new String[]{"{clock}"+StringDict.getString(R.string.game_time_up)});
                Manager.getInstance().endGame(this.getOppoSide());
                this.gameState=GameState.WaitForNEXTOrENDGAME;
                break;
            // One frame after stopGame the state settles in Ended, where start messages are
            // accepted again.
            case EndingAndCleanUp:
                gameState=GameState.Ended;
                break;
            case Ended:

                break;
                // This is a stable state
        }

        gameView.postInvalidate();

    }

    /**
     * True from stopGame onwards, including the one-frame EndingAndCleanUp step.
     */
    public boolean getIsGameOver()
    {
    	return gameState==GameState.Ended||gameState==GameState.EndingAndCleanUp;
    }

    public void lose() {

    }

    public boolean getIsMyTurn()
    {
    	// Both are local 0/1 values, because setCurrentSide and setSide strip the wire offset.
    	return currentSide==mySide;
    }


    public void startGame()
    {
        gameState=GameState.TransIn;
        // The animation's data is the caption text that the SceneTransIn branch of
        // animationWillRender draws; this manager receives its callbacks.
        Animation.startAnimation("SceneTransIn",AnimationLayer.TopLayer,30,0,0,StringDict.getString(R.string.game_starting),this,false);

    }

    private GameMsgQueue 		   gameMsgQueue; 
    private Paint font;
    public int getOppoSide() {
        // Wire id of the other side: mySide 0 gives 65537, mySide 1 gives 65536.
        return 65536+(byte)(1-mySide);
    }
    public int getSide() {
        // mySide 1 gives 65537; after reset mySide is -1, which gives 65535.
        return 65536+mySide;
    }



    public void setCurrentSide(int side) {
        // e.g. 65536 becomes 0.
        this.currentSide=side-65536;
    }


    public void setSide(int side) {
        mySide=side-65536;
        // oppoSide is the complement: mySide 0 gives 1.
        oppoSide=(byte)(1-mySide);
    }

    public void stopGame()
    {
        gameState=GameState.EndingAndCleanUp;

    }

    public void updateGamePlayerAvatar() {

    }

    public void win() {

    }
    public void animationDidFinish(Animation animation) {
        if (animation.name.startsWith("SceneTransIn")) {
        	
        }

    }

    public void animationDidFinishOneLoop(Animation animation)
    {

    }
    /**
     * Draws captions centered on bounds, choosing the effect by animation name prefix and by frame
     * number.
     */
    public void animationWillRender(Canvas canvas, Animation animation) {
        int alpha;
        final float currentFrame=animation.currentFrame;
        
        if (animation.name.startsWith("SceneTransIn")) {

            // Setting the color on each call also puts alpha back to 255 after earlier fade
            // frames.
            font.setARGB(255, 255, 230, 51);
            // Frames 0 to 9 shrink from 1.2x to 1.02x of BASE_FONT_SIZE, frames 10 to 20 hold full
            // size and opacity, and later frames fade while growing: frame 25 gives alpha 127 at
            // 1.5x size.
            if (currentFrame < 10) {
                //Resize
                float text_size = BASE_FONT_SIZE * (1.2f-0.02f*currentFrame);
                font.setTextSize(text_size);

            } else if (currentFrame > 20) {
                //Fade out
                alpha = (int) (255f * (1.0f-(currentFrame - 20f)*0.1f));
                font.setAlpha(alpha);

                //Enlarge at the same time
                float text_size = BASE_FONT_SIZE * (1.0f+(currentFrame - 20)*0.1f);
                font.setTextSize(text_size);
            } else {
                font.setAlpha(255);

                float text_size = BASE_FONT_SIZE;
                font.setTextSize(text_size);
            }

            String msg = (String) animation.data;

            font.setTextAlign(Align.CENTER);
            canvas.drawText(msg,
                            bounds.centerX(),
                            bounds.centerY(),
                            font);
        }

        else if (animation.name.startsWith("FloatUpCenterBigText")) {
            String comboMsg = (String) animation.data;

            float text_size = BASE_FONT_SIZE*1.2f;
            font.setTextSize(text_size);

            font.setTextAlign(Align.CENTER);


            // Fades in over frames 0 to 19 (frame 10 gives alpha 127), stays opaque up to frame
            // 60, then fades out, with frame 70 giving 127 again.
            if (currentFrame < 20) {
                //Fade in
                alpha = (int) (255f * (0.05f * currentFrame));
            } else if (currentFrame > 60) {
                //Fade out
                alpha = (int) (255f * (1.0f - 0.05f * (currentFrame - 60)));
            }
            else{
                alpha=255;
            }
            // A red copy 2 px right and down is drawn first as a shadow, then the yellow text over
            // it; both rise 2 px per frame.
            font.setARGB(alpha,255,0,51);
            canvas.drawText(comboMsg,
                            bounds.centerX()+2,
                            bounds.centerY()+2-2*currentFrame,
                            font);

            font.setARGB(alpha,255,255,0);
            canvas.drawText(comboMsg,
                    bounds.centerX(),
                    bounds.centerY()-2*currentFrame,
                    font);

        }

    }
}
