/*
 * Shows the lobby's rooms through an inner adapter that keeps every known room by id, plus a
 * filtered list of the rows on screen. addRoom updates the full map, and each notifyDataSetChanged
 * rebuilds the filtered list before the list redraws. Every refresh path, including the one run on
 * activity resume, therefore rereads BaseConfig.SHOW_GAME_ROOM. Tapping a row joins that room
 * through Manager, through a password dialog when the room is locked. The view registers itself in
 * SingletonMap when it is constructed.
 */
package baseapp.gphone.main.view.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.game.BaseGameRoom;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The lobby's room list. A tap on a room joins it, asking first for the password of a locked one.
 */
public class GameRoomListView extends ListView {
	public final GameRoomListAdapter	gameRoomListAdapter_	= new GameRoomListAdapter();

	public static GameRoomListView getInstance() {
		return (GameRoomListView) SingletonMap.getInstance().get(GameRoomListView.class);
	}

	public GameRoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SingletonMap.getInstance().set(this);
		setAdapter(gameRoomListAdapter_);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the filtered list, not the full map, so the room joined is
				// the one on the row that was tapped.
				join(gameRoomListAdapter_.getItem(position));
			}
		});
		// The setting for full rooms may have changed while away: filter again once resumed.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnResume, new EventHandler() {
			public void onEvent(Object who, Object data) {
				// post queues the refresh on the view's UI thread, where adapter changes and list
				// redraws belong.
				post(new Runnable() {
					public void run() {
						gameRoomListAdapter_.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void join(final BaseGameRoom room) {
		if (!room.locked) {
			// An unlocked room is joined with an empty password.
			Manager.getInstance().joinGameRoom(room.roomId, "");
			return;
		}
		// The field is read only when OK is pressed; the negative button closes the dialog without
		// joining.
		final EditText password = new EditText(getContext());
		new AlertDialog.Builder(getContext()).setTitle(R.string.enter_password).setView(password)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Manager.getInstance().joinGameRoom(room.roomId, password.getText().toString());
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Leaves the room, shows the lobby, then refreshes, so the row of the room just left is
	 * redrawn.
	 */
	public void onleavingRoom() {
		Manager.getInstance().leaveGameRoom();
		BaseApp.getInstance().showView(ViewStage.STAGE_GAME_LOBBY);
		gameRoomListAdapter_.notifyDataSetChanged();
	}

	public class GameRoomListAdapter extends BaseAdapter {
		/**
		 * Rooms keyed by roomId in insertion order; putting an id that is already present keeps
		 * its place, so an update changes the room in its existing row.
		 */
		private final LinkedHashMap<String, BaseGameRoom>	rooms	= new LinkedHashMap<String, BaseGameRoom>();
		/**
		 * The rooms that pass the full-room filter; getCount, getItem and getView all index this
		 * list.
		 */
		private final ArrayList<BaseGameRoom>				shown	= new ArrayList<BaseGameRoom>();

		/**
		 * A known room is replaced in its row; one with no players leaves.
		 */
		public void addRoom(BaseGameRoom room) {
			// A room with no players leaves the map; removing an id that is not there changes
			// nothing.
			if (room.players == 0) {
				rooms.remove(room.roomId);
			} else {
				rooms.put(room.roomId, room);
			}
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			// Rebuilt from the map each time. For example, with rooms A holding 1 player and B
			// holding 2, the list is [A] when SHOW_GAME_ROOM is 0 and [A, B] when it is 1.
			shown.clear();
			for (BaseGameRoom room : rooms.values()) {
				if (room.players < 2 || BaseConfig.SHOW_GAME_ROOM == 1) {
					shown.add(room);
				}
			}
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return shown.size();
		}

		public BaseGameRoom getItem(int position) {
			return shown.get(position);
		}

		public long getItemId(int position) {
			// The id is the row position, so it changes whenever the filter drops or adds a room
			// above that row.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, so each field below is set on every
			// call.
			View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.game_room_row, parent, false);
			BaseGameRoom room = shown.get(position);
			BaseGameRoom mine = Manager.getInstance().gameRoom;
			((TextView) row.findViewById(R.id.room_name)).setText(room.name + " (" + room.players + "/2)"
					+ (room.locked ? " " + getContext().getString(R.string.locked) : ""));
			((TextView) row.findViewById(R.id.room_type)).setText(room.getRoomTypeString());
			// The player's own room is highlighted first; other rooms count as full at 2 or more
			// players, matching the "/2" shown in the name.
			row.setBackgroundResource(mine != null && mine.roomId.equals(room.roomId) ? BaseConfig.BG_SINGLE_ROOM_HIGHLIGHT
					: room.players >= 2 ? BaseConfig.BG_SINGLE_ROOM_FULL : BaseConfig.BG_SINGLE_ROOM_AVAILABLE);
			return row;
		}
	}
}
