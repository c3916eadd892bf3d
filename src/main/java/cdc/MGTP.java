/*
 * Runs an external search engine as a child process and drives it over a line-based text protocol
 * in which each command starts with a numeric id (the ordinal of a Command constant). Replies
 * begin with "=" for success or "?" for failure, followed by that id. The constructor starts the
 * process and two reader threads. The stdout thread hands each reply to recv through the shared
 * reply and replyResult fields, waking it with notify on the readStdin thread object. Both threads
 * echo every line to the room or the CLI and append it to connect_Info or error_Info. Each send
 * clears reply and must be followed by a recv with the same command ordinal, and stopSearch tears
 * everything down.
 */
package cdc;

import client.Message;
import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Paths;

import org.apache.commons.lang3.exception.ExceptionUtils;

class MGTP extends SearchConnect {
    /**
     * The ordinal of each constant is the id sent with its command and expected back in the reply,
     * so reordering or inserting constants changes every id (for example genmove is 12, move 10,
     * flip 11, time_left 16).
     */
    private enum Command {
        protocol_version,
        name, version, known_command,
        list_commands, quit, boardsize,
        reset_board, num_repetition, num_moves_to_draw,
        move, flip, genmove,
        game_over, ready, time_setting,
        time_left, showboard
    }

    private Process search;
    private String filePath;
    private Thread readStdin = null;
    private Thread readStderr = null;
    private BufferedReader stdinIS;
    private BufferedReader stderrIS;
    private String color;
    /**
     * An empty string means no reply has arrived yet; recv keeps waiting while it is empty.
     */
    private String reply = "";
    /**
     * True when the last reply line started with "=", false when it started with "?".
     */
    private boolean replyResult;
    /**
     * Set to false when the engine's stdout reaches end of stream, so a waiting recv stops waiting
     * instead of blocking forever.
     */
    private boolean isAlive = true;
    /**
     * Player number from gameStart, compared in sendMove with the side that made each step.
     */
    private int playerNum;

    /**
     * 啟動search程式並開始讀取其輸出
     *
     * @param filePath search程式路徑
     * @param room     顯示訊息的room，為null時使用CLI
     * @throws Warning program error
     */
    MGTP(String filePath, CDC_Room room) throws Warning {
        /* 使用預設顏色 */
        this.filePath = filePath;
        // Stays "unknown" until setColor is called, and is sent as-is with genmove and time_left.
        color = "unknown";
        try {
            ProcessBuilder p = new ProcessBuilder(this.filePath);
            // The working directory is the folder holding the executable, so the engine finds
            // files given by relative paths next to itself.
            p.directory(Paths.get(filePath).toFile().getAbsoluteFile().getParentFile());
            search = p.start();
        } catch (IOException e) {
            Message.printError("ERROR: START SEARCH IN MGTP");
            Message.printError("FilePath: %s\n", filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));
            // At this point search is null and neither reader thread exists, so stopSearch only
            // sets the finish flag.
            stopSearch();
            throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, String.format("CONNECT TO SEARCH ERROR%s>>%s", System.getProperty("line.separator"), filePath));
        }

        /* 開啟另一個Thread持續讀取stdout訊息 */
        readStdin = new Thread(() -> {
            /* buffer reader */
            stdinIS = new BufferedReader(new InputStreamReader(search.getInputStream()));
            String temp = null;
            while (true) {
                try {
                    // readLine returns null once the engine closes stdout, which ends the loop.
                    if ((temp = stdinIS.readLine()) != null) {
                        // Inside the lambda, this is the MGTP instance, so the stdout and stderr
                        // threads take turns appending to the shared info buffers and showing
                        // lines.
                        synchronized (this) {
                            // A line counts as a reply only if the first token after the sign is
                            // all digits; for example "=12 b3 b4" becomes reply "12 b3 b4", while
                            // other lines are only displayed and stored.
                            if (temp.startsWith("=") && temp.substring(1).split(" ")[0].matches("^[0-9]*$")) {
                                // readStdin is the monitor recv waits on, so the fields are set
                                // and the waiter notified under that lock.
                                synchronized (readStdin) {
                                    reply = temp.substring(1);
                                    replyResult = true;
                                    readStdin.notify();
                                }
                            } else if (temp.startsWith("?") && temp.substring(1).split(" ")[0].matches("^[0-9]*$")) {
                                synchronized (readStdin) {
                                    reply = temp.substring(1);
                                    replyResult = false;
                                    readStdin.notify();
                                }
                            }
                            /* 如果有開啟room messager，就把engine的message顯示在room */
                            if (room != null) {
                                room.setConnectInfo(temp);
                                /* 否則，利用CLI顯示 */
                            } else {
                                Message.printCLI(temp);
                            }

                            /* 另外保存一個字串(用method取出) */
                            connect_Info.append(String.format("%s%s", temp, System.lineSeparator()));
                        }
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    Message.printError("#ERROR MGTP READ STDIN STREAM");
                    Message.printError(ExceptionUtils.getStackTrace(e));
                    return;
                }
            }
            // Runs only after end of stream; waking recv with isAlive false makes it throw
            // SEARCH_NO_RESPONSE.
            synchronized (readStdin) {
                isAlive = false;
                readStdin.notify();
            }
            Message.printInfo("Close Search STDOUT Stream");
        });

        /* 開始讀取seach的stdout */
        readStdin.start();

        /* 開啟另一個Thread持續讀取stderr訊息 */
        readStderr = new Thread(() -> {
            /* buffer reader */
            stderrIS = new BufferedReader(new InputStreamReader(search.getErrorStream()));
            String temp = null;
            while (true) {
                try {
                    if ((temp = stderrIS.readLine()) != null) {
                        // Shares the same lock as the stdout thread, so lines from both streams
                        // are never appended at the same time.
                        synchronized (this) {
                            /* 如果有開啟room messager，就把engine的message顯示在room */
                            if (room != null) {
                                room.setErrorInfo(temp);
                                /* 否則，利用CLI顯示 */
                            } else {
                                Message.printErrCLI(temp);
                            }

                            /* 另外保存一個字串(用method取出) */
                            error_Info.append(String.format("%s%s", temp, System.lineSeparator()));
                        }
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    Message.printError("#ERROR MGTP READ ERROR STREAM");
                    Message.printError(ExceptionUtils.getStackTrace(e));
                    return;
                }
            }
            Message.printInfo("Close Search STDERR Stream");
        });

        /* 開始讀取seach的stderr */
        readStderr.start();
    }

    /**
     * Records the current line counts of both outputs as stamps before asking the engine to move,
     * so the output produced for this move can be told apart from earlier output.
     */
    @Override
    protected Packet askMove()
            throws Warning {
        /* 保存上一步引擎輸出的stamp */
        stdout_lock.writeLock().lock(); // LOCK
        stderr_lock.writeLock().lock(); // LOCK

        // Splitting on any line-break style counts the lines so far; an empty buffer still gives a
        // count of 1.
        stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
        stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);

        stdout_lock.writeLock().unlock(); // UNLOCK
        stderr_lock.writeLock().unlock(); // UNLOCK

        Packet p = new Packet();

        // genmove color
        send(String.format("%d %s %s", Command.genmove.ordinal(), Command.genmove.name(), color));
        // = id result
        String result = recv(Command.genmove.ordinal());
        // A genmove reply such as "12 b3 b4" splits into the id and two squares, so exactly three
        // tokens are required.
        String[] result_array = result.split(" ");

        // 檢查result_array是否合法
        if (result_array.length == 3) {
            // Squares "a0" and "a0" mean resign; identical squares such as "12 c2 c2" mean open
            // with data "c2-c2"; anything else is a move such as "b3-b4".
            if (result_array[1].equals("a0") && result_array[2].equals("a0")) {
                p.setAction(CDC_Action.Resign);
            } else if (result_array[1].equals(result_array[2])) {
                p.setAction(CDC_Action.Open);
                p.setData(String.format("%s-%s", result_array[1], result_array[2]));
            } else {
                p.setAction(CDC_Action.Move);
                p.setData(String.format("%s-%s", result_array[1], result_array[2]));
            }
        } else {
            throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR, String.format("THE LENGTH OF RECV DATA IS ILLEGAL%n%s", result));
        }

        return p;
    }

    /**
     * Forwards one game step to the engine as a flip or a move, then reports the remaining time of
     * the side that just played.
     */
    @Override
    protected void sendMove(String data,
                            int noEatFlip,
                            int step_time,
                            int total_spent_time,
                            int time,
                            int oppoTime,
                            boolean isLast)
            throws Warning {
        /* 要傳送的step data */
        String[] data_array = data.split(",");
        // A fourth comma-separated field of 1 maps to player 2 and any other value maps to player
        // 1.
        int player = (Integer.parseInt(data_array[3]) == 1) ? 2 : 1;

        /* 保存上一步引擎輸出的stamp */
        if (player == playerNum) {
            stdout_lock.writeLock().lock(); // LOCK
            stderr_lock.writeLock().lock(); // LOCK

            stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
            stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);

            stdout_lock.writeLock().unlock(); // UNLOCK
            stderr_lock.writeLock().unlock(); // UNLOCK
        }

        /* 傳送step data */
        if (data_array[0].charAt(2) == '(') {
            // flip color square
            send(String.format("%d %s %c%c %c", Command.flip.ordinal(), Command.flip.name(), data_array[0].charAt(0), data_array[0].charAt(1), data_array[0].charAt(3)));
            recv(Command.flip.ordinal());
        } else {
            // move from_square to_squre
            send(String.format("%d %s %c%c %c%c", Command.move.ordinal(), Command.move.name(), data_array[0].charAt(0), data_array[0].charAt(1), data_array[0].charAt(3), data_array[0].charAt(4)));
            recv(Command.move.ordinal());
        }

        /* 傳送剛走完那一方的剩餘時間 */
        if (player == playerNum) {
            // When this engine made the step, its own color is sent with time. Otherwise oppoTime
            // goes with black when this engine is red, and with red in all other cases, including
            // "unknown".
            send(String.format("%d %s %s %d", Command.time_left.ordinal(), Command.time_left.name(), color, time));
        } else {
            send(String.format("%d %s %s %d", Command.time_left.ordinal(), Command.time_left.name(), color == "red" ? "black" : "red", oppoTime));
        }
        recv(Command.time_left.ordinal());
    }

    @Override
    protected void setGameInfo(SettingFile setting,
                               String midboard,
                               int myTime,
                               int[] player_times,
                               Integer[] step_time,
                               Integer[] total_spent_time) throws Warning {
        // reset board
        send(String.format("%d %s", Command.reset_board.ordinal(), Command.reset_board.name()));
        // The board is reset, the time limit set and ready acknowledged before any earlier steps
        // are replayed, each waiting for its reply.
        recv(Command.reset_board.ordinal());

        // time setting
        send(String.format("%d %s %d", Command.time_setting.ordinal(), Command.time_setting.name(), ((CDC_SettingFile) setting).timeLimit * 1000));
        // The limit is multiplied by 1000, so a timeLimit of 900 sends 900000.
        recv(Command.time_setting.ordinal());

        // ready
        send(String.format("%d %s", Command.ready.ordinal(), Command.ready.name()));
        recv(Command.ready.ordinal());

        /* 取得midboard中提供的資訊 */
        String[] temp = midboard.split(",");

        /* stepNum and next to play color */
        int stepNum = Integer.parseInt(temp[47]);
        int player = Integer.parseInt(temp[46]);

        /* record time information for passing to engine */
        int red_time = ((CDC_SettingFile) setting).timeLimit * 1000;
        int black_time = ((CDC_SettingFile) setting).timeLimit * 1000;

        // 模擬取棋步
        for (int i = 0; i < stepNum; i++) {
            // Same flip and move parsing as sendMove, applied to each recorded step in order.
            if (temp[48 + i].charAt(2) == '(') {
                // flip color square
                send(String.format("%d %s %c%c %c", Command.flip.ordinal(), Command.flip.name(), temp[48 + i].charAt(0), temp[48 + i].charAt(1), temp[48 + i].charAt(3)));
                recv(Command.flip.ordinal());
            } else {
                // move from_square to_squre
                send(String.format("%d %s %c%c %c%c", Command.move.ordinal(), Command.move.name(), temp[48 + i].charAt(0), temp[48 + i].charAt(1), temp[48 + i].charAt(3), temp[48 + i].charAt(4)));
                recv(Command.move.ordinal());
            }

            // Step i costs the difference of consecutive timestamps. With stepNum 2, step 0 uses
            // temp[52] - temp[51] and step 1 uses temp[53] - temp[52]. A player value other than 0
            // or 1 sends no time and never alternates.
            if (player == 0) {
                red_time -= (int) (Long.parseLong(temp[48 + (stepNum + 1) + (i + 1)]) - Long.parseLong(temp[48 + (stepNum + 1) + i]));
                send(String.format("%d %s red %d", Command.time_left.ordinal(), Command.time_left.name(), red_time));
                recv(Command.time_left.ordinal());
                player = 1;
            } else if (player == 1) {
                black_time -= (int) (Long.parseLong(temp[48 + (stepNum + 1) + (i + 1)]) - Long.parseLong(temp[48 + (stepNum + 1) + i]));
                send(String.format("%d %s black %d", Command.time_left.ordinal(), Command.time_left.name(), black_time));
                recv(Command.time_left.ordinal());
                player = 0;
            }
        }
    }

    /**
     * Stores the player number. When the engine does not move first, an initial stamp is taken so
     * the first sendMove or askMove has a baseline.
     */
    @Override
    protected void gameStart(int playerNum,
                             boolean firstMove) throws Warning {
        this.playerNum = playerNum;

        /* 非引擎先手，則引擎要初始stamp */
        if (!firstMove) {
            stdout_lock.writeLock().lock(); // LOCK
            stderr_lock.writeLock().lock(); // LOCK

            stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
            stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);

            stdout_lock.writeLock().unlock(); // UNLOCK
            stderr_lock.writeLock().unlock(); // UNLOCK
        }
    }

    /**
     * Asks the engine to quit, forcibly kills it if it is still running, then stops both reader
     * threads by interrupting them and closing their readers.
     */
    @Override
    protected void stopSearch() {
        // The finish flag is set first, so it is already set when this is reached again from a
        // failing send or recv.
        finish = true;

        /* 傳送關閉指令 */
        if (search != null && search.isAlive()) {
            try {
                // Best effort only: a failure to send quit is ignored and the forced kill below
                // still runs.
                send(String.format("%d %s", Command.quit.ordinal(), Command.quit.name()));
            } catch (Warning ignored) {
            }
        }

        /* 確定search process已確實關閉 */
        if (search != null && search.isAlive()) {
            try {
                // Waits until the process has actually exited before the streams are closed.
                search.destroyForcibly().waitFor();
            } catch (InterruptedException ignored) {
            }
        }
        /* 確定stream已確實關閉 */
        if (readStdin != null && readStdin.isAlive()) {
            // Besides the interrupt, the reader the thread is blocked on is closed as well.
            readStdin.interrupt();
            try {
                stdinIS.close();
            } catch (IOException e) {
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
        }
        if (readStderr != null && readStderr.isAlive()) {
            readStderr.interrupt();
            try {
                stderrIS.close();
            } catch (IOException e) {
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * 發送資料給search
     *
     * @param data 要發送的資料
     * @throws Warning program error
     */
    private void send(String data)
            throws Warning {
        // Clears reply before writing, so recv waits for the answer to this command rather than
        // seeing an earlier one.
        Message.printInfo("MGTP Send: %s", data);

        /* 將reply初始 */
        reply = "";

        /* 傳送資料給search */
        try {
            // A new writer wraps the same process stdin on each call. It is flushed but not
            // closed, because closing it would close the engine's input.
            BufferedWriter BW = new BufferedWriter(new OutputStreamWriter(search.getOutputStream()));
            BW.write(data);
            BW.write(System.getProperty("line.separator"));
            BW.flush();
        } catch (IOException e) {
            Message.printError("#ERROR STDOUT SEND DATA TO SEARCH");
            Message.printError("FilePath: %s\n", filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));

            // The engine is shut down before the Warning is raised, so no further commands reach
            // it.
            stopSearch();

            throw new Warning(Warning.Type.SEARCH_SEND_ERROR, "STDOUT SEND DATA TO SEARCH ERROR");
        }
    }

    /**
     * 接收來自search的回覆
     *
     * @param ID 確認回傳資訊的id正確性
     * @return command id 開頭的資料
     * @throws Warning program error
     */
    private String recv(int ID)
            throws Warning {
        /* 等候回覆訊號 */
        try {
            // Waiting in a loop rechecks the condition after every wake-up and exits on a
            // non-empty reply or a closed stdout.
            synchronized (readStdin) {
                while (reply.length() <= 0 && isAlive) {
                    readStdin.wait();
                }
            }
        } catch (InterruptedException e) {
            Message.printError("#ERROR STDIN RECV DATA FROM SEARCH");
            Message.printError("FilePath: %s\n", filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));

            stopSearch();

            throw new Warning(Warning.Type.SEARCH_RECV_ERROR, "STDIN RECV DATA FROM SEARCH ERROR");
        }

        if (!isAlive) {
            Message.printError("#ERROR SEARCH CLOSE");
            Message.printError("FilePath: %s\n", filePath);

            stopSearch();

            throw new Warning(Warning.Type.SEARCH_NO_RESPONSE, "SEARCH CLOSE ERROR");
        }

        Message.printInfo("MGTP Recv: %s", reply);

        /* 檢查action id 結果是否相同 */
        if (Integer.parseInt(reply.split(" ")[0]) != ID) {
            Message.printError("#ERROR RECV ACTION ID NOT EQUAL");
            Message.printError("RECV: %s\n", reply);

            stopSearch();

            throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR, String.format("RECV ACTION ID NOT EQUAL%s>>%s", System.getProperty("line.separator"), reply));
        }

        /* 檢查回傳是否成功 */
        if (replyResult == false) {
            Message.printError("#ERROR RECV ERROR MESSAGE");
            Message.printError("RECV: %s\n", reply);

            stopSearch();

            throw new Warning(Warning.Type.SEARCH_RECV_ERROR, String.format("RECV ERROR MESSAGE%s>>%s", System.getProperty("line.separator"), reply));
        }

        // The whole reply is returned, including the leading id, and callers split off the fields
        // they need.
        return reply;
    }

    /**
     * 設定預設顏色
     *
     * @param color 指定顏色
     */
    void setColor(int color) {
        // 0 selects red, 1 black and 2 unknown; any other value keeps the current color.
        if (color == 0) {
            this.color = "red";
        } else if (color == 1) {
            this.color = "black";
        } else if (color == 2) {
            this.color = "unknown";
        }
    }

    /**
     * getSearchName 取得search名稱
     *
     * @return search 姓名
     * @throws Warning program error
     */
    String getSearchName() throws Warning {
        send(String.format("%d %s", Command.name.ordinal(), Command.name.name()));
        // Returns the second token only, so a reply "1 engine x" yields "engine".
        return recv(Command.name.ordinal()).split(" ")[1];
    }

    /**
     * Same exchange as getSearchName with the version command, returning the reply's second token.
     */
    String getSearchVersion() throws Warning {
        send(String.format("%d %s", Command.version.ordinal(), Command.version.name()));
        return recv(Command.version.ordinal()).split(" ")[1];
    }
}
