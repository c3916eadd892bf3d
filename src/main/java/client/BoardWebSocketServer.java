package client;

public abstract class BoardWebSocketServer {
	public BoardWebSocketServer(Room_SettingFile.BoardOpenType openType, SettingFile.STARTMODE startMode, Room room, Game game,
			String name, boolean isCLI, boolean isPlay) throws Warning {
	}

	public void start() throws Warning { throw new UnsupportedOperationException("The web board: watch a game, play as a person"); }
	public void start_and_wait_Connect() throws Warning { throw new UnsupportedOperationException("The web board: watch a game, play as a person"); }
	public void send(String data) { throw new UnsupportedOperationException("The web board: watch a game, play as a person"); }
	public String recv() throws Warning { throw new UnsupportedOperationException("The web board: watch a game, play as a person"); }
	public String recv(int ms) throws Warning { throw new UnsupportedOperationException("The web board: watch a game, play as a person"); }
	public void stopWebServer() { throw new UnsupportedOperationException("The web board: watch a game, play as a person"); }

	protected abstract String getHtmlFileName();

	protected abstract void boardCloseErrorListener();
}
