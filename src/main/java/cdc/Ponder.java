/*
 * Launches an external search program as a child process, has it connect back over a loopback TCP
 * socket, and exchanges game messages with it as length-prefixed text. The constructor opens a
 * server socket on a free port and passes host and port to the program as arguments. It waits for
 * the connection, then starts two threads that copy the program's stdout and stderr lines to the
 * room or command line and into the connect_Info and error_Info buffers. A game then runs
 * setGameInfo ("/start"), gameStart ("/turn"), then repeated sendMove and askMove, with stopSearch
 * sending "/exit" and closing everything when a send, receive or handshake fails.
 */
package cdc;

import client.Message;
import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * It's use to receive and send data to search .exe of ponder method.<br>
 * This will start the server socket first, then start the search.exe
 * and wait for it to connect.
 * 
 * It will open the Stdin and Stderr thread to read the stream
 * and send the info to specific destination, the Room or perhaps command line.
 * 
 * If there's anything wrong happened, the information will be printed as error messages.
 */
class Ponder extends SearchConnect {

	/**
	 * The single connection accepted from the search program, shared by recv, send and stopSearch.
	 */
	private Socket socket;
	/**
	 * Stays null until the process starts, so a stopSearch call made after a socket-creation
	 * failure skips sending "/exit" and waiting.
	 */
	private Process search;

	private Thread readStdin = null;
	private Thread readStderr = null;

	/**
	 * The readers are created inside their threads, so stopSearch may find them still null and
	 * then leaves them unclosed.
	 */
	private BufferedReader stdinIS;
	private BufferedReader stderrIS;

	/**
	 * Set by gameStart; sendMove compares the mover against it to decide whether to record output
	 * stamps.
	 */
	private int playerNum;
	/**
	 * Sent as the last field of "/turn", so setColor only has an effect if it is called before
	 * gameStart.
	 */
	private int color = 2;

	//constructor
	/**
	 * Constructor.<br>
	 * Start the server socket, open the stream seperately and excute the search .exe file.
	 * @param filePath Search.exe file path
	 * @param room CDC_Room object which is the main room. Null to print to the command line.
	 * @throws Warning Open the socket error or process failed.
	 */
	Ponder(String filePath, CDC_Room room) throws Warning {
		ServerSocket serverSocket = null;
		try {
			// Port 0 lets the operating system pick any free port; that port is both shown to the
			// user and passed to the program.
			serverSocket = new ServerSocket(0);
			Message.printInfo("Ponder IP: %s Port: %d", "127.0.0.1", serverSocket.getLocalPort());
			if(room != null) room.changeTitle(String.format("Ponder IP: 127.0.0.1 Port: %d",
					serverSocket.getLocalPort()));
			else Message.printCLI(String.format("Ponder IP: 127.0.0.1 Port: %d",
					serverSocket.getLocalPort()));
		}
		catch (IOException e) {
			Message.printError("#ERROR CREATE SOCKET");
			Message.printError("Ponder IP: %s", "127.0.0.1");
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, "SOCKET CREATE ERROR");
		}

		try {
			// The executable path is made absolute and the working directory is set to its folder,
			// so the program runs from its own directory whatever the current one is.
			ProcessBuilder p = new ProcessBuilder(Paths.get(filePath).toFile().getAbsolutePath(),
					"127.0.0.1", Integer.toString(serverSocket.getLocalPort()));
			p.directory(Paths.get(filePath).toFile().getAbsoluteFile().getParentFile());
			search = p.start();
		}
		catch (IOException e) {
			Message.printError("#ERROR CALL SEARCH EXE");
			Message.printError("#FilePath: %s", filePath);
			Message.printError("Ponder IP: %s, Port: %d", "127.0.0.1", serverSocket.getLocalPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			try {
				serverSocket.close();
			}
			catch (IOException e1) {
			}
			throw new Warning(Warning.Type.SEARCH_NO_FOUND,
					String.format("CAN NOT FOUND SEARCH%s>>%s", System.getProperty("line.separator"), filePath));
		}
		try {
			// accept has no timeout set, so the constructor blocks until the program connects; the
			// server socket is then closed because only one peer is expected.
			socket = serverSocket.accept();
			serverSocket.close();
		}
		catch (IOException e) {
			Message.printError("#ERROR ACCEPT SOCKET CONNECT");
			Message.printError("#FilePath: %s", filePath);
			Message.printError("Ponder IP: %s, Port: %d", "127.0.0.1", serverSocket.getLocalPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			try {
				serverSocket.close();
			}
			catch (IOException e1) {
			}
			throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR,
					String.format("CLIENT ACCEPT SEARCH ERROR%s>>IP: 127.0.0.1 Port: %d",
							System.getProperty("line.separator"), serverSocket.getLocalPort()));
		}

		// Reads stdout line by line until end of stream; inside the lambda, this is the Ponder
		// object, so both reader threads lock on the same monitor and never append to the buffers
		// at the same moment.
		readStdin = new Thread(() -> {
			stdinIS = new BufferedReader(new InputStreamReader(search.getInputStream()));
			String temp = null;
			try {
				while ((temp = stdinIS.readLine()) != null) {
					synchronized (this) {
						if (room != null) room.setConnectInfo(temp);
						else Message.printErrCLI(temp);
						connect_Info.append(String.format("%s%s", temp, System.lineSeparator()));
					}
				}
				Message.printInfo("Close Search STDOUT Stream");
			}
			catch (IOException e) {
				Message.printError("#ERROR PONDER READ STDIN STREAM");
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		});
		readStdin.setPriority(SearchConnect.stdThreadPriority);
		readStdin.start();

		readStderr = new Thread(() -> {
			stderrIS = new BufferedReader(new InputStreamReader(search.getErrorStream()));
			String temp = null;
			try {
				while ((temp = stderrIS.readLine()) != null) {
					synchronized (this) {
						if (room != null) room.setErrorInfo(temp);
						else Message.printErrCLI(temp);
						error_Info.append(String.format("%s%s", temp, System.lineSeparator()));
					}
				}
				Message.printInfo("Close Search STDERR Stream");
			}
			catch (IOException e) {
				Message.printError("#ERROR PONDER READ ERROR STREAM");
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		});
		readStderr.setPriority(SearchConnect.errThreadPriority);
		readStderr.start();
	}

	@Override
	protected Packet askMove() throws Warning {
		// Both write locks are held while a stamp is added to each list. The stamp is the current
		// line count of getConnectInfo or getErrorInfo, split on any of \r\n, \r or \n.
		stdout_lock.writeLock().lock();
		stderr_lock.writeLock().lock();
		// Each stamp records how many output lines existed before this move, marking where the
		// move's output begins.
		stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
		stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
		stdout_lock.writeLock().unlock();
		stderr_lock.writeLock().unlock();

		// The reply's first token is checked by containment, not prefix: "/flip a0" becomes
		// Resign, "/flip b3" becomes Open with data "b3-b3", "/move X" becomes Move with data X,
		// and anything else returns a Packet with no action set.
		String data = recv();
		String[] data_split = data.split(" ");
		Packet p = new Packet();
		if (data_split[0].indexOf("/flip") != -1) {
			if (data_split[1].equals("a0")) {
				p.setAction(CDC_Action.Resign);
			}
			else {
				p.setAction(CDC_Action.Open);
				// Only the first two characters of the flip token are kept as the square.
				String location = String.format("%c%c", data_split[1].charAt(0), data_split[1].charAt(1));
				p.setData(String.format("%s-%s", location, location));
			}
		}
		else if (data_split[0].indexOf("/move") != -1) {
			p.setAction(CDC_Action.Move);
			p.setData(data_split[1]);
		}
		return p;
	}

	@Override
	protected void sendMove(String data, int noEatFlip, int step_time, int total_spent_time,
			int time, int oppoTime, boolean isLast) throws Warning {
		String[] temp = data.split(",");
		// Field 3 of data is a player flag; a value of 1 maps to player 2 and any other value maps
		// to player 1, and stamps are recorded only when that player is this engine's playerNum.
		int player = Integer.parseInt(temp[3]) == 1 ? 2 : 1;
		if (player == playerNum) {
			stdout_lock.writeLock().lock();
			stderr_lock.writeLock().lock();
			stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
			stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
			stdout_lock.writeLock().unlock();
			stderr_lock.writeLock().unlock();
		}
		StringBuilder sb = new StringBuilder();
		String move = temp[0];
		// A move whose third character is '(' is sent as a flip; the message reads "/flip <move>
		// <time> <1 or 0>", where the last field is isLast.
		if (move.charAt(2) == '(') {
			sb.append("/flip ");
		}
		else {
			sb.append("/move ");
		}
		sb.append(move);
		sb.append(' ');
		sb.append(time);
		sb.append(' ');
		sb.append(isLast ? 1 : 0);
		send(sb.toString());
	}

	@Override
	protected void setGameInfo(SettingFile setting, String midboard, int myTime,
			int[] player_times, Integer[] step_time, Integer[] total_spent_time) throws Warning {
		String[] temp = midboard.split(",");
		StringBuilder sb = new StringBuilder();
		sb.append("/start ");

		// midboard is read as: index 47 holds the step count S, indices 48 to 47+S hold the steps,
		// index 48+S holds a time count T, then 32 piece codes and 14 status values follow from
		// 49+S+T; with S=2 and T=3, the board starts at index 54 and the status values fill
		// indices 86 to 99.
		int step_size = Integer.parseInt(temp[47]);
		int time_size = Integer.parseInt(temp[48 + step_size]);
		//start board
		char kind[] = { '-', 'K', 'G', 'M', 'R', 'N', 'C', 'P', 'X', 'k', 'g', 'm', 'r', 'n', 'c', 'p' };
		for (int i = 0; i < 32; i++) {
			sb.append(kind[Integer.parseInt(temp[49 + step_size + time_size + i])]);
			sb.append(',');
		}
		//start status
		for (int i = 0; i < 14; i++) {
			sb.append(temp[49 + step_size + time_size + 32 + i]);
			sb.append(',');
		}
		//steps
		sb.append(step_size);
		sb.append(',');
		for (int i = 48; i < 48 + step_size; i++) {
			sb.append(temp[i]);
			sb.append(',');
		}
		//time
		sb.append(myTime);
		// The message is "/start " followed by 32 board characters, 14 status values, the step
		// count and the steps, each followed by a comma, then myTime; the program must answer
		// exactly "/start".
		send(sb.toString());
		String recv_data = recv();
		if (!recv_data.equals("/start")) {
			Message.printError("#ERROR SEARCH START NOT YET");
			Message.printError("#%s", sb.toString());
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,
					"RECV DATA NEED REQUIRE \"/start\"");
		}
	}

	@Override
	protected void gameStart(int playerNum, boolean firstMove) throws Warning {
		this.playerNum = playerNum;
		StringBuilder sb = new StringBuilder();
		sb.append("/turn");
		// With firstMove true and the default color this sends "/turn 1 2", and the program must
		// echo "/turn".
		sb.append(String.format(" %d ", firstMove ? 1 : 0));
		sb.append(color);
		send(sb.toString());
		String recv_data = recv();
		if (!recv_data.equals("/turn")) {
			Message.printError("#ERROR SEARCH GET TURN NOT YET");
			Message.printError("#%s", sb.toString());
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,
					"RECV DATA NEED REQUIRE \"/turn\"");
		}
		// When this side does not move first, a stamp is recorded here because no askMove call has
		// marked the start of its output yet.
		if (!firstMove) {
			stdout_lock.writeLock().lock();
			stderr_lock.writeLock().lock();
			stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
			stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
			stdout_lock.writeLock().unlock();
			stderr_lock.writeLock().unlock();
		}
	}

	private String recv() throws Warning {
		String result = "";
		try {
			// DataInputStream does not buffer, so creating a new wrapper on each call leaves no
			// bytes stranded between calls.
			DataInputStream DIS = new DataInputStream(socket.getInputStream());
			int packet_length_1 = DIS.read();
			int packet_length_2 = DIS.read();
			// -1 means the search closed the connection.
			if (packet_length_2 < 0) throw new EOFException();
			// The header holds the length in base 128, low digit first: bytes 44 and 2 give 44 +
			// 2*128 = 300 bytes of body.
			int packet_length = packet_length_1 + packet_length_2 * 128;
			byte[] data = new byte[packet_length];
			int data_len = 0;
			do {
				// The count passed is the bytes still missing, so partial reads continue at
				// data_len until the body is complete.
				int read_num = DIS.read(data, data_len, packet_length);
				if (read_num < 0) throw new EOFException();
				data_len = data_len + read_num;
				packet_length = packet_length - read_num;
			} while (packet_length > 0);
			result = new String(data);
		}
		catch (IOException e) {
			Message.printError("#ERROR SOCKET RECV DATA FROM SEARCH");
			Message.printError("#IP: %s, Port: %d", "127.0.0.1", socket.getPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_RECV_ERROR,
					"SEARCH RECV DATA ERROR");
		}
		Message.printInfo("Ponder Recv: %s", result);
		return result;
	}

	private void send(String data) throws Warning {
		Message.printInfo("Ponder Send: %s", data);
		try {
			DataOutputStream DOS = new DataOutputStream(socket.getOutputStream());
			StringBuilder sb = new StringBuilder();
			// The length is split the same way recv rebuilds it, so a 300-byte body gets header
			// characters 44 and 2.
			char data_length_1 = (char) (data.getBytes().length % 128);
			char data_length_2 = (char) (data.getBytes().length / 128);
			sb.append(data_length_1);
			sb.append(data_length_2);
			sb.append(data);
			DOS.write(sb.toString().getBytes());
			DOS.flush();
		}
		catch (IOException e) {
			Message.printError("#ERROR SOCKET SEND DATA TO SEARCH");
			Message.printError("#IP: %s, Port: %d", "127.0.0.1", socket.getPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_SEND_ERROR,
					"SEARCH SEND DATA ERROR");
		}
	}

	void setColor(int color) {
		this.color = color;
	}

	@Override
	protected void stopSearch() {
		// finish is set before anything else, so it is already true while the process is being
		// shut down.
		finish = true;
		if (search != null && search.isAlive()) {
			try {
				send("/exit");
			}
			catch (Warning e) {
			}
		}
		// If the program does not exit within 500 ms after "/exit", this timer kills it forcibly,
		// which lets the waitFor below return; the timer is cancelled once the wait ends.
		Timer wait_for_close = new Timer();
		wait_for_close.schedule(new TimerTask() {
			@Override
			public void run() {
				if (search != null && search.isAlive()) {
					try {
						search.destroyForcibly().waitFor();
					}
					catch (InterruptedException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
				}
			}
		}, 500);
		if (search != null && search.isAlive()) {
			try {
				search.waitFor();
			}
			catch (InterruptedException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		wait_for_close.cancel();
		// Closing the socket and the readers comes after the process has ended, so the reader
		// threads reach end of stream or an I/O error and finish.
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		if (readStdin != null && stdinIS != null) {
			try {
				stdinIS.close();
			}
			catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		if (readStderr != null && stderrIS != null) {
			try {
				stderrIS.close();
			}
			catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
	}
}
