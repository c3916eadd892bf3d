/*
 * Runs two players into a contest room on a local server, each game on its own thread. It then
 * checks that rules sent by the server replaced each player's own settings. Both record folders
 * must also hold two games.
 */
package cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import client.LocalServer;
import client.Login;
import client.Pair;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Job 14: two players join a contest; the server pairs them and sends the rules they play by.
 */
class ContestTest {
	@Test
	void pairedEntrantsPlayTheContestRules() throws Exception {
		GameRulesTest.deleteTree(new File("Board"));
		LocalServer server = new LocalServer(Server.PORT);
		server.start();
		CDC_SettingFile[] settings = {
			MatchTest.player("erin", SettingFile.STARTMODE.OPEN, CDC_SettingFile.CONNECTMODE.MGTP, "mgtp"),
			MatchTest.player("frank", SettingFile.STARTMODE.OPEN, CDC_SettingFile.CONNECTMODE.PONDER, "ponder")
		};
		CDC_Game[] games = new CDC_Game[2];
		Thread[] threads = new Thread[2];
		for(int i = 0; i < 2; i++) {
			// Each player sets 5 repeats here, and player() set noEatFlip 12. The asserts expect 2
			// and 60, so both values must come from the server.
			settings[i].roomType = SettingFile.ROOMTYPE.CONTEST;
			settings[i].localServer = false;
			settings[i].ip = "127.0.0.1";
			settings[i].repeatTime = 5;
			Pair<Server, LocalServer> connection = Login.connect(settings[i], GameInfo.getGameVersion());
			games[i] = new CDC_Game(connection.a, settings[i], null, new Room_SettingFile(), true, false, null);
			threads[i] = new Thread(games[i]);
			threads[i].start();
			// The first to join is the host.
			Thread.sleep(300);
		}
		// Each join waits at most 90 seconds, so a stuck game ends in failing asserts instead of a
		// hung test.
		for(Thread t : threads)
			t.join(90000);
		server.stop();

		for(CDC_SettingFile setting : settings) {
			assertEquals(2, setting.repeatTime);
			assertEquals(60, setting.noEatFlip);
		}
		MatchTest.checkRecords(games[0], "erin", "frank", 2);
		MatchTest.checkRecords(games[1], "frank", "erin", 2);
	}
}
