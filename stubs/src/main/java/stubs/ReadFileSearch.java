// Stand-in: a search program of the READFILE protocol (cdc.ReadFile): run once per move in its own
// folder, it reads board.txt and writes move.txt, playing by one plain rule (BoardModel.choose).
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ReadFileSearch {
	public static void main(String[] args) throws IOException {
		// "*" lines: date, names, 14 counts, 8 rows, then "first", "time" and "<n>." step lines
		List<String[]> star = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of("board.txt")))
			if (line.startsWith("*")) star.add(line.trim().split("\\s+"));
		int[] hidden = new int[14], cells = new int[32];
		for (int i = 0; i < 14; i++) hidden[i] = Integer.parseInt(star.get(2)[i + 1]);
		for (int i = 0; i < 32; i++) cells[i] = new String(BoardModel.KIND).indexOf(star.get(3 + i / 4)[i % 4 + 1].charAt(0));
		BoardModel board = new BoardModel(cells, hidden);

		int first = 2, steps = 0;
		for (String[] t : star.subList(11, star.size())) {
			if (t.length > 2 && t[1].equals("first")) first = Integer.parseInt(t[2]);
			if (t.length < 2 || !t[1].matches("\\d+\\.")) continue;
			for (int i = 2; i < t.length; i++, steps++) {
				board.apply(t[i]);
				if (first == 2 && t[i].charAt(2) == '(') first = BoardModel.colorOf(t[i].charAt(3));
			}
		}
		// our turn: player 1 moves after an even number of steps
		int color = first == 2 ? -1 : steps % 2 == 0 ? first : 1 - first;
		int[] c = board.choose(color);
		String move = c == null ? "2\na0\na0\n"
				: (c[0] == c[1] ? "1\n" : "0\n") + BoardModel.square(c[0]) + "\n" + BoardModel.square(c[1]) + "\n";
		Files.writeString(Path.of("move.txt"), move);
	}
}
