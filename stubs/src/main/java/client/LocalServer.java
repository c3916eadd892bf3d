/*
 * Stand-in for the platform's game server (see DESIGN.md "Stand-ins"): it accepts any login, keeps
 * the open rooms, pairs contest entrants two by two and runs each match by the protocol of DESIGN.md
 * "Client <-> game server" with the shared stubs.BoardModel. It judges no repetition.
 */
package client;

import stubs.BoardModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListMap;

public class LocalServer {
	// match phases
	private static final int INIT = 0, PLAY = 1, PAUSED = 2, END = 3, DONE = 4;

	private final int port;
	private ServerSocket listener;
	private Thread acceptThread;
	private final List<Conn> conns = new ArrayList<>();
	/** Rooms by id until their match ends; a room with no guest is open. */
	private final Map<Integer, Match> rooms = new ConcurrentSkipListMap<>();
	private Conn contestWaiting;
	private int nextRoomId = 1;
	private final Random random = new Random();

	public LocalServer(int port) {
		this.port = port;
	}

	/** Binds on the loopback address and accepts on a background thread. */
	public void start() throws IOException {
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptThread = new Thread(() -> {
			try {
				while(true) {
					Socket socket = listener.accept();
					try {
						Conn c = new Conn(socket);
						synchronized(this) {
							conns.add(c);
						}
						c.start();
					} catch(IOException e) {
						socket.close();
					}
				}
			} catch(IOException e) { // closed by stop()
			}
		}, "LocalServer");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return listener != null ? listener.getLocalPort() : port;
	}

	public void stop() {
		try {
			if(listener != null)
				listener.close();
		} catch(IOException e) {
		}
		List<Conn> all;
		synchronized(this) {
			all = new ArrayList<>(conns);
		}
		for(Conn c : all)
			c.close();
	}

	public static void main(String[] args) throws Exception {
		LocalServer server = new LocalServer(Server.PORT);
		server.start();
		System.out.println("LocalServer listens on port " + server.getPort());
		server.acceptThread.join();
	}

	/** One client connection and its reader thread. */
	private class Conn extends Thread {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		String account = "", gametype = "";
		int kind;
		volatile Match match;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())); // writePacket flushes
			setDaemon(true);
		}

		void send(int action, String data) {
			synchronized(out) {
				try {
					Server.writePacket(out, new Packet((short)action, data));
				} catch(IOException e) { // the reader sees the drop
				}
			}
		}

		@Override
		public void run() {
			try {
				while(true) {
					Packet p = Server.readPacket(in);
					try {
						handle(this, p);
					} catch(RuntimeException e) {
						System.err.println("LocalServer: ignored " + p + ": " + e);
					}
				}
			} catch(IOException e) {
			} finally {
				leave(this);
				close();
				synchronized(LocalServer.this) {
					conns.remove(this);
				}
			}
		}

		void close() {
			try {
				socket.close();
			} catch(IOException e) {
			}
		}
	}

	private void handle(Conn c, Packet p) {
		String data = p.getData();
		switch(p.getAction()) {
		case Action.Login: {
			String[] f = data.split(",", -1);
			c.account = f[0];
			c.gametype = f.length > 2 ? f[2] : "";
			c.send(Action.Login, "1");
			break;
		}
		case Action.OpenRoom:
			openRoom(c, data);
			break;
		case Action.GetRoomList: {
			StringBuilder sb = new StringBuilder();
			for(Match m : rooms.values())
				if(m.guest == null && m.info[0].equals(data))
					sb.append(sb.length() > 0 ? "\n" : "").append(m.row());
			c.send(Action.GetRoomList, sb.toString());
			break;
		}
		case Action.EnterRoom:
			enterRoom(c, data);
			break;
		case Action.JoinContest:
			joinContest(c, data);
			break;
		case Action.LeaveRoom:
			leave(c);
			break;
		default: // game actions go to the player's match; anything else is ignored
			Match m = c.match;
			if(m != null && p.getAction() >= 22 && p.getAction() <= 32)
				m.handle(c, p.getAction(), data);
		}
	}

	private synchronized void openRoom(Conn c, String data) {
		int nl = data.indexOf('\n');
		Match m;
		try {
			m = new Match(nextRoomId, (nl < 0 ? data : data.substring(0, nl)).split(",", -1), nl < 0 ? "" : data.substring(nl + 1), c);
		} catch(RuntimeException e) {
			c.send(Action.OpenRoom, "0,bad room info or board: " + e.getMessage());
			return;
		}
		nextRoomId++;
		rooms.put(m.id, m);
		c.match = m;
		c.send(Action.OpenRoom, String.valueOf(m.id));
	}

	private synchronized void enterRoom(Conn c, String data) {
		String[] f = data.split(",");
		Match m = null;
		try {
			m = rooms.get(Integer.parseInt(f[0].trim()));
		} catch(NumberFormatException e) {
		}
		if(m == null) {
			c.send(Action.EnterRoom, "0,no such room");
			return;
		}
		if(m.guest != null || m.host == c) {
			c.send(Action.EnterRoom, "0,the room is already full");
			return;
		}
		m.guest = c;
		m.guestKind = f.length > 1 ? f[1].trim() : "0";
		c.match = m;
		c.send(Action.EnterRoom, "1");
		m.begin();
	}

	private synchronized void joinContest(Conn c, String data) {
		c.kind = data.startsWith("1") ? 1 : 0;
		if(contestWaiting == null || contestWaiting == c) {
			contestWaiting = c;
			return;
		}
		Conn host = contestWaiting;
		contestWaiting = null;
		// the one rule set of the contest, in numeric codes
		String[] info = {host.gametype, host.account, String.valueOf(host.kind), "0", "2", "1", "1", "900", "0", "0", "3", "60"};
		Match m = new Match(nextRoomId++, info, "", host);
		m.guest = c;
		m.guestKind = String.valueOf(c.kind);
		host.match = m;
		c.match = m;
		host.send(Action.JoinContest, m.row());
		c.send(Action.JoinContest, m.row());
		m.begin();
	}

	/** LeaveRoom or a dropped connection. */
	private void leave(Conn c) {
		Match m;
		synchronized(this) {
			if(contestWaiting == c)
				contestWaiting = null;
			m = c.match;
			c.match = null;
			if(m == null)
				return;
			if(m.guest == null) { // an open room: just gone
				rooms.remove(m.id);
				return;
			}
		}
		m.leave(c);
	}

	/** A room and, once a guest is in, its match. Its methods run under its own lock. */
	private class Match {
		final int id;
		final String[] info;
		final Conn host;
		volatile Conn guest;
		String guestKind;
		final int midBoard, rounds, firstMove, changeFirst, timeLimit, noEatFlipLimit;
		// the position every round starts from: fresh, or the host's CUSTOM board with its steps
		BoardModel start = new BoardModel();
		int startFirst = 2;
		List<String> startSteps = new ArrayList<>();
		List<Long> startTimes = new ArrayList<>();

		// the round being played
		int phase = INIT, round, acks, drawOfferer, aborter, undo, noEatFlip, firstColor;
		final Conn[] seat = new Conn[3]; // players 1 and 2
		BoardModel board;
		List<String> steps;
		List<Long> times; // the start time, then one per step
		long lastTS;
		final long[] remain = new long[2];
		String date;

		Match(int id, String[] info, String initBoard, Conn host) {
			this.id = id;
			this.info = info;
			this.host = host;
			midBoard = Integer.parseInt(info[3]);
			rounds = Integer.parseInt(info[4]);
			firstMove = Integer.parseInt(info[5]);
			changeFirst = Integer.parseInt(info[6]);
			timeLimit = Integer.parseInt(info[7]);
			noEatFlipLimit = Integer.parseInt(info[11]);
			if(midBoard != 1)
				return;
			// CUSTOM: "32 cells,14 counts,first colour,n,steps...,time count,times..."
			String[] f = initBoard.split(",");
			int[] cells = new int[32], hidden = new int[14];
			for(int i = 0; i < 32; i++) {
				cells[i] = Integer.parseInt(f[i].trim());
				if(cells[i] < 0 || cells[i] > 15)
					throw new IllegalArgumentException("cell code " + cells[i]);
			}
			for(int i = 0; i < 14; i++)
				hidden[i] = Integer.parseInt(f[32 + i].trim());
			start = new BoardModel(cells, hidden);
			startFirst = Integer.parseInt(f[46].trim());
			int n = Integer.parseInt(f[47].trim());
			for(int i = 0; i < n; i++)
				startSteps.add(f[48 + i].trim());
			int t = Integer.parseInt(f[48 + n].trim());
			for(int i = 0; i < t; i++)
				startTimes.add(Long.parseLong(f[49 + n + i].trim()));
			BoardModel check = new BoardModel(cells, hidden);
			for(String s : startSteps)
				check.apply(s);
		}

		String row() {
			StringBuilder sb = new StringBuilder().append(id);
			for(int i = 1; i < info.length; i++)
				sb.append(',').append(info[i]);
			return sb.toString();
		}

		synchronized void begin() {
			round = 1;
			newRound();
		}

		void newRound() {
			boolean hostFirst = (firstMove == 1) != (changeFirst == 1 && round % 2 == 0);
			seat[1] = hostFirst ? host : guest;
			seat[2] = hostFirst ? guest : host;
			play(startSteps, startTimes);
		}

		/** Sets up the round from the start position and the given steps, and sends 22. */
		void play(List<String> keep, List<Long> keepTimes) {
			board = new BoardModel(start.cells, start.hidden);
			firstColor = startFirst;
			noEatFlip = 0;
			steps = new ArrayList<>();
			times = new ArrayList<>(keep.isEmpty() ? List.of() : keepTimes); // a fresh board has no times
			if(times.isEmpty() && midBoard == 2) // but CDC_Game re-bases a YES board's times on its first step, so it needs one
				times.add(System.currentTimeMillis());
			for(String s : keep) {
				boolean flip = s.charAt(2) == '(';
				record(s, flip, board.apply(s));
			}
			undo = 0;
			acks = 0;
			drawOfferer = 0;
			phase = INIT;
			SimpleDateFormat format = new SimpleDateFormat("K:ma MMM d, y", Locale.ENGLISH);
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
			symbols.setAmPmStrings(new String[] {"am", "pm"});
			format.setDateFormatSymbols(symbols);
			date = format.format(new Date());

			StringBuilder sb = new StringBuilder();
			position(sb);
			sb.append(',').append(firstColor).append(',').append(steps.size());
			for(String s : steps)
				sb.append(',').append(s);
			sb.append(',').append(times.size());
			for(long t : times)
				sb.append(',').append(t);
			sb.append(',');
			position(sb);
			sendBoth(22, sb.toString());
		}

		void position(StringBuilder sb) {
			for(int i = 0; i < 32; i++)
				sb.append(start.cells[i]).append(',');
			for(int i = 0; i < 14; i++)
				sb.append(start.hidden[i]).append(i < 13 ? "," : "");
		}

		/** Books a step that is already on the board. */
		void record(String step, boolean flip, boolean captured) {
			if(flip && firstColor == 2) { // player 1's colour comes from the first flip
				int color = BoardModel.colorOf(step.charAt(3));
				firstColor = steps.size() % 2 == 0 ? color : 1 - color;
			}
			noEatFlip = flip || captured ? 0 : noEatFlip + 1;
			steps.add(step);
		}

		int toMove() {
			return steps.size() % 2 == 0 ? 1 : 2;
		}

		int colorOf(int player) {
			return firstColor == 2 ? -1 : player == 1 ? firstColor : 1 - firstColor;
		}

		void sendBoth(int action, String data) {
			seat[1].send(action, data);
			seat[2].send(action, data);
		}

		synchronized void handle(Conn c, int action, String data) {
			int p = c == seat[1] ? 1 : c == seat[2] ? 2 : 0;
			if(p == 0 || phase == DONE)
				return;
			switch(action) {
			case 22:
				if(phase == INIT && data.equals("1") && (acks |= p) == 3)
					startGame();
				break;
			case 27:
				if(phase == END && data.equals("1") && (acks |= p) == 3)
					next();
				break;
			case 24: case 25:
				if(phase == PLAY)
					step(p, action, data);
				break;
			case 29:
				if(phase == PLAY || phase == PAUSED)
					end("Resign," + p);
				break;
			case 30:
				if(phase != PLAY)
					break;
				if(data.isEmpty()) {
					drawOfferer = p;
					seat[3 - p].send(30, "");
				} else if(drawOfferer == 3 - p && data.equals("1")) {
					end("DrawOffer");
				} else if(drawOfferer == 3 - p && data.equals("0")) {
					drawOfferer = 0;
					seat[3 - p].send(30, "0");
				}
				break;
			case 31:
				if(phase == PLAY && p == toMove()) {
					phase = PAUSED;
					aborter = p;
					c.send(31, "1");
				} else if(phase == PLAY)
					c.send(31, "0");
				break;
			case 32: {
				int n = -1;
				try {
					n = Integer.parseInt(data.split(",")[0].trim());
				} catch(NumberFormatException e) {
				}
				if(phase == PAUSED && p == aborter && n >= 1 && n <= steps.size()) {
					c.send(32, "1");
					undo = n;
					end("Abort");
				} else if(phase == PLAY || phase == PAUSED)
					c.send(32, "0");
				break;
			}
			}
		}

		/** Both took the board: 23 to each, and the clocks run. */
		void startGame() {
			phase = PLAY;
			remain[0] = remain[1] = timeLimit * 1000L;
			for(int k = 0; k + 1 < times.size(); k++)
				remain[k % 2] -= times.get(k + 1) - times.get(k);
			lastTS = System.currentTimeMillis();
			if(steps.isEmpty()) // the record starts when 23 goes out
				times = new ArrayList<>(List.of(lastTS));
			String players = String.join(",", seat[1].account, kind(1), seat[2].account, kind(2));
			seat[1].send(23, players + ",1");
			seat[2].send(23, players + ",2");
		}

		String kind(int player) {
			return seat[player] == host ? info[2] : guestKind;
		}

		void step(int p, int action, String data) {
			int mover = toMove(), color = colorOf(mover), from = -1, to = -1;
			boolean legal;
			if(action == 24) {
				if(data.length() == 5 && data.charAt(2) == '-') {
					from = BoardModel.index(data.substring(0, 2));
					to = BoardModel.index(data.substring(3));
				}
				legal = from >= 0 && to >= 0 && color >= 0 && board.colorAt(from) == color && board.canMove(from, to);
			} else { // "a1" or "a1-a1"
				if(data.length() == 2 || data.length() == 5 && data.charAt(2) == '-' && data.startsWith(data.substring(3)))
					from = BoardModel.index(data.substring(0, 2));
				legal = from >= 0 && board.cells[from] == 8;
			}
			if(p != mover || !legal) {
				end("IllegalAction," + data.replaceAll("[^A-Za-z0-9()-]", "") + "," + p);
				return;
			}
			long now = System.currentTimeMillis();
			if(timeLimit > 0 && remain[p - 1] - (now - lastTS) < 0) {
				end("TimeOut," + p);
				return;
			}
			remain[p - 1] -= now - lastTS;
			String step;
			boolean captured = false;
			if(action == 24) {
				step = data;
				captured = board.move(from, to);
			} else
				step = BoardModel.square(from) + "(" + board.revealRandom(from, random) + ")";
			record(step, action == 25, captured);
			times.add(now);

			int next = toMove(), nextColor = colorOf(next);
			String result = null;
			if(board.pieces(nextColor) == 0 || !board.hasAction(nextColor))
				result = "NoMove," + next;
			else if(noEatFlipLimit > 0 && noEatFlip >= noEatFlipLimit)
				result = "NoEatFlipDraw";
			sendBoth(action, String.join(",", step, String.valueOf(noEatFlip), String.valueOf(steps.size()), String.valueOf(next),
					String.valueOf(lastTS), String.valueOf(now), result == null ? "0" : "1"));
			lastTS = now;
			if(result != null)
				end(result);
		}

		/** 26 with the reason, then 27 with the record; both answer 27 "1". */
		void end(String reason) {
			phase = END;
			acks = 0;
			sendBoth(26, round + "," + reason);
			sendBoth(27, recordText(reason.split(",")[0]));
		}

		void next() {
			if(undo > 0) { // the same round again, undo steps back
				int k = steps.size() - undo;
				play(new ArrayList<>(steps.subList(0, k)), new ArrayList<>(times.subList(0, k + 1)));
			} else if(round < rounds) {
				round++;
				newRound();
			} else {
				sendBoth(28, "");
				finish();
			}
		}

		synchronized void leave(Conn c) {
			if(phase == DONE)
				return;
			int p = c == seat[1] ? 1 : 2;
			Conn other = seat[3 - p];
			if(phase != END) {
				other.send(26, round + ",SocketBroken," + p);
				other.send(27, recordText("SocketBroken"));
			}
			other.send(28, "");
			finish();
		}

		void finish() {
			phase = DONE;
			rooms.remove(id);
			if(host.match == this)
				host.match = null;
			if(guest.match == this)
				guest.match = null;
		}

		String recordText(String result) {
			List<String> lines = new ArrayList<>();
			lines.add("* " + date);
			lines.add("* " + seat[1].account.replaceAll("\\s", "_") + " vs " + seat[2].account.replaceAll("\\s", "_"));
			StringBuilder sb = new StringBuilder("*");
			for(int h : start.hidden)
				sb.append(' ').append(h);
			lines.add(sb.toString());
			for(int r = 0; r < 8; r++) {
				sb = new StringBuilder("*");
				for(int col = 0; col < 4; col++)
					sb.append(' ').append(BoardModel.KIND[start.cells[r * 4 + col]]);
				lines.add(sb.toString());
			}
			lines.add("* first " + firstColor);
			lines.add("* time " + timeLimit);
			for(int i = 0; i < steps.size(); i += 2)
				lines.add("* " + (i / 2 + 1) + ". " + steps.get(i) + (i + 1 < steps.size() ? " " + steps.get(i + 1) : ""));
			lines.add("* Result " + result);
			lines.add("* Comment 0 0");
			for(int i = 0; i < times.size(); i++)
				lines.add(i + ". " + times.get(i));
			return String.join("\n", lines);
		}
	}
}
