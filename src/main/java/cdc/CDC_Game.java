/*
 * Plays one side of a CDC match for a client that talks to a game server. analysisAction receives
 * server packets and handles each stage in turn: the initial board, game start, each move, the
 * result, the end-of-game record, and the end of the contest. The move list and per-move times are
 * kept under a lock. They feed an optional CDC_Board view and the connect object, which is a
 * search program, a file reader or a human player. Requests for a move run on their own threads,
 * and finished games are written to a per-contest directory under Board.
 */
package cdc;

import cdc.CDC_SettingFile.CHANGEFIRSTMOVE;
import cdc.CDC_SettingFile.CONNECTMODE;
import cdc.CDC_SettingFile.FIRSTMOVE;
import cdc.CDC_SettingFile.MIDBOARD;
import client.BoardWebSocketServer;
import client.Contest;
import client.Game;
import client.GetRoomList;
import client.Message;
import client.Packet;
import client.Pair;
import client.ProgramPath;
import client.Room;
import client.RoomList;
import client.Room_SettingFile;
import client.Room_SettingFile.BoardOpenType;
import client.Room_SettingFile.CleanLastDebug;
import client.Server;
import client.SettingFile;
import client.Warning;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class CDC_Game extends Game{
	/**
	 * Player backend created by startSearch from connectMode. analysisAction casts it to Human,
	 * ReadFile, MGTP or Ponder to reach mode-specific calls.
	 */
	private SearchConnect connect = null;

	/**
	 * Move number from the last Move/Open packet. It is used as a 1-based index into step_time and
	 * total_spent_time, and startBoard uses its parity to tell whose turn it is.
	 */
	private int Turn;
	/**
	 * Set from field 46 of the InitialBoard packet. The value 2 is kept as is and skips the replay
	 * of initial move times.
	 */
	private int TakeColor;
	/**
	 * Remaining milliseconds per player: index 0 for player 1 and index 1 for player 2. Rebuilt on
	 * every InitialBoard.
	 */
	private int TakeTime[] = new int[2];
	private int PlayerNum = -1; //count from 1
	private String opponentName;
	private boolean opponentisHuman;
	/**
	 * Remaining milliseconds for this side and for the opponent. Seeded from TakeTime at GameStart
	 * and reduced by each move's elapsed time.
	 */
	private int Time;
	private int OppoTime;
	/**
	 * How long the last askMove call took. Move handling subtracts it when estimating errorTime.
	 */
	private long searchTime = 0;
	/**
	 * Tallies for the current contest. GameFinish copies them to LastResult and then zeroes them.
	 */
	private int Win = 0;
	private int Draw = 0;
	private int Lose = 0;
	/**
	 * Count of consecutive aborts. Any other result resets it, and writeBoard adds it to the
	 * record file name.
	 */
	private int Abort = 0;
	private int LastResult[];

	/**
	 * Null means the next GameStart creates a fresh record directory. GameFinish sets it back to
	 * null, so each contest gets its own directory.
	 */
	private String BoardRecordDirName = null;
	private String GameResult;
	private String InitialBoard;
	/**
	 * True between an InitialBoard in real-time mid-board mode and the first Move/Open that
	 * follows it.
	 */
	private boolean MidBoardFirstStep = false;
	/**
	 * Set by GameResult so that the next InitialBoard clears the debug text, restarts the board
	 * and starts a new search process.
	 */
	private boolean needToCleanDebugInfo = false;

	/**
	 * Threads that wait for human input after a draw offer. Each is paired with a flag, and the
	 * thread sends its packet only while the flag is still true.
	 */
	private Thread DOReadStepThread;
	private BooleanHolder DOReadStepRunning = new BooleanHolder();
	private Thread DOReadResponseThread;
	private BooleanHolder DOReadResponseRunning = new BooleanHolder();
	private Runnable AskMoveRunnable; //store ask move runnable, after change board need to use new boardjob
	/**
	 * Backend output stamps taken at GameResult, before the search stops. GetBoardEndingRecord
	 * writes them later.
	 */
	private String stdout_stamp = null;
	private String stderr_stamp = null;
	/**
	 * Moves, per-move elapsed times and cumulative spent time of the current game. They are read
	 * and written only while holding lock.
	 */
	private ArrayList<String> steps;
	private ArrayList<Integer> step_time;
	private ArrayList<Integer> total_spent_time;
	private String Search_Name = "";
	private String Search_Version = "";

	/**
	 * Guards the three lists. Packet handling and startBoard (board reopening) can run on
	 * different threads.
	 */
	private Lock lock = new ReentrantLock();

	private static final long SECTOMILLISEC = 1000;


	public CDC_Game(Server server, CDC_SettingFile setting, CDC_Room room, Room_SettingFile roomSetting, boolean isCLI, boolean isPlay, Integer specific_roomID) {
		super(server, setting, room, roomSetting, isCLI, isPlay, specific_roomID);
	}


	/**
	 * Handles one server packet, whose data is a comma-separated field list in temp.
	 * Record-directory and record-file problems surface as Warning.
	 */
	protected void analysisAction(Packet p) throws Warning{

		String[] temp = p.getData().split(",");
		// Any new packet makes a pending draw-offer response thread drop its answer instead of
		// sending it.
		DOReadResponseRunning.setFalse(); //for warning, use to check whether start thread
		switch(p.getAction()){
		// Fields 0 to 45 carry the board. Field 46 is the color, field 47 the count n of initial
		// moves, and moves follow from field 48. Then come a time count at 48+n and timestamps
		// from 49+n.
		case CDC_Action.InitialBoard:{ //initialBoard (TakeColor, boardSteps, startTime, nowTime)
			InitialBoard = p.getData();
			// With an odd count of initial moves the color is flipped. For example, temp[46]=0
			// with 3 moves gives TakeColor 1.
			if(Integer.parseInt(temp[46]) != 2)
				if(Integer.parseInt(temp[47])%2 == 0)
					TakeColor = Integer.parseInt(temp[46]); //0 for black, 1 for white
				else
					TakeColor = (Integer.parseInt(temp[46])==0) ? 1 : 0; //0 for black, 1 for white
			else
				TakeColor = Integer.parseInt(temp[46]);
			
			// Runs only after a previous game in this contest has finished.
			if(needToCleanDebugInfo){
				if(!isCLI)
					room.cleanDebugText();
				if(((CDC_SettingFile)Setting).connectMode == CONNECTMODE.HUMAN){
					((Human)connect).restartBoard();
				}
				else if(board != null)
					((CDC_Board)board).restartBoard();
				if(!(connect instanceof Human)) startSearch();
			}
			// Each game gets a new process record numbered Rounds+1.
			this.processRecord = new CDC_ProcessRecord(Rounds+1, InitialBoard, Setting);
			this.MidBoardFirstStep = ((CDC_SettingFile)this.Setting).midBoard == MIDBOARD.YES;

			// The lists are replaced while holding the lock, so startBoard never replays a
			// half-built list.
			lock.lock();
			steps = new ArrayList<String>();
			step_time = new ArrayList<Integer>();
			total_spent_time = new ArrayList<Integer>();
			lock.unlock();
			TakeTime = new int[2];
			if(TakeColor != 2){
				lock.lock();
				int init_step_len = Integer.parseInt(temp[47]);
				for(int i=0 ; i<init_step_len; i++) steps.add(temp[48+i]);

				// Replays the initial timestamps. Each gap is charged to player (i-1)%2. Example:
				// a 900 s limit gives 900000 ms each, and stamps 1000, 4000, 6000 charge 3000 to
				// player 1 and 2000 to player 2. That gives step_time [3000,2000] and
				// total_spent_time [3000,2000].
				int init_time_len = Integer.parseInt(temp[47+init_step_len+1]);
				TakeTime[0] = (int) (((CDC_SettingFile)Setting).timeLimit * SECTOMILLISEC);
				TakeTime[1] = (int) (((CDC_SettingFile)Setting).timeLimit * SECTOMILLISEC);
				Long now_time;
				Long pre_time = Long.parseLong(temp[48+init_step_len+1]);
				for(int i=1 ; i<init_time_len ;i++){
					now_time = Long.parseLong(temp[48+init_step_len+1+i]);
					TakeTime[(i-1)%2] = TakeTime[(i-1)%2] - (int)(now_time-pre_time);
					step_time.add((int)(now_time-pre_time));
					total_spent_time.add((int)(((CDC_SettingFile)Setting).timeLimit * SECTOMILLISEC) - TakeTime[(i-1)%2]);
					pre_time = now_time;
				}
				lock.unlock();
			}
			else{
				// With TakeColor 2 no times are replayed and both players start with the full
				// limit.
				TakeTime[0] = (int) (((CDC_SettingFile)Setting).timeLimit * SECTOMILLISEC);
				TakeTime[1] = (int) (((CDC_SettingFile)Setting).timeLimit * SECTOMILLISEC);
			}
			
			// board is null when the board view is closed or the player is human.
			if(board != null){
				lock.lock();
				((CDC_Board)board).sendInitBoard(p.getData(), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime);
				lock.unlock();
			}
			// Acknowledges the initial board so the server can go on to GameStart.
			SendData(new Packet(CDC_Action.InitialBoard, "1"));
			break;
		}
		case CDC_Action.GameStart:{ //gameStart (black.name, black.kind, white.name, white.kind, player)
			this.isFinishAGame = false;
			PlayerNum = Integer.parseInt(temp[4]);
			// The opponent is the other entry. For example, player 1 faces the white name temp[2],
			// and a kind of "1" marks a human.
			opponentName = (PlayerNum==1) ? temp[2] : temp[0];
			opponentisHuman = (PlayerNum==1) ? temp[3].equals("1") : temp[1].equals("1");
			

			if(((CDC_SettingFile)Setting).connectMode != CDC_SettingFile.CONNECTMODE.HUMAN && board != null)
				((CDC_Board)board).sendPlayerName(temp[0], temp[2]);
			
			if(connect instanceof Human){ //human
				((Human)connect).setOppoisHuman(opponentisHuman);
				((Human)connect).setisFinish(new BooleanHolder(false));
				((Human)connect).setPlayerName(temp[0], temp[2]);
			}
			
			if(connect instanceof ReadFile){
				((ReadFile)connect).setPlayerName(temp[0], temp[2]);
			}
			
			lock.lock();
			// The backend gets its own remaining time, chosen by PlayerNum, plus both clocks and
			// the replayed time lists.
			connect.setGameInfo(this.Setting, InitialBoard, (PlayerNum==1)?TakeTime[0]:TakeTime[1], TakeTime, step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]));
			lock.unlock();

			// The directory is built once per contest as Board/<game
			// name>/<account>_vs_<opponent>_<timestamp> under the program path.
			if(BoardRecordDirName==null){
				DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				Date date = new Date();

				File directory_board = new File(String.format("%s%sBoard",ProgramPath.getProgramPath(), File.separator));
				if(!directory_board.exists())
					directory_board.mkdir();
				File directory_cdc = new File(String.format("%s%s%s",directory_board.getAbsolutePath(), File.separator, GameInfo.getGameName()));
				if(!directory_cdc.exists())
					directory_cdc.mkdir();
				String recordDirName = String.format("%s%sBoard%s%s%s%s_vs_%s_%s", ProgramPath.getProgramPath(), File.separator, File.separator,
						GameInfo.getGameName(), File.separator, Setting.account, opponentName, dateFormat.format(date));
				try {
					// Canonicalizes both paths and rejects a record path that is not strictly
					// below the game directory. A name with ".." segments would do that.
					if(!isInsideDir(directory_cdc, new File(recordDirName)))
						throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "RECORD DIRECTORY ERROR");
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
					throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "RECORD DIRECTORY ERROR");
				}
				this.BoardRecordDirName = recordDirName;

				File BoardRecordDir = new File(BoardRecordDirName);
				if(!BoardRecordDir.exists())
					BoardRecordDir.mkdir();
				((CDC_ProcessRecord)processRecord).setDir(BoardRecordDirName);
			}
			((CDC_ProcessRecord)processRecord).setPlayerName(temp[0], temp[2]);
			((CDC_ProcessRecord)processRecord).writeTempFile(connect.getStdoutStamps(), connect.getStderrStamps(),
					connect.getConnectInfo(), connect.getErrorInfo());

			Message.printInfo("TakeColor: %d", TakeColor);
			Message.printInfo("PlayerNum: %d", PlayerNum);
			// Color of this side. It equals TakeColor when this player moves next and is the
			// opposite otherwise. Example: player 2 with 0 initial moves and TakeColor 0 gets 1.
			int initial_board_color;
			if(TakeColor != 2){
				if(PlayerNum == 2 && steps.size()%2 == 0) initial_board_color = TakeColor==0 ? 1: 0; //init move is from 1P
				else if (PlayerNum == 1 && steps.size()%2 == 1) initial_board_color = TakeColor==0 ? 1: 0; //init mmove is from 2P
				else initial_board_color = TakeColor;
			} else initial_board_color = TakeColor;
			Message.printInfo("initial_board_color: %d", initial_board_color);
			if(TakeColor!=2 && !isCLI)
				((CDC_Room)room).setPlayerColor(initial_board_color); //setPlayer color, 0 for black, 1 for white
			if(connect instanceof Ponder){
				((Ponder) connect).setColor(initial_board_color); //setPlayer color, 0 for black, 1 for white
			}
			else if(connect instanceof MGTP){
				((MGTP) connect).setColor(initial_board_color); //setPlayer color, 0 for black, 1 for white
			}
			else if(connect instanceof Human){
				((Human) connect).setColor(initial_board_color); //setPlayer color, 0 for black, 1 for white
			}
			// In the first round of a real-time mid-board open start, firstMove follows the seat,
			// so genOpenRoomInfo reports it.
			if(((CDC_SettingFile)Setting).midBoard==MIDBOARD.YES && Rounds+1==1 && Setting.startMode == SettingFile.STARTMODE.OPEN){
				if(PlayerNum == 1)
					((CDC_SettingFile)Setting).firstMove = FIRSTMOVE.YES;
				else
					((CDC_SettingFile)Setting).firstMove = FIRSTMOVE.NO;
			}
			if(!isCLI){
				((CDC_Room)room).setRoomInfo(Setting, opponentName, opponentisHuman);
				if(((CDC_SettingFile)Setting).connectMode == CONNECTMODE.HUMAN)
					((CDC_Room)room).changeTitle("Human"); //change search title
				else
					((CDC_Room)room).changeTitle(((CDC_SettingFile)Setting).searchPath); //change search title
			}
			if(PlayerNum == 1){
				Time = TakeTime[0];
				OppoTime = TakeTime[1];
			}
			else{
				Time = TakeTime[1];
				OppoTime = TakeTime[0];
			}
			if(!isCLI)
				((CDC_Room)room).setGameInfo(Time, OppoTime, 0, Win, Draw, Lose);
			// Player 1 moves first after an even number of initial moves, player 2 after an odd
			// number.
			boolean first_move = (PlayerNum == 1 && steps.size()%2 == 0) || (PlayerNum == 2 && steps.size()%2 == 1);
			connect.gameStart(PlayerNum, first_move);
			if(first_move){
				Message.printInfo("Waiting for Player %d", PlayerNum);
				final long startSearchTime = System.currentTimeMillis();
				// The request is kept in AskMoveRunnable so startBoard can start it again after a
				// board reopen. It runs on a new thread so packet handling is not blocked.
				AskMoveRunnable = new Runnable(){
						public void run(){
							try {
								Packet temp = connect.askMove();
								searchTime = System.currentTimeMillis()-startSearchTime; // UseTime
								SendData(temp);
								// A human who offers a draw may still play a move. A second thread
								// listens for that move and forwards it only while
								// DOReadStepRunning stays true.
								if(connect instanceof Human && temp.getAction() == CDC_Action.DrawOffer){
									DOReadStepRunning.setTrue();
									DOReadStepThread = new Thread(new Runnable(){
										public void run(){
											try {
												Packet p = ((Human)connect).listenDrawOfferStep(DOReadStepRunning);
												if(p != null && DOReadStepRunning.getValue())
													SendData(p);
											} catch (Warning e) {
												Message.printError(ExceptionUtils.getStackTrace(e));
											}
										}
									});
									DOReadStepThread.start();
								}
							} catch (Warning w) {
								Message.printError(w.toString());
							}
						}
				};
				new Thread(AskMoveRunnable).start(); //ask move here
			}
			break;
		}
		// Fields: move, no-eat-flip count, turn number, next player, previous and current server
		// timestamps, and an is-last flag of 1.
		case CDC_Action.Move: case CDC_Action.Open:{ //gameInfo gameInfoListen 
			int noEatFlipNum = Integer.parseInt(temp[1]);
			Turn = Integer.parseInt(temp[2]);
			int nextPlayer = Integer.parseInt(temp[3]);

			long lastTimeStamp = Long.parseLong(temp[4]);
			long thisTimeStamp = Long.parseLong(temp[5]);
			boolean isLast = Integer.parseInt(temp[6])==1;

			lock.lock();
			steps.add(temp[0]); //get step move
			step_time.add((int)(thisTimeStamp-lastTimeStamp)); //get time

			// If the next player is not us, the move just made was ours, so our own clock is
			// charged. The opponent's clock is charged in the other branch.
			if(nextPlayer != PlayerNum){ //OppoTime caculate in client side
				Time = Time - (int)(thisTimeStamp-lastTimeStamp);
				if(!isLast && !isCLI)
					((CDC_Room)room).setWhichTurn(1);
				total_spent_time.add((int)(((CDC_SettingFile)Setting).timeLimit * SECTOMILLISEC) - Time);
				// Error time
				int errorTime = (int) (thisTimeStamp-lastTimeStamp-searchTime)/2;
				if(!isCLI)
					((CDC_Room)room).setGameInfo(Time, OppoTime, errorTime, Win, Draw, Lose);
			}
			else{
				OppoTime = OppoTime - (int)(thisTimeStamp-lastTimeStamp);
				total_spent_time.add((int)(((CDC_SettingFile)Setting).timeLimit * SECTOMILLISEC) - OppoTime);
				if(!isLast && !isCLI)
					((CDC_Room)room).setWhichTurn(0);
			}
			lock.unlock();

			// On the first move the color is read from the fourth character of the move: lowercase
			// gives 1. Player 2 passes the flipped value to the room, MGTP and Human, while
			// ReadFile and the record get the raw one.
			if(Turn==1){ //get color
				int color = (temp[0].charAt(3) <= 'z' && temp[0].charAt(3) >= 'a') ? 1: 0; //color, a~z is black, A ~Z is white
				if(!isCLI)
					((CDC_Room)room).setPlayerColor((PlayerNum==1)?color:(color==0)?1:0);
				if(connect instanceof ReadFile){
					((ReadFile) connect).setColor(color);
				}else if(connect instanceof MGTP){
					((MGTP) connect).setColor((PlayerNum==1)?color:(color==0)?1:0);
				}else if(connect instanceof Human){
					((Human) connect).setColor((PlayerNum==1)?color:(color==0)?1:0);
				}
				((CDC_ProcessRecord)processRecord).setColor(color);
			}
			if(board != null){
				lock.lock();
				Message.printInfo("PlayerNum: %d, NextPlayer: %d", PlayerNum, nextPlayer);
				((CDC_Board)board).sendMove(temp[0], noEatFlipNum, step_time.get(Turn-1), total_spent_time.get(Turn-1), (nextPlayer != PlayerNum)?Time:OppoTime);
				lock.unlock();
			}

			// The first recorded move after a real-time mid-board start rebases the record's time
			// on that move's previous timestamp.
			if(MidBoardFirstStep)
				((CDC_ProcessRecord)processRecord).modifyTimeStamp(lastTimeStamp);

			((CDC_ProcessRecord)processRecord).addData(p.getData(), Turn==1 || MidBoardFirstStep);
			((CDC_ProcessRecord)processRecord).writeTempFile(connect.getStdoutStamps(), connect.getStderrStamps(),
					connect.getConnectInfo(), connect.getErrorInfo());
			MidBoardFirstStep = false;
			Message.printInfo("My: %d Oppo: %d\n", Time, OppoTime);
			lock.lock();	
			connect.sendMove(p.getData(), noEatFlipNum, step_time.get(Turn-1), total_spent_time.get(Turn-1), Time, OppoTime, isLast);
			lock.unlock();

			// Asks for a move only when it is this player's turn and the game is not over.
			if(nextPlayer == PlayerNum && !isLast){
				Message.printInfo("Waiting for Player %d", PlayerNum);
				final long startSearchTime = System.currentTimeMillis();
				AskMoveRunnable = new Runnable(){
					public void run(){
						try {
							Packet temp= connect.askMove();
							searchTime = System.currentTimeMillis()-startSearchTime; // UseTime
							SendData(temp);
							if(connect instanceof Human && temp.getAction() == CDC_Action.DrawOffer){
								DOReadStepRunning.setTrue();
								DOReadStepThread = new Thread(new Runnable(){
									public void run(){
										try {
											Packet p = ((Human)connect).listenDrawOfferStep(DOReadStepRunning);
											if(p != null  && DOReadStepRunning.getValue()){
												SendData(p);
											}
										} catch (Warning e) {
											Message.printError(ExceptionUtils.getStackTrace(e));
										}
									}
								});
								DOReadStepThread.start();
							}
						} catch (Warning w) {
							Message.printError(w.toString());
						}
					}
				};
				new Thread(AskMoveRunnable).start(); //ask move here
			}
			break;
		}
		// Fields: round number, reason, and then reason-specific fields.
		case CDC_Action.GameResult:{ //gameFinish
			needToCleanDebugInfo = true;
			if(!isCLI) ((CDC_Room)room).stopTimer();
			Message.printInfo("Close Search.exe");
			this.isFinishAGame = true;
			stdout_stamp = connect.getStdoutStamps();
			stderr_stamp = connect.getStderrStamps();
			// A search process is stopped. For a human, the draw-offer flags are cleared so
			// pending threads send nothing.
			if(!(connect instanceof Human)){ //not human
				connect.stopSearch();
				System.gc();
			}
			else{
				DOReadStepRunning.setFalse(); //for warning, kill thread
				DOReadResponseRunning.setFalse();  //for warning, kill thread
				((Human)connect).setisFinish(new BooleanHolder(true));
			}

			Rounds = Integer.parseInt(temp[0]);
			switch(temp[1]){
			// temp[2] holds the losing player's number: if it is ours, the opponent is named
			// winner and Lose grows.
			case "Resign": case "TimeOut": case "SocketBroken": case "NoMove":
				GameResult = String.format("%s_wins %s", (Integer.parseInt(temp[2]) == PlayerNum)? this.opponentName : Setting.account ,temp[1]);
				if(Integer.parseInt(temp[2]) == PlayerNum)
					Lose = Lose + 1;
				else
					Win = Win + 1;
				break;
			case "PositionRepetitionDraw":
				GameResult = String.format("%s %s(%s-%s)", "Draw", temp[1], temp[2], temp[3]);
				Draw = Draw + 1;
				break;
			case "IllegalAction":
				// Here the losing player is in temp[3] and temp[2] carries the detail shown in
				// brackets.
				GameResult = String.format("%s_wins %s(%s)", (Integer.parseInt(temp[3]) == PlayerNum)? this.opponentName : Setting.account ,temp[1], temp[2]);
				if(Integer.parseInt(temp[3]) == PlayerNum)
					Lose = Lose + 1;
				else
					Win = Win + 1;
				break;
			case "Abort":
				GameResult = String.format("%s %s", "Abort" ,temp[1]);
				Abort = Abort + 1;
				break;
			case "DrawOffer": case "NoEatFlipDraw":
				GameResult = String.format("%s %s", "Draw" ,temp[1]);
				Draw = Draw + 1;
				break;
			}

			// Abort counts only unbroken runs of aborts.
			if(!temp[1].equals("Abort")) Abort = 0;
			if(!isCLI)
				((CDC_Room)room).setGameResult(Win, Draw, Lose);
			
			if(((CDC_SettingFile)Setting).connectMode == CONNECTMODE.HUMAN)
				((Human)connect).sendGameResult(GameResult);
			else
				if(board != null)
					((CDC_Board)board).sendResult(GameResult);
			break;
		}
		// Saves the finished game and acknowledges. Empty data means an incomplete record:
		// writeBoard writes nothing and the temp file is kept.
		case CDC_Action.GetBoardEndingRecord:{ //restartGame
			showCountDownDialog();
			writeBoard(GameResult, p.getData(), stdout_stamp, stderr_stamp, connect.getConnectInfo(), connect.getErrorInfo()); // CDC: restart, don't need close search
			if(p.getData().length() > 0) //imcomplete won't deleteFile
				processRecord.deleteTempFile();
			waitTimer();
			Message.printInfo("Restart Game");
			SendData(new Packet(CDC_Action.GetBoardEndingRecord, "1"));

			break;
		}
		// End of the contest: the tallies are saved for getFinishInfo and then zeroed. The null
		// directory name makes the next contest create a new one.
		case CDC_Action.GameFinish:{ //finishContest Message set setting stop room
			isFinishRounds = true;
			BoardRecordDirName = null;
			LastResult = new int[]{Win, Draw, Lose};
			Win = 0;
			Draw = 0;
			Lose = 0;
			Abort = 0;
			Rounds = 0;
			
			// With cleanLastDebug YES, clearing happens now, and the delayed clear at the next
			// InitialBoard is cancelled.
			if(roomSetting.cleanLastDebug == CleanLastDebug.YES){
				needToCleanDebugInfo = false;
				if(!isCLI)
					room.cleanDebugText();
				if(((CDC_SettingFile)Setting).connectMode == CONNECTMODE.HUMAN){
					((Human)connect).restartBoard();
					
				}
				else if(board != null)
					((CDC_Board)board).restartBoard();
			}
			break;
		}
		// Only a human backend reacts. Empty data means the opponent offers a draw, "0" means our
		// offer was rejected, and "1" needs nothing further.
		case CDC_Action.DrawOffer:{ // Draw offer 
			if(connect instanceof Human){//Human or automatic reject
				if(p.getData().equals("")){
					// The human's answer is read on its own thread. Any later packet clears the
					// flag, so a stale answer is dropped.
					DOReadResponseRunning.setTrue();
					DOReadResponseThread = new Thread(new Runnable(){
						@Override
						public void run() {
							try {
								Packet p = ((Human)connect).askDrawOffer(DOReadResponseRunning);
								if(p != null && DOReadResponseRunning.getValue())
									SendData(p);
							} catch (Warning e) {
								Message.printError(ExceptionUtils.getStackTrace(e));
							}
						}
					});
					DOReadResponseThread.start();
				}
				
				else if(p.getData().equals("0")){
					//killThread
					if(DOReadStepThread != null && DOReadStepThread.isAlive()){
						// The rejected offer ends the wait for a move played during the offer, and
						// a fresh move request is started.
						DOReadStepThread.interrupt();
						DOReadStepRunning.setFalse();
					}
					((Human)connect).sendCommandResult("drawOffer", 0);
					AskMoveRunnable = new Runnable(){
						public void run(){
							try{
								Packet temp =  connect.askMove();
								SendData(temp);
								if(connect instanceof Human && temp.getAction() == CDC_Action.DrawOffer){
									DOReadStepRunning.setTrue();
									DOReadStepThread = new Thread(new Runnable(){
										public void run(){
											try{ 
												Packet p = ((Human)connect).listenDrawOfferStep(DOReadStepRunning);
												if(p != null && DOReadStepRunning.getValue())
													SendData(p);
											} catch (Warning w){
												Message.printError(ExceptionUtils.getStackTrace(w));
											}
										}
									});
									DOReadStepThread.start();
								}
							} catch (Warning w) {
								Message.printError(w.toString());
							}	
						}
					};
					new Thread(AskMoveRunnable).start(); //ask move here
				}
				else if(p.getData().equals("1")){ // Human agree draw offer but already shown in process instruction
				}
			}
			break;
		}
		case CDC_Action.Abort:{
			if(connect instanceof Human){
				// A result of 1 stops the timer. The outcome goes to the human, and the server
				// receives the human's answer to askUndo.
				int result = Integer.parseInt(p.getData());
				if(result == 1) if(!isCLI) ((CDC_Room)room).stopTimer();
				((Human)connect).sendCommandResult("abort", result);
				SendData(((Human)connect).askUndo());
			}
			break;
		}
		case CDC_Action.Undo:{ //Undo
			// The result is shown to the human. After a failed undo (0), the human is asked again
			// and the answer is sent.
			if(connect instanceof Human){
				int result = Integer.parseInt(p.getData());
				((Human)connect).sendCommandResult("undo", result);
				if(result == 0) //undo fail
					SendData(((Human)connect).askUndo());
			}
			break;
		}
		default:
			Message.printError("#ERROR: ANALYSIS ACTION");
			Message.printError("#%s", p.toString());
			break;
		}
	}

	/**
	 * Builds the backend for connectMode. Only MGTP fills Search_Name and Search_Version; other
	 * modes leave them as they were.
	 */
	protected void startSearch() throws Warning{
		Message.printInfo(">> start calling Search EXE");
		switch(((CDC_SettingFile)Setting).connectMode){
		case READFILE:
			connect = new ReadFile(((CDC_SettingFile)Setting).searchPath, (CDC_Room)room);
			break;
		case PONDER:
			connect = new Ponder(((CDC_SettingFile)Setting).searchPath, (CDC_Room)room);
			break;
		case MGTP:
			this.connect = new MGTP(((CDC_SettingFile)Setting).searchPath, (CDC_Room)room);
			this.Search_Name = ((MGTP) connect).getSearchName();
			this.Search_Version = ((MGTP) connect).getSearchVersion();
			break;
		case HUMAN:
			connect = new Human(this.roomSetting.boardOpenType, this.Setting.startMode, this.roomSetting.boardDisconnectAutoRestart, (CDC_Room)room, this, ((CDC_SettingFile)this.Setting).localServer, isCLI, isPlay);
			break;
		}
		Message.printInfo(">> finish opening Search EXE");
	}

	/**
	 * On first start, the board is opened unless it is closed or the player is human. On a
	 * mid-game reopen in GUI mode, the old web server stops and a new board is replayed with the
	 * current state.
	 */
	protected void startBoard(boolean isMid, boolean auto) throws Warning {
		CDC_SettingFile cdcSetting = (CDC_SettingFile)Setting;
		if(!isMid){
			if(roomSetting.boardOpenType == BoardOpenType.CLOSE || cdcSetting.connectMode == CONNECTMODE.HUMAN){
				this.board = null;
			} else {
				this.board = new CDC_Board(this.roomSetting.boardOpenType, this.Setting.startMode, this.roomSetting.boardDisconnectAutoRestart, (CDC_Room)room, this, isCLI, isPlay);
				this.board.start_and_wait_Connect();
			}
		}
		else if(isMid && !isCLI){
			if(board != null) board.stopWebServer();
			BoardOpenType type;
			// A manual reopen (auto false) always uses the browser type.
			if(auto) type = this.roomSetting.boardOpenType;
			else type = BoardOpenType.BROWSER;
			BoardWebSocketServer board_tmp = new CDC_Board(type, this.Setting.startMode, this.roomSetting.boardDisconnectAutoRestart, (CDC_Room)room, this, isCLI, isPlay);
			board_tmp.start_and_wait_Connect();
			if(isMid){
				// The lock keeps the replayed lists consistent with any packet being handled at
				// the same time.
				lock.lock();
				if(steps != null && step_time != null && total_spent_time != null){
					((CDC_Board)board_tmp).sendInitBoard(
							steps.toArray(new String[0]), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime);
				}
				if(PlayerNum != -1){ //game already start
					if (PlayerNum == 1){
						((CDC_Board)board_tmp).sendPlayerName(Setting.account, this.opponentName);	
					}
					else
						((CDC_Board)board_tmp).sendPlayerName(this.opponentName, Setting.account);
				}
				if(this.isFinishAGame)
					((CDC_Board)board_tmp).sendResult(GameResult);
				if(cdcSetting.connectMode != CONNECTMODE.HUMAN)
					board = board_tmp;
				else{
					board = null;
					((Human)connect).resetBoard((CDC_Board)board_tmp);
				}
				// In human mode, a pending move request is restarted when it is our turn. Example:
				// after Turn 2, player 1 gives (2+1)%2 = 1 and moves third.
				if(!isFinishAGame && cdcSetting.connectMode == CONNECTMODE.HUMAN && (Turn + PlayerNum) % 2 == 1){
					new Thread(AskMoveRunnable).start();
				}
				lock.unlock();
			}
		}
	}

	/**
	 * Twelve comma-separated fields. Fields 3 to 11 use the numeric codes and order that
	 * setEnterRoomInfo reads back when isTransform is false.
	 */
	protected String genOpenRoomInfo() {
		return String.format("%s,%s,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
				Setting.gametype, Setting.account,
				(((CDC_SettingFile)Setting).connectMode==CONNECTMODE.HUMAN)?1:0, //1 for human, 0 for search
				(((CDC_SettingFile)Setting).midBoard==MIDBOARD.NO)?0:(((CDC_SettingFile)Setting).midBoard==MIDBOARD.CUSTOM)?1:2, //0 for non-board, 1 for custom-board, 2 for real-time-board
				Setting.repeatTime,
				(((CDC_SettingFile)Setting).firstMove==FIRSTMOVE.YES)?1:2, //1 for first, 2 for second
				(((CDC_SettingFile)Setting).changeFirstMove==CHANGEFIRSTMOVE.YES)?1:0, //1 for change, 0 for not change			
				((CDC_SettingFile)Setting).timeLimit, //total time
				((CDC_SettingFile)Setting).onePlyTime, //one ply time
				((CDC_SettingFile)Setting).plyShare, //one ply share
				((CDC_SettingFile)Setting).longCatch, //long time catch rule
				((CDC_SettingFile)Setting).noEatFlip //no eat flip rule
				);
	}

	/**
	 * Writes one game file and updates the contest summary. The file holds the board, the stdout
	 * stamp and text, the stderr stamp and text, and "###". board must have at least two lines,
	 * and the summary line takes the second and first lines without their first two characters.
	 */
	private void writeBoard(String result, String board, String stdout_stamp, String stderr_stamp, String stdout, String stderr) throws Warning{
		if(board.length() <= 0) return;
		// Converting to the platform separator lets the split below find the lines on any system.
		board = board.replace("\n", System.getProperty("line.separator")); //compatbling window and linux lineseparator
		String AllRecord = "";
		try{
			AllRecord = AllRecord + board + System.getProperty("line.separator");
			AllRecord = AllRecord + stdout_stamp + System.getProperty("line.separator");
			AllRecord = AllRecord + stdout + System.getProperty("line.separator");
			AllRecord = AllRecord + stderr_stamp + System.getProperty("line.separator");
			AllRecord = AllRecord + stderr + System.getProperty("line.separator");
			AllRecord = AllRecord + "###" + System.getProperty("line.separator");

			String boardFilePath = null;
			String info = null;
			if(Abort > 0){
				// Consecutive aborts get names such as "3_2 <result>.txt" for round 3 and the
				// second abort in a row.
				boardFilePath = String.format("%s%s%d_%d %s.txt", BoardRecordDirName, File.separator, Rounds, Abort, result);
				info = String.format("%d_%d %s %s %s%s", Rounds, Abort,
						board.split(System.getProperty("line.separator"))[1].substring(2), result, board.split(System.getProperty("line.separator"))[0].substring(2),
						System.getProperty("line.separator"));
			}
			else{
				boardFilePath = String.format("%s%s%d %s.txt", BoardRecordDirName, File.separator, Rounds, result);
				info = String.format("%d %s %s %s%s", Rounds,
						board.split(System.getProperty("line.separator"))[1].substring(2), result, board.split(System.getProperty("line.separator"))[0].substring(2),
						System.getProperty("line.separator"));
			}
			
			Message.printInfo("BoardFilePath: %s", boardFilePath);
			Message.printInfo("info: %s", info);
			if(!isInsideDir(new File(String.valueOf(BoardRecordDirName)), new File(boardFilePath)))
				throw new IOException("BOARD FILE PATH ERROR: " + boardFilePath);
			Files.write(Paths.get(boardFilePath), AllRecord.getBytes(), StandardOpenOption.CREATE);

			File dir = new File(BoardRecordDirName);
			// Looks for an existing Game*.info summary, appends the line, and renames it to the
			// current tallies. For example, Game_2W0D1L.info becomes Game_3W0D1L.info after a win.
			String dir_children[] = dir.list();
			boolean isFound = false;
			if(dir_children != null){
				for(int i=0; i<dir_children.length; i++){
					if(dir_children[i].startsWith("Game") && dir_children[i].endsWith(".info")){
						isFound = true;
						File gameInfoFile = new File(String.format("%s%s%s", BoardRecordDirName, File.separator, dir_children[i]));
						Files.write(gameInfoFile.toPath(), info.getBytes(), StandardOpenOption.APPEND);
						Files.move(gameInfoFile.toPath(), new File(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)).toPath());
						// An abort leaves the tallies and so the name as they were; then the move
						// did nothing and the file is the summary itself.
						if(gameInfoFile.exists() && !dir_children[i].equals(String.format("Game_%dW%dD%dL.info", Win, Draw, Lose)))
							Files.delete(gameInfoFile.toPath());
						Message.printInfo("GameInfoFile: %s", gameInfoFile.getAbsolutePath());
						Message.printInfo("New_GameInfoFile: %s", new File(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)).toPath().toString());
						break;
					}
				}
			} else return;
			// With no summary yet, one is created under the current tally name.
			if(!isFound)
				Files.write(Paths.get(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)),
						info.getBytes(), StandardOpenOption.CREATE);
		} catch (IOException e){
			Message.printError("#ERROR: RECORD GAME BOARD RESULT");
			Message.printError("#BoardDirName:%s", BoardRecordDirName);
			Message.printError("#Board:%s", AllRecord);
			Message.printError(ExceptionUtils.getStackTrace(e));
			throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "RECORD GAME BOARD RESULT ERROR");
		}
	}

	/**
	 * Resolves both paths, including ".." and links, and is true only for a target strictly below
	 * base. Example: /a/b/../c is inside /a, while /a itself is not.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException{
		Path basePath = base.getCanonicalFile().toPath();
		Path targetPath = target.getCanonicalFile().toPath();
		return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
	}

	/**
	 * Builds the initial board field list for the mid-board mode. NO gives a fixed start, CUSTOM
	 * parses a board file, and YES gives an empty string.
	 */
	protected String getInitBoard() throws Warning{
		StringBuilder board = new StringBuilder();
		if(((CDC_SettingFile)Setting).midBoard==MIDBOARD.NO){ //no middle board
			// The no-mid-board layout: 32 cells, 14 fixed counts, then three single values. The
			// trailing comma is removed at the end.
			for(int i=0 ; i<32 ; i++){
				board.append('8');
				board.append(',');
			}
			int darkPiece[] = { 1, 2, 2, 2, 2, 2, 5, 1, 2, 2, 2, 2, 2, 5 };
			for(int i=0;i<14;i++){
				board.append(darkPiece[i]);
				board.append(',');
			}
			board.append(2); //randomRemainPiece
			board.append(',');
			board.append(0); //NoEatFlipNum
			board.append(',');
			board.append(0); //ElapsedTime
			board.append(',');
		} else if(((CDC_SettingFile)Setting).midBoard==MIDBOARD.CUSTOM){ //custom middle board
			BufferedReader BR = null;
			try{
				String board_path = ((CDC_SettingFile)Setting).boardPath;
				BR = new BufferedReader(new FileReader(Paths.get(board_path).toFile()));
				String remain[];
				while(!BR.readLine().startsWith("* ")); //skip to the first line starting with "* "
				BR.readLine();
				String remain_chess = BR.readLine();
				char kind[] = { '-', 'K', 'G', 'M', 'R', 'N', 'C', 'P', 'X', 
						'k', 'g', 'm', 'r', 'n', 'c', 'p' };
				boolean found;
				for(int i=0 ; i<8 ; i++){
					remain = BR.readLine().split(" ");
					for(int j=1 ; j<5 ; j++){
						found = false;
						// A cell's code is its character's position in kind, so '-' gives 0 and
						// 'k' gives 9. Any other character aborts parsing.
						for(int k=0 ; k<kind.length ; k++)
							if(kind[k] == remain[j].charAt(0)){
								board.append(k);
								found = true;
								break;
							}
						if(!found){
							BR.close();
							throw new Exception("BOARD CHESS CODE ERROR");
						}
						board.append(',');
					}
				}
				remain = remain_chess.split(" "); //15 elements, "prefix, 14 remain_chess".
				for(int i=1;i<15;i++){
					board.append(Integer.parseInt(remain[i]));
					board.append(',');
				}

				remain = BR.readLine().split(" "); //get randomRemainPiece
				board.append(Integer.parseInt(remain[2]));
				board.append(',');

				BR.readLine(); //skip Moves bar
				ArrayList<String> steps = new ArrayList<String>();
				while(true){
					remain = BR.readLine().split(" ");
					// Move lines have a numbered token such as "12." second and the moves after
					// it. The first line without one must be the Comment line.
					if(remain[1].matches("\\d+\\.")){
						for(int i=2; i<remain.length; i++)
							steps.add(remain[i]);
					} else break;
				}

				// If that line is not Comment but the next one is, the file is treated as a
				// finished game; anything else is a format error.
				if(!remain[1].equals("Comment")){
					if(BR.readLine().split(" ")[1].equals("Comment")){
						BR.close();
						throw new Exception("THIS GAME HAD BEEN FINISHED");
					} else {
						BR.close();
						throw new Exception("FORMAT ERROR");
					}
				} else { //remain[1].equals("Comment")
					board.append(steps.size());
					board.append(',');
					for(String stepText : steps){
						board.append(stepText);
						board.append(',');
					}
				}

				ArrayList<Long> times = new ArrayList<Long>();
				while(true){
					remain = BR.readLine().split(" ");
					if(remain[0].matches("\\d+\\.")){
						times.add(Long.parseLong(remain[1]));
					} else break;
				}
				// There must be one more timestamp than moves: a starting stamp plus one per move.
				if(times.size() != steps.size()+1){
					BR.close();
					throw new Exception("NUMBER OF STEPS AND TIMES ARE ILLEGAL");
				}

				board.append(times.size());
				board.append(',');
				for(long t: times){
					board.append(t);
					board.append(',');
				}
				BR.close();

			} catch (Exception e) {
				// A short or malformed file ends here with the reader still open.
				try{
					if(BR != null) BR.close();
				} catch (IOException e1) {}
				Message.printError(ExceptionUtils.getStackTrace(e));
				Message.printError(e.getMessage());
				Message.printError("#CUSTOM BOARD PATH: %s", ((CDC_SettingFile)this.Setting).boardPath);
				throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, e.getMessage());
			}
		} else if(((CDC_SettingFile)Setting).midBoard==MIDBOARD.YES) {
			// Returning here also avoids trimming an empty builder below.
			return ""; //real-time-board have no initBoard..
		}
		// Removes the trailing comma.
		return board.substring(0,board.length()-1);
	}

	/**
	 * Applies a chosen room's settings. isTransform true means enum names, false means numeric
	 * codes. An unknown code leaves that setting as it was.
	 */
	protected void setEnterRoomInfo(List<String> roomInfo, boolean isTransform){
		if(isTransform) ((CDC_SettingFile)this.Setting).midBoard = MIDBOARD.valueOf(roomInfo.get(3)); //enum name
		else{ //numeric code
			switch(Integer.parseInt(roomInfo.get(3))){
			case 0://0 for non-board, 1 for custom-board, 2 for real-time-board
				((CDC_SettingFile)this.Setting).midBoard = MIDBOARD.NO;
				break;
			case 1:
				((CDC_SettingFile)this.Setting).midBoard = MIDBOARD.CUSTOM;
				break;
			case 2:
				((CDC_SettingFile)this.Setting).midBoard = MIDBOARD.YES;
				break;
			}
		}

		this.Setting.repeatTime = Integer.parseInt(roomInfo.get(4));

		if(isTransform) ((CDC_SettingFile)this.Setting).firstMove = FIRSTMOVE.valueOf(roomInfo.get(5)); //enum name
		else{ //numeric code
			switch(Integer.parseInt(roomInfo.get(5))){ //1 for first, 2 for second
			case 1:
				((CDC_SettingFile)this.Setting).firstMove = FIRSTMOVE.YES;
				break;
			case 2:
				((CDC_SettingFile)this.Setting).firstMove = FIRSTMOVE.NO;
				break;
			}
		}

		if(isTransform) ((CDC_SettingFile)this.Setting).changeFirstMove = CHANGEFIRSTMOVE.valueOf(roomInfo.get(6)); //enum name
		else{ //numeric code
			switch(Integer.parseInt(roomInfo.get(6))){ //1 for change, 0 for not change
			case 0:
				((CDC_SettingFile)this.Setting).changeFirstMove = CHANGEFIRSTMOVE.NO;
				break;
			case 1:
				((CDC_SettingFile)this.Setting).changeFirstMove = CHANGEFIRSTMOVE.YES;
				break;
			}
		}

		((CDC_SettingFile)this.Setting).timeLimit = Integer.parseInt(roomInfo.get(7));
		((CDC_SettingFile)this.Setting).onePlyTime = Integer.parseInt(roomInfo.get(8));
		((CDC_SettingFile)this.Setting).plyShare = Integer.parseInt(roomInfo.get(9));
		((CDC_SettingFile)this.Setting).longCatch = Integer.parseInt(roomInfo.get(10));
		((CDC_SettingFile)this.Setting).noEatFlip = Integer.parseInt(roomInfo.get(11));
	}

	/**
	 * Uses the same human flag as field 2 of genOpenRoomInfo.
	 */
	protected int getPlayerKind(){
		return (((CDC_SettingFile)this.Setting).connectMode==CONNECTMODE.HUMAN)?1:0;
	}

	/**
	 * Clearing both flags stops pending draw-offer threads from sending anything.
	 */
	protected void closeGame(){
		this.DOReadStepRunning.setFalse();
		this.DOReadResponseRunning.setFalse();
		if(!isCLI) ((CDC_Room)this.room).stopTimer();
	}

	protected void stopSearch(){
		if(connect != null) connect.stopSearch();
	}

	protected String[] getActionName(){ return CDC_Action.CDC_ActionName; }

	/**
	 * The GUI shows a modal room list. The interactive CLI polls every 2.5 s until rooms exist,
	 * prints a table and asks until an index passes checkLegel. The non-interactive CLI polls
	 * every second and picks the row whose first field equals specific_roomID.
	 */
	protected List<String> chooseRoomList(boolean isCLI, boolean isPlay, Integer specific_roomID) throws Warning{
		if (!this.isCLI){
			RoomList roomlist = new RoomList(room, this.Setting.gametype, new CDC_GetRoomList(this.server, this.Setting.account));
			roomlist.setLocationRelativeTo((room.getState()==Frame.ICONIFIED)? null: room);
			roomlist.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			return roomlist.getChooseRowInfo();
		}
		else {
			if (!this.isPlay){
				Scanner scanner = new Scanner(System.in);
								
				try{
					GetRoomList getRoomList = new CDC_GetRoomList(this.server, this.Setting.account);
					ArrayList<String> list;
					do{
						list = getRoomList.get(this.Setting.gametype);
						if(list == null || list.size() <= 0) {
							Message.printCLI("No available Room. Retry...");
							try {
								TimeUnit.MILLISECONDS.sleep(2500);
							} catch (InterruptedException e) {}
						}
					} while(list == null || list.size() <= 0);
	
					ArrayList<String> edit_list = new ArrayList<String>();
					while(list.size() > 0){
						String data[] = list.remove(0).split(",");
						data = getRoomList.changeShowType(data);
						edit_list.add(String.join(",", data));
					}
	
					String column_names[] = getRoomList.getColumnNames();
					int max_length[] = new int[column_names.length];
					for(int i=0; i<column_names.length; i++){
						int max = column_names[i].length();
						for(int j=0; j<edit_list.size(); j++){
							// Each column is as wide as its longest value or header, plus 2.
							max = Math.max(edit_list.get(j).split(",")[i].length(), max);
						}
						max_length[i] = max+2;
					}
	
					Message.printCLI(""); //line separator
					Message.printxCLI("| Index |");
					for(int i=0; i<column_names.length; i++){
						Message.printxCLI(StringUtils.center(column_names[i], max_length[i]));
						Message.printxCLI("|");
					}
					Message.printCLI("");
	
					for(int i=0; i<edit_list.size(); i++){
						// The width of 7 matches the " Index " header cell.
						Message.printxCLI("|%s|",StringUtils.center(String.valueOf(i+1), 7));
						for(int j=0; j<column_names.length; j++){
							Message.printxCLI(StringUtils.center(edit_list.get(i).split(",")[j], max_length[j]));
							Message.printxCLI("|");
						}
						Message.printCLI(""); //line separator
					}
					Message.printCLI("");//line separator
	
					int index;
					while(true){
						try{
							Message.printxCLI("Room Index (%d ~ %d): ", 1, edit_list.size());
							String input = scanner.nextLine();
							index = Integer.parseInt(input);
						} catch(NumberFormatException e){ continue; }
						if(index > edit_list.size() || index < 1) continue;
						List<String> select_room = Arrays.asList(edit_list.get(index-1).split(","));
						Pair<Boolean, String> pair = getRoomList.checkLegel(select_room);
						if(pair.a) return select_room;
						else Message.printCLI("ERROR: %s", pair.b);
					}
				} catch(Warning w){
					Message.printCLI(w.getMessage());
					throw w;
				}
			}
			else {
				GetRoomList getRoomList = new CDC_GetRoomList(this.server, this.Setting.account);
				ArrayList<String> list;
				do{
					list = getRoomList.get(this.Setting.gametype);
					if(list == null || list.size() <= 0) {
						try {
							TimeUnit.MILLISECONDS.sleep(1000);
						} catch (InterruptedException e) {}
					}
				} while(list == null || list.size() <= 0);
				String data[];
				for (int i = 0; i < list.size(); i++){
					data = list.get(i).split(",");
					if(data[0].equals(String.valueOf(specific_roomID))){
						data = getRoomList.changeShowType(data);
						return Arrays.asList(data);
					}
				}
				// When no room has the requested ID, the game is closed and null is returned.
				this.close(null);
				return null;								
			}
		}
	}

	protected Contest getContestDialog(Room room, Room_SettingFile roomSetting){
		return new CDC_Contest((CDC_SettingFile)this.Setting, room, roomSetting);
	}

	/**
	 * LastResult is null until a contest has finished, and then holds that contest's final
	 * tallies.
	 */
	protected String getFinishInfo(){
		if(this.LastResult!=null)
			return String.format("%dW / %dD / %dL", this.LastResult[0], this.LastResult[1], this.LastResult[2]);
		else return "0W / 0D / 0L";
	}
  
  /**
   * Four lines for display. The path is blank in human mode, and name and version stay empty
   * unless the MGTP backend filled them.
   */
  protected String getSearchInfo(){
    CDC_SettingFile tmp_s = (CDC_SettingFile) Setting;
    StringBuilder sb = new StringBuilder();
    sb.append(String.format("Mode: %s%n", tmp_s.connectMode.toString()));
    sb.append(String.format("Path: %s%n", (tmp_s.connectMode == CONNECTMODE.HUMAN)?"":tmp_s.searchPath));
    sb.append(String.format("Name: %s%n", this.Search_Name));
    sb.append(String.format("Version: %s%n", this.Search_Version));
    return sb.toString();
  }
}
