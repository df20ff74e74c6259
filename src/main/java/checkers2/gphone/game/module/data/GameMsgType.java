/*
 * Integer codes for game message types, held as plain constants without behaviour.
 */
package checkers2.gphone.game.module.data;

public class GameMsgType {
	public final static int START_PRACTICE = 65814;
	public final static int UPDATE_GAME_LOGIC = 65815;
	public final static int REQUEST_DRAW = 65830;
	public final static int SURRENDER = 65832;
	public final static int POKE = 65840;
}
