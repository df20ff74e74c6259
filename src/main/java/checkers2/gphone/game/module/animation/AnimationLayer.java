/*
 * Selects one of AnimationManager's four tables; TopNonLogicLayer also runs outside play.
 */
package checkers2.gphone.game.module.animation;

public enum AnimationLayer {
	TopLayer,
	MidLayer,
	LowLayer,
	TopNonLogicLayer
}
