/*
 * Builds the Swing settings panel for this game client, where the user enters an account, room
 * type, start mode, timer preset, rule counts, server IP and an AI program path. Anonymous
 * listeners on the radio buttons, check box and combo box enable or disable the other controls, so
 * that only the options that matter for the current choices can be edited. checkAllDone reads the
 * same widgets and returns the first problem it finds. The constructor finally hands every input
 * widget to a CDC_SettingFile, which getSetting returns. The host reaches the panel only through
 * the UI interface methods at the end of the class.
 */
package cdc;

import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;
import client.UI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Keeps the widgets as fields so that the listeners and checkAllDone can read them after the
 * constructor returns. Radio buttons that only the listeners and the setting object need are kept
 * as constructor locals, and the anonymous classes capture them.
 */
public class CDC_UI implements UI
{
	/**
	 * Each group makes its radio buttons mutually exclusive. The starting choice in each group
	 * comes from the setSelected(true) calls in the constructor.
	 */
	private final ButtonGroup RoomType_Gp = new ButtonGroup();
	private final ButtonGroup StartMode_Gp = new ButtonGroup();
	private final ButtonGroup MidBoard_Gp = new ButtonGroup();
	private final ButtonGroup FirstMove_Gp = new ButtonGroup();
	private final ButtonGroup ChangeFirstMove_Gp = new ButtonGroup();
	private final ButtonGroup ConnectMode_Gp = new ButtonGroup();
	
	/**
	 * Every value is read back as raw text. checkAllDone does all parsing and range checking, so
	 * the fields themselves accept any characters.
	 */
	private JTextField Password_TextField;
	private JTextField RepeatTime_TextField;
	private JTextField TimeLimit_TextField;
	private JTextField OnePlyTime_TextField;
	private JTextField PlyShare_TextField;
	private JTextField LongCatch_TextField;
	private JTextField NoEatFlip_TextField;
	private JTextField IP_TextField;
	private JTextField BoardPath_TextField;
	private JTextField AIPath_TextField;
	private JTextField Account_TextField;
	
	private JPanel CDC_Panel;
	private JRadioButton RoomType_1;
	private JRadioButton RoomType_2;
	private JRadioButton StartMode_1;
	private JRadioButton StartMode_2;
	private JRadioButton MidBoard_1;
	private JRadioButton MidBoard_2;
	private JRadioButton MidBoard_3;
	private JRadioButton ConnectMode_4;
	private JCheckBox LocalServer_CheckBox;
	/**
	 * One chooser is shared by both browse buttons. Each button sets the start folder and the
	 * filters itself before showing it, so nothing from the previous dialog carries over except
	 * the chooser's own internal state.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	
	/**
	 * Assigned as the constructor's last step, once every widget it is given already exists.
	 */
	private SettingFile setting;
	private JComboBox<String> TimerMode_ComboBox;
	
	public CDC_UI()
	{
		
		CDC_Panel = new JPanel();
		// Ten column widths and nine rows of 40 px each. Every "cell x y [w h]" string below
		// indexes this grid; for example, "cell 1 0 2 1" places the account field in row 0 across
		// columns 1 and 2.
		CDC_Panel.setLayout(new MigLayout("", "[110.00][80.00][80.00][110.00][70.00][15.00][120.00][][50.00][70.00]", "[40.00][40.00][40.00][40.00][40.00][40.00][40.00][40.00][40.00]"));
		
		JLabel Account = new JLabel("帳號：");
		CDC_Panel.add(Account, "cell 0 0,alignx right");
		
		Account.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		
		Account_TextField = new JTextField();
		CDC_Panel.add(Account_TextField, "cell 1 0 2 1,grow");
		
		Account_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Account_TextField.setColumns(10);
		
		JLabel TimerMode = new JLabel("計時模式：");
		TimerMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(TimerMode, "cell 6 0,alignx right,growy");
		
		TimerMode_ComboBox = new JComboBox<String>();
		TimerMode_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(TimerMode_ComboBox, "cell 7 0,grow");
		
		// The item order matters: "Custom" must stay at index 4, because the room-type and
		// start-mode listeners test getSelectedIndex() == 4 to decide whether the time fields may
		// be edited. The listener is registered after the items are added, so it does not run for
		// the initial selection.
		TimerMode_ComboBox.addItem("None");
		TimerMode_ComboBox.addItem("Absolute");
		TimerMode_ComboBox.addItem("Byoymi");
		TimerMode_ComboBox.addItem("Candian");
		TimerMode_ComboBox.addItem("Custom");
		// A selection change delivers a DESELECTED event for the old item and a SELECTED event for
		// the new one, so only SELECTED is acted on. The three time fields are created further
		// down in the constructor; the listener only touches them when an event fires after
		// construction.
		TimerMode_ComboBox.addItemListener(
				new ItemListener()
				{
					@Override
					public void itemStateChanged(ItemEvent event)
					{
						if(event.getStateChange() == ItemEvent.SELECTED)
						{
							String item = (String) event.getItem();
							
							switch(item)
							{
							// Each fixed preset writes its three values and locks the fields. For
							// example, choosing "Byoymi" sets the time limit to 900, the one-ply
							// time to 5 and the ply share to 1, and the user cannot edit them.
							case "None":
								TimeLimit_TextField.setText("0");
								OnePlyTime_TextField.setText("0");
								PlyShare_TextField.setText("0");
								
								TimeLimit_TextField.setEnabled(false);
								OnePlyTime_TextField.setEnabled(false);
								PlyShare_TextField.setEnabled(false);
								
								
								break;
							case "Absolute":
								TimeLimit_TextField.setText("900");
								OnePlyTime_TextField.setText("0");
								PlyShare_TextField.setText("0");
								
								TimeLimit_TextField.setEnabled(false);
								OnePlyTime_TextField.setEnabled(false);
								PlyShare_TextField.setEnabled(false);
								
								
								break;
							case "Byoymi":
								TimeLimit_TextField.setText("900");
								OnePlyTime_TextField.setText("5");
								PlyShare_TextField.setText("1");
								
								TimeLimit_TextField.setEnabled(false);
								OnePlyTime_TextField.setEnabled(false);
								PlyShare_TextField.setEnabled(false);
								
								
								break;
							case "Candian":
								TimeLimit_TextField.setText("900");
								OnePlyTime_TextField.setText("30");
								PlyShare_TextField.setText("3");
								
								TimeLimit_TextField.setEnabled(false);
								OnePlyTime_TextField.setEnabled(false);
								PlyShare_TextField.setEnabled(false);
								
								
								break;
							// "Custom" writes no values and only unlocks the fields. Editing
							// therefore starts from whatever the previous preset left, such as
							// 900/30/3 after "Candian".
							case "Custom":
								TimeLimit_TextField.setEnabled(true);
								OnePlyTime_TextField.setEnabled(true);
								PlyShare_TextField.setEnabled(true);
								
								break;
							default:
								break;
							}
						}
					}
				}
		);
		
		JLabel Password = new JLabel("密碼：");
		Password.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(Password, "cell 0 1,alignx right,growy");
		
		Password_TextField = new JTextField();
		Password_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Password_TextField.setColumns(10);
		CDC_Panel.add(Password_TextField, "cell 1 1 2 1,grow");
		
		JLabel TimeLimit = new JLabel("秒數限制：");
		TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(TimeLimit, "cell 6 1,alignx right,growy");
		
		TimeLimit_TextField = new JTextField();
		TimeLimit_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		// The time-limit field starts disabled to match the initial "None" selection in the timer
		// combo box.
		TimeLimit_TextField.setEnabled(false);
		TimeLimit_TextField.setColumns(10);
		CDC_Panel.add(TimeLimit_TextField, "cell 7 1,grow");
		
		JLabel sec = new JLabel("(sec)");
		sec.setHorizontalAlignment(SwingConstants.LEFT);
		sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(sec, "cell 8 1,alignx center,growy");
		
		JLabel RoomType = new JLabel("房間類別：");
		RoomType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(RoomType, "cell 0 2,alignx right,growy");
		
		// The defaults are a normal room, opening a room, mid-board set to 否, the first connect
		// mode, moving first, and swapping first move. The listeners assume these starting states,
		// because a setSelected call fires no ActionEvent.
		RoomType_1 = new JRadioButton("一般");
		RoomType_1.setSelected(true);
		RoomType_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(RoomType_1, "cell 1 2,alignx left,growy");
		RoomType_Gp.add(RoomType_1);
		
		RoomType_2 = new JRadioButton("比賽");
		RoomType_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(RoomType_2, "cell 2 2,alignx left,growy");
		RoomType_Gp.add(RoomType_2);
		
		JLabel OnePlyTime = new JLabel("單手制時間：");
		OnePlyTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(OnePlyTime, "cell 6 2,alignx right,growy");
		
		OnePlyTime_TextField = new JTextField();
		OnePlyTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		OnePlyTime_TextField.setColumns(10);
		CDC_Panel.add(OnePlyTime_TextField, "cell 7 2,grow");
		
		JLabel StartMode = new JLabel("啟動模式：");
		StartMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(StartMode, "cell 0 3,alignx right,growy");
		
		StartMode_1 = new JRadioButton("開房");
		StartMode_1.setSelected(true);
		StartMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(StartMode_1, "cell 1 3,alignx left,growy");
		StartMode_Gp.add(StartMode_1);
		
		StartMode_2 = new JRadioButton("加房");
		StartMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(StartMode_2, "cell 2 3,alignx left,growy");
		StartMode_Gp.add(StartMode_2);
		
		LocalServer_CheckBox = new JCheckBox("本地測試");
		LocalServer_CheckBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(LocalServer_CheckBox, "cell 3 3,alignx left,growy");
		// Local testing disables the IP field, which is consistent with checkAllDone allowing an
		// empty IP only when this box is checked. It also disables the first mid-board choice and
		// the competition room type.
		LocalServer_CheckBox.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						if(LocalServer_CheckBox.isSelected())
						{
							IP_TextField.setEnabled(false);
							// If MidBoard_1 was chosen, the selection moves to "否" so a disabled
							// button is not left selected. setSelected fires no ActionEvent, so
							// MidBoard_2 is also clicked to run its listener; a click does nothing
							// while it is disabled in join mode.
							if(MidBoard_1.isSelected())
							{
								MidBoard_2.setSelected(true);
								MidBoard_2.doClick(0);
							}
							MidBoard_1.setEnabled(false);
							RoomType_2.setEnabled(false);
						}
						else
						{
							// When the box is unchecked, the first mid-board choice is enabled
							// again only when opening a room, because joining keeps all mid-board
							// choices disabled.
							if(StartMode_1.isSelected())
							{
								MidBoard_1.setEnabled(true);
							}
							IP_TextField.setEnabled(true);
							RoomType_2.setEnabled(true);
						}
					}
				}
		);
		
		JLabel MidBoard = new JLabel("斷線中盤：");
		MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(MidBoard, "cell 0 4,alignx right,growy");
		
		MidBoard_1 = new JRadioButton("是");
		MidBoard_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(MidBoard_1, "cell 1 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_1);
		
		MidBoard_2 = new JRadioButton("否");
		MidBoard_2.setSelected(true);
		MidBoard_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(MidBoard_2, "cell 2 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_2);
		
		MidBoard_3 = new JRadioButton("選擇盤面");
		MidBoard_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(MidBoard_3, "cell 3 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_3);
		
		JLabel RepeatTime = new JLabel("重複次數：");
		RepeatTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(RepeatTime, "cell 6 4,alignx right,growy");
		
		RepeatTime_TextField = new JTextField();
		RepeatTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		RepeatTime_TextField.setColumns(10);
		CDC_Panel.add(RepeatTime_TextField, "cell 7 4,grow");
		
		JLabel ConnectMode = new JLabel("連接模式：");
		ConnectMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ConnectMode, "cell 0 5,alignx right,growy");
		
		JRadioButton ConnectMode_1 = new JRadioButton("讀檔");
		ConnectMode_1.setSelected(true);
		ConnectMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ConnectMode_1, "cell 1 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_1); 
		
		JRadioButton ConnectMode_2 = new JRadioButton("背景");
		ConnectMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ConnectMode_2, "cell 2 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_2);
		
		JRadioButton ConnectMode_3 = new JRadioButton("MGTP");
		ConnectMode_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ConnectMode_3, "cell 3 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_3);
		
		ConnectMode_4 = new JRadioButton("手動");
		ConnectMode_4.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ConnectMode_4, "cell 4 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_4);
		
		JLabel LongCatch = new JLabel("長捉次數：");
		LongCatch.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(LongCatch, "cell 6 5,alignx right,growy");
		
		LongCatch_TextField = new JTextField();
		LongCatch_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		LongCatch_TextField.setEnabled(true);
		LongCatch_TextField.setColumns(10);
		CDC_Panel.add(LongCatch_TextField, "cell 7 5,grow");
		
		JLabel FirstMove = new JLabel("先手後手：");
		FirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(FirstMove, "cell 0 6,alignx right,growy");
		
		JRadioButton FirstMove_1 = new JRadioButton("先");
		FirstMove_1.setSelected(true);
		FirstMove_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(FirstMove_1, "cell 1 6,alignx left,growy");
		FirstMove_Gp.add(FirstMove_1);
		
		JRadioButton FirstMove_2 = new JRadioButton("後");
		FirstMove_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(FirstMove_2, "cell 2 6,alignx left,growy");
		FirstMove_Gp.add(FirstMove_2);
		
		JLabel NoEatFlip = new JLabel("無吃翻次數：");
		NoEatFlip.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(NoEatFlip, "cell 6 6,alignx right,growy");
		
		NoEatFlip_TextField = new JTextField();
		NoEatFlip_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		NoEatFlip_TextField.setColumns(10);
		CDC_Panel.add(NoEatFlip_TextField, "cell 7 6,grow");
		
		JLabel ChangeFirstMove = new JLabel("先後互換：");
		ChangeFirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ChangeFirstMove, "cell 0 7,alignx right,growy");
		
		JRadioButton ChangeFirstMove_1 = new JRadioButton("是");
		ChangeFirstMove_1.setSelected(true);
		ChangeFirstMove_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ChangeFirstMove_1, "cell 1 7,alignx left,growy");
		ChangeFirstMove_Gp.add(ChangeFirstMove_1);
		
		JRadioButton ChangeFirstMove_2 = new JRadioButton("否");
		ChangeFirstMove_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(ChangeFirstMove_2, "cell 2 7,alignx left,growy");
		ChangeFirstMove_Gp.add(ChangeFirstMove_2);
		
		JLabel BoardPath = new JLabel("盤面路徑：");
		BoardPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(BoardPath, "cell 6 7,alignx right,growy");
		
		BoardPath_TextField = new JTextField();
		BoardPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		BoardPath_TextField.setColumns(10);
		CDC_Panel.add(BoardPath_TextField, "cell 7 7 2 1,grow");
		
		JButton BoardPath_Button = new JButton("選擇");
		BoardPath_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		CDC_Panel.add(BoardPath_Button, "cell 9 7,grow");
		BoardPath_Button.addActionListener(
				new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// A path that names an existing file opens the chooser in that file's
						// folder. getAbsoluteFile is used so that a bare relative name such as
						// "a.txt" still has a parent folder. Otherwise the chooser starts in
						// <program path>/Board/<game name>.
						File f = new File(BoardPath_TextField.getText());
						if(f.isFile())
						{				
							fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
						}
						else
						{
							fileChooser.setCurrentDirectory(new File(String.format("%s%sBoard%s%s",ProgramPath.getProgramPath(),File.separator,File.separator,GameInfo.getGameName())));
						}
						
						// Clearing the filters first keeps them from piling up over repeated
						// clicks. setFileFilter makes the .txt filter the active one instead of
						// "All Files".
						fileChooser.resetChoosableFileFilters();
						FileNameExtensionFilter txt = new FileNameExtensionFilter("TXT FILES", "txt");
						fileChooser.addChoosableFileFilter(txt);
						fileChooser.setFileFilter(txt);
						
						// Only an approved choice overwrites the field. Cancelling the dialog or
						// closing it leaves the typed path unchanged.
						int selectValue = fileChooser.showDialog(CDC_Panel,"選擇");
						
						if(selectValue==JFileChooser.APPROVE_OPTION)
						{
							File fl = fileChooser.getSelectedFile();
							BoardPath_TextField.setText(fl.getAbsolutePath());
						}				
					}
				}
		);
		
		JLabel IP = new JLabel("Server IP：");
		IP.setHorizontalAlignment(SwingConstants.RIGHT);
		IP.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(IP, "cell 0 8,alignx right,growy");
		
		IP_TextField = new JTextField();
		IP_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		IP_TextField.setColumns(10);
		CDC_Panel.add(IP_TextField, "cell 1 8 2 1,grow");
		
		JLabel AIPath = new JLabel("AI路徑：");
		AIPath.setHorizontalAlignment(SwingConstants.RIGHT);
		AIPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(AIPath, "cell 6 8,alignx right,growy");
		
		AIPath_TextField = new JTextField();
		AIPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		AIPath_TextField.setColumns(10);
		CDC_Panel.add(AIPath_TextField, "cell 7 8 2 1,grow");
		
		JLabel label_48 = new JLabel("");
		CDC_Panel.add(label_48, "cell 8 8");
		
		JButton AIPath_button = new JButton("選擇");
		CDC_Panel.add(AIPath_button, "cell 9 8,grow");
		AIPath_button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		AIPath_button.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						File f = new File(AIPath_TextField.getText());
						if(f.isFile())
						{				
							fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
						}
						else
						{
							// The default folder for the AI program is <program path>/Search.
							// Resetting the filters removes the .txt filter the board button may
							// have added, so any file type can be picked.
							fileChooser.setCurrentDirectory(new File(String.format("%s%sSearch",ProgramPath.getProgramPath(),File.separator)));
						}
						fileChooser.resetChoosableFileFilters();
						
						int selectValue = fileChooser.showDialog(CDC_Panel,"選擇");
						
						if(selectValue==JFileChooser.APPROVE_OPTION)
						{
							File fl = fileChooser.getSelectedFile();
							AIPath_TextField.setText(fl.getAbsolutePath());
						}		
					}
				}
		);
		
		JLabel PlyShare = new JLabel("幾手共用：");
		PlyShare.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		CDC_Panel.add(PlyShare, "cell 6 3,alignx right,growy");
		
		PlyShare_TextField = new JTextField();
		PlyShare_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		PlyShare_TextField.setColumns(10);
		CDC_Panel.add(PlyShare_TextField, "cell 7 3,grow");
		// Rebuilds the enabled state of the whole form from the current start mode, local-test
		// box, timer index, mid-board choice and connect mode. This is needed because leaving the
		// competition room type had disabled nearly everything.
		RoomType_1.addActionListener(
				new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						StartMode_1.setEnabled(true);
						StartMode_2.setEnabled(true);
						
						LocalServer_CheckBox.setEnabled(true);
						
						// When opening a room, the time fields become editable only for the
						// "Custom" timer, and the board-path controls only when the third
						// mid-board choice is selected.
						if(StartMode_1.isSelected())
						{
							MidBoard_1.setEnabled(!LocalServer_CheckBox.isSelected());
							MidBoard_2.setEnabled(true);
							MidBoard_3.setEnabled(true);
							FirstMove_1.setEnabled(true);
							FirstMove_2.setEnabled(true);
							ChangeFirstMove_1.setEnabled(true);
							ChangeFirstMove_2.setEnabled(true);
							IP_TextField.setEnabled(true);
							
							TimerMode_ComboBox.setEnabled(true);
							
							if(TimerMode_ComboBox.getSelectedIndex() == 4)
							{
								TimeLimit_TextField.setEnabled(true);
								OnePlyTime_TextField.setEnabled(true);
								PlyShare_TextField.setEnabled(true);
							}
							
							RepeatTime_TextField.setEnabled(true);
							
							
							LongCatch_TextField.setEnabled(true);
							NoEatFlip_TextField.setEnabled(true);
							if(MidBoard_3.isSelected())
							{
								BoardPath_TextField.setEnabled(true);
								BoardPath_Button.setEnabled(true);
							}
							else
							{
								BoardPath_TextField.setEnabled(false);
								BoardPath_Button.setEnabled(false);
							}
						}
						else if(StartMode_2.isSelected())
						{
							MidBoard_1.setEnabled(false);
							MidBoard_2.setEnabled(false);
							MidBoard_3.setEnabled(false);
							FirstMove_1.setEnabled(false);
							FirstMove_2.setEnabled(false);
							ChangeFirstMove_1.setEnabled(false);
							ChangeFirstMove_2.setEnabled(false);
							TimerMode_ComboBox.setEnabled(false);
							TimeLimit_TextField.setEnabled(false);
							OnePlyTime_TextField.setEnabled(false);
							PlyShare_TextField.setEnabled(false);
							RepeatTime_TextField.setEnabled(false);
							
							
							LongCatch_TextField.setEnabled(false);
							NoEatFlip_TextField.setEnabled(false);
							BoardPath_TextField.setEnabled(false);
							BoardPath_Button.setEnabled(false);
						}
						
						// The AI path controls follow the connect mode in both branches: they are
						// disabled only when ConnectMode_4 is selected.
						AIPath_TextField.setEnabled(!ConnectMode_4.isSelected());
						AIPath_button.setEnabled(!ConnectMode_4.isSelected());
					}
				}
		);
		// In a competition room, only the IP and AI path stay relevant, which are the only two
		// things checkAllDone checks for this room type.
		RoomType_2.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						StartMode_1.setEnabled(false);
						StartMode_2.setEnabled(false);
						
						// setSelected(false) fires no ActionEvent, so the local-test listener does
						// not run. That is why the IP field is enabled explicitly further down
						// instead of relying on that listener.
						LocalServer_CheckBox.setSelected(false);
						LocalServer_CheckBox.setEnabled(false);
						
						MidBoard_1.setEnabled(false);
						MidBoard_2.setEnabled(false);
						MidBoard_3.setEnabled(false);
						FirstMove_1.setEnabled(false);
						FirstMove_2.setEnabled(false);
						ChangeFirstMove_1.setEnabled(false);
						ChangeFirstMove_2.setEnabled(false);
						IP_TextField.setEnabled(true);

						TimerMode_ComboBox.setEnabled(false);
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						
						RepeatTime_TextField.setEnabled(false);
						
						
						LongCatch_TextField.setEnabled(false);
						NoEatFlip_TextField.setEnabled(false);
						BoardPath_TextField.setEnabled(false);
						BoardPath_Button.setEnabled(false);
						AIPath_TextField.setEnabled(!ConnectMode_4.isSelected());
						AIPath_button.setEnabled(!ConnectMode_4.isSelected());
					}
				}
		);
		// Switching to opening a room re-enables the room options. The first mid-board choice
		// stays disabled while local testing is on, and the time fields become editable only for
		// "Custom" (index 4).
		StartMode_1.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						if(!LocalServer_CheckBox.isSelected())
						{
							MidBoard_1.setEnabled(true);
						}
						else
						{
							MidBoard_1.setEnabled(false);
						}
						MidBoard_2.setEnabled(true);
						MidBoard_3.setEnabled(true);
						RepeatTime_TextField.setEnabled(true);
						FirstMove_1.setEnabled(true);
						FirstMove_2.setEnabled(true);
						ChangeFirstMove_1.setEnabled(true);
						ChangeFirstMove_2.setEnabled(true);
						
						TimerMode_ComboBox.setEnabled(true);
						
						if(TimerMode_ComboBox.getSelectedIndex() == 4)
						{
							TimeLimit_TextField.setEnabled(true);
							OnePlyTime_TextField.setEnabled(true);
							PlyShare_TextField.setEnabled(true);
						}
						
						
						// The board-path controls are enabled here but never disabled. StartMode_2
						// disables them only when the third mid-board choice is selected, and
						// otherwise the mid-board listeners have already disabled them.
						if(MidBoard_3.isSelected())
						{
							BoardPath_TextField.setEnabled(true);
							BoardPath_Button.setEnabled(true);
						}
						LongCatch_TextField.setEnabled(true);
						NoEatFlip_TextField.setEnabled(true);
					}
				}
		);
		// Switching to joining disables every option that only the room opener sets.
		StartMode_2.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						MidBoard_1.setEnabled(false);
						MidBoard_2.setEnabled(false);
						MidBoard_3.setEnabled(false);
						RepeatTime_TextField.setEnabled(false);
						FirstMove_1.setEnabled(false);
						FirstMove_2.setEnabled(false);
						ChangeFirstMove_1.setEnabled(false);
						ChangeFirstMove_2.setEnabled(false);
						
						TimerMode_ComboBox.setEnabled(false);
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						
						
						if(MidBoard_3.isSelected())
						{
							BoardPath_TextField.setEnabled(false);
							BoardPath_Button.setEnabled(false);
						}
						LongCatch_TextField.setEnabled(false);
						NoEatFlip_TextField.setEnabled(false);
					}
				}
		);
		// This mid-board choice also disables the first-move buttons and the board-path controls.
		// The other two choices turn the first-move buttons back on.
		MidBoard_1.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						BoardPath_TextField.setEnabled(false);
						BoardPath_Button.setEnabled(false);
						FirstMove_1.setEnabled(false);
						FirstMove_2.setEnabled(false);
						
					}
				}
		);
		// Selecting this choice runs this listener even when the click comes from
		// LocalServer_CheckBox moving the selection here with doClick.
		MidBoard_2.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						BoardPath_TextField.setEnabled(false);
						BoardPath_Button.setEnabled(false);
						FirstMove_1.setEnabled(true);
						FirstMove_2.setEnabled(true);
					}
				}
		);
		// Only the third choice enables the board-path controls. checkAllDone requires a readable
		// board file exactly when this choice is selected and a room is being opened.
		MidBoard_3.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						BoardPath_TextField.setEnabled(true);
						BoardPath_Button.setEnabled(true);
						FirstMove_1.setEnabled(true);
						FirstMove_2.setEnabled(true);
					}
				}
		);
		
		// ConnectMode_1 to ConnectMode_3 enable the AI path. Only ConnectMode_4 disables it, and
		// checkAllDone skips the AI path checks for that mode.
		ConnectMode_1.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						AIPath_TextField.setEnabled(true);
						AIPath_button.setEnabled(true);
					}
				}
		);
		ConnectMode_2.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						AIPath_TextField.setEnabled(true);
						AIPath_button.setEnabled(true);
					}
				}
		);
		ConnectMode_3.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						AIPath_TextField.setEnabled(true);
						AIPath_button.setEnabled(true);
					}
				}
		);
		ConnectMode_4.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						AIPath_TextField.setEnabled(false);
						AIPath_button.setEnabled(false);
					}
				}
		);
		
		
		// Alt+Left moves the file chooser up to the parent folder
	    InputMap im= fileChooser.getInputMap(JFileChooser.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes the key work while focus is on any
	    // child of the chooser, such as its file list or name field. It maps to the action name
	    // registered just below.
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), "parentFolder");
	    
	    ActionMap am = fileChooser.getActionMap();
	    // The key "parentFolder" must match the string put in the input map above; otherwise the
	    // keystroke resolves to no action.
	    am.put("parentFolder", new AbstractAction()
	    		{
	    	
	    			@Override
	    			public void actionPerformed(ActionEvent e)
	    			{
	    				fileChooser.changeToParentDirectory();
	    			}
				}
		);

	    
	    
	    // Every input widget is passed in, including the local radio buttons that this class keeps
	    // no field for. This call must stay last so that none of the arguments is still null.
	    setting = new CDC_SettingFile(Account_TextField,Password_TextField,RoomType_1,RoomType_2,StartMode_1,StartMode_2,LocalServer_CheckBox,MidBoard_1,MidBoard_2,MidBoard_3,ConnectMode_1,ConnectMode_2,ConnectMode_3,ConnectMode_4,RepeatTime_TextField,FirstMove_1,FirstMove_2,ChangeFirstMove_1,ChangeFirstMove_2,TimerMode_ComboBox,TimeLimit_TextField,OnePlyTime_TextField,PlyShare_TextField,LongCatch_TextField,NoEatFlip_TextField,IP_TextField,BoardPath_TextField,BoardPath_Button,AIPath_TextField,AIPath_button);
		
	}
	
	/**
	 * Returns the same panel on every call; the panel is built once in the constructor.
	 */
	@Override
	public JPanel getUIPanel()
	{
		return CDC_Panel;
	}
	
	/**
	 * Checks run in a fixed order, and the first failure's message is returned, so the user sees
	 * one problem at a time. room_setting is used only for its boardOpenType, in the final check
	 * for normal rooms.
	 */
	@Override
	public String checkAllDone(Room_SettingFile room_setting)
	{
		if(Account_TextField.getText().length() <= 0)
		{
			return "Account Field is Empty";
		}
		
		if(Password_TextField.getText().length() <= 0)
		{
			return "Password Field is Empty";
		}
		
		if(RoomType_1.isSelected())
		{
			// This guards against neither start mode being selected, even though the group starts
			// with StartMode_1 selected.
			if(!StartMode_1.isSelected() && !StartMode_2.isSelected())
			{
				return "Please select the Start Mode";
			}
			else if(StartMode_1.isSelected())
			{
				// The checks from here to the NoEatFlip check apply only when opening a room. A
				// joining client is not checked for them.
				if(!MidBoard_1.isSelected() && !MidBoard_2.isSelected() && !MidBoard_3.isSelected())
				{
					return "Please select the MidBoard Mode";
				}
				if(RepeatTime_TextField.getText().length() <= 0)
				{
					return "RepeatTime Field is Empty";
				}
				else
				{
					// matches() must cover the whole text, so "12a", "-5", "+5" and " 5" all fail
					// here. That leaves only unsigned digit strings for the parse below.
					if(!RepeatTime_TextField.getText().matches("\\d+"))
					{
						return "The Input of RepeatTime Field is not a number";
					}
					else if(RepeatTime_TextField.getText().equals("0"))
					{
						return "RepeatTime must larger than zero";
					}
					else if(Long.parseLong(RepeatTime_TextField.getText()) > Integer.MAX_VALUE)
					{
						return "Value of RepeatTime Overflow";
					}
				}
				if(TimeLimit_TextField.getText().length() <= 0)
				{
					return "TimeLimit Field is Empty";
				}
				else
				{
					// Unlike the repeat count, the time limit, one-ply time and ply share accept
					// "0", which is the value the "None" preset writes into all three.
					if(!TimeLimit_TextField.getText().matches("\\d+"))
					{
						return "The Input of TimeLimit Field is not a number";
					}
					else if(Long.parseLong(TimeLimit_TextField.getText()) > Integer.MAX_VALUE)
					{
						return "Value of TimeLimit Overflow";
					}
				}
				if(OnePlyTime_TextField.getText().length() <= 0)
				{
					return "OnePlyTime Field is Empty";
				}
				else
				{
					if(!OnePlyTime_TextField.getText().matches("\\d+"))
					{
						return "The Input of OnePlyTime Field is not a number";
					}
					else if(Long.parseLong(OnePlyTime_TextField.getText()) > Integer.MAX_VALUE)
					{
						return "Value of OnePlyTime Overflow";
					}
				}
				if(PlyShare_TextField.getText().length() <= 0)
				{
					return "PlyShare Field is Empty";
				}
				else
				{
					if(!PlyShare_TextField.getText().matches("\\d+"))
					{
						return "The Input of PlyShare Field is not a number";
					}
					else if(Long.parseLong(PlyShare_TextField.getText()) > Integer.MAX_VALUE)
					{
						return "Value of PlyShare Overflow";
					}
				}
				// The long-catch and no-eat-flip counts, like the repeat count, refuse the text
				// "0".
				if(LongCatch_TextField.getText().length() <= 0)
				{
					return "LongCatch Field is Empty";
				}
				else
				{
					if(!LongCatch_TextField.getText().matches("\\d+"))
					{
						return "The Input of LongCatch Field is not a number";
					}
					else if(LongCatch_TextField.getText().equals("0"))
					{
						return "LongCatch must larger than zero";
					}
					else if(Long.parseLong(LongCatch_TextField.getText()) > Integer.MAX_VALUE)
					{
						return "Value of LongCatch Overflow";
					}
				}
				if(NoEatFlip_TextField.getText().length() <= 0)
				{
					return "NoEatFlip Field is Empty";
				}
				else
				{
					if(!NoEatFlip_TextField.getText().matches("\\d+"))
					{
						return "The Input of NoEatFlip Field is not a number";
					}
					else if(NoEatFlip_TextField.getText().equals("0"))
					{
						return "NoEatFlip must larger than zero";
					}
					else if(Long.parseLong(NoEatFlip_TextField.getText()) > Integer.MAX_VALUE)
					{
						return "Value of NoEatFlip Overflow";
					}
				}
			}
			// The IP may be empty only for local testing, in both start modes.
			if(!LocalServer_CheckBox.isSelected() && IP_TextField.getText().length() <= 0)
			{
				return "IP Field is Empty";
			}
			// A board file is required only when opening a room with the third mid-board choice.
			// It must be an existing regular file that can be read.
			if(MidBoard_3.isSelected() && StartMode_1.isSelected())
			{
				if(BoardPath_TextField.getText().length() <= 0)
				{
					return "BoardPath Field is Empty";
				}
				else
				{
					if(!Paths.get(BoardPath_TextField.getText()).toFile().isFile())
					{
						return "The Input of BoardPath Field is not a Path";
					}
					else if(!Paths.get(BoardPath_TextField.getText()).toFile().canRead())
					{
						return "The Input of BoardPath Field can not Read";
					}
				}
			}
			
			// Unless ConnectMode_4 is selected, the AI path must name an existing file that can be
			// executed. A directory fails the isFile test before permissions are checked.
			if(!ConnectMode_4.isSelected())
			{
				if(AIPath_TextField.getText().length() <= 0)
				{
					return "AIPath Field is Empty";
				}
				else
				{
					if(!Paths.get(AIPath_TextField.getText()).toFile().isFile())
					{
						return "The Input of AIPath Field is not a Path";
					}
					else if(!Paths.get(AIPath_TextField.getText()).toFile().canExecute())
					{
						return "Search Permission denied";
					}
				}
			}
			
			// This check is reached with ConnectMode_4 selected because the AI path block above
			// was skipped. It rejects that mode when the room's board open type is CLOSE.
			if(room_setting.boardOpenType == Room_SettingFile.BoardOpenType.CLOSE)
			{
				if(ConnectMode_4.isSelected())
				{
					return "In order to use HUMAN mode, Please change the browser mode.";
				}
			}
		}
		
		else if(RoomType_2.isSelected())
		{
			if(IP_TextField.getText().length() <= 0)
			{
				return "IP Field is Empty";
			}
			
			if(!ConnectMode_4.isSelected())
			{
				
				
				if(AIPath_TextField.getText().length() <= 0)
				{
					return "AIPath Field is Empty";
				}
				else
				{
					if(!Paths.get(AIPath_TextField.getText()).toFile().isFile())
					{
						return "The Input of AIPath Field is not a Path";
					}
					else if(!Paths.get(AIPath_TextField.getText()).toFile().canExecute())
					{
						return "Search Permission denied";
					}
				}
			}
		}
		// No check failed, so an empty message is returned.
		return "";
	}
	
	@Override
	public SettingFile getSetting()
	{
		return setting;
	}
	
	/**
	 * Tab moves through the text fields and the timer combo box, then to the caller's connect
	 * button last. The radio buttons, check box and browse buttons are left out of the order.
	 */
	@Override
	public Component[] getTabOrder(JButton Connect_Button)
	{
		return new Component[] { Account_TextField, Password_TextField,RepeatTime_TextField,IP_TextField,TimerMode_ComboBox,LongCatch_TextField,NoEatFlip_TextField,BoardPath_TextField,AIPath_TextField,Connect_Button };
	}
	
	/**
	 * The fixed size has to fit the grid: the nine sized columns add up to 705 px before the
	 * unsized column 7 and the gaps, and the nine rows take 9 × 40 = 360 px.
	 */
	@Override
	public Dimension getWindowSize()
	{
		return new Dimension(920,550);
	}
}
