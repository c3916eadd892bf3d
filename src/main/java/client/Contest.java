package client;

import java.awt.GridBagLayout;

import javax.swing.JDialog;

public abstract class Contest extends JDialog {
	private static final long serialVersionUID = 1L;

	public Contest(Room room, Room_SettingFile roomSetting) {
		super(room);
		getContentPane().setLayout(new GridBagLayout());
	}

	protected abstract void enableComponent(boolean state);
}
