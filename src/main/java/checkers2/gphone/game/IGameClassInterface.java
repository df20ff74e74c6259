/*
 * Contract for game components that update their scene, take touch input, reset, draw a given
 * board layer and clean up.
 */
package checkers2.gphone.game;

import android.graphics.Canvas;
import android.view.MotionEvent;

import checkers2.gphone.game.module.data.BoardLayer;

public interface IGameClassInterface {
	public void updateScene(float tpf);

	public boolean onTouch(MotionEvent event);

	public void reset();

	public void onDraw(Canvas canvas, BoardLayer layer);

	public void onDestroy();
}
