/*
 * Game phases; AnimationManager pauses logic-layer animations in the WaitForFirstInitialize,
 * EndingAndCleanUp and Ended phases.
 */
package checkers2.gphone.game.module.data;

public enum GameState {
	WaitForFirstInitialize,
	WaitForAnimationToFinish,
	TransIn,
	WaitForNEXTOrENDGAME,
	WaitForMeFinishMoves,
	WaitForOpponentFinishMoves,
	DoingAIMove,
	HandleTimeUp,
	EndingAndCleanUp,
	Ended
}
