package client;

import java.util.List;

import javax.swing.JFrame;

public abstract class GameRecordList extends JFrame {
	private static final long serialVersionUID = 1L;
	protected String recordFileName;

	public GameRecordList(String recordFileName) {
		this.recordFileName = recordFileName;
	}

	protected abstract String[] getColumnNames();
	protected abstract List<String[]> readRecordFile();
	protected abstract void setChartSeries();
	protected abstract void setChartValue();

	protected void addPieSeries(String name) {}
	protected void updatePieValue(String name, int value) {}
}
