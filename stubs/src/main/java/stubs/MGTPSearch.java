// Stand-in: a search program speaking MGTP (cdc.MGTP): numbered commands on standard input, "=id
// result" on standard output. It keeps the board and plays by one plain rule (BoardModel.choose).
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MGTPSearch {
	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		BoardModel board = new BoardModel();
		int steps = 0, firstFlip = -1; // steps since reset_board; colour of the first flipped piece (player 1's)
		String line;
		while ((line = in.readLine()) != null) {
			String[] t = line.trim().split("\\s+");
			if (t.length < 2) continue;
			String id = t[0], result = "";
			try {
				switch (t[1]) {
				case "name": result = "PlainSearch"; break;
				case "version": result = "1.0"; break;
				case "reset_board": board = new BoardModel(); steps = 0; firstFlip = -1; break;
				case "flip":
					board.flip(BoardModel.index(t[2]), t[3].charAt(0));
					if (firstFlip < 0) firstFlip = BoardModel.colorOf(t[3].charAt(0));
					steps++;
					break;
				case "move": board.move(BoardModel.index(t[2]), BoardModel.index(t[3])); steps++; break;
				case "genmove": {
					// the client names our colour once it knows it; else player 1 (even steps) has the first flip's colour
					int color = t[2].equals("red") ? 0 : t[2].equals("black") ? 1
							: firstFlip < 0 ? -1 : steps % 2 == 0 ? firstFlip : 1 - firstFlip;
					int[] c = board.choose(color);
					result = c == null ? "a0 a0" : BoardModel.square(c[0]) + " " + BoardModel.square(c[1]);
					break;
				}
				case "quit":
					System.out.println("=" + id);
					System.out.flush();
					return;
				default: break; // time_setting, ready, time_left and the rest need nothing
				}
				System.out.println(result.isEmpty() ? "=" + id : "=" + id + " " + result);
			} catch (RuntimeException e) {
				System.out.println("?" + id + " " + e);
			}
			System.out.flush();
		}
	}
}
