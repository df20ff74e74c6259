package baseapp.gphone.main;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.data.GameStatsData;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.game.BaseGameRoom;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.net.Msg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the game server and what it says of me, my room and my opponent. Messages of
 * type 4096 and up go to the game's message queue, the others to BaseHandler.
 */
public class Manager {
	public volatile BaseGameRoom	gameRoom;
	public volatile BaseGameRoom	chatRoom;
	public volatile ViewStage		viewStage	= ViewStage.STAGE_GAME_LOBBY;
	public volatile String			avatarId;

	private volatile MyProfileData	myProfile;
	private volatile OnlineUserData	opponentProfile;
	private volatile boolean		running;
	private volatile Socket			socket;
	private DataOutputStream		out;
	private Thread					reader;
	private final ExecutorService	sender		= Executors.newSingleThreadExecutor();

	public static Manager getInstance() {
		Manager result = (Manager) SingletonMap.getInstance().get(Manager.class);
		if (result == null) {
			result = new Manager();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	/**
	 * Connects and logs in on a thread of its own; while the server is away it tries again every
	 * DC_RECONNECT_WAIT_TIME seconds.
	 */
	public void connect() {
		running = true;
		reader = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						socket = new Socket(BaseConfig.SERVER_URL, BaseConfig.GAME_SERVER_PORT);
						DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
						synchronized (Manager.this) {
							out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
						}
						send(257);
						while (running) {
							int type = in.readInt();
							String[] strings = new String[in.readInt()];
							for (int i = 0; i < strings.length; i++) {
								strings[i] = in.readUTF();
							}
							if (type >= 4096) {
								HandlerEventInvoker.post(EventDict.GameMsgQueueShouldQueue, Integer.valueOf(type), strings);
							} else {
								BaseHandler.getInstance().notifyHandler(new Msg(type, strings));
							}
						}
					} catch (IOException e) {
						closeSocket();
					}
					try {
						Thread.sleep(BaseConfig.DC_RECONNECT_WAIT_TIME * 1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		});
		reader.start();
	}

	public void disconnect() {
		running = false;
		closeSocket();
		if (reader != null) {
			reader.interrupt();
		}
		sender.shutdownNow();
	}

	private void closeSocket() {
		synchronized (this) {
			out = null;
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Sends on the sender thread; nothing is sent while there is no connection.
	 */
	public void send(final int type, final String... strings) {
		sender.execute(new Runnable() {
			public void run() {
				synchronized (Manager.this) {
					if (out == null) {
						return;
					}
					try {
						out.writeInt(type);
						out.writeInt(strings.length);
						for (String s : strings) {
							out.writeUTF(s);
						}
						out.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void setMyProfile(MyProfileData profile) {
		myProfile = profile;
		avatarId = profile.getField(MyProfileData.AVATAR_ID);
	}

	public void setOpponentProfile(OnlineUserData profile) {
		opponentProfile = profile;
	}

	public void createGameRoom(String name, String roomType, String password) {
		send(259, name, roomType, password);
	}

	public void joinGameRoom(String roomId, String password) {
		send(260, roomId, password);
	}

	public void leaveGameRoom() {
		send(261);
		gameRoom = null;
		chatRoom = null;
		opponentProfile = null;
	}

	public void newGame() {
		send(266);
	}

	public void acceptDraw() {
		send(4422, "accept");
	}

	public void refuseDraw() {
		send(4422, "refuse");
	}

	public void requestDraw() {
		send(4422, "request");
	}

	public void surrender(int side) {
		send(268, String.valueOf(side));
	}

	public void poke(String uid) {
		send(269, uid);
	}

	public void endGame(int winnerSide) {
		send(267, String.valueOf(winnerSide));
	}

	public void changeCash(String uid, int amount, String reason) {
		send(264, uid, String.valueOf(amount), reason);
	}

	public void changeScore(String uid, int amount, String reason) {
		send(265, uid, String.valueOf(amount), reason);
	}

	public String getMyUID() {
		return myField(OnlineUserData.UID);
	}

	public MyProfileData getMyProfile() {
		return myProfile;
	}

	public OnlineUserData getOpponentProfile() {
		return opponentProfile;
	}

	public String getMyDisplay() {
		return myField(OnlineUserData.DISPLAY);
	}

	public GameStatsData getMyGameStats() {
		return new GameStatsData(new String[] { "", "", "", myField(OnlineUserData.LEVEL) });
	}

	public String getMyPopLevel() {
		return myField(OnlineUserData.POPULARITY);
	}

	public String getOppoDisplay() {
		return oppoField(OnlineUserData.DISPLAY);
	}

	public String getOpponentGameLevel() {
		return oppoField(OnlineUserData.LEVEL);
	}

	public String getOpponentPopLevel() {
		return oppoField(OnlineUserData.POPULARITY);
	}

	/**
	 * Blank before log-in.
	 */
	private String myField(int i) {
		MyProfileData p = myProfile;
		return p == null ? "" : p.getField(i);
	}

	private String oppoField(int i) {
		OnlineUserData p = opponentProfile;
		return p == null ? "" : p.getField(i);
	}
}
