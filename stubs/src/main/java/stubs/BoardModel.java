// Stand-in: the DarkChess board model shared by client.LocalServer (the game server stand-in) and the
// search program stand-ins. Cells, hidden counts and the move rules of DESIGN.md, nothing more.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BoardModel {
	public static final char[] KIND = {'-', 'K', 'G', 'M', 'R', 'N', 'C', 'P', 'X', 'k', 'g', 'm', 'r', 'n', 'c', 'p'}; // cell codes; 8 = hidden
	public static final int[] FULL_HIDDEN = {1, 2, 2, 2, 2, 2, 5, 1, 2, 2, 2, 2, 2, 5}; // hidden counts K G M R N C P k g m r n c p

	public int[] cells;  // 32 codes, index = (row-1)*4 + column
	public int[] hidden; // 14 hidden counts

	public BoardModel() {
		cells = new int[32];
		Arrays.fill(cells, 8);
		hidden = FULL_HIDDEN.clone();
	}

	public BoardModel(int[] cells, int[] hidden) {
		this.cells = cells.clone();
		this.hidden = hidden.clone();
	}

	public static int index(String square) {
		if (square == null || square.length() != 2) return -1;
		int col = square.charAt(0) - 'a', row = square.charAt(1) - '1';
		if (col < 0 || col > 3 || row < 0 || row > 7) return -1;
		return row * 4 + col;
	}

	public static String square(int index) {
		return "" + (char) ('a' + index % 4) + (char) ('1' + index / 4);
	}

	public static int colorOf(char piece) {
		if (piece >= 'A' && piece <= 'Z' && piece != 'X') return 0;
		if (piece >= 'a' && piece <= 'z') return 1;
		return -1;
	}

	public int colorAt(int index) {
		return colorOf(KIND[cells[index]]);
	}

	public char revealRandom(int index, Random random) {
		int total = 0;
		for (int n : hidden) total += n;
		int r = random.nextInt(total), slot = 0;
		while (r >= hidden[slot]) r -= hidden[slot++];
		char piece = KIND[slot < 7 ? slot + 1 : slot + 2];
		flip(index, piece);
		return piece;
	}

	public void flip(int index, char piece) {
		int code = new String(KIND).indexOf(piece);
		cells[index] = code;
		hidden[code < 8 ? code - 1 : code - 2]--;
	}

	public boolean canMove(int from, int to) {
		if (from < 0 || from > 31 || to < 0 || to > 31 || from == to) return false;
		int me = colorAt(from), target = cells[to];
		if (me < 0 || target == 8 || colorAt(to) == me) return false;
		int fr = from / 4, fc = from % 4, tr = to / 4, tc = to % 4;
		int dist = Math.abs(fr - tr) + Math.abs(fc - tc);
		if (fr != tr && fc != tc) return false;
		if (target == 0) return dist == 1;
		int a = cells[from] % 8, t = target % 8; // rank 1 (K) .. 7 (P)
		if (a == 6) { // cannon: jumps exactly one piece, takes any rank
			int step = fr == tr ? (tc > fc ? 1 : -1) : (tr > fr ? 4 : -4), between = 0;
			for (int i = from + step; i != to; i += step)
				if (cells[i] != 0) between++;
			return between == 1;
		}
		if (dist != 1) return false;
		if (a == 1 && t == 7) return false;
		if (a == 7 && t == 1) return true;
		return a <= t;
	}

	public boolean move(int from, int to) {
		boolean captured = cells[to] != 0;
		cells[to] = cells[from];
		cells[from] = 0;
		return captured;
	}

	public List<int[]> moves(int color) {
		List<int[]> list = new ArrayList<>();
		for (int from = 0; from < 32; from++) {
			if (colorAt(from) != color) continue;
			for (int to = 0; to < 32; to++)
				if (canMove(from, to)) list.add(new int[] {from, to});
		}
		return list;
	}

	public boolean hasAction(int color) {
		for (int c : cells)
			if (c == 8) return true;
		return !moves(color).isEmpty();
	}

	public int pieces(int color) {
		int n = 0;
		for (int i = 0; i < 32; i++)
			if (colorAt(i) == color) n++;
		for (int i = 0; i < 7; i++) n += hidden[color * 7 + i];
		return n;
	}

	// the search stand-ins' plain rule: a capture, else the first hidden square as {i, i}, else the
	// first move; null to resign. color -1: colours not known yet
	int[] choose(int color) {
		List<int[]> list = color < 0 ? List.of() : moves(color);
		for (int[] m : list)
			if (cells[m[1]] != 0) return m;
		for (int i = 0; i < 32; i++)
			if (cells[i] == 8) return new int[] {i, i};
		return list.isEmpty() ? null : list.get(0);
	}

	// "a1(K)" flips a1 to K, "a1-b1" moves; true when the step captured
	public boolean apply(String step) {
		if (step.charAt(2) == '(') {
			flip(index(step.substring(0, 2)), step.charAt(3));
			return false;
		}
		return move(index(step.substring(0, 2)), index(step.substring(3, 5)));
	}
}
