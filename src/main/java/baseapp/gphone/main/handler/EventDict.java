package baseapp.gphone.main.handler;

/**
 * The events handlers can be registered for in HandlerEventRegistry.
 */
public enum EventDict {
	ActivityOnStart, ActivityOnResume, ActivityOnPause, ActivityOnStop, ActivityOnDestroy,
	AdmobFailToLoad, AdmobSucceedToLoad, ViewShouldShow, PreferenceShouldShow,
	CreateGameRoomDialogShouldShow, CustomHandlerShouldWork, GameManagerShouldResetAfterJoinNewGame,
	GameMsgQueueShouldQueue, GamePlayersViewShouldUpdate, GamePracticeModelShouldStart,
	GameRoomListShouldAddRoom, GameRoomShouldInit
}
