package client;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class Room extends JFrame {
	private static final long serialVersionUID = 1L;

	public Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localServer) {
	}

	protected abstract JPanel getPanel();
	protected abstract Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting);
	protected abstract GameRecordList getGameRecordList(String path);
	protected abstract File getHistoryHTML();

	public void setConnectInfo(String text) {}
	public void setErrorInfo(String text) {}
	public void changeTitle(String title) {}
	public void cleanDebugText() {}
}
