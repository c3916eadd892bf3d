package client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The contest dialog: row 0 shows how the contest goes, row 4 holds Join; the game fills the rows
 * between with its choices.
 */
public abstract class Contest extends JDialog {
	private static final long serialVersionUID = 1L;

	private JTextArea status = new JTextArea();

	public Contest(Room room, Room_SettingFile roomSetting) {
		super(room, "Contest");
		getContentPane().setLayout(new GridBagLayout());
		status.setEditable(false);
		GridBagConstraints gbc_status = new GridBagConstraints();
		gbc_status.fill = GridBagConstraints.BOTH;
		gbc_status.gridx = 0;
		gbc_status.gridy = 0;
		getContentPane().add(new JScrollPane(status), gbc_status);

		JButton join = new JButton("Join");
		GridBagConstraints gbc_join = new GridBagConstraints();
		gbc_join.gridx = 0;
		gbc_join.gridy = 4;
		getContentPane().add(join, gbc_join);
		// The choices stay off while the contest runs.
		join.addActionListener(e -> {
			join.setEnabled(false);
			enableComponent(false);
			room.runGame(() -> {
				join.setEnabled(true);
				enableComponent(true);
			});
		});
	}

	protected abstract void enableComponent(boolean state);

	void addStatus(String text) {
		SwingUtilities.invokeLater(() -> status.append(text + System.lineSeparator()));
	}
}
