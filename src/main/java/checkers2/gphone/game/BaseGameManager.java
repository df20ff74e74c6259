/*
 * Abstract base for a game controller: its public fields hold the board bounds, the side to move,
 * the player's own and opposing sides, the mode, the state and the frame rate, while subclasses
 * supply the turn, result, reset and side logic.
 */
package checkers2.gphone.game;

import android.graphics.Rect;

import checkers2.gphone.game.module.data.GameMode;
import checkers2.gphone.game.module.data.GameState;

public abstract class BaseGameManager {
	public Rect		bounds;
	public int		currentSide;
	public int		mySide;
	public int		oppoSide;
	public GameMode	gameMode;
	public GameState	gameState;
	public float	fps;

	public abstract void startGame();

	public abstract void stopGame();

	public abstract boolean getIsMyTurn();

	public abstract boolean getIsGameOver();

	public abstract void win();

	public abstract void lose();

	public abstract void resetGame();

	public abstract void setCurrentSide(int currentSide);

	public abstract int getSide();

	public abstract void setSide(int side);

	public abstract int getOppoSide();

	public abstract void updateGamePlayerAvatar();
}
