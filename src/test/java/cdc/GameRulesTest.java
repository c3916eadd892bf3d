/*
 * Tests the game class built with a null Server: the starting board it produces, a board resumed
 * from a record file, and room rules read from a room line. It also covers checkLegel and how
 * result packets are tallied and written under Board/DarkChess. FRESH is the board text the other
 * board strings are built on.
 */
package cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Packet;
import client.Room_SettingFile;
import client.Server;
import client.Warning;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules a match rests on: the board a host sends, the rules a guest takes, and how results are
 * counted and recorded.
 */
class GameRulesTest {
	/**
	 * 32 entries of "8" followed by 14 more values. Tests append further fields after it.
	 */
	static final String FRESH = String.join(",", Collections.nCopies(32, "8")) + ",1,2,2,2,2,2,5,1,2,2,2,2,2,5";

	@TempDir
	Path dir;

	/**
	 * Reading the saved file first gives the other fields their stored or default values before
	 * the account is set.
	 */
	static CDC_SettingFile setting(String account) throws Exception {
		CDC_SettingFile setting = new CDC_SettingFile();
		setting.readSettingFile();
		setting.account = account;
		return setting;
	}

	/**
	 * Deletes children first because File.delete fails on a non-empty folder. listFiles returns
	 * null for a plain or missing file, so those are simply deleted or skipped.
	 */
	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if(children != null)
			for(File child : children)
				deleteTree(child);
		f.delete();
	}

	@Test
	void freshBoardIsAllHidden() throws Exception {
		CDC_Game game = new CDC_Game(null, setting("alice"), null, new Room_SettingFile(), true, false, null);
		// With the default board choice, the starting board is FRESH followed by ",2,0,0".
		assertEquals(FRESH + ",2,0,0", game.getInitBoard());
	}

	@Test
	void customBoardResumesFromTempRecord() throws Exception {
		CDC_SettingFile setting = setting("alice");
		// Writes a temp record holding one flip and one move. With a CUSTOM board, getInitBoard
		// must rebuild both moves and the times 1000, 2000 and 3000 from that file.
		CDC_ProcessRecord record = new CDC_ProcessRecord(1, FRESH + ",2,0,0", setting);
		record.setDir(dir.toString());
		record.setPlayerName("alice", "bob");
		record.addData("a1(K),0,1,2,1000,2000,0", true);
		record.setColor(0);
		record.addData("a1-a2,1,2,1,2000,3000,0", false);
		record.writeTempFile("# #", "# #", "", "");

		setting.midBoard = CDC_SettingFile.MIDBOARD.CUSTOM;
		// The temp file's name begins with game number 1, the number given to the record's
		// constructor.
		setting.boardPath = dir.resolve("1 temp.txt").toString();
		CDC_Game game = new CDC_Game(null, setting, null, new Room_SettingFile(), true, false, null);
		assertEquals(FRESH + ",0,2,a1(K),a1-a2,3,1000,2000,3000", game.getInitBoard());
	}

	@Test
	void customBoardRefusesFinishedGameAndUnmatchedTimes() throws Exception {
		// Shared header with one listed move. finished.txt adds a Result line. times.txt has three
		// time lines for that single move instead of two.
		String head = "* 3:7pm Dec 17, 2026\n* alice vs bob\n* 1 2 2 2 2 2 5 1 2 2 2 2 2 5\n"
				+ "* X X X X\n".repeat(8) + "* first 0\n* time 900\n* 1. a1(K)\n";
		Files.writeString(dir.resolve("finished.txt"), head + "* Result NoMove\n* Comment 0 0\n0. 1000\n1. 2000\n\n");
		Files.writeString(dir.resolve("times.txt"), head + "* Comment 0 0\n0. 1000\n1. 2000\n2. 3000\n\n");
		CDC_SettingFile setting = setting("alice");
		setting.midBoard = CDC_SettingFile.MIDBOARD.CUSTOM;
		CDC_Game game = new CDC_Game(null, setting, null, new Room_SettingFile(), true, false, null);

		setting.boardPath = dir.resolve("finished.txt").toString();
		Warning finished = assertThrows(Warning.class, game::getInitBoard);
		assertEquals("THIS GAME HAD BEEN FINISHED", finished.getMessage());
		setting.boardPath = dir.resolve("times.txt").toString();
		Warning times = assertThrows(Warning.class, game::getInitBoard);
		assertEquals("NUMBER OF STEPS AND TIMES ARE ILLEGAL", times.getMessage());
	}

	@Test
	void guestTakesRoomRulesFromNamesAndFromCodes() throws Exception {
		CDC_SettingFile setting = setting("bob");
		CDC_Game game = new CDC_Game(null, setting, null, new Room_SettingFile(), true, false, null);
		// The same rules are given as names (true) and as numeric codes (false). Per the asserts,
		// code 0 becomes MIDBOARD.YES and 900 becomes timeLimit.
		game.setEnterRoomInfo(Arrays.asList("1,alice,NO,CUSTOM,3,NO,YES,600,5,1,3,40".split(",")), true);
		assertEquals(CDC_SettingFile.MIDBOARD.CUSTOM, setting.midBoard);
		assertEquals(CDC_SettingFile.FIRSTMOVE.NO, setting.firstMove);
		assertEquals(3, setting.repeatTime);
		assertEquals(40, setting.noEatFlip);

		game.setEnterRoomInfo(Arrays.asList("1,alice,0,2,2,1,0,900,0,0,3,60".split(",")), false);
		assertEquals(CDC_SettingFile.MIDBOARD.YES, setting.midBoard);
		assertEquals(CDC_SettingFile.FIRSTMOVE.YES, setting.firstMove);
		assertEquals(CDC_SettingFile.CHANGEFIRSTMOVE.NO, setting.changeFirstMove);
		assertEquals(900, setting.timeLimit);
	}

	@Test
	void hostCannotEnterOwnNamesRoom() {
		CDC_GetRoomList list = new CDC_GetRoomList(null, "alice");
		// A room is refused when its second field equals the list's own account.
		assertFalse(list.checkLegel(Arrays.asList("1", "alice")).a);
		assertTrue(list.checkLegel(Arrays.asList("1", "bob")).a);
	}

	@Test
	void resultsAreCountedAndRecorded() throws Exception {
		deleteTree(new File("Board"));
		// Port 0 picks a free port. The thread drains the one accepted connection, so the game's
		// sends succeed with no real server.
		ServerSocket sink = new ServerSocket(0);
		new Thread(() -> { try { sink.accept().getInputStream().transferTo(java.io.OutputStream.nullOutputStream()); } catch(Exception e) {} }).start();
		Files.createFile(dir.resolve("search"));
		CDC_SettingFile setting = setting("bob");
		setting.connectMode = CDC_SettingFile.CONNECTMODE.READFILE;
		setting.searchPath = dir.resolve("search").toString();
		CDC_Game game = new CDC_Game(new Server("127.0.0.1", sink.getLocalPort()), setting, null, new Room_SettingFile(), true, false, null);
		game.startSearch();
		String record = "* 3:7pm Dec 17, 2026\n* alice vs bob\n* Result x\n* Comment 0 0\n0. 1000\n";
		// Four results give one win, one draw and one loss. Only games 1 and 4 also get a record
		// packet, so only those two files and summary lines appear.
		String[] results = { "1,Resign,1", "2,IllegalAction,a1-a3,2", "3,NoEatFlipDraw", "4,Abort" };
		for(String result : results) {
			game.analysisAction(new Packet((short)22, FRESH + ",2,0,0," + FRESH));
			game.analysisAction(new Packet((short)23, "alice,0,bob,0,2"));
			game.analysisAction(new Packet((short)26, result));
			if(result.startsWith("1,") || result.startsWith("4,"))
				game.analysisAction(new Packet((short)27, record));
		}
		game.analysisAction(new Packet((short)28, ""));
		assertEquals("1W / 1D / 1L", game.getFinishInfo());
		// Board was deleted at the start, so exactly one match folder must exist.
		File[] dirs = new File("Board/DarkChess").listFiles();
		assertEquals(1, dirs.length);
		assertTrue(dirs[0].getName().startsWith("bob_vs_alice_"));
		assertTrue(new File(dirs[0], "1 bob_wins Resign.txt").isFile());
		assertTrue(new File(dirs[0], "4_1 Abort Abort.txt").isFile());
		assertEquals(Arrays.asList("1 alice vs bob bob_wins Resign 3:7pm Dec 17, 2026", "4_1 alice vs bob Abort Abort 3:7pm Dec 17, 2026"),
				Files.readAllLines(new File(dirs[0], "Game_1W1D1L.info").toPath()));
		sink.close();
	}
}
