/*
 * Connects the game to a CDC_Board front end by exchanging text commands: it sends genmove, waits
 * on timed recv calls, and turns each reply into a Packet with a CDC_Action. The constructor
 * starts the board and blocks until the board object is notified. Each receive loop polls every
 * TIMEOUT and stops once a shared BooleanHolder says the wait is over. gameStart records the
 * player number that sendMove relies on.
 */
package cdc;

import client.Message;
import client.Packet;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import org.apache.commons.lang3.exception.ExceptionUtils;

class Human extends SearchConnect {

	private CDC_Board board;
	private String color;
	private int playerNum;
	private boolean oppoIsHuman;
	private boolean isLocal;
	private BooleanHolder isFinish = null;


	/**
	 * Timeout passed to board.recv, so each receive loop wakes this often to recheck its stop
	 * flag.
	 */
	private final int TIMEOUT = 50;

	Human(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode,
			Room_SettingFile.BoardDisconnectAutoRestart restart, CDC_Room room, CDC_Game game, boolean isLocal, boolean isCLI, boolean isPlay)
			throws Warning {
		this.board = new CDC_Board(type, startMode, restart, room, game, isCLI, isPlay);
		 this.board.start();

		Message.printInfo(">> Wait for Board connecting");

		// Waits until another thread notifies on the board object; any exception from wait, an
		// interrupt included, is swallowed and construction goes on.
		synchronized (board) {
			try {
				board.wait();
			} catch (Exception e) {
			}
		}

		Message.printInfo(">> Board connected");

		this.isLocal = isLocal;

		this.color = "unknown";
	}

	@Override
	protected Packet askMove() throws Warning {
		String result = "";
		Packet p = null;
		// Each pass resends genmove, so a refused or unrecognized reply leads to a new request
		// instead of a return.
		while (true) {

			this.board.send(String.format("genmove %s", this.color));

			result = "";

            do {
            	try {
            		result = this.board.recv(TIMEOUT);
            	} catch (Warning w){
            		switch (w.getType()) {
					case WEBSERVER_RECV_TIMEOUT:
						// 確認遊戲是否結束
						if (isFinish.getValue()) {
							return null;
						}
						break;
					default:
						Message.printError(ExceptionUtils.getStackTrace(w));
						return null;
					}
            	}
			} while (result.equals(""));

			p = new Packet();

			// Keywords are matched as substrings in this order, and the second space-separated
			// token becomes the data, e.g. a reply "move X" gives data X.
			if (result.contains("flip")) {
				p.setAction(CDC_Action.Open);
				p.setData(result.split(" ")[1]);
				break;

			} else if (result.contains("move")) {
				p.setAction(CDC_Action.Move);
				p.setData(result.split(" ")[1]);
				break;

			} else if (result.contains("resign")) {
				p.setAction(CDC_Action.Resign);
				break;

			} else if (result.contains("drawOffer")) {
				// A draw offer goes through only against a human opponent on a non-local board;
				// otherwise the board is answered 0 and the loop asks again.
				if (oppoIsHuman && !this.isLocal) {
					p.setAction(CDC_Action.DrawOffer);
					break;
				} else {
					this.sendCommandResult("drawOffer", 0);// 不允許提和
					continue;
				}

			} else if (result.contains("abort")) {
				if (this.isLocal) {
					p.setAction(CDC_Action.Abort);
					break;
				} else {
					// There is no break here, so after the abort is refused the loop resends
					// genmove.
					this.sendCommandResult("abort", 0);// 不允許中止
				}

			}
		}// while 處理複合指令

		return p;
	}

	@Override
	protected void sendMove(String data, int noEatFlip, int step_time, int total_spent_time, int time, int oppoTime, boolean isLast)
			throws Warning {

		// data -> move,color,chess,playerNum
		String[] split_data = data.split(",");

		// Compares the fourth field, the mover's player number, with this side: with playerNum 0
		// and a field of "1" the opponent moved and time is sent, otherwise oppoTime.
		board.sendMove(split_data[0], noEatFlip, step_time, total_spent_time , (playerNum != Integer.parseInt(split_data[3])) ? time : oppoTime);

	}

	void sendGameResult(String result) throws Warning {
		this.board.sendResult(result);
	}

	void setPlayerName(String first_move_name, String second_move_name) {
		this.board.sendPlayerName(first_move_name, second_move_name);
	}

	// -----for drawOffer-----

	Packet askDrawOffer(BooleanHolder semaphore) throws Warning {

		this.board.send("drawOffer");
		String result = "";

		do {
        	try {
        		result = this.board.recv(TIMEOUT);
        	} catch (Warning w){
        		switch (w.getType()) {
				case WEBSERVER_RECV_TIMEOUT:
					// 確認是否仍在等待回應
					if (!semaphore.getValue()) {
						return null;
					}
					break;
				default:
					Message.printError(ExceptionUtils.getStackTrace(w));
					return null;
				}
        	}
		} while (result.equals(""));

		return new Packet(CDC_Action.DrawOffer, result.split(" ")[1]);
	}

	// -----for undo-----

	Packet askUndo() throws Warning {
		Packet p = new Packet();
		String result = this.board.recv();

		if (result.contains("undo")) {
			if (this.isLocal) {
				p.setAction(CDC_Action.Undo);
				// substring(5) drops "undo " and the spaces become commas, e.g. "undo a1 b2" gives
				// "a1,b2".
				p.setData(String.join(",", result.substring(5).split(" ")));// 由於cmd輸入時沒有,所及要新增
			} else {
				this.sendCommandResult("undo", 0);// 不允許悔棋行為
			}

		}

		// If the reply is not an undo, or the undo is refused, the Packet goes back with no action
		// set.
		return p;

	}

	// -----other function-----

	Packet listenDrawOfferStep(BooleanHolder semaphore) throws Warning {
		String result = "";

		do {
        	try {
        		result = this.board.recv(TIMEOUT);
        	} catch (Warning w){
        		switch (w.getType()) {
				case WEBSERVER_RECV_TIMEOUT:
					// 確認是否仍在等待回應
					if (!semaphore.getValue()) {
						return null;
					}
					break;
				default:
					Message.printError(ExceptionUtils.getStackTrace(w));
					return null;
				}
        	}
		} while (result.equals(""));

		Packet p = new Packet();

		if (result.contains("flip")) {
			p.setAction(CDC_Action.Open);
		} else if (result.contains("move")) {
			p.setAction(CDC_Action.Move);
		}

		// The data is set even when neither keyword matched, leaving the action unset.
		p.setData(result.split(" ")[1]);

		return p;

	}

	void sendCommandResult(String type, int result) throws Warning {
		this.board.send(String.format("%s %d", type, result));
	}

	// ----- override function-----

	@Override
	protected void setGameInfo(SettingFile setting, String midboard,
			int myTime, int[] player_times, Integer[] step_time, Integer[] total_spent_time) throws Warning {
		this.board.sendInitBoard(midboard, step_time, total_spent_time, player_times);
	}

	@Override
	protected void gameStart(int playerNum, boolean firstMove) throws Warning {
		this.playerNum = playerNum;
	}

	@Override
	protected void stopSearch() {
		this.finish = true;
		this.board.stopWebServer();
	}

	void restartBoard() throws Warning {
		this.board.restartBoard();

	}

	// -----getter & setter-----

	void setColor(int color) {
		// Codes 0, 1 and 2 map to red, black and unknown; any other value leaves the color as it
		// was.
		switch (color) {
		case 0:
			this.color = "red";
			break;
		case 1:
			this.color = "black";
			break;
		case 2:
			this.color = "unknown";
			break;
		}
	}

	void setOppoisHuman(boolean isHuman) {
		this.oppoIsHuman = isHuman;
	}

	void setisFinish(BooleanHolder isFinish) {
		this.isFinish = isFinish;
	}

	void resetBoard(CDC_Board new_board) {
		// The old board's web server is stopped before the reference is replaced; after that every
		// send and recv goes to new_board.
		this.board.stopWebServer();
		this.board = new_board;
	}

}
