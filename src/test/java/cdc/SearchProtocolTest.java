/*
 * Plays a one-game match between a file-driven host and a socket-driven guest through
 * MatchTest.play, then checks both record folders. It also checks failures: a missing program
 * gives SEARCH_NO_FOUND from both constructors. A program that exits without answering gives
 * SEARCH_NO_RESPONSE. A socket program that closes its connection gives SEARCH_RECV_ERROR.
 */
package cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import client.SettingFile;
import client.Warning;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 5 and 6: search programs driven by files (READFILE) and by a framed socket (PONDER).
 */
class SearchProtocolTest {
	@TempDir
	Path dir;

	@Test
	void readFileAndPonderPlayAMatch() throws Exception {
		GameRulesTest.deleteTree(new File("Board"));
		CDC_SettingFile host = MatchTest.player("carol", SettingFile.STARTMODE.OPEN, CDC_SettingFile.CONNECTMODE.READFILE, "readfile");
		CDC_SettingFile guest = MatchTest.player("dave", SettingFile.STARTMODE.ENTER, CDC_SettingFile.CONNECTMODE.PONDER, "ponder");
		// The guest keeps 2 repeats from player(). Both folders are checked for one game, so the
		// host's count is the one played.
		host.repeatTime = 1;
		CDC_Game[] games = MatchTest.play(host, guest, 1);
		MatchTest.checkRecords(games[0], "carol", "dave", 1);
		MatchTest.checkRecords(games[1], "dave", "carol", 1);
	}

	@Test
	void missingOrSilentSearchProgramIsRefused() throws Exception {
		Warning missing = assertThrows(Warning.class, () -> new ReadFile(dir.resolve("none").toString(), null));
		assertEquals(Warning.Type.SEARCH_NO_FOUND, missing.getType());
		Warning ponder = assertThrows(Warning.class, () -> new Ponder(dir.resolve("none").toString(), null));
		assertEquals(Warning.Type.SEARCH_NO_FOUND, ponder.getType());

		// A script that exits at once; setExecutable lets it be launched as a program.
		Path silent = Files.writeString(dir.resolve("silent"), "#!/bin/sh\nexit 0\n");
		silent.toFile().setExecutable(true);
		Warning noMove = assertThrows(Warning.class, () -> new ReadFile(silent.toString(), null).askMove());
		assertEquals(Warning.Type.SEARCH_NO_RESPONSE, noMove.getType());

		// a PONDER search that connects, then closes its connection
		Path closing = Files.writeString(dir.resolve("closing"), "#!/bin/bash\nexec 3<>/dev/tcp/$1/$2\n");
		// Bash opens a TCP connection to the address and port passed as its first two arguments.
		// The socket closes when the script exits.
		closing.toFile().setExecutable(true);
		Warning closed = assertThrows(Warning.class, () -> new Ponder(closing.toString(), null).askMove());
		assertEquals(Warning.Type.SEARCH_RECV_ERROR, closed.getType());
	}
}
