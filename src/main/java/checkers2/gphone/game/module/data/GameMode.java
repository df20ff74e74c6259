/*
 * Two modes, PracticeMode and GameMode, with no behaviour attached.
 */
package checkers2.gphone.game.module.data;

public enum GameMode {
	PracticeMode,
	GameMode
}
