/*
 * Runs an external search executable once per turn and talks to it only through files in the
 * executable's directory. setGameInfo writes board.txt with a header, the moves played so far and
 * the time list, and sendMove adds each new move and rewrites the file. askMove deletes move.txt,
 * starts the program, copies its stdout and stderr line by line into connect_Info and error_Info
 * on two threads, waits for it to exit, and turns move.txt into a Packet. Each failure calls
 * stopSearch, which kills the process and closes every stream, and then throws a Warning.
 */
package cdc;

import static client.Message.printCLI;
import static client.Message.printErrCLI;
import static client.Message.printError;
import static client.Message.printInfo;

import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;

class ReadFile extends SearchConnect {
    /**
     * filePath is the executable as given; boardPath and movePath are absolute paths in that
     * executable's parent directory.
     */
    private String filePath, boardPath, movePath;
    private static final String moveFileName = "move.txt";
    private static final String boardFileName = "board.txt";
    /**
     * The writer and reader are kept in fields so that stopSearch can close whichever one is open
     * when an error happens.
     */
    private BufferedWriter BW;
    private BufferedReader BR;
    /**
     * These readers are created inside the reader threads, so they stay null until those threads
     * start running.
     */
    private BufferedReader stdinIS, stderrIS;
    private Thread readStdin = null;
    private Thread readStderr = null;

    /**
     * Game history that is rebuilt into board.txt: setGameInfo seeds it from the mid-game board
     * string, and each sendMove adds one move and one time.
     */
    private ArrayList<Long> times;
    private ArrayList<String> moves;
    private String PlayerName = "";
    private String OppoPlayerName = "";
    /**
     * Stays null until setGameInfo runs; sendMove and setColor both use it, so setGameInfo must be
     * called first.
     */
    private String fileHeader = null;
    private int playerNum;
    private CDC_Room room;
    Process search;

    @Override
    protected void gameStart(int playerNum, boolean firstMove)
            throws Warning {
        this.playerNum = playerNum;
        // When firstMove is false, both logs are stamped here, just as askMove does at the start
        // of a turn.
        if (!firstMove){
            //有FirstMove的話就直接略過，否則為MiddleMove
            stdout_lock.writeLock().lock();
            // Both write locks are taken, stdout first, so a stamp reader holding a read lock
            // never sees one list updated without the other.
            stderr_lock.writeLock().lock();
            // Stamp the current number of output lines so this run's output can later be found in
            // connect_Info and error_Info. Any of \r\n, \r or \n counts as one line break.
            stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
            stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
            stdout_lock.writeLock().unlock();
            stderr_lock.writeLock().unlock();
        }
    }

    /**
     * Builds the two file paths next to the executable, for example board.txt and move.txt in the
     * folder of the given path; a missing executable is logged and raises SEARCH_NO_FOUND.
     */
    ReadFile(String filePath, CDC_Room room) throws Warning {
        this.filePath = filePath;
        this.room = room;
        File f = new File(filePath);
        if (f.exists()) {
            printInfo(filePath);
            String fileDir = f.getAbsoluteFile().getParentFile().getAbsolutePath();
            boardPath = String.format("%s%c%s", fileDir, File.separatorChar, boardFileName);
            movePath = String.format("%s%c%s", fileDir, File.separatorChar, moveFileName);
            moves = new ArrayList<>();
            times = new ArrayList<>();
        } else {
            printError("ERROR: SEARCH NO FOUND ERROR");
            printError("FILEPATH: %s\n", filePath);
            throw new Warning(Warning.Type.SEARCH_NO_FOUND,
                    String.format("SEARCH NO FOUND ERROR%s>>%s",
                            System.getProperty("line.separator"),
                            filePath));
        }
    }

    /**
     * One full turn: stamp the logs, clear the old result, run the program to completion, then
     * read the move it wrote.
     */
    @Override
    protected Packet askMove() throws Warning {
        // Record where this run's output starts, before the search process writes anything. The
        // stamps count lines of connect_Info and of error_Info.
        stdout_lock.writeLock().lock();
        stderr_lock.writeLock().lock();
        stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
        stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
        stdout_lock.writeLock().unlock();
        stderr_lock.writeLock().unlock();
        try {
            // The old move.txt is deleted so a result left from an earlier turn is never read; if
            // the program writes no file, opening it below fails and the turn ends with
            // SEARCH_NO_RESPONSE.
            File move = new File(movePath);
            if (move.exists())
                move.delete();
            
            ProcessBuilder p = new ProcessBuilder(Paths.get(filePath).toFile().getAbsolutePath());
            // The working directory is set to the executable's folder, which is where board.txt is
            // written and move.txt is read.
            p.directory(Paths.get(filePath).toFile().getAbsoluteFile().getParentFile());

            search = p.start();

            readStdin = new Thread(() -> {
                stdinIS = new BufferedReader(new InputStreamReader(search.getInputStream()));
                String temp = null;
                try {
                    while ((temp = stdinIS.readLine()) != null) {
                        // Inside the lambda, this is the ReadFile instance, so both reader threads
                        // lock the same monitor and append whole lines one at a time.
                        synchronized (this) {
                            if (room != null)
                                room.setConnectInfo(temp);
                            else
                                printCLI(temp);
                            // Each line ends with the platform separator, so the line counts used
                            // for stamps match the lines appended here.
                            connect_Info.append(String.format("%s%s", temp, System.lineSeparator()));
                        }
                    }
                    printInfo("Close Search STDOUT Stream");
                } catch (IOException e1) {
					printError("#ERROR READFILE READ STDIN STREAM");
                    printError(ExceptionUtils.getStackTrace(e1));
                }
            });
            readStdin.start();

            readStderr = new Thread(() -> {
                stderrIS = new BufferedReader(new InputStreamReader(search.getErrorStream()));
                String temp = null;
                try {
                    while ((temp = stderrIS.readLine()) != null) {
                        synchronized (this) {
                            if (room != null)
                                room.setErrorInfo(temp);
                            else
                                printErrCLI(temp);
                            error_Info.append(String.format("%s%s",temp, System.lineSeparator()));
                        }
                    }
                    printInfo("Close Search STDERR Stream");
                } catch (IOException e1) {
					printError("#ERROR READFILE READ ERROR STREAM");
                    printError(ExceptionUtils.getStackTrace(e1));
                }
            });
            readStderr.start();

            // Blocks until the search program exits, with no time limit; an interrupt here ends
            // the turn with SEARCH_CONNECT_ERROR.
            search.waitFor();
            // The readers get a moment to take the last lines written before the exit. Readers
            // still running after that are unblocked by closing their streams; a reader that has
            // not opened its stream yet reads to the end by itself.
            readStdin.join(500);
            readStderr.join(500);
            // Closing the reader makes a readLine that is still blocked return or throw, so the
            // thread can finish.
            if(readStdin != null && readStdin.isAlive() && stdinIS != null){
                try {
                    stdinIS.close();
                } catch (IOException e) {
                    printError(ExceptionUtils.getStackTrace(e));
                }
            }
            if(readStderr != null && readStderr.isAlive() && stderrIS != null){
                try {
                    stderrIS.close();
                } catch (IOException e) {
                    printError(ExceptionUtils.getStackTrace(e));
                }
            }
		} catch (IOException e) {
            printError("ERROR: CALL SEARCH EXE");
            printError("FILEPATH: %s\n", filePath);
            printError(ExceptionUtils.getStackTrace(e));
            stopSearch();
            throw new Warning(Warning.Type.SEARCH_NO_FOUND,
                    String.format("SEARCH NO FOUND ERROR%s>>%s",
                            System.getProperty("line.separator"),
                            filePath));
        } catch (InterruptedException e) {
            printError("ERROR: WAIT FOR SEARCH ERROR");
            printError("FILEPATH: %s\n", filePath);
            printError(ExceptionUtils.getStackTrace(e));
            stopSearch();
            throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR,
                    "WAITFOR SEARCH ERROR");
        }
            
		// move.txt holds an action code, a from square and a to square on separate lines. Action 1
		// with a1 and b1 gives Open "a1-b1", action 0 gives Move "a1-b1", and action 2 with a0 and
		// a0 gives Resign.
		try {
            BR = new BufferedReader(new FileReader(movePath));
            Packet p = new Packet();
			// A non-numeric first line, or an empty file where readLine returns null, raises
			// NumberFormatException and is reported as a format error.
			int action = Integer.parseInt(BR.readLine());
            String from = BR.readLine(), to = BR.readLine();
            BR.readLine();// read empty
            BR.close();
            if (action == 1) {
                p.setAction(CDC_Action.Open);
                p.setData(String.format("%s-%s", from, to));
            }
            else if (action == 0) {
                p.setAction(CDC_Action.Move);
                p.setData(String.format("%s-%s",from,to));
            }
            else if (action == 2 && from.equals("a0") && to.equals("a0")) {
                p.setAction(CDC_Action.Resign);
            }else{
                printError("ERROR: RECV FORMAT ERROR");
                printError("MOVEFILENAME: %s\n", movePath);
                stopSearch();
                throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,
                        String.format("RECV FORMAT ERROR%s>>%s",
                                System.getProperty("line.separator"),
                                movePath));
            }
            return p;
        } catch (FileNotFoundException e) {
            printError("ERROR: MOVE FILE TXT NOT FOUND");
            printError("MOVEFILENAME: %s\n", movePath);
			printError(ExceptionUtils.getStackTrace(e));
            stopSearch();
            throw new Warning(Warning.Type.SEARCH_NO_RESPONSE,
                    String.format("MOVE FILE NOT FOUND%s>>%s",
                            System.getProperty("line.separator"),
                            movePath));
        } catch (NumberFormatException e) {
            printError("ERROR: TXT FORMAT ERROR");
            printError("FILEPATH: %s\n", filePath);
            printError(ExceptionUtils.getStackTrace(e));
            stopSearch();
            throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,
                    "MOVE FILE TXT FORMAT ERROR");
        } catch (IOException e) {
            printError("ERROR: READLINE IN MOVE FILE TXT");
            printError("FILEPATH: %s\n", filePath);
            printError(ExceptionUtils.getStackTrace(e));
            stopSearch();
            throw new Warning(Warning.Type.READ_FILE_ERROR,
                    "READ MOVE FILE TXT ERROR");
        }
    }

    /**
     * Records one move played in the game and rewrites board.txt from the saved header plus the
     * whole move and time history.
     */
    @Override
    protected void sendMove(String data, int noEatFlip, int step_time,
            int total_spent_time, int time, int oppoTime, boolean isLast) throws Warning {
        //A,B,C,turn(1紅2黑),spare_time,pieces_number(最後一手),pieces(最後一手)
        //A0-C0,0,0,1,0
        String[] move = data.split(",");
        // Field 3 is the turn value: 1 maps to player 2 and any other value to player 1. In
        // "A0-C0,0,0,1,0" the turn is 1, so the logs are stamped only when playerNum is 2.
        int player = Integer.parseInt(move[3])==1?2:1;
        if(player == playerNum){
            stdout_lock.writeLock().lock();
            stderr_lock.writeLock().lock();
            stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
            stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
            stdout_lock.writeLock().unlock();
            stderr_lock.writeLock().unlock();
        }

        moves.add(move[0]);
        // Field 4, the spare time, is stored as a long; a data string with fewer than five fields
        // throws before anything is written.
        times.add(Long.parseLong(move[4]));

        try {
            // The file is truncated and fully rewritten, so the header and every earlier move are
            // written again each time.
            BW = new BufferedWriter(new FileWriter(boardPath));
            BW.write(fileHeader);
            for (int i = 0; i < moves.size(); i++) {
                // Moves are written two to a line, and a new numbered line starts at each even
                // index. Moves m0, m1, m2 give "* 1. m0 m1" and "* 2. m2".
                if (i % 2 == 0)
                    BW.write(String.format("* %d. ", i / 2 + 1));
                if (i % 2 == 1)
                    BW.write(' ');
                BW.write(moves.get(i));
                if (i % 2 == 1 || i == moves.size() - 1)
                    BW.write(System.getProperty("line.separator"));
            }
            BW.write("* Comment 0 0");
            BW.write(System.getProperty("line.separator"));
            // Times are numbered from 0, one per line, such as "0. 900".
            for (int i = 0; i < times.size(); i++) {
                BW.write(String.format("%d. %d", i, times.get(i)));
                BW.write(System.getProperty("line.separator"));
            }
            BW.close();
        } catch (IOException e) {
            printError("ERROR: WRITE NEW MOVE BOARD TXT");
            printError("BOARDFILENAME: %s\n", boardPath);
            printError(ExceptionUtils.getStackTrace(e));
            stopSearch();
            throw new Warning(Warning.Type.WRITE_FILE_ERROR,
                    String.format("WRITE BOARD TXT ERROR%s>>%s",
                            System.getProperty("line.separator"),
                            boardPath));
        }
    }

    /**
     * Parses the comma-separated mid-game board and writes the first board.txt. Fields 0–31 are
     * piece codes in 8 rows of 4, fields 32–45 are fourteen values copied as they are, field 46 is
     * the first value and field 47 is the move count n. The moves follow, then a time count and
     * the times.
     */
    @Override
    protected void setGameInfo(SettingFile setting, String midboard,
            int myTime, int[] player_times, Integer[] step_time,
            Integer[] total_spent_time) throws Warning {
        String temp[] = midboard.split(",");
        Date now = new Date();
        // K is the hour 0–11 and m is unpadded minutes, so 3:05 pm prints as "3:5pm"; the symbols
        // make am and pm lower case.
        SimpleDateFormat format = new SimpleDateFormat("K:ma MMM d, y", Locale.ENGLISH);
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        symbols.setAmPmStrings(new String[] { "am", "pm" });
        format.setDateFormatSymbols(symbols);

        try {
            StringBuilder sb = new StringBuilder();
            BW = new BufferedWriter(new FileWriter(boardPath));
            sb.append(String.format("* %s", format.format(now)));
            sb.append(System.getProperty("line.separator"));
            sb.append(String.format("* Player1(%s) vs Player2(%s)", PlayerName, OppoPlayerName));
            sb.append(System.getProperty("line.separator"));
            sb.append('*');
            for (int i = 0; i < 14; i++) {
                sb.append(' ');
                sb.append(temp[32 + i]);
            }
            sb.append(System.getProperty("line.separator"));
            // Maps piece codes 0–15 to letters, with 0 as '-' and 8 as 'X'; a code outside that
            // range throws ArrayIndexOutOfBoundsException.
            char kind[] = { '-', 'K', 'G', 'M', 'R', 'N', 'C', 'P', 'X', 'k', 'g', 'm', 'r', 'n', 'c', 'p' };
            for (int i = 0; i < 8; i++) {
                sb.append('*');
                for (int j = 0; j < 4; j++) {
                    sb.append(' ');
                    sb.append(kind[Integer.parseInt(temp[i * 4 + j])]);
                }
                sb.append(System.getProperty("line.separator"));
            }
            sb.append(String.format("* first %s", temp[46]));
            sb.append(System.getProperty("line.separator"));
            // Integer division, so 900000 is written as 900.
            sb.append(String.format("* time %d", myTime / 1000));
            sb.append(System.getProperty("line.separator"));
            // The header is saved before any moves are added, so sendMove can rebuild the file
            // from it each time.
            fileHeader = sb.toString();
            int step_num = Integer.parseInt(temp[47]);
            for (int i = 0; i < step_num; i++) {
                if (i % 2 == 0)
                    sb.append(String.format("* %d. ", i / 2 + 1));
                sb.append(temp[48 + i]);
                if (i % 2 == 0)
                    sb.append(' ');
                if (i % 2 == 1 || i == step_num - 1)
                    sb.append(System.getProperty("line.separator"));
                moves.add(temp[48 + i]);
            }
            // The comment line is written only when moves were given, while sendMove always writes
            // it.
            if (step_num > 0) {
                sb.append("* Comment 0 0");
                sb.append(System.getProperty("line.separator"));
            }
            // The time count follows the last move. With n = 2, the moves are fields 48 and 49,
            // the count is field 50 and the times start at field 51.
            int time_num = Integer.parseInt(temp[47 + step_num + 1]);
            for (int i = 0; i < time_num; i++) {
                sb.append(String.format("%d. ", i));
                sb.append(temp[48 + step_num + 1 + i]);
                sb.append(System.getProperty("line.separator"));
                times.add(Long.parseLong(temp[48 + step_num + 1 + i]));
            }
            BW.write(sb.toString());
            BW.close();
        } catch (IOException e) {
            printError("ERROR: SET INITIAL BOARD");
            printError("BOARDNAME: %s\n", boardPath);
            printError(ExceptionUtils.getStackTrace(e));
            stopSearch();
            throw new Warning(Warning.Type.WRITE_FILE_ERROR,
                    String.format("WRITE BOARD TXT ERROR%s>>%s",
                            System.getProperty("line.separator"),
                            boardPath));
        }
    }
    /**
     * Ends the session: marks it finished, kills the process and waits for it to exit, closes the
     * file streams, and interrupts and closes both output readers. Each step checks for null or a
     * live thread, so it can be called more than once.
     */
    @Override
    protected void stopSearch() {
        finish = true;
        if(search != null && search.isAlive()){
            try {
                search.destroyForcibly().waitFor();                
            } catch (InterruptedException e) {}
        }
        if(BW != null){
            try {
                BW.close();
            } catch (IOException e) {
                printError(ExceptionUtils.getStackTrace(e));
            }
        }
        if(BR != null){
            try {
                BR.close();
            } catch (IOException e) {
                printError(ExceptionUtils.getStackTrace(e));
            }
        }
        if(readStdin != null && readStdin.isAlive() && stdinIS != null){
            readStdin.interrupt();
            try {
                stdinIS.close();
            } catch (IOException e) {
                printError(ExceptionUtils.getStackTrace(e));
            }
        }
        if(readStderr != null && readStderr.isAlive() && stderrIS != null){
            readStderr.interrupt();
            try {
                stderrIS.close();
            } catch (IOException e) {
                printError(ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Used only when setGameInfo builds the header, so the names must be set before that call to
     * appear in board.txt.
     */
    void setPlayerName(String player, String oppoPlayer) {
        PlayerName = player;
        OppoPlayerName = oppoPlayer;
    }

    /**
     * Replaces exactly one character after "first ": index + 6 skips the five letters and the
     * space, and index + 7 resumes after the old value. For example, "* first 1" becomes "* first
     * 2". Only fileHeader changes, so board.txt picks up the change at the next sendMove.
     */
    void setColor(int color) {
        int index = fileHeader.lastIndexOf("first");
        fileHeader = fileHeader.substring(0, index + 6) + Integer.toString(color)
                + fileHeader.substring(index + 7, fileHeader.length());
    }
}
