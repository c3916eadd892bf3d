/*
 * Sends CDC game state to the browser board page through the WebSocket server it extends. Each
 * method builds one plain-text message and passes it to send: the full history, the player names,
 * single moves, a reset, or the result. The page it serves is open.html or enter.html, chosen by
 * start mode. When the board connection closes with an error, it can reopen the board through the
 * game if auto restart is on.
 */
package cdc;

import client.BoardWebSocketServer;
import client.Message;
import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import java.io.File;

/**
 * CDC 棋盤的 WebSocket 伺服器
 */
class CDC_Board extends BoardWebSocketServer {
	private SettingFile.STARTMODE startMode;
	private Room_SettingFile.BoardDisconnectAutoRestart autoRestart;
	private CDC_Room room;
	private CDC_Game game;

	CDC_Board(
		Room_SettingFile.BoardOpenType openType,
		SettingFile.STARTMODE startMode,
		Room_SettingFile.BoardDisconnectAutoRestart autoRestart,
		CDC_Room room, CDC_Game game, boolean isCLI, boolean isPlay
	) throws Warning {
		super(openType, startMode, room, game, "CDC", isCLI, isPlay);
		this.startMode = startMode;
		this.autoRestart = autoRestart;
		this.room = room;
		this.game = game;
	}

	/**
	 * 將步數、棋步與時間傳給CDC_Board
	 * @param data 盤面資料，用逗號分隔，第47項為步數，之後為棋步
	 * @param step_time 每一步的時間
	 * @param total_spent_time 每一步的累計時間
	 * @param times 先手和後手的剩餘時間
	 */
	void sendInitBoard(
		String data, Integer[] step_time, Integer[] total_spent_time, int[] times
	) throws Warning {
		// Field 47 holds the step count n, and the moves follow at fields 48 to 47+n; step_time
		// and total_spent_time need at least n entries each.
		String[] temp = data.split(",");

		StringBuilder sb = new StringBuilder();
		// Output is n, then one move,step_time,total triple per move, then a literal 0 and both
		// remaining times. For example, n=1 with move a, times 5 and 5, and remaining 600 and 590
		// gives "1,a,5,5,0,600,590".
		int step_num = Integer.parseInt(temp[47]);
		sb.append(step_num);
		for(int i=0; i<step_num; i++) {
			sb.append(',');
			sb.append(temp[48+i]);
			sb.append(',');
			sb.append(step_time[i]);
			sb.append(',');
			sb.append(total_spent_time[i]);
		}
		sb.append(',');
		sb.append(0);
		sb.append(',');
		sb.append(times[0]);
		sb.append(',');
		sb.append(times[1]);
		send(sb.toString());
	}

	/**
	 * 將步數、棋步與時間傳給CDC_Board
	 * @param steps 棋步
	 * @param step_time 每一步的時間
	 * @param total_spent_time 每一步的累計時間
	 * @param times 先手和後手的剩餘時間
	 */
	void sendInitBoard(String[] steps, Integer[] step_time, Integer[] total_spent_time, int[] times) throws Warning {
		// Builds the same message as the data-string overload, but takes the count from
		// steps.length instead of from field 47.
		StringBuilder sb = new StringBuilder();
		int step_num = steps.length;
		sb.append(step_num);
		for(int i=0; i<step_num; i++) {
			sb.append(',');
			sb.append(steps[i]);
			sb.append(',');
			sb.append(step_time[i]);
			sb.append(',');
			sb.append(total_spent_time[i]);
		}
		sb.append(',');
		sb.append(0);
		sb.append(',');
		sb.append(times[0]);
		sb.append(',');
		sb.append(times[1]);
		send(sb.toString());
	}

	/**
	 * 向CDC_Board發送雙方名字
	 * @param first_move_name 先手名字
	 * @param second_move_name 後手名字
	 */
	void sendPlayerName(String first_move_name, String second_move_name) {
		// The names are inserted as given after "players", separated by single spaces.
		send(String.format("players %s %s", first_move_name, second_move_name));
	}

	/**
	 * 將棋步與時間傳給CDC_Board
	 * @param step 棋步
	 * @param noEatFlip 無吃子翻棋步數
	 * @param step_time 此步的時間
	 * @param total_spent_time 累計時間
	 * @param time 剩餘時間
	 */
	void sendMove(String step, int noEatFlip, int step_time, int total_spent_time, int time) throws Warning {
		StringBuilder sb = new StringBuilder();
		// If the step's third character is '(', the message uses the flip keyword; otherwise it
		// uses move. The step must have at least three characters, or charAt throws.
		if(step.charAt(2) == '(') // flip command
			sb.append("flip ");
		else
			sb.append("move ");
		// The message is the keyword, then step, noEatFlip, step time, total time and remaining
		// time, separated by single spaces.
		sb.append(step);
		sb.append(' ');
		sb.append(noEatFlip);
		sb.append(' ');
		sb.append(step_time);
		sb.append(' ');
		sb.append(total_spent_time);
		sb.append(' ');
		sb.append(time);
		send(sb.toString());
	}

	void restartBoard() throws Warning {
		send("reset_board");
	}

	void sendResult(String result) throws Warning {
		send(String.format("result %s", result));
	}

	@Override
    protected String getHtmlFileName() {
        // Resolves to <program path>/WebServer/<game name>/open.html in OPEN mode and to
        // enter.html in every other mode.
        if(startMode == SettingFile.STARTMODE.OPEN) // Open Game
            return String.format("%s%sWebServer%s%s%sopen.html",
            ProgramPath.getProgramPath(), File.separator,
            File.separator, GameInfo.getGameName(), File.separator);
        else
            return String.format("%s%sWebServer%s%s%senter.html",
            ProgramPath.getProgramPath(), File.separator,
            File.separator, GameInfo.getGameName(), File.separator);
	}

	protected void boardCloseErrorListener() {
		// Only reopens the board when autoRestart is YES. A Warning from openBoard is printed to
		// the error stream and not rethrown.
		if(autoRestart == Room_SettingFile.BoardDisconnectAutoRestart.YES) {
			try {
				game.openBoard(true);
			} catch(Warning w) {
				Message.printError("Auto Restart ERROR");
				w.printStackTrace(Message.errorStream);
			}
		}
	}
}
