/*
 * Builds the CDC contest settings window on top of the shared Contest frame, adding a protocol row
 * and an AI path row to its grid. Each control writes straight into the CDC_SettingFile passed in:
 * choosing a protocol sets connectMode, and approving a file in the chooser sets searchPath. After
 * the listeners are attached, the constructor loads both controls from that setting.
 * enableComponent then turns all three editable controls on or off together.
 */
package cdc;

import client.Contest;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CDC_Contest extends Contest {
	private JTextField Search_Field;
	private JButton Search_Button;
	private JPanel Protocol_Panel;
	private JLabel Protocol_Label;
	private JComboBox<CDC_SettingFile.CONNECTMODE> Protocol_ComboBox;

	CDC_Contest(final CDC_SettingFile setting, Room room, Room_SettingFile roomSetting) {
		super(room, roomSetting);

		// This casts the content pane's layout, so the base frame must already use a GridBagLayout
		// or a ClassCastException follows. Row 0 takes all extra height; rows 1 and 2 are 40
		// pixels for the protocol and path rows, rows 3 and 5 are 10-pixel spacers, and row 4 is
		// 28 pixels.
		GridBagLayout gridBagLayout = (GridBagLayout)getContentPane().getLayout();
		gridBagLayout.columnWidths = new int[]{};
		// A single column with weight 1.0 stretches every row's panel across the full width.
		gridBagLayout.columnWeights = new double[] {1.0};
		gridBagLayout.rowWeights = new double[] {1.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gridBagLayout.rowHeights = new int[] {0, 40, 40, 10, 28, 10};

		Protocol_Panel = new JPanel();
		// This spacer is added before setLayout, and it stays as the first child once BoxLayout
		// replaces the default layout, giving a 10-pixel left margin.
		Protocol_Panel.add(Box.createRigidArea(new Dimension(10, 0)));
		GridBagConstraints gbc_Protocol_Panel = new GridBagConstraints();
		gbc_Protocol_Panel.insets = new Insets(0, 0, 5, 0);
		gbc_Protocol_Panel.fill = GridBagConstraints.BOTH;
		gbc_Protocol_Panel.gridx = 0;
		gbc_Protocol_Panel.gridy = 1;
		getContentPane().add(Protocol_Panel, gbc_Protocol_Panel);
		Protocol_Panel.setLayout(new BoxLayout(Protocol_Panel, BoxLayout.X_AXIS));

		Protocol_Label = new JLabel("Protocol");
		Protocol_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Protocol_Panel.add(Protocol_Label);

		Protocol_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

		Protocol_ComboBox = new JComboBox<>();
		Protocol_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		// One item is added per CONNECTMODE constant, in declaration order. The listener is
		// attached only after the items are added, so filling the list writes nothing to the
		// setting.
		for(CDC_SettingFile.CONNECTMODE p : CDC_SettingFile.CONNECTMODE.values())
			Protocol_ComboBox.addItem(p);
		Protocol_ComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast holds because only CONNECTMODE values are put in the list.
				setting.connectMode = (CDC_SettingFile.CONNECTMODE)Protocol_ComboBox.getSelectedItem();
			}
		});
		Protocol_Panel.add(Protocol_ComboBox);

		Protocol_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

		JPanel Search_Panel = new JPanel();
		Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));
		GridBagConstraints gbc_Search_Panel = new GridBagConstraints();
		gbc_Search_Panel.insets = new Insets(0, 0, 5, 0);
		gbc_Search_Panel.fill = GridBagConstraints.BOTH;
		gbc_Search_Panel.gridx = 0;
		gbc_Search_Panel.gridy = 2;
		getContentPane().add(Search_Panel, gbc_Search_Panel);
		Search_Panel.setLayout(new BoxLayout(Search_Panel, BoxLayout.X_AXIS));

		JLabel AI_Path_Label = new JLabel("AI Path");
		AI_Path_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Search_Panel.add(AI_Path_Label);

		Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

		Search_Field = new JTextField();
		Search_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		Search_Panel.add(Search_Field);

		Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

		Search_Button = new JButton("選擇");
		Search_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Search_Button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser();
				File f = new File(Search_Field.getText());
				// The chooser opens in the folder of the current path when that path names an
				// existing file; otherwise it opens in <program path>/Search.
				if(f.isFile())
					jfc.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
				else
					jfc.setCurrentDirectory(new File(String.format("%s%sSearch", ProgramPath.getProgramPath(), File.separator)));
				// Resetting leaves only the chooser's accept-all filter, so any file can be
				// picked.
				jfc.resetChoosableFileFilters();
		    	int selectValue = jfc.showDialog(room, "選擇");
		    	// Cancel or error leaves both the field and the setting unchanged.
		    	if(selectValue == JFileChooser.APPROVE_OPTION) {
		    		File fl = jfc.getSelectedFile();
		    		// The field and the setting receive the same absolute path.
		    		Search_Field.setText(fl.getAbsolutePath());
		    		setting.searchPath = fl.getAbsolutePath();
		    	}
			}
		});
		Search_Panel.add(Search_Button);

		Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

		GridBagConstraints gbc_glue_1 = new GridBagConstraints();
		gbc_glue_1.insets = new Insets(0, 0, 5, 0);
		gbc_glue_1.gridx = 0;
		gbc_glue_1.gridy = 3;
		// Empty glue fills spacer rows 3 and 5 so the rows keep their set heights.
		getContentPane().add(Box.createGlue(), gbc_glue_1);

		GridBagConstraints gbc_glue = new GridBagConstraints();
		gbc_glue.gridx = 0;
		gbc_glue.gridy = 5;
		getContentPane().add(Box.createGlue(), gbc_glue);

		// Only the chooser updates searchPath; text typed into this field is not written back by
		// this class.
		Search_Field.setText(setting.searchPath);
		Protocol_ComboBox.setSelectedItem(setting.connectMode);
	}

	@Override
	protected void enableComponent(boolean state) {
		Search_Field.setEnabled(state);
		Search_Button.setEnabled(state);
		Protocol_ComboBox.setEnabled(state);
	}
}
