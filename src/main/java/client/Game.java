package client;

import java.util.List;

public abstract class Game implements Runnable {
	protected Server server;
	protected SettingFile Setting;
	protected Room room;
	protected Room_SettingFile roomSetting;
	protected boolean isCLI;
	protected boolean isPlay;
	protected Integer specific_roomID;
	protected BoardWebSocketServer board;
	protected ProcessRecord processRecord;
	protected int Rounds = 0;
	protected boolean isFinishAGame = false;
	protected boolean isFinishRounds = false;

	public Game(Server server, SettingFile setting, Room room, Room_SettingFile roomSetting, boolean isCLI, boolean isPlay, Integer specific_roomID) {
		this.server = server;
		this.Setting = setting;
		this.room = room;
		this.roomSetting = roomSetting;
		this.isCLI = isCLI;
		this.isPlay = isPlay;
		this.specific_roomID = specific_roomID;
	}

	protected abstract void analysisAction(Packet p) throws Warning;
	protected abstract void startSearch() throws Warning;
	protected abstract void startBoard(boolean isMid, boolean auto) throws Warning;
	protected abstract String genOpenRoomInfo();
	protected abstract String getInitBoard() throws Warning;
	protected abstract void setEnterRoomInfo(List<String> roomInfo, boolean isTransform);
	protected abstract int getPlayerKind();
	protected abstract void closeGame();
	protected abstract void stopSearch();
	protected abstract String[] getActionName();
	protected abstract List<String> chooseRoomList(boolean isCLI, boolean isPlay, Integer specific_roomID) throws Warning;
	protected abstract Contest getContestDialog(Room room, Room_SettingFile roomSetting);
	protected abstract String getFinishInfo();
	protected abstract String getSearchInfo();

	public void SendData(Packet p) throws Warning {
		if(p != null)
			server.send(p);
	}

	protected void showCountDownDialog() {}
	protected void waitTimer() {}

	public void openBoard(boolean auto) throws Warning {
		startBoard(true, auto);
	}

	public void close(String message) {}

	public void run() {}
}
