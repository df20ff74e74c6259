package baseapp.gphone.main.data;

public enum ViewStage {
	STAGE_GAME_LOBBY, STAGE_GAME, STAGE_CHAT_ROOM
}
