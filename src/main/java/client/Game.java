/*
 * Runs one match for a room on the caller's thread. run starts the search program and the board,
 * then joins a contest, opens a room or enters a chosen one. Each of these is a request whose
 * reply starting with "0," becomes a ROOM_ERROR warning. It then reads packets from the server and
 * hands each to analysisAction until isFinishRounds is set. Any Warning ends the match through
 * close, and the finally block closes the game and stops the search and the board. close can also
 * come from another thread, such as the room window closing; isClosed keeps a repeat call from
 * sending LeaveRoom again.
 */
package client;

import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * One match in a room: opens, enters or joins the room on the server, then hands every packet of
 * the server to the game until the last round is over.
 */
public abstract class Game implements Runnable {
	/**
	 * Seconds between two games.
	 */
	private static final int WAIT_SECONDS = 3;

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
	/**
	 * The packet loop in run stops once this is true; close sets it.
	 */
	protected boolean isFinishRounds = false;
	/**
	 * Guards close so a repeat call skips the leave, and tells run not to report a finish or an
	 * error after the match was closed.
	 */
	private boolean isClosed = false;
	private JDialog countDownDialog;
	private JLabel countDownLabel;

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

	/**
	 * Move threads send too; a null packet (no answer to give) is ignored.
	 */
	public void SendData(Packet p) throws Warning {
		if(p == null)
			return;
		Message.printInfo("Send %s: %s", actionName(p.getAction()), p.getData());
		server.send(p);
	}

	/**
	 * Shows that the next game starts in a few seconds; waitTimer does the wait.
	 */
	protected void showCountDownDialog() {
		if(isCLI) {
			Message.printCLI("Next game starts in %d seconds", WAIT_SECONDS);
			return;
		}
		SwingUtilities.invokeLater(() -> {
			countDownLabel = new JLabel(String.format("Next game in %d s", WAIT_SECONDS), SwingConstants.CENTER);
			countDownDialog = new JDialog(room, "Next Game");
			countDownDialog.add(countDownLabel);
			countDownDialog.setSize(220, 100);
			countDownDialog.setLocationRelativeTo(room);
			countDownDialog.setVisible(true);
		});
	}

	protected void waitTimer() {
		// Counts down one second at a time and stops early when the match is closed or the thread
		// is interrupted; with 3 seconds the label shows 3, then 2, then 1.
		for(int i = WAIT_SECONDS; i > 0 && !isClosed; i--) {
			final int left = i;
			if(!isCLI)
				SwingUtilities.invokeLater(() -> { if(countDownLabel != null) countDownLabel.setText(String.format("Next game in %d s", left)); });
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				break;
			}
		}
		if(!isCLI)
			SwingUtilities.invokeLater(() -> { if(countDownDialog != null) countDownDialog.dispose(); });
	}

	public void openBoard(boolean auto) throws Warning {
		startBoard(true, auto);
	}

	/**
	 * Ends the match: shows the message (when there is one) and leaves the room on the server.
	 */
	public void close(String message) {
		// The message is shown even on a repeat call; only the leave is skipped.
		if(message != null)
			notice(message);
		if(isClosed)
			return;
		isClosed = true;
		isFinishRounds = true;
		try {
			// A failed send is ignored, because the match ends either way.
			server.send(new Packet(Action.LeaveRoom, ""));
		} catch(Warning w) {
		}
	}

	protected void notice(String text) {
		if(isCLI)
			Message.printCLI(text);
		else
			room.notice(text);
	}

	private String actionName(short action) {
		// Game codes start at 20, so code 22 maps to getActionName()[2]; codes 0 to 6 use
		// Action.ActionName, and any other code prints as its number.
		if(action >= 20 && action - 20 < getActionName().length)
			return getActionName()[action - 20];
		if(action >= 0 && action < Action.ActionName.length)
			return Action.ActionName[action];
		return String.valueOf(action);
	}

	private Packet request(Packet p) throws Warning {
		SendData(p);
		Packet reply = server.recv();
		Message.printInfo("Recv %s: %s", actionName(reply.getAction()), reply.getData());
		// Reply data such as "0,room is full" becomes a ROOM_ERROR whose text is "room is full".
		if(reply.getData().startsWith("0,"))
			throw new Warning(Warning.Type.ROOM_ERROR, reply.getData().substring(2));
		return reply;
	}

	@Override
	public void run() {
		try {
			startSearch();
			startBoard(false, true);
			if(Setting.roomType == SettingFile.ROOMTYPE.CONTEST) {
				notice("Waiting for the contest to pair the players...");
				Packet p = request(new Packet(Action.JoinContest, getPlayerKind() + "\n" + getSearchInfo()));
				// The contest reply is split on commas; fields 0 and 1 are shown in the notice
				// below.
				List<String> info = Arrays.asList(p.getData().split(","));
				setEnterRoomInfo(info, false);
				notice(String.format("Contest room %s: %s", info.get(0), info.get(1)));
			} else if(Setting.startMode == SettingFile.STARTMODE.OPEN) {
				Packet p = request(new Packet(Action.OpenRoom, genOpenRoomInfo() + "\n" + getInitBoard()));
				notice(String.format("Room ID: %s", p.getData()));
			} else {
				List<String> info = chooseRoomList(isCLI, isPlay, specific_roomID);
				// No room was chosen, so the match ends without any request; the finally block
				// still cleans up.
				if(info == null)
					return;
				// The flag is true for a row from the room list and false for the contest reply,
				// so setEnterRoomInfo can tell the two sources apart.
				setEnterRoomInfo(info, true);
				request(new Packet(Action.EnterRoom, info.get(0) + "," + getPlayerKind()));
				notice(String.format("Room ID: %s", info.get(0)));
			}
			while(!isFinishRounds) {
				Packet p = server.recv();
				Message.printInfo("Recv %s: %s", actionName(p.getAction()), p.getData());
				analysisAction(p);
			}
			// A match ended by close reports no finish.
			if(!isClosed) {
				String finish = String.format("Finish: %s", getFinishInfo());
				notice(finish);
				if(!isCLI)
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(room, finish));
			}
		} catch(Warning w) {
			w.printStackTrace(Message.errorStream);
			// A warning raised after close is not reported again.
			if(!isClosed) {
				close(String.format("ERROR: %s", w.getMessage()));
				if(!isCLI)
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(room, w.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE));
			}
		} finally {
			// Runs on every way out of run, including the early return when no room was chosen.
			closeGame();
			stopSearch();
			if(board != null)
				board.stopWebServer();
		}
	}
}
