package cdc;

import static cdc.CDC_SettingFile.CONNECTMODE.HUMAN;
import static cdc.CDC_SettingFile.CONNECTMODE.MGTP;
import static client.SettingFile.STARTMODE.ENTER;
import static client.SettingFile.STARTMODE.OPEN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.LocalServer;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.Warning;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Jobs 8 and 9: a person plays at the web board, and a search game is watched there. The test
 * plays the page's part over the board's WebSocket.
 */
@Timeout(60)
class WebBoardTest {
	/**
	 * Everything the program prints, where the board addresses are found.
	 */
	static final StringBuffer out = new StringBuffer();
	PrintStream stdout;
	/**
	 * The game server; players in local testing find it there. Stopping it ends a match left over.
	 */
	LocalServer server = new LocalServer(Server.PORT);

	/**
	 * The page: what it was sent, the steps on its board, and its answers.
	 */
	static class Page extends WebSocketClient {
		final List<String> got = Collections.synchronizedList(new ArrayList<>());
		final List<String> steps = Collections.synchronizedList(new ArrayList<>());
		final BlockingQueue<String> unread = new LinkedBlockingQueue<>();

		Page(int port) {
			super(URI.create("ws://127.0.0.1:" + port));
		}

		public void onOpen(ServerHandshake handshake) {}
		public void onClose(int code, String reason, boolean remote) {}
		public void onError(Exception e) {}

		public void onMessage(String message) {
			String[] f = message.split("[ ,]");
			if(message.matches("\\d.*")){ // the start line: n, then step, time, total n times
				steps.clear();
				for(int i = 0; i < Integer.parseInt(f[0]); i++)
					steps.add(f[1 + 3 * i]);
			}
			else if(message.matches("(flip|move) .*"))
				steps.add(f[1]);
			got.add(message);
			unread.add(message);
		}

		/**
		 * The next message that begins with the pattern; the ones before it are passed over.
		 */
		String next(String pattern) throws InterruptedException {
			while(true){
				String m = unread.poll(30, TimeUnit.SECONDS);
				assertNotNull(m, "waiting for " + pattern);
				if(Pattern.compile(pattern).matcher(m).lookingAt())
					return m;
			}
		}

		/**
		 * On the person's turn flips the first square still hidden; returns the genmove line.
		 */
		String flip() throws InterruptedException {
			String genmove = next("genmove");
			for(int i = 0; ; i++){
				String square = "abcd".charAt(i % 4) + "" + (i / 4 + 1);
				if(steps.stream().noneMatch(s -> s.startsWith(square + "("))){
					send("flip " + square);
					return genmove;
				}
			}
		}
	}

	@BeforeEach
	void browserBoard() throws Exception {
		GameRulesTest.deleteTree(new File("Board"));
		new File(SettingFile.fileDir).mkdirs();
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.BROWSER;
		roomSetting.writeSettingFile();
		server.start();
		out.setLength(0);
		stdout = System.out;
		System.setOut(new PrintStream(new OutputStream(){
			public void write(int b) {
				stdout.write(b);
				out.append((char)b);
			}
			public void write(byte[] b, int off, int len) {
				stdout.write(b, off, len);
				out.append(new String(b, off, len));
			}
		}, true));
	}

	@AfterEach
	void closeBoard() {
		server.stop();
		System.setOut(stdout);
		new File(SettingFile.fileDir, "Room.config").delete();
	}

	static CDC_SettingFile player(String account, SettingFile.STARTMODE mode, CDC_SettingFile.CONNECTMODE connect) throws Exception {
		CDC_SettingFile setting = MatchTest.player(account, mode, connect, "mgtp");
		setting.repeatTime = 1;
		return setting;
	}

	/**
	 * Plays the match on its own thread while the test plays the pages.
	 */
	static FutureTask<CDC_Game[]> match(CDC_SettingFile host, CDC_SettingFile guest, CDC_Room hostRoom) {
		FutureTask<CDC_Game[]> match = new FutureTask<>(() -> MatchTest.play(host, guest, 1, hostRoom));
		Thread thread = new Thread(match);
		thread.setDaemon(true);
		thread.start();
		return match;
	}

	/**
	 * Connects a page to the board shown as the given page. A person's game waits for the page
	 * only after showing the address, and would miss a page that came before.
	 */
	static Page open(String name, boolean person) throws Exception {
		Pattern address = Pattern.compile("Board: http://127\\.0\\.0\\.1:\\d+/" + name + "\\?ws=(\\d+)");
		for(long end = System.currentTimeMillis() + 30000; ; Thread.sleep(50)){
			assertTrue(System.currentTimeMillis() < end, "no board " + name);
			String text = out.toString();
			Matcher m = address.matcher(text);
			if(m.find() && (!person || text.indexOf(">> Wait for Board connecting", m.end()) >= 0)){
				if(person)
					Thread.sleep(200);
				Page page = new Page(Integer.parseInt(m.group(1)));
				assertTrue(page.connectBlocking(10, TimeUnit.SECONDS));
				return page;
			}
		}
	}

	@Test
	void personFlipsThenResigns() throws Exception {
		FutureTask<CDC_Game[]> match = match(player("alice", OPEN, HUMAN), player("bob", ENTER, MGTP), null);
		Page page = open("open.html", true);
		open("enter.html", false); // the search player's own board
		assertEquals("genmove unknown", page.flip());
		page.next("flip a1");
		// player 1 takes the colour of the first piece flipped
		assertEquals("genmove " + (Character.isUpperCase(page.steps.get(0).charAt(3)) ? "red" : "black"), page.flip());
		page.next("genmove");
		page.send("resign");
		assertEquals("result bob_wins Resign", page.next("result"));

		CDC_Game[] games = match.get(30, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("players alice bob", "0,0,900000,900000"), page.got.subList(0, 2));
		assertEquals("0W / 0D / 1L", games[0].getFinishInfo());
		File dir = MatchTest.checkRecords(games[0], "alice", "bob", 1);
		String record = Files.readString(new File(dir, "1 bob_wins Resign.txt").toPath());
		assertTrue(record.contains("* 1. " + page.steps.get(0) + " " + page.steps.get(1)), record);
	}

	/**
	 * The page of a person's game drops on the person's turn a few steps in; the board reopens by
	 * itself with the steps so far and asks for the move again. Later the Board button reopens it
	 * while the page is open; from the newest page an abort and an undo replay the round two steps
	 * back, twice, and the aborted rounds are kept as records of their own and in the summary.
	 */
	@Test
	void personsDroppedPageReopensAndAsksTheMove() throws Exception {
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.boardDisconnectAutoRestart = Room_SettingFile.BoardDisconnectAutoRestart.YES;
		roomSetting.writeSettingFile();
		CDC_SettingFile host = player("alice", OPEN, HUMAN);
		// the room window shows the address; here it is printed
		CDC_Room room = new CDC_Room(null, host, roomSetting, null, null){
			private static final long serialVersionUID = 1L;

			public void setConnectInfo(String text) {
				System.out.println(text);
			}
		};
		FutureTask<CDC_Game[]> match = match(host, player("bob", ENTER, MGTP), room);
		Page page = open("open.html", true);
		open("enter.html", false);
		page.flip();
		page.flip();
		page.next("genmove");
		out.setLength(0);
		page.close();

		Page again = open("open.html", false);
		again.next("players alice bob");
		assertTrue(again.flip().matches("genmove (red|black)"));
		assertEquals(page.steps, again.steps.subList(0, 4));
		again.flip();
		again.next("genmove");
		// the Board button opens another page while this one is still open
		out.setLength(0);
		new Thread(() -> {
			try {
				MatchTest.playing[0].openBoard(false);
			} catch(Warning w) {
			}
		}).start();
		Page third = open("open.html", false);
		third.flip();
		third.next("genmove");
		List<String> kept = new ArrayList<>(third.steps.subList(0, 8));
		// only this page's request reads the board: the abort and the undo reach the server
		third.send("abort");
		assertEquals("abort 1", third.next("abort"));
		third.send("undo 2");
		assertEquals("undo 1", third.next("undo"));
		assertEquals("result Abort Abort", third.next("result"));
		third.next("\\d");
		assertEquals(kept, third.steps);
		third.next("genmove");
		// a second abort keeps the summary the first one began
		third.send("abort");
		third.next("abort");
		third.send("undo 2");
		assertEquals("result Abort Abort", third.next("result"));
		third.next("genmove");
		third.send("resign");
		assertEquals("result bob_wins Resign", third.next("result"));

		CDC_Game[] games = match.get(30, TimeUnit.SECONDS);
		File dir = new File("Board/DarkChess").listFiles((d, name) -> name.startsWith("alice_vs_bob_"))[0];
		assertTrue(new File(dir, "1_1 Abort Abort.txt").isFile(), Arrays.toString(dir.list()));
		assertTrue(new File(dir, "1 bob_wins Resign.txt").isFile(), Arrays.toString(dir.list()));
		assertEquals("0W / 0D / 1L", games[0].getFinishInfo());
		List<String> summary = Files.readAllLines(new File(dir, "Game_0W0D1L.info").toPath());
		assertTrue(summary.get(0).startsWith("1_1 ") && summary.get(1).startsWith("1_2 ") && summary.get(2).startsWith("1 "), summary.toString());
	}

	@Test
	void watchedSearchGameShowsStepsTimesAndResult() throws Exception {
		FutureTask<CDC_Game[]> match = match(player("alice", OPEN, MGTP), player("bob", ENTER, MGTP), null);
		Page page = open("open.html", false);
		open("enter.html", false);
		String result = page.next("result ").substring(7);
		File dir = MatchTest.checkRecords(match.get(30, TimeUnit.SECONDS)[0], "alice", "bob", 1);

		assertEquals(Arrays.asList("0,0,900000,900000", "players alice bob"), page.got.subList(0, 2));
		assertEquals("result " + result, page.got.get(page.got.size() - 1));
		// each step with the mover's time spent and time left, which add up to the limit
		for(String m : page.got.subList(2, page.got.size() - 1)){
			String[] f = m.split(" ");
			assertTrue(m.matches("(flip|move) \\S+( \\d+){4}"), m);
			assertEquals(900000, Integer.parseInt(f[4]) + Integer.parseInt(f[5]), m);
		}
		List<String> recorded = new ArrayList<>();
		for(String line : Files.readAllLines(new File(dir, "1 " + result + ".txt").toPath()))
			if(line.matches("\\* \\d+\\. .*"))
				recorded.addAll(Arrays.asList(line.substring(line.indexOf(". ") + 2).split(" ")));
		assertEquals(recorded, page.steps);
	}

	/**
	 * Two persons not in local testing (Human refuses draw offers there).
	 */
	@Test
	void drawOfferRefusedThenAccepted() throws Exception {
		CDC_SettingFile host = player("alice", OPEN, HUMAN), guest = player("bob", ENTER, HUMAN);
		for(CDC_SettingFile setting : Arrays.asList(host, guest)){
			setting.localServer = false;
			setting.ip = "127.0.0.1";
		}
		FutureTask<CDC_Game[]> match = match(host, guest, null);
		Page alice = open("open.html", true), bob = open("enter.html", true);
		alice.next("genmove");
		alice.send("drawOffer");
		bob.next("drawOffer");
		bob.send("drawOffer 0");
		assertEquals("drawOffer 0", alice.next("drawOffer"));
		// A person takes a moment; a step sent at once can still go to the offer's listener.
		Thread.sleep(300);
		alice.flip(); // asked for the move again
		bob.next("genmove");
		bob.send("drawOffer");
		assertEquals("drawOffer", alice.next("drawOffer"));
		alice.send("drawOffer 1");
		assertEquals("result Draw DrawOffer", alice.next("result"));
		assertEquals("result Draw DrawOffer", bob.next("result"));

		CDC_Game[] games = match.get(30, TimeUnit.SECONDS);
		MatchTest.checkRecords(games[0], "alice", "bob", 1);
		assertEquals("0W / 1D / 0L", games[1].getFinishInfo());
	}
}
