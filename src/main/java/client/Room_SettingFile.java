/*
 * Holds four room-window choices as enum fields with defaults and stores them in Room.config in
 * the settings folder. The constructor overwrites a default only where the file has a key.
 * writeSettingFile saves each value as its constant's name, which the constructor reads back with
 * valueOf.
 */
package client;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * The room window's choices, kept in Setting/Room.config.
 */
public class Room_SettingFile {
	public enum BoardOpenType { CLOSE, BROWSER, REMOTE }
	public enum BoardDisconnectAutoRestart { YES, NO }
	public enum TimeCountDown { YES, NO }
	public enum CleanLastDebug { YES, NO }

	public BoardOpenType boardOpenType = BoardOpenType.CLOSE;
	public BoardDisconnectAutoRestart boardDisconnectAutoRestart = BoardDisconnectAutoRestart.NO;
	public TimeCountDown timeCountDown = TimeCountDown.YES;
	public CleanLastDebug cleanLastDebug = CleanLastDebug.NO;

	/**
	 * SettingFile.fileDir triggers SettingFile's static block, which creates the folder before any
	 * read or write.
	 */
	private String fileName = String.format("%s%sRoom.config", SettingFile.fileDir, File.separator);

	/**
	 * Reads the file; a missing file or key keeps the default.
	 */
	public Room_SettingFile() throws IOException {
		// With no file yet, all four fields keep their defaults.
		if(!new File(fileName).exists())
			return;
		Properties properties = new Properties();
		try(FileReader reader = new FileReader(fileName)) {
			properties.load(reader);
		}
		// valueOf matches names exactly. A stored "browser" instead of "BROWSER" throws
		// IllegalArgumentException, which this constructor does not catch.
		boardOpenType = BoardOpenType.valueOf(properties.getProperty("BoardOpenType", boardOpenType.name()));
		boardDisconnectAutoRestart = BoardDisconnectAutoRestart.valueOf(properties.getProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name()));
		timeCountDown = TimeCountDown.valueOf(properties.getProperty("TimeCountDown", timeCountDown.name()));
		cleanLastDebug = CleanLastDebug.valueOf(properties.getProperty("CleanLastDebug", cleanLastDebug.name()));
	}

	public void writeSettingFile() throws IOException {
		Properties properties = new Properties();
		properties.setProperty("BoardOpenType", boardOpenType.name());
		properties.setProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name());
		properties.setProperty("TimeCountDown", timeCountDown.name());
		properties.setProperty("CleanLastDebug", cleanLastDebug.name());
		// FileWriter replaces the whole file, so only these four keys remain after a save.
		try(FileWriter writer = new FileWriter(fileName)) {
			properties.store(writer, "USE FOR ROOM SETTING");
		}
	}
}
