// Stand-in: a search program of the PONDER protocol (cdc.Ponder): it connects to the address and
// port of its arguments, keeps the board from the framed messages and plays by one plain rule
// (BoardModel.choose), sending its move unprompted on its turn.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PonderSearch {
	private static BoardModel board;
	private static int steps, firstFlip = -1, color = -1; // color: ours, -1 not known
	private static boolean player1;

	public static void main(String[] args) throws IOException {
		try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				// frame: length % 128, length / 128, then the bytes
				int low = in.read(), high = in.read();
				if (low < 0 || high < 0) return;
				byte[] data = new byte[low + high * 128];
				in.readFully(data);
				String[] t = new String(data, StandardCharsets.UTF_8).split(" ");
				switch (t[0]) {
				case "/start": {
					String[] f = t[1].split(",");
					int[] cells = new int[32], hidden = new int[14];
					for (int i = 0; i < 32; i++) cells[i] = new String(BoardModel.KIND).indexOf(f[i].charAt(0));
					for (int i = 0; i < 14; i++) hidden[i] = Integer.parseInt(f[32 + i]);
					board = new BoardModel(cells, hidden);
					steps = 0;
					firstFlip = color = -1;
					int n = Integer.parseInt(f[46]);
					for (int i = 0; i < n; i++) step(f[47 + i]);
					send(out, "/start");
					break;
				}
				case "/turn": {
					boolean myMove = t[1].equals("1");
					player1 = myMove == (steps % 2 == 0);
					int c = Integer.parseInt(t[2]);
					if (c == 0 || c == 1) color = c;
					send(out, "/turn");
					if (myMove) send(out, choose());
					break;
				}
				case "/move": case "/flip":
					step(t[1]);
					if (t[3].equals("0") && player1 == (steps % 2 == 0)) send(out, choose());
					break;
				case "/exit": return;
				default: break;
				}
			}
		}
	}

	private static void step(String s) {
		board.apply(s);
		if (firstFlip < 0 && s.charAt(2) == '(') firstFlip = BoardModel.colorOf(s.charAt(3));
		steps++;
	}

	private static String choose() {
		// player 1 has the colour of the first flipped piece
		if (color < 0 && firstFlip >= 0) color = player1 ? firstFlip : 1 - firstFlip;
		int[] c = board.choose(color);
		if (c == null) return "/flip a0";
		if (c[0] == c[1]) return "/flip " + BoardModel.square(c[0]);
		return "/move " + BoardModel.square(c[0]) + "-" + BoardModel.square(c[1]);
	}

	private static void send(OutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b.length % 128);
		out.write(b.length / 128);
		out.write(b);
		out.flush();
	}
}
