/*
 * Writes a four-game summary file and opens the record list window on it. The test finds the table
 * and chart by walking the window's components, then checks rows, cells and pie counts.
 */
package cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 12: a match summary shown as a table of its games and a pie of the results.
 */
class RecordListTest {
	@TempDir
	Path dir;

	/**
	 * Depth-first search that returns the first component of the given type. Each component is
	 * checked before its children; the result is null when nothing matches.
	 */
	static <T> T find(Container container, Class<T> type) {
		for(Component c : container.getComponents()) {
			if(type.isInstance(c))
				return type.cast(c);
			if(c instanceof Container) {
				T found = find((Container)c, type);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void summaryShowsEveryGameAndCountsResults() throws Exception {
		// Game number "3_1" on the third line must appear in the table as "3-1".
		Path info = Files.writeString(dir.resolve("Game_2W1D1L.info"),
				"1 alice vs bob alice_wins Resign 3:7pm Dec 17, 2026\n"
				+ "2 alice vs bob bob_wins NoMove 3:9pm Dec 17, 2026\n"
				+ "3_1 alice vs bob Draw NoEatFlipDraw 3:12pm Dec 17, 2026\n"
				+ "4 alice vs bob alice_wins IllegalAction(a1-a3) 3:15pm Dec 17, 2026\n");
		CDC_GameRecordList list = new CDC_GameRecordList(info.toString());
		JTable table = find(list.getContentPane(), JTable.class);
		assertEquals(4, table.getRowCount());
		assertEquals("3-1", table.getValueAt(2, 0));
		assertEquals("alice vs bob", table.getValueAt(0, 1));
		assertEquals("bob wins", table.getValueAt(1, 2));
		assertEquals("3:12pm Dec 17, 2026", table.getValueAt(2, 4));

		@SuppressWarnings("unchecked")
		PieDataset<String> pie = ((PiePlot<String>)find(list.getContentPane(), ChartPanel.class).getChart().getPlot()).getDataset();
		assertEquals(2, pie.getValue("alice").intValue());
		assertEquals(1, pie.getValue("bob").intValue());
		assertEquals(1, pie.getValue("Draw").intValue());
		list.dispose();
	}
}
