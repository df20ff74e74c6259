/*
 * Callback that returns a Rect for a PowerupItem on size change.
 */
package checkers2.gphone.game.module.data;

import android.graphics.Rect;

public interface IOnSizeChangedListener {
	public Rect onSizeChanged(PowerupItem item);
}
