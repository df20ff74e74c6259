/*
 * Names board layers: AllLayer plus low, mid and top.
 */
package checkers2.gphone.game.module.data;

public enum BoardLayer {
	AllLayer,
	LowLayer,
	MidLayer,
	TopLayer
}
