/*
 * Shows a record summary file as a read-only table above a pie chart in one window. The subclass
 * reads the file into rows, then names the pie's sections through addPieSeries and sets their
 * counts through updatePieValue, all from within the constructor.
 */
package client;

import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.general.DefaultPieDataset;

/**
 * A record summary file as a table of its games and a pie of the results.
 */
public abstract class GameRecordList extends JFrame {
	private static final long serialVersionUID = 1L;

	protected String recordFileName;
	private DefaultPieDataset<String> dataset = new DefaultPieDataset<>();

	public GameRecordList(String recordFileName) {
		this.recordFileName = recordFileName;
		setTitle(new File(recordFileName).getName());
		// The pie's names are known only after the file is read.
		JTable table = new JTable(readRecordFile().toArray(new String[0][]), getColumnNames());
		// Disabling the table keeps its cells from being edited or selected.
		table.setEnabled(false);
		// Each name starts at zero, so setChartValue only has to set the counts of results that
		// occur.
		setChartSeries();
		setChartValue();
		getContentPane().setLayout(new GridLayout(2, 1));
		getContentPane().add(new JScrollPane(table));
		getContentPane().add(new ChartPanel(ChartFactory.createPieChart(getTitle(), dataset)));
		setSize(700, 700);
	}

	protected abstract String[] getColumnNames();
	protected abstract List<String[]> readRecordFile();
	protected abstract void setChartSeries();
	protected abstract void setChartValue();

	protected void addPieSeries(String name) {
		dataset.setValue(name, 0);
	}

	protected void updatePieValue(String name, int value) {
		dataset.setValue(name, value);
	}
}
