/*
 * Callback that receives the PowerupItem on click down.
 */
package checkers2.gphone.game.module.data;

public interface IOnClickDownListener {
	public void onClickDown(PowerupItem item);
}
