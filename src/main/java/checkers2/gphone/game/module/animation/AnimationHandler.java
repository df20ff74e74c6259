/*
 * Callbacks an Animation makes: drawing each running frame, ending each loop, and finishing.
 */
package checkers2.gphone.game.module.animation;

import android.graphics.Canvas;

public interface AnimationHandler {
	public void animationWillRender(Canvas canvas, Animation animation);
	public void animationDidFinishOneLoop(Animation animation);
	public void animationDidFinish(Animation animation);
}
