/*
 * Turns a space-separated CDC game record file into table rows and win/draw pie chart counts.
 * readRecordFile parses each line into a Round, copies the rounds into five-column rows, and takes
 * the two player names from the first row it builds. setChartValue reads the file again and counts
 * each result by comparing it with those stored names. setChartSeries also uses the names, so
 * readRecordFile has to run before either chart method.
 */
package cdc;

import client.GameRecordList;
import client.Message;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CDC_GameRecordList extends GameRecordList {
	/**
	 * Both names stay null until readRecordFile builds its first row, and they are never reset
	 * afterwards.
	 */
	private String player1Name = null;
	private String player2Name = null;

	public CDC_GameRecordList(String recordFileName) {
		super(recordFileName);
	}

	protected String[] getColumnNames() {
		return new String[] {
			"Game", "Players", "Result", "Result Type", "Time"
		};
	}

	protected void setChartSeries() {
        addPieSeries(player1Name);
        addPieSeries(player2Name);
        addPieSeries("Draw");
	}

	/**
	 * Holds the display fields of one record line.
	 */
	public class Round {
		String index;
		String player;
		String result;
		String type;
		String time;
	}
	protected List<String[]> readRecordFile() {
        List<Round> Records = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(recordFileName));
            String line;
            while ((line = br.readLine()) != null) {
                // Each line needs at least ten space-separated fields. A shorter line throws
                // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
                String[] data = line.split(" ");
				Round round = new Round();
				round.index = data[0].replace("_", "-");
				// The player column rejoins fields 1 to 3, so its first and third words are read
				// later as the two names.
				round.player = String.format("%s %s %s", data[1], data[2], data[3]);
				round.result = data[4].replace('_', ' ');
				round.type = data[5];
				round.time = String.format("%s %s %s %s", data[6], data[7], data[8], data[9]);
                Records.add(round);
            }
        } catch (IOException e) {
            // After an I/O error, the rounds read before the failure are still turned into rows.
            Message.printError(ExceptionUtils.getStackTrace(e));
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
		}

		List<String[]> lists = new ArrayList<>();
        for (int i = 0; i < Records.size(); i++) {
            try {
				Round r = Records.get(i);
                String[] row_record = new String[5];
				row_record[0] = r.index;
				row_record[1] = r.player;
				row_record[2] = r.result;
				row_record[3] = r.type;
				row_record[4] = r.time;
                lists.add(row_record);

                // Only the first row sets the names; they are words 0 and 2 of its player column.
                if(player1Name == null && player2Name == null) {
	                player1Name = r.player.split(" ")[0];
	                player2Name = r.player.split(" ")[2];
				}
            } catch (Exception e) {
                Message.printInfo("%d %s %s %s %s%s", Records.get(i).index, Records.get(i).player, Records.get(i).result,
                    Records.get(i).type, Records.get(i).time, System.getProperty("line.separator"));
            }
		}
		return lists;
	}

	protected void setChartValue() {
        int player1Win = 0;
        int player2Win = 0;
        int draw = 0;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(recordFileName));
            String line;
            while ((line = br.readLine()) != null) {
				String[] data = line.split(" ");
				String result = data[4].replace('_', ' ');
                // Only the first word of the result counts. "Draw" is checked first, and a result
                // matching neither stored name is not counted.
                if (result.split(" ")[0].equals("Draw"))
                    draw++;
                else if (result.split(" ")[0].equals(player1Name))
                    player1Win++;
                else if (result.split(" ")[0].equals(player2Name))
                    player2Win++;
            }
        } catch (IOException e) {
            Message.printError(ExceptionUtils.getStackTrace(e));
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
		}

        // Each count goes to the series keyed by the same name that setChartSeries added.
        updatePieValue(player1Name, player1Win);
        updatePieValue(player2Name, player2Win);
        updatePieValue("Draw", draw);
	}
}
