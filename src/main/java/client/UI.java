package client;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A game's settings form, shown in the start window.
 */
public interface UI {
	JPanel getUIPanel();

	/**
	 * @return "" when every field is right, otherwise the message for the user
	 */
	String checkAllDone(Room_SettingFile room_setting);

	SettingFile getSetting();

	Component[] getTabOrder(JButton Connect_Button);

	Dimension getWindowSize();
}
