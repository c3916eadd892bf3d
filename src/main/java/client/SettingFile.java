package client;

import java.io.File;
import java.io.IOException;

/**
 * A game's settings, kept in a file under fileDir. getInitSetting fills the start window's form
 * from the file, setInitSetting saves the form.
 */
public abstract class SettingFile {
	public enum STARTMODE {
		OPEN,
		ENTER
	}

	public enum ROOMTYPE {
		GENERAL,
		CONTEST
	}

	public static String fileDir = String.format("%s%sSetting", ProgramPath.getProgramPath(), File.separator);

	static {
		new File(fileDir).mkdirs();
	}

	public String fileName;
	public String gametype;
	public String account;
	public String password;
	public String ip;
	public String searchPath;
	public ROOMTYPE roomType;
	public STARTMODE startMode;
	public boolean localServer;
	public int repeatTime;

	public abstract void readSettingFile() throws IOException;

	public abstract void writeSettingFile() throws IOException;

	public abstract void getInitSetting() throws IOException;

	public abstract void setInitSetting() throws IOException;

	public abstract void show();
}
