/*
 * Shows the open rooms of one game type as a read-only table and records the row the user enters.
 * The constructor builds the table from getRoomList's column names and fills it through refresh,
 * which fetches comma-separated lines, reshapes each with changeShowType and stores it both in the
 * model and in rows. Enter passes the selected row to checkLegel and stores it in chosen only when
 * allowed. getChooseRowInfo returns chosen after setVisible, so it is null unless a row was
 * accepted.
 */
package client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The open rooms of a game as a table; Enter takes the chosen row.
 */
public class RoomList extends JDialog {
	private static final long serialVersionUID = 1L;

	private String gametype;
	private GetRoomList getRoomList;
	private DefaultTableModel model;
	private JTable table;
	/**
	 * Mirrors the table model row for row, so an index from getSelectedRow reads back the same
	 * values that were shown.
	 */
	private List<String[]> rows = new ArrayList<>();
	/**
	 * Stays null until Enter accepts a row.
	 */
	private List<String> chosen = null;

	public RoomList(Room room, String gametype, GetRoomList getRoomList) {
		super(room, "Room List");
		this.gametype = gametype;
		this.getRoomList = getRoomList;
		model = new DefaultTableModel(getRoomList.getColumnNames(), 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// Cells never open an editor, so clicks only select rows.
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> refresh());
		JButton enter = new JButton("Enter");
		enter.addActionListener(e -> {
			int row = table.getSelectedRow();
			// getSelectedRow gives -1 when no row is selected, and Enter then does nothing.
			if(row < 0)
				return;
			List<String> info = Arrays.asList(rows.get(row));
			// Field a tells whether the row may be entered; field b is the message shown when it
			// may not.
			Pair<Boolean, String> legal = getRoomList.checkLegel(info);
			if(!legal.a) {
				JOptionPane.showMessageDialog(this, legal.b);
				return;
			}
			chosen = info;
			dispose();
		});
		JPanel buttons = new JPanel();
		buttons.add(refresh);
		buttons.add(enter);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(900, 300);
		refresh();
	}

	private void refresh() {
		// Model and rows are cleared together so their indices stay aligned. A Warning partway
		// through leaves only the rows added before it.
		model.setRowCount(0);
		rows.clear();
		try {
			for(String row : getRoomList.get(gametype)) {
				String[] shown = getRoomList.changeShowType(row.split(","));
				rows.add(shown);
				model.addRow(shown);
			}
		} catch(Warning w) {
			JOptionPane.showMessageDialog(this, w.getMessage());
		}
	}

	/**
	 * Shows the dialog (modal) and returns the chosen row, or null when none was chosen.
	 */
	public List<String> getChooseRowInfo() {
		setVisible(true);
		return chosen;
	}
}
