/*
 * Stand-in for the game server and the avatar file server (not the real servers; see README). It
 * does what PROTOCOL.md gives the server: log-in, rooms, seats, relaying moves, turns, results and
 * points, draw, surrender, poke, new game; and, over HTTP, avatar upload and download. Run it with
 * `java stubs/server/gameserver/GameServer.java [gamePort] [httpPort]`, or GameServer.start from
 * a test. State lives in memory only.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
	/** The ads mode every profile carries. */
	public volatile String				adsMode	= "{\"banner\":true}";
	private final ServerSocket			serverSocket;
	private final HttpServer			http;
	private final List<Player>			players	= new ArrayList<>();
	private final Map<String, Room>		rooms	= new LinkedHashMap<>();
	private final Map<String, byte[]>	files	= new HashMap<>();
	private int							playerCount, roomCount;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 13304, args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	public static GameServer start(int gamePort, int httpPort) throws IOException {
		return new GameServer(gamePort, httpPort);
	}

	private GameServer(int gamePort, int httpPort) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress("127.0.0.1", gamePort));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::serveHttp);
		http.start();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					Thread t = new Thread(() -> serve(socket));
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException closed) {
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
		http.stop(0);
		synchronized (this) {
			for (Player p : players) {
				p.socket.close();
			}
		}
	}

	class Player {
		final Socket			socket;
		final DataOutputStream	out;
		String					uid, display, avatar, avatarId;
		int						score	= 100, cash = 100;
		Room					room;

		Player(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		synchronized void send(int type, Object... strings) {
			try {
				out.writeInt(type);
				out.writeInt(strings.length);
				for (Object s : strings) {
					out.writeUTF(String.valueOf(s));
				}
				out.flush();
			} catch (IOException gone) {
			}
		}

		Object[] publicFields() {
			return new Object[] { uid, display, avatar, "1", "0" };
		}

		void sendProfile() {
			send(257, uid, display, avatar, "1", "0", score, cash, adsMode, avatarId);
		}

		int seat() {
			return room.seats[0] == this ? 0 : 1;
		}

		Player opponent() {
			return room == null ? null : room.seats[1 - seat()];
		}
	}

	class Room {
		final String	id, name, type, password;
		final Player[]	seats	= new Player[2];
		final boolean[]	ready	= new boolean[2];
		boolean			playing;

		Room(String id, String name, String type, String password) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.password = password;
		}

		int count() {
			return (seats[0] == null ? 0 : 1) + (seats[1] == null ? 0 : 1);
		}

		Object[] fields() {
			return new Object[] { id, name, type, count(), password.isEmpty() ? "0" : "1" };
		}
	}

	private void serve(Socket socket) {
		Player player = null;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
			player = new Player(socket);
			while (true) {
				int type = in.readInt();
				String[] s = new String[in.readInt()];
				for (int i = 0; i < s.length; i++) {
					s[i] = in.readUTF();
				}
				handle(player, type, s);
			}
		} catch (IOException gone) {
			if (player != null) {
				synchronized (this) {
					leave(player);
					players.remove(player);
				}
			}
		}
	}

	private synchronized void handle(Player p, int type, String[] s) {
		Player other = p.opponent();
		switch (type) {
		case 257: // log in
			playerCount++;
			p.uid = "u" + playerCount;
			p.display = "Player" + playerCount;
			p.avatar = p.uid + ".jpg";
			p.avatarId = p.uid + "_.jpg";
			players.add(p);
			p.sendProfile();
			for (Room r : rooms.values()) {
				p.send(258, r.fields());
			}
			break;
		case 259: // create a room
			leave(p);
			Room created = new Room(String.valueOf(++roomCount), s[0], s[1], s[2]);
			rooms.put(created.id, created);
			sit(p, created, 0);
			break;
		case 260: // join a room
			Room room = rooms.get(s[0]);
			if (room == null || room.count() == 2) {
				p.send(263, "full");
			} else if (!room.password.equals(s[1])) {
				p.send(263, "password");
			} else if (p.room != room) {
				leave(p);
				sit(p, room, room.seats[0] == null ? 0 : 1);
			}
			break;
		case 261:
			leave(p);
			break;
		case 264: // change cash
		case 265: // change score
			for (Player q : players) {
				if (q.uid.equals(s[0])) {
					if (type == 264) {
						q.cash += Integer.parseInt(s[1]);
					} else {
						q.score += Integer.parseInt(s[1]);
					}
					q.sendProfile();
				}
			}
			break;
		case 266: // ready for a new game
			if (p.room != null) {
				p.room.ready[p.seat()] = true;
				startIfReady(p.room);
			}
			break;
		case 267: // end the game: the winner's side
			if (p.room != null && p.room.playing) {
				int winner = Integer.parseInt(s[0]) - 65536;
				finish(p.room, "over", winner == 0 ? 1 : 2, winner == 1 ? 1 : 2, true);
			}
			break;
		case 268: // surrender
			if (p.room != null && p.room.playing) {
				int loser = Integer.parseInt(s[0]) - 65536;
				finish(p.room, "surrender", loser == 0 ? 2 : 1, loser == 1 ? 2 : 1, false);
			}
			break;
		case 269: // poke
			for (Player q : players) {
				if (q.uid.equals(s[0])) {
					q.send(269, p.display);
				}
			}
			break;
		case 4422: // draw offer and answer
			if (other != null && p.room.playing) {
				other.send(4422, s[0]);
				if (s[0].equals("accept")) {
					finish(p.room, "over", 3, 3, true);
				}
			}
			break;
		case 8196: // a move step
			if (other != null) {
				other.send(8196, (Object[]) s);
			}
			break;
		case 8197: // my turn is over
			if (other != null) {
				other.send(12351, 65536 + other.seat(), s[1]);
				other.send(8197, s[0]);
				p.send(8197, s[0]);
			}
			break;
		}
	}

	private void sit(Player p, Room room, int seat) {
		room.seats[seat] = p;
		room.ready[seat] = true;
		p.room = room;
		p.send(260, room.fields());
		Player other = p.opponent();
		if (other == null) {
			p.send(262);
		} else {
			p.send(262, other.publicFields());
			other.send(262, p.publicFields());
		}
		broadcast(room);
		startIfReady(room);
	}

	private void startIfReady(Room room) {
		if (room.count() == 2 && room.ready[0] && room.ready[1] && !room.playing) {
			room.playing = true;
			room.ready[0] = room.ready[1] = false;
			for (int i = 0; i < 2; i++) {
				room.seats[i].send(4096, 65536 + i);
			}
			for (Player q : room.seats) {
				q.send(8197, 65536);
			}
		}
	}

	private void broadcast(Room room) {
		for (Player q : players) {
			q.send(258, room.fields());
		}
	}

	private void leave(Player p) {
		Room room = p.room;
		if (room == null) {
			return;
		}
		Player other = p.opponent();
		if (room.playing) {
			room.playing = false;
			result(p, "quit", 0, true);
			if (other != null) {
				result(other, "quit", 1, false);
			}
		}
		room.seats[p.seat()] = null;
		p.room = null;
		if (other != null) {
			other.send(262);
		} else {
			rooms.remove(room.id);
		}
		broadcast(room);
	}

	private void finish(Room room, String how, int redResult, int blackResult, boolean notice) {
		room.playing = false;
		result(room.seats[0], how, redResult, notice);
		result(room.seats[1], how, blackResult, notice);
	}

	/** The result with its points: win 10 score and 5 coins, draw 2 and 1, a loss or quit costs 5 score. */
	private void result(Player p, String how, int result, boolean notice) {
		if (notice) {
			p.send(4102, how);
		}
		p.send(4103, how, result);
		int score = result == 1 || result == 4 ? 10 : result == 3 ? 2 : -5;
		int cash = result == 1 || result == 4 ? 5 : result == 3 ? 1 : 0;
		p.score += score;
		p.cash += cash;
		p.send(4113, score, cash);
		p.sendProfile();
	}

	private void serveHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		int code = 200;
		if (exchange.getRequestMethod().equals("POST") && path.equals("/upload_new.php")) {
			Map<String, byte[]> parts = multipart(exchange);
			reply = upload(parts).getBytes(StandardCharsets.UTF_8);
		} else {
			synchronized (this) {
				reply = path.startsWith("/app/a/") ? files.get(path.substring(7)) : null;
			}
			if (reply == null) {
				code = 404;
				reply = new byte[0];
			}
		}
		exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Keeps the file under its new name, drops the old one and tells its owner. */
	private synchronized String upload(Map<String, byte[]> parts) {
		byte[] file = parts.get("uploadedfile");
		if (file == null || !parts.containsKey("new") || !parts.containsKey("old")) {
			return "0";
		}
		String newName = new String(parts.get("new"), StandardCharsets.UTF_8);
		String oldName = new String(parts.get("old"), StandardCharsets.UTF_8);
		files.put(newName, file);
		files.remove(oldName);
		for (Player q : players) {
			if (q.avatar.equals(oldName)) {
				q.avatar = newName;
				q.avatarId = oldName;
				q.sendProfile();
			}
		}
		return "1";
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (!b.find()) {
			return parts;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int end = indexOf(body, delimiter, headerStart);
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			if (end < 0 || headerEnd < 0 || headerEnd > end) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				content.write(body, headerEnd + 4, end - 2 - (headerEnd + 4));
				parts.put(name.group(1), content.toByteArray());
			}
			start = end;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
