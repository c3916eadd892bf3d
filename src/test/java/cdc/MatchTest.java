package cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Action;
import client.LocalServer;
import client.Login;
import client.Packet;
import client.Pair;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Jobs 3, 4, 11, 15, 16: a host opens a room on the local server that its client runs, a guest
 * enters it by number, and two search programs play the match to its summary.
 */
class MatchTest {
	static String search(String protocol) {
		return new File(System.getProperty("basedir", "."), "stubs/search/" + protocol).getAbsolutePath();
	}

	static CDC_SettingFile player(String account, SettingFile.STARTMODE mode, CDC_SettingFile.CONNECTMODE connect, String protocol) throws Exception {
		CDC_SettingFile setting = new CDC_SettingFile();
		setting.readSettingFile();
		setting.account = account;
		setting.startMode = mode;
		setting.localServer = true;
		setting.connectMode = connect;
		setting.searchPath = search(protocol);
		setting.repeatTime = 2;
		setting.noEatFlip = 12;
		return setting;
	}

	/**
	 * The games of the match being played, for a test that presses a room's button.
	 */
	static volatile CDC_Game[] playing;

	/**
	 * Plays host against guest in this process; the guest enters the room with the given number.
	 */
	static CDC_Game[] play(CDC_SettingFile host, CDC_SettingFile guest, int roomID) throws Exception {
		return play(host, guest, roomID, null);
	}

	/**
	 * The same, with the host's game run as in the room window when there is a room.
	 */
	static CDC_Game[] play(CDC_SettingFile host, CDC_SettingFile guest, int roomID, CDC_Room hostRoom) throws Exception {
		Pair<Server, LocalServer> hostConnection = Login.connect(host, GameInfo.getGameVersion());
		Pair<Server, LocalServer> guestConnection = Login.connect(guest, GameInfo.getGameVersion());
		Room_SettingFile roomSetting = new Room_SettingFile();
		CDC_Game[] games = {
			new CDC_Game(hostConnection.a, host, hostRoom, roomSetting, hostRoom == null, false, null),
			new CDC_Game(guestConnection.a, guest, null, roomSetting, true, true, roomID)
		};
		playing = games;
		Thread hostThread = new Thread(games[0]);
		hostThread.start();
		// The guest looks for the room once the host has opened it.
		CDC_GetRoomList rooms = new CDC_GetRoomList(guestConnection.a, guest.account);
		while(rooms.get(guest.gametype).size() < roomID)
			Thread.sleep(100);
		games[1].run();
		hostThread.join(60000);
		hostConnection.a.close();
		guestConnection.a.close();
		if(hostConnection.b != null)
			hostConnection.b.stop();
		return games;
	}

	/**
	 * The record folder of a player: every game's record and the summary, whose W/D/L agree with
	 * the finish summary.
	 */
	static File checkRecords(CDC_Game game, String me, String opponent, int games) {
		File[] dirs = new File("Board/DarkChess").listFiles((d, name) -> name.startsWith(me + "_vs_" + opponent + "_"));
		assertEquals(1, dirs.length);
		// Both games share the record class's one temp folder in this process, so a temp file may
		// be left in the other's folder.
		String[] files = dirs[0].list((d, name) -> !name.endsWith(" temp.txt"));
		Arrays.sort(files);
		assertEquals(games + 1, files.length, Arrays.toString(files));
		for(int i = 0; i < games; i++)
			assertTrue(files[i].startsWith((i + 1) + " ") && files[i].endsWith(".txt"), files[i]);
		String[] wdl = files[games].replaceAll("Game_(\\d+)W(\\d+)D(\\d+)L.info", "$1 $2 $3").split(" ");
		assertEquals(String.format("%sW / %sD / %sL", wdl[0], wdl[1], wdl[2]), game.getFinishInfo());
		return dirs[0];
	}

	@Test
	void twoSearchProgramsPlayAMatch() throws Exception {
		GameRulesTest.deleteTree(new File("Board"));
		CDC_SettingFile host = player("alice", SettingFile.STARTMODE.OPEN, CDC_SettingFile.CONNECTMODE.MGTP, "mgtp");
		CDC_SettingFile guest = player("bob", SettingFile.STARTMODE.ENTER, CDC_SettingFile.CONNECTMODE.MGTP, "mgtp");
		// Another room is open before the host's, so the wanted room is the second of the list.
		LocalServer server = new LocalServer(Server.PORT);
		server.start();
		Server carol = new Server("127.0.0.1");
		carol.send(new Packet(Action.Login, "carol,pw,DarkChess," + GameInfo.getGameVersion()));
		carol.recv();
		carol.send(new Packet(Action.OpenRoom, "DarkChess,carol,0,0,1,1,1,900,0,0,3,12\n" + GameRulesTest.FRESH + ",2,0,0"));
		carol.recv();

		CDC_Game[] games = play(host, guest, 2);
		carol.close();
		server.stop();

		checkRecords(games[0], "alice", "bob", 2);
		checkRecords(games[1], "bob", "alice", 2);
		String[] hostWDL = games[0].getFinishInfo().split("[^0-9]+");
		String[] guestWDL = games[1].getFinishInfo().split("[^0-9]+");
		assertEquals(Arrays.asList(hostWDL[0], hostWDL[1], hostWDL[2]), Arrays.asList(guestWDL[2], guestWDL[1], guestWDL[0]));
	}
}
