/*
 * Reads a room's settings from the room type string left by BaseGameRoom and replaces that string
 * with a readable summary. The constructor first sets defaults, then decodes either a single
 * legacy id or a four-field comma list into timer ids and the time-delay and force-jump flags. It
 * then rebuilds roomTypeString from those values. isMatchTimed and isTurnTimed treat a timer id as
 * active only when it indexes the matching CustomConfig timer array.
 */
package checkers2.gphone.game.module.data;

import baseapp.gphone.main.game.BaseGameRoom;
import baseapp.gphone.main.helper.StringDict;

import checkers2.gphone.main.CustomConfig;
import checkers2.gphone.main.R;

public class GameRoom extends BaseGameRoom {
	private boolean isForceJump;
	
	public GameRoom(String[] strings) {
		super(strings);
		
		// Defaults are the last match timer and a turn timer id one past the end of TURN_TIMER,
		// which isTurnTimed reports as untimed.
		matchTimerId = CustomConfig.GAMEPLAY_TIMER.length-1;
		turnTimerId = CustomConfig.TURN_TIMER.length;
		isTimeDelay = false;

		/* convert from older single-id room data */
		if (!roomTypeString.contains(",")) {
			if (roomTypeString.equals("")) {
				// room type 0, no turn timer, force jump
				roomTypeString = StringDict.getString(R.string.game_room_type0);
				isForceJump = true;
			}
			else if (roomTypeString.equals("1")) {
				// room type 1, turn timer 0, force jump
				roomTypeString = StringDict.getString(R.string.game_room_type1);
				turnTimerId = 0;
				isForceJump = true;
			}
			else if (roomTypeString.equals("2")) {
				// room type 2, turn timer 1, force jump
				roomTypeString = StringDict.getString(R.string.game_room_type2);
				turnTimerId = 1;
				isForceJump = true;
			}
			else if (roomTypeString.equals("5")) {
				// room type 5, no turn timer, no force jump
				roomTypeString = StringDict.getString(R.string.game_room_type5);
				isForceJump = false;
			}
			else if (roomTypeString.equals("6")) {
				// room type 6, turn timer 0, no force jump
				roomTypeString = StringDict.getString(R.string.game_room_type6);
				turnTimerId = 0;
				isForceJump = false;
			}
			else if (roomTypeString.equals("7")) {
				// room type 7, turn timer 1, no force jump
				roomTypeString = StringDict.getString(R.string.game_room_type7);
				turnTimerId = 1;
				isForceJump = false;
			}
			else {
				roomTypeString = StringDict.getString(R.string.game_room_type7);
				turnTimerId = 1;
				isForceJump = false;
			}
		}
		else {
			// comma-separated room data: matchTimer,turnTimer,timeDelay,noForceJump
			String[] roomTypeIds = roomTypeString.split(",");
			if (roomTypeIds.length == 4) {
				matchTimerId = Integer.parseInt(roomTypeIds[0]);
				turnTimerId = Integer.parseInt(roomTypeIds[1]);
				if (Integer.parseInt(roomTypeIds[2]) == 0) {
					isTimeDelay = false;
				}
				else {
					isTimeDelay = true;
				}
				// The fourth field is a no-force-jump flag, so 0 means jumps are forced.
				if (Integer.parseInt(roomTypeIds[3]) == 0) {
					isForceJump = true;
				}
				else {
					isForceJump = false;
				}
			}
		}
		
		// The summary lists the turn timer, the jump rule, the match timer, then the delay mode;
		// timer ids outside 0 to 4 add no label but keep their separators.
		roomTypeString = "";
		
		switch (turnTimerId) {
		case 0:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.turn_timer_0);
			break;
		case 1:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.turn_timer_1);
			break;
		case 2:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.turn_timer_2);
			break;
		case 3:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.turn_timer_3);
			break;
		case 4:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.turn_timer_4);
			break;
		}
		
		roomTypeString += " | ";
		
		if (isForceJump) {
			roomTypeString += StringDict.getString(R.string.jump_force);
		}
		else {
			roomTypeString += StringDict.getString(R.string.jump_no_force);
		}

		roomTypeString += " | ";
		
		switch (matchTimerId) {
		case 0:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.match_timer_0);
			break;
		case 1:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.match_timer_1);
			break;
		case 2:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.match_timer_2);
			break;
		case 3:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.match_timer_3);
			break;
		case 4:
			roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.match_timer_4);
			break;
		}

		// The delay mode is shown only when at least one timer is active.
		if (isMatchTimed() || isTurnTimed()) {
			roomTypeString += " | ";
			
			if (isTimeDelay) {
				roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.game_time_delay);
			}
			else {
				roomTypeString += StringDict.getString(baseapp.gphone.main.R.string.game_time_sudden_death);
			}
		}
	}
	
	public boolean isForceJump() {
		return isForceJump;
	}
	
	public boolean isMatchTimed() {
		if (matchTimerId >= 0 && matchTimerId < CustomConfig.GAMEPLAY_TIMER.length) {
			return true;
		}
		else {
			return false;
		}
	}

	public int getMatchTimerId() {
		return matchTimerId;
	}
	
	public boolean isTurnTimed() {
		if (turnTimerId >= 0 && turnTimerId < CustomConfig.TURN_TIMER.length) {
			return true;
		}
		else {
			return false;
		}
	}

	public int getTurnTimerId() {
		return turnTimerId;
	}
}
