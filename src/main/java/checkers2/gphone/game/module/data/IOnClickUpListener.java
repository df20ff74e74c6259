/*
 * Callback that receives the PowerupItem on click up.
 */
package checkers2.gphone.game.module.data;

public interface IOnClickUpListener {
	public void onClickUp(PowerupItem item);
}
