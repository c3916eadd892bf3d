/*
 * Keeps the record of one CDC game in memory and writes it to a per-round temp file together with
 * a process's input and error text. The constructor decodes a comma-separated mid-board string
 * into 32 piece letters, 14 remaining counts, the first color, the moves so far and their time
 * stamps. addData then appends each new move and its stamps. writeTempFile rewrites the whole file
 * on every call, inside the directory set by setDir. That directory is static and shared by all
 * instances, so setDir must run before any write or delete.
 */
package cdc;

import client.Message;
import client.ProcessRecord;
import client.SettingFile;
import client.Warning;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;

class CDC_ProcessRecord extends ProcessRecord {
	private String fileName, playerName, oppoPlayerName, start_time;
	private String[] board; // 棋盤棋子
	private int[] remain_chess;
	private int firstColor, timeLimit;
	private ArrayList<String> moves = new ArrayList<>(); // 棋步
	private ArrayList<Long> times = new ArrayList<>(); // 紀錄兩方時間
	private static String dir;

	CDC_ProcessRecord(int round, String midBoard, SettingFile setting) {
		// For example, round 3 writes to "3 temp.txt".
		this.fileName = String.format("%d temp.txt", round);
		this.timeLimit = ((CDC_SettingFile)setting).timeLimit;
		String temp[] = midBoard.split(",");
		board = new String[32];
		// Each code 0 to 15 picks one letter from this table; for example, 9 gives 'k'. A code
		// outside 0 to 15 throws ArrayIndexOutOfBoundsException.
		char[] kind = {'-', 'K', 'G', 'M', 'R', 'N', 'C', 'P', 'X', 'k', 'g', 'm', 'r', 'n', 'c', 'p'};
		for(int i=0; i<32; i++)
			board[i] = String.valueOf(kind[Integer.parseInt(temp[i])]);
		remain_chess = new int[14];
		for(int i=0; i<14; i++)
			remain_chess[i] = Integer.parseInt(temp[32+i]);
		// Field 46 holds the first color and field 47 holds the move count n, followed by n moves.
		// Field 48+n holds the stamp count, and the stamps follow it. With n=2, the moves are at
		// 48 and 49, the count is at 50, and the stamps start at 51.
		firstColor = Integer.parseInt(temp[46]);
		int step_size = Integer.parseInt(temp[47]);
		for(int i=0; i<step_size; i++)
			moves.add(temp[48+i]);
		int time_size = Integer.parseInt(temp[47+step_size+1]);
		for(int i=0; i<time_size; i++)
			times.add(Long.parseLong(temp[48+step_size+1+i]));

		Date now = new Date();
		// Formats hours 0 to 11 and unpadded minutes, with the am/pm markers replaced by lowercase
		// am and pm.
		SimpleDateFormat format = new SimpleDateFormat("K:ma MMM d, y", Locale.ENGLISH);
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
		symbols.setAmPmStrings(new String[] {"am", "pm"});
		format.setDateFormatSymbols(symbols);
		this.start_time = format.format(now);
	}

	public synchronized void deleteTempFile() {
		// The boolean result of delete is ignored, so a file that is missing or locked causes no
		// error.
		new File(String.format("%s%s%s", dir, File.separator, fileName)).delete();
	}

	/**
	 * 設定雙方名字
	 * @param playerName 本方名字
	 * @param oppoPlayerName 對方名字
	 */
	void setPlayerName(String playerName, String oppoPlayerName) {
		this.playerName = playerName;
		this.oppoPlayerName = oppoPlayerName;
	}
	/**
	 * 加入一個動作與其時間
	 * @param data 動作與時間 用逗號分隔
	 * @param isFirst 是否為先手的動作
	 */
	void addData(String data, boolean isFirst) throws Warning {
		// Field 0 is the move. The first player's move adds the stamps in fields 4 and 5, while
		// the other player's move adds only field 5.
		String[] move = data.split(",");
		this.moves.add(move[0]); // 加入棋步
		if(isFirst) {
			this.times.add(Long.parseLong(move[4]));
			this.times.add(Long.parseLong(move[5]));
		} else {
			this.times.add(Long.parseLong(move[5]));
		}
	}
	/**
	 * 設定先手顏色
	 * @param color 先手顏色
	 */
	void setColor(int color) {
		this.firstColor = color;
	}

	synchronized void writeTempFile(String inputStamp, String errStamp, String input, String err) throws Warning {
		try (BufferedWriter BW = new BufferedWriter(new FileWriter(String.format("%s%s%s", dir, File.separator, fileName)))) {
			StringBuilder sb = new StringBuilder();
			sb.append("This is TEMPORARILY file. You can use it for DEBUG.");
			sb.append(System.getProperty("line.separator"));
			sb.append(String.format("* %s", start_time));
			sb.append(System.getProperty("line.separator"));
			sb.append(String.format("* %s vs %s", playerName, oppoPlayerName));
			sb.append(System.getProperty("line.separator"));
			sb.append('*');
			// The header holds the 14 remaining counts on one line, then the 32 pieces as 8 lines
			// of 4, where board[i*4+j] is row i and column j.
			for(int i=0; i<14; i++) {
				sb.append(' ');
				sb.append(remain_chess[i]);
			}
			sb.append(System.getProperty("line.separator"));
			for(int i=0; i<8; i++) {
				sb.append('*');
				for(int j=0; j<4; j++) {
					sb.append(' ');
					sb.append(board[i*4+j]);
				}
				sb.append(System.getProperty("line.separator"));
			}
			sb.append(String.format("* first %d", firstColor));
			sb.append(System.getProperty("line.separator"));
			sb.append(String.format("* time %d", timeLimit));
			sb.append(System.getProperty("line.separator"));

			// Moves are paired two per numbered line. For moves a, b and c, the output is "* 1. a
			// b" and then "* 2. c ".
			for(int i=0; i<moves.size(); i++) {
				if(i % 2 == 0)
					sb.append(String.format("* %d. ", i/2+1));
				sb.append(moves.get(i));
				if(i % 2 == 0)
					sb.append(' ');
				if(i % 2 == 1 || i == moves.size()-1)
					sb.append(System.getProperty("line.separator"));
			}

			// The comment line is written only when at least one move exists.
			if(moves.size() > 0) {
				sb.append("* Comment 0 0");
				sb.append(System.getProperty("line.separator"));
			}

			// Stamps are numbered from 0, unlike the move lines, which start at 1.
			for(int i=0; i<times.size(); i++) {
				sb.append(String.format("%d. ", i));
				sb.append(times.get(i));
				sb.append(System.getProperty("line.separator"));
			}
			sb.append(System.getProperty("line.separator"));

			BW.write(sb.toString());
			// The input and error text are written exactly as given, each after its own stamp
			// line, and the file ends with "###".
			BW.write(inputStamp);
			BW.write(System.getProperty("line.separator"));
			BW.write(input);
			BW.write(errStamp);
			BW.write(System.getProperty("line.separator"));
			BW.write(err);
			BW.write("###");
			BW.write(System.getProperty("line.separator"));
			BW.flush();
			BW.close();
		} catch(IOException e) {
			Message.printError("ERROR: WRITE TEMP BOARD TXT");
			Message.printError("BOARDNAME: %s\n", fileName);
			Message.printError(ExceptionUtils.getStackTrace(e));
			// The IOException is logged, then rethrown as a WRITE_FILE_ERROR Warning.
			throw new Warning(Warning.Type.WRITE_FILE_ERROR, "WRITE TEMP BOARD TXT ERROR");
		}
	}

	void setDir(String dir) {
		CDC_ProcessRecord.dir = dir;
	}

	void modifyTimeStamp(long firstTime) {
		// Drops the last stamp and shifts every remaining stamp by firstTime minus that dropped
		// stamp. For example, [100, 150, 200] with firstTime 1000 gives a shift of 800 and leaves
		// [900, 950]. An empty list throws IndexOutOfBoundsException.
		long diff_time = firstTime - times.get(times.size()-1);
		times.remove(times.size()-1);
		for(int i=0; i<times.size(); i++)
			times.set(i, times.get(i) + diff_time);
	}
}
