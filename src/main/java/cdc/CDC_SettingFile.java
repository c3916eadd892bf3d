/*
 * Holds the game's connection and match settings, keeps them in a Java properties file built from
 * SettingFile.fileDir and GameInfo.getGameName() with a .config suffix, and offers two front ends
 * for them: a Swing form and console menus. readSettingFile fills the fields from the file or from
 * built-in defaults, and writeSettingFile stores every field back. The Swing pair runs
 * getInitSetting (read the file, then push values and enabled states into the form) and
 * setInitSetting (pull the form back into the fields, then write). Each action in the console
 * menus built by getMenuItems and getContestMenuItems changes one field and then writes the whole
 * file. Several rules are kept in more than one place: a local server does not keep a YES
 * mid-board, the preset timer modes fix the three time values, and HUMAN connect mode hides or
 * disables the search path.
 */
package cdc;

import client.DynActionView;
import client.Message;
import client.Room_SettingFile;
import client.SettingFile;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.Validator;
import io.bretty.console.view.ViewConfig;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The settings fields are public and shared by every front end, so the last writer wins. Each menu
 * action and setInitSetting writes the full set of fields, not just the one that changed.
 */
public class CDC_SettingFile extends SettingFile {
	/**
	 * Keys and defaults here must match the keys in writeSettingFile, since a key that is renamed
	 * on one side quietly falls back to its default. Enum values are parsed with valueOf, so a
	 * stored name that is no longer a constant throws IllegalArgumentException. A non-numeric
	 * count throws NumberFormatException. Neither exception is caught here.
	 */
	@Override
	public void readSettingFile() throws IOException {
		File settingFile = new File(fileName);
		if (settingFile.exists()) {
			Properties properties = new Properties();
			// The reader is closed by try-with-resources. On a read failure the error and its
			// stack trace are printed and the exception is rethrown before any field is assigned.
			// The fields therefore keep whatever they held before the call.
			try (FileReader reader = new FileReader(fileName)) {
				properties.load(reader);
			} catch (IOException e) {
				Message.printError("#ERROR: READ DarkChess SETTING FILE");
				Message.printError("#FileName: %s", fileName);
				Message.printError(ExceptionUtils.getStackTrace(e));
				throw e;
			}

			// Each missing key falls back to the same value the no-file branch below uses, so a
			// partial file behaves like the defaults for the keys it lacks.
			account = properties.getProperty("Account", "");
			password = properties.getProperty("Password", "");
			roomType = ROOMTYPE.valueOf(properties.getProperty("RoomType", ROOMTYPE.GENERAL.name()));
			startMode = STARTMODE.valueOf(properties.getProperty("StartMode", STARTMODE.OPEN.name()));
			localServer = Boolean.valueOf(properties.getProperty("LocalServer", "false"));
			midBoard = MIDBOARD.valueOf(properties.getProperty("MidBoard", MIDBOARD.NO.name()));
			connectMode = CONNECTMODE.valueOf(properties.getProperty("ConnectMode", CONNECTMODE.MGTP.name()));
			repeatTime = Integer.parseInt(properties.getProperty("RepeatTime", "100"));
			firstMove = FIRSTMOVE.valueOf(properties.getProperty("FirstMove", FIRSTMOVE.YES.name()));
			changeFirstMove = CHANGEFIRSTMOVE.valueOf(properties.getProperty("ChangeFirstMove", CHANGEFIRSTMOVE.YES.name()));
			timerMode = TIMERMODE.valueOf(properties.getProperty("TimerMode", TIMERMODE.ABSOLUTE.name()));
			timeLimit = Integer.parseInt(properties.getProperty("TimeLimit", "900"));
			onePlyTime = Integer.parseInt(properties.getProperty("OnePlyTime", "0"));
			plyShare = Integer.parseInt(properties.getProperty("PlyShare", "0"));
			longCatch = Integer.parseInt(properties.getProperty("LongCatch", "3"));
			noEatFlip = Integer.parseInt(properties.getProperty("NoEatFlip", "180"));
			ip = properties.getProperty("IP", "");
			boardPath = properties.getProperty("BoardPath", "");
			searchPath = properties.getProperty("SearchPath", "");
		} else {
			account = "";
			password = "";
			roomType = ROOMTYPE.GENERAL;
			startMode = STARTMODE.OPEN;
			localServer = false;
			midBoard = MIDBOARD.NO;
			connectMode = CONNECTMODE.MGTP;
			repeatTime = 100;
			firstMove = FIRSTMOVE.YES;
			changeFirstMove = CHANGEFIRSTMOVE.YES;
			timerMode = TIMERMODE.ABSOLUTE;
			timeLimit = 900;
			onePlyTime = 0;
			plyShare = 0;
			longCatch = 3;
			noEatFlip = 180;
			ip = "";
			boardPath = "";
			searchPath = "";
		}

		// A local server is not combined with the YES mid-board, so that pair is lowered to NO,
		// while CUSTOM is left as it is. The console Yes action for LocalServer applies the same
		// rule.
		if (localServer == true && midBoard == MIDBOARD.YES) {
			midBoard = MIDBOARD.NO;
		}
		
		//getInitSetting reply on it to set time
		switch(timerMode) {
		// The preset timer modes overwrite whatever time values the file held, so only CUSTOM
		// keeps the stored TimeLimit, OnePlyTime and PlyShare. For example, a file with
		// TimerMode=BYOYMI and TimeLimit=600 ends up as 900/5/1. The console Timer Mode action
		// repeats this table and has to stay in step with it.
		case ABSOLUTE:
			timeLimit = 900;
			onePlyTime = 0;
			plyShare = 0;
			break;
		case BYOYMI:
			timeLimit = 900;
			onePlyTime = 5;
			plyShare = 1;
			break;
		case CANDIAN:
			timeLimit = 900;
			onePlyTime = 30;
			plyShare = 3;
			break;
		case NONE:
			timeLimit = 0;
			onePlyTime = 0;
			plyShare = 0;
			break;
		// CUSTOM reaches this branch and keeps the three values read above.
		default:
			break;
		}
	}

	/**
	 * Stores every field under the keys that readSettingFile reads. Properties.setProperty rejects
	 * null, so the String fields must be non-null when this runs.
	 */
	@Override
	public void writeSettingFile() throws IOException {
		Properties properties = new Properties();
		properties.setProperty("Account", account);
		properties.setProperty("Password", password);
		properties.setProperty("RoomType", roomType.name());
		properties.setProperty("StartMode", startMode.name());
		properties.setProperty("LocalServer", Boolean.toString(localServer));
		properties.setProperty("MidBoard", midBoard.name());
		properties.setProperty("ConnectMode", connectMode.name());
		properties.setProperty("RepeatTime", Integer.toString(repeatTime));
		properties.setProperty("FirstMove", firstMove.name());
		properties.setProperty("ChangeFirstMove", changeFirstMove.name());
		properties.setProperty("TimerMode", timerMode.name());
		properties.setProperty("TimeLimit", Integer.toString(timeLimit));
		properties.setProperty("OnePlyTime", Integer.toString(onePlyTime));
		properties.setProperty("PlyShare", Integer.toString(plyShare));
		properties.setProperty("LongCatch", Integer.toString(longCatch));
		properties.setProperty("NoEatFlip", Integer.toString(noEatFlip));
		properties.setProperty("IP", ip);
		properties.setProperty("BoardPath", boardPath);
		properties.setProperty("SearchPath", searchPath);
		// FileWriter replaces the whole file, and Properties.store adds the header comment and a
		// timestamp line. The order of keys in the output is not necessarily the order of the
		// calls above. On failure the error is printed and rethrown to the caller.
		try (FileWriter writer = new FileWriter(fileName)) {
			properties.store(writer, "USE FOR DarkChess INITIAL SETTING");
		} catch (IOException e) {
			Message.printError("#ERROR: " + "WRITE DarkChess SETTING FILE");
			Message.printError("#FileName: %s", fileName);
			Message.printError(ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Needs the constructor that takes the Swing components, because with the no-argument
	 * constructor every component field is null. It rereads the file first, so unsaved edits in
	 * the form are replaced by the stored values. Selection follows each field directly. Enabled
	 * state depends on room type, start mode, local server, mid-board and connect mode together,
	 * and later steps override earlier ones.
	 */
	@Override
	public void getInitSetting() throws IOException {
		readSettingFile();

		account_Field.setText(account);
		password_Field.setText(password);

		// When the room type is GENERAL or CONTEST, exactly one of the two room buttons is
		// selected; any other value leaves both buttons unchanged.
		switch (roomType) {
		case GENERAL:
			roomType_1.setSelected(true);
			roomType_2.setSelected(false);
			break;
		case CONTEST:
			roomType_1.setSelected(false);
			roomType_2.setSelected(true);
			break;
		default:
			break;
		}

		// In a GENERAL room the rule controls are enabled when opening a room (OPEN) and all
		// disabled when entering one (ENTER).
		if(roomType == ROOMTYPE.GENERAL) {
			switch (startMode) {
			case OPEN:
				startMode_1.setSelected(true);
				startMode_2.setSelected(false);
				// Mid-board YES is offered only without a local server. The localServer block
				// below sets this button again, and that later setting is the one that holds.
				if (localServer == false) {
					midBoard_1.setEnabled(true);
				} else {
					midBoard_1.setEnabled(false);
				}
				midBoard_2.setEnabled(true);
				midBoard_3.setEnabled(true);
				repeatTime_Field.setEnabled(true);
				firstMove_1.setEnabled(true);
				firstMove_2.setEnabled(true);
				changeFirstMove_1.setEnabled(true);
				changeFirstMove_2.setEnabled(true);
				timerMode_ComboBox.setEnabled(true);
				// Index 4 is the CUSTOM timer entry. The timerMode switch further down sets the
				// enabled state of these three fields again for every mode, so its result is what
				// the form finally shows.
				if(timerMode_ComboBox.getSelectedIndex() == 4) {
					timeLimit_Field.setEnabled(true);
					onePlyTime_Field.setEnabled(true);
					plyShare_Field.setEnabled(true);
				}
				longCatch_Field.setEnabled(true);
				noEatFlip_Field.setEnabled(true);
				break;
			case ENTER:
				startMode_1.setSelected(false);
				startMode_2.setSelected(true);
				midBoard_1.setEnabled(false);
				midBoard_2.setEnabled(false);
				midBoard_3.setEnabled(false);
				repeatTime_Field.setEnabled(false);
				firstMove_1.setEnabled(false);
				firstMove_2.setEnabled(false);
				changeFirstMove_1.setEnabled(false);
				changeFirstMove_2.setEnabled(false);
				timerMode_ComboBox.setEnabled(false);
				timeLimit_Field.setEnabled(false);
				onePlyTime_Field.setEnabled(false);
				plyShare_Field.setEnabled(false);
				longCatch_Field.setEnabled(false);
				noEatFlip_Field.setEnabled(false);
				break;
			default:
				break;
			}
			
			// This has to run after the start-mode switch because it recomputes midBoard_1's
			// enabled state from both localServer and startMode. For example, OPEN with a local
			// server ends with midBoard_1 disabled.
			localServer_CheckBox.setSelected(localServer);
			if (localServer == true) {
				ip_Field.setEnabled(false);			// 透過localhost連線
				midBoard_1.setEnabled(false);
			} else {
				ip_Field.setEnabled(true);
				if (startMode == STARTMODE.OPEN) {
					midBoard_1.setEnabled(true);
				} else {
					midBoard_1.setEnabled(false);
				}
			}
			
			// Only CUSTOM enables the board path field and its chooser. For YES with a local
			// server the NO button is shown instead, which matches the downgrade in
			// readSettingFile.
			switch (midBoard) {
			case NO:
				midBoard_1.setSelected(false);
				midBoard_2.setSelected(true);
				midBoard_3.setSelected(false);
				boardPath_Field.setEnabled(false);
				chooseBoardFile.setEnabled(false);
				break;
			case YES:
				if (localServer == false) {
					midBoard_1.setSelected(true);
					midBoard_2.setSelected(false);
				} else {
					midBoard_1.setSelected(false);
					midBoard_2.setSelected(true);
				}
				midBoard_3.setSelected(false);
				
				// YES also disables the first-move buttons, overriding the OPEN case above. The
				// console menu likewise hides Host First Move when the mid-board is YES.
				firstMove_1.setEnabled(false);
				firstMove_2.setEnabled(false);
				boardPath_Field.setEnabled(false);
				chooseBoardFile.setEnabled(false);
				break;
			case CUSTOM:
				midBoard_1.setSelected(false);
				midBoard_2.setSelected(false);
				midBoard_3.setSelected(true);
				boardPath_Field.setEnabled(true);
				chooseBoardFile.setEnabled(true);
				break;
			default:
				break;
			}
			// The four connect buttons form one choice. Only HUMAN disables the search path field
			// and its chooser, which matches the console menu hiding Search Path for HUMAN.
			switch (connectMode) {
			case READFILE:
				connectMode_1.setSelected(true);
				connectMode_2.setSelected(false);
				connectMode_3.setSelected(false);
				connectMode_4.setSelected(false);
				searchPath_Field.setEnabled(true);
				chooseSearchFile.setEnabled(true);
				break;
			case PONDER:
				connectMode_1.setSelected(false);
				connectMode_2.setSelected(true);
				connectMode_3.setSelected(false);
				connectMode_4.setSelected(false);
				searchPath_Field.setEnabled(true);
				chooseSearchFile.setEnabled(true);
				break;
			case MGTP:
				connectMode_1.setSelected(false);
				connectMode_2.setSelected(false);
				connectMode_3.setSelected(true);
				connectMode_4.setSelected(false);
				searchPath_Field.setEnabled(true);
				chooseSearchFile.setEnabled(true);
				break;
			case HUMAN:
				connectMode_1.setSelected(false);
				connectMode_2.setSelected(false);
				connectMode_3.setSelected(false);
				connectMode_4.setSelected(true);
				searchPath_Field.setEnabled(false);
				chooseSearchFile.setEnabled(false);
				break;
			default:
				break;
			}

			switch (firstMove) {
			case NO:
				firstMove_1.setSelected(false);
				firstMove_2.setSelected(true);
				break;
			case YES:
				firstMove_1.setSelected(true);
				firstMove_2.setSelected(false);
				break;
			default:
				break;
			}
			switch (changeFirstMove) {
			case NO:
				changeFirstMove_1.setSelected(false);
				changeFirstMove_2.setSelected(true);
				break;
			case YES:
				changeFirstMove_1.setSelected(true);
				changeFirstMove_2.setSelected(false);
				break;
			default:
				break;
			}
			// Combo indexes 0 to 4 stand for NONE, ABSOLUTE, BYOYMI, CANDIAN and CUSTOM.
			// setInitSetting decodes the same indexes, so both switches must change together if
			// the combo's entries are reordered.
			switch (timerMode) {
			case NONE:
				timerMode_ComboBox.setSelectedIndex(0);
				timeLimit_Field.setEnabled(false);
				onePlyTime_Field.setEnabled(false);
				plyShare_Field.setEnabled(false);
				break;
			case ABSOLUTE:
				timerMode_ComboBox.setSelectedIndex(1);
				timeLimit_Field.setEnabled(false);
				onePlyTime_Field.setEnabled(false);
				plyShare_Field.setEnabled(false);
				break;
			case BYOYMI:
				timerMode_ComboBox.setSelectedIndex(2);
				timeLimit_Field.setEnabled(false);
				onePlyTime_Field.setEnabled(false);
				plyShare_Field.setEnabled(false);
				break;
			case CANDIAN:
				timerMode_ComboBox.setSelectedIndex(3);
				timeLimit_Field.setEnabled(false);
				onePlyTime_Field.setEnabled(false);
				plyShare_Field.setEnabled(false);
				break;
			// The user can type the three time values only with CUSTOM and OPEN; the preset modes
			// show their fixed numbers read-only.
			case CUSTOM:
				timerMode_ComboBox.setSelectedIndex(4);
				if (startMode == STARTMODE.OPEN) {
					timeLimit_Field.setEnabled(true);
					onePlyTime_Field.setEnabled(true);
					plyShare_Field.setEnabled(true);
				} else {
					timeLimit_Field.setEnabled(false);
					onePlyTime_Field.setEnabled(false);
					plyShare_Field.setEnabled(false);
				}
				break;
			default:
				break;
			}
		}else if(roomType == ROOMTYPE.CONTEST) {
			// In a CONTEST room every rule control this branch touches is locked: the saved values
			// are still shown but cannot be edited. Among those controls, only the connect mode
			// buttons, the search path and the IP stay usable.
			startMode_1.setEnabled(false);	// 對戰模式
			startMode_2.setEnabled(false);
			if (startMode == STARTMODE.OPEN) {
				startMode_1.setSelected(true);
				startMode_2.setSelected(false);
			} else {
				startMode_1.setSelected(false);
				startMode_2.setSelected(true);
			}

			// The box is cleared and locked even if localServer is true in memory. setInitSetting
			// reads the box back, so saving from this form stores false, as the console Contest
			// action also does.
			localServer_CheckBox.setSelected(false);	// localServer
			localServer_CheckBox.setEnabled(false);
			
			// Unlike the GENERAL branch, a stored YES is shown as YES here without checking
			// localServer.
			midBoard_1.setEnabled(false);
			midBoard_2.setEnabled(false);
			midBoard_3.setEnabled(false);
			switch (midBoard) {
			case NO:
				midBoard_1.setSelected(false);
				midBoard_2.setSelected(true);
				midBoard_3.setSelected(false);
				break;
			case YES:
				midBoard_1.setSelected(true);
				midBoard_2.setSelected(false);
				midBoard_3.setSelected(false);
				break;
			case CUSTOM:
				midBoard_1.setSelected(false);
				midBoard_2.setSelected(false);
				midBoard_3.setSelected(true);
				break;
			default:
				break;
			}
			
			switch (connectMode) {
			case READFILE:
				connectMode_1.setSelected(true);
				connectMode_2.setSelected(false);
				connectMode_3.setSelected(false);
				connectMode_4.setSelected(false);
				searchPath_Field.setEnabled(true);
				chooseSearchFile.setEnabled(true);
				break;
			case PONDER:
				connectMode_1.setSelected(false);
				connectMode_2.setSelected(true);
				connectMode_3.setSelected(false);
				connectMode_4.setSelected(false);
				searchPath_Field.setEnabled(true);
				chooseSearchFile.setEnabled(true);
				break;
			case MGTP:
				connectMode_1.setSelected(false);
				connectMode_2.setSelected(false);
				connectMode_3.setSelected(true);
				connectMode_4.setSelected(false);
				searchPath_Field.setEnabled(true);
				chooseSearchFile.setEnabled(true);
				break;
			case HUMAN:
				connectMode_1.setSelected(false);
				connectMode_2.setSelected(false);
				connectMode_3.setSelected(false);
				connectMode_4.setSelected(true);
				searchPath_Field.setEnabled(false);
				chooseSearchFile.setEnabled(false);
				break;
			default:
				break;
			}

			firstMove_1.setEnabled(false);
			firstMove_2.setEnabled(false);
			switch (firstMove) {
			case NO:
				firstMove_1.setSelected(false);
				firstMove_2.setSelected(true);
				
				break;
			case YES:
				firstMove_1.setSelected(true);
				firstMove_2.setSelected(false);
				break;
			default:
				break;
			}
			changeFirstMove_1.setEnabled(false);
			changeFirstMove_2.setEnabled(false);
			switch (changeFirstMove) {
			case NO:
				changeFirstMove_1.setSelected(false);
				changeFirstMove_2.setSelected(true);
				break;
			case YES:
				changeFirstMove_1.setSelected(true);
				changeFirstMove_2.setSelected(false);
				break;
			default:
				break;
			}
			
			
			// The IP field is enabled whatever localServer holds, because this branch forces the
			// local server box off.
			ip_Field.setEnabled(true);
			
			// The combo only shows the stored mode; this branch gives no way to change the timer
			// mode from the form.
			timerMode_ComboBox.setEnabled(false);
			switch (timerMode) {
			case NONE:
				timerMode_ComboBox.setSelectedIndex(0);
				break;
			case ABSOLUTE:
				timerMode_ComboBox.setSelectedIndex(1);
				break;
			case BYOYMI:
				timerMode_ComboBox.setSelectedIndex(2);
				break;
			case CANDIAN:
				timerMode_ComboBox.setSelectedIndex(3);
				break;
			case CUSTOM:
				timerMode_ComboBox.setSelectedIndex(4);
				break;
			default:
				break;
			}
			timeLimit_Field.setEnabled(false);
			onePlyTime_Field.setEnabled(false);
			plyShare_Field.setEnabled(false);
			repeatTime_Field.setEnabled(false);
			longCatch_Field.setEnabled(false);
			noEatFlip_Field.setEnabled(false);
			
			boardPath_Field.setEnabled(false);
			chooseBoardFile.setEnabled(false);
		}
		
		// Text values are filled after the branch for both room types, so disabled fields still
		// show the stored numbers and paths.
		repeatTime_Field.setText(Integer.toString(repeatTime));
		
		timeLimit_Field.setText(Integer.toString(timeLimit));
		onePlyTime_Field.setText(Integer.toString(onePlyTime));
		plyShare_Field.setText(Integer.toString(plyShare));

		longCatch_Field.setText(Integer.toString(longCatch));
		noEatFlip_Field.setText(Integer.toString(noEatFlip));
		ip_Field.setText(ip);
		
		boardPath_Field.setText(boardPath);
		searchPath_Field.setText(searchPath);

	}

	/**
	 * Copies the form into the fields and saves them. Unlike the console Timer Mode action, it
	 * does not apply the preset time table; the three time fields are saved as typed, and the next
	 * readSettingFile resets them for any preset mode. It also leaves the local-server mid-board
	 * rule to that next read.
	 */
	@Override
	public void setInitSetting() throws IOException {
		account = account_Field.getText();
		password = password_Field.getText();

		// If neither button of a pair is selected, the field keeps its earlier value. The same
		// holds for every other radio group below.
		if (roomType_1.isSelected()) {
			roomType = ROOMTYPE.GENERAL;
		} else if (roomType_2.isSelected()) {
			roomType = ROOMTYPE.CONTEST;
		}

		if (startMode_1.isSelected()) {
			startMode = STARTMODE.OPEN;
		} else if (startMode_2.isSelected()) {
			startMode = STARTMODE.ENTER;
		}
		localServer = localServer_CheckBox.isSelected();

		if (midBoard_1.isSelected()) {
			midBoard = MIDBOARD.YES;
		} else if (midBoard_2.isSelected()) {
			midBoard = MIDBOARD.NO;
		} else if (midBoard_3.isSelected()) {
			midBoard = MIDBOARD.CUSTOM;
		}

		if (connectMode_1.isSelected()) {
			connectMode = CONNECTMODE.READFILE;
		} else if (connectMode_2.isSelected()) {
			connectMode = CONNECTMODE.PONDER;
		} else if (connectMode_3.isSelected()) {
			connectMode = CONNECTMODE.MGTP;
		}else if (connectMode_4.isSelected()) {
			connectMode = CONNECTMODE.HUMAN;
		}

		// A blank or non-numeric entry makes parseInt throw, and the empty catch keeps the
		// previous value. For example, the text abc leaves repeatTime at 100 after the defaults
		// were loaded. The other numeric fields below follow the same pattern.
		try {
			repeatTime = Integer.parseInt(repeatTime_Field.getText());
		} catch (Exception e) {
		}

		if (firstMove_1.isSelected()) {
			firstMove = FIRSTMOVE.YES;
		} else if (firstMove_2.isSelected()) {
			firstMove = FIRSTMOVE.NO;
		}
		if (changeFirstMove_1.isSelected()) {
			changeFirstMove = CHANGEFIRSTMOVE.YES;
		} else if (changeFirstMove_2.isSelected()) {
			changeFirstMove = CHANGEFIRSTMOVE.NO;
		}

		// An index outside 0 to 4, such as -1 when nothing is selected, leaves timerMode
		// unchanged.
		switch (timerMode_ComboBox.getSelectedIndex()) {
		case 0:
			timerMode = TIMERMODE.NONE;
			break;
		case 1:
			timerMode = TIMERMODE.ABSOLUTE;
			break;
		case 2:
			timerMode = TIMERMODE.BYOYMI;
			break;
		case 3:
			timerMode = TIMERMODE.CANDIAN;
			break;
		case 4:
			timerMode = TIMERMODE.CUSTOM;
			break;
		default:
			break;
		}
		try {
			timeLimit = Integer.parseInt(timeLimit_Field.getText());
		} catch (Exception e) {
		}
		try {
			onePlyTime = Integer.parseInt(onePlyTime_Field.getText());
		} catch (Exception e) {
		}
		try {
			plyShare = Integer.parseInt(plyShare_Field.getText());
		} catch (Exception e) {
		}
		try {
			longCatch = Integer.parseInt(longCatch_Field.getText());
		} catch (Exception e) {
		}
		try {
			noEatFlip = Integer.parseInt(noEatFlip_Field.getText());
		} catch (Exception e) {
		}
		
		ip = ip_Field.getText();
		boardPath = boardPath_Field.getText();
		searchPath = searchPath_Field.getText();
		
		// Saving is the last step, so a write failure reaches the caller with every field already
		// updated in memory.
		writeSettingFile();
	}

	/**
	 * Prints the values in memory, not the file contents; call readSettingFile first to show what
	 * is stored.
	 */
	@Override
	public void show() {
		Message.printCLI("Account: %s", account);
		Message.printCLI("Password: %s", password);
		Message.printCLI("RoomType: %s", roomType);
		Message.printCLI("Start Mode: %s", startMode.name());
		Message.printCLI("LocalServer: %s", localServer ? "Yes" : "No");
		Message.printCLI("MidBoard: %s", midBoard.name());
		Message.printCLI("Connect Mode: %s", connectMode.name());
		Message.printCLI("Repeat Times: %d", repeatTime);
		Message.printCLI("Host First Move: %s", firstMove.name());
		Message.printCLI("Change First Move: %s", changeFirstMove.name());
		Message.printCLI("Server IP: %s", ip);
		Message.printCLI("Timer Mode: %s", timerMode.name());
		Message.printCLI("Time Limit: %d", timeLimit);
		Message.printCLI("One Ply Time: %d", onePlyTime);
		Message.printCLI("Ply Share: %d", plyShare);
		Message.printCLI("Long Catch: %d", longCatch);
		Message.printCLI("No Eat Flip: %d", noEatFlip);
		Message.printCLI("Board Path: %s", boardPath);
		Message.printCLI("Search Path: %s", searchPath);
	}
	
	/**
	 * Builds the console menu for the current state. Which items appear is decided once, from
	 * roomType, startMode, localServer, midBoard, timerMode and connectMode at the time of the
	 * call. Later changes made through these items only update labels in onBack, so a new room
	 * type or mode changes the item set only when the list is built again. A write error in any
	 * action is printed and not rethrown.
	 */
	public List<AbstractView> getMenuItems(Room_SettingFile roomSetting) {
		List<AbstractView> items = new ArrayList<AbstractView>();
		
		//通用
		ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
		//帳號
		items.add(new ActionView("*** Account ***", String.format("Account [%s]", account), viewConfig) {
			@Override
			public void executeCustomAction() {
				// The local variable shadows the field, so the assignment must go through
				// CDC_SettingFile.this.
				String account = (String) prompt("Please input new value: ", String.class);
				CDC_SettingFile.this.account = account;
				try {
					writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				actionSuccessful();
			}

			@Override
			public void onBack() {
				// Rebuilds the parent label from the current value when leaving this view, so it
				// shows the value just entered.
				setNameInParentMenu(String.format("Account [%s]", account));
			}
		});
		//密碼
		items.add(new ActionView("*** Password ***", String.format("Password [%s]", password), viewConfig) {
			@Override
			public void executeCustomAction() {
				String password = (String) prompt("Please input new value: ", String.class);
				CDC_SettingFile.this.password = password;
				try {
					writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				actionSuccessful();
			}

			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Password [%s]", password));
			}
		});
		
		//房間
		MenuView room_type_view = new MenuView("*** Room Type ***", 
				String.format("Room Type [%s]", StringUtils.capitalize(roomType.name().toLowerCase())), 
				viewConfig) {
			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Room Type [%s]", StringUtils.capitalize(roomType.name().toLowerCase())));
			}
		};
		items.add(room_type_view);
		// There is one item per ROOMTYPE constant, in declaration order. Each anonymous action
		// captures its own iteration's type, so every item sets its own constant.
		for (ROOMTYPE type : ROOMTYPE.values()) {
			room_type_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					roomType = type;
					// Choosing Contest also clears localServer, which matches the locked-off check
					// box in the contest form.
					if (type == ROOMTYPE.CONTEST) {
						localServer = false;
					}
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}
		
		//開始方式
		if(roomType == ROOMTYPE.GENERAL) {
			// Start Mode is offered only in a GENERAL room, as the contest form locks the start
			// mode buttons.
			MenuView start_mode_view = new MenuView("*** Start Mode ***", 
					String.format("Start Mode [%s]", StringUtils.capitalize(startMode.name().toLowerCase())), 
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Start Mode [%s]", StringUtils.capitalize(startMode.name().toLowerCase())));
				}
			};
			items.add(start_mode_view);
			for (STARTMODE type : STARTMODE.values()) {
				start_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						startMode = type;
						try {
							writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}
		
		//本機伺服器
		if(roomType == ROOMTYPE.GENERAL) {
			MenuView localserver_view = new MenuView("*** LocalServer ***", 
					String.format("LocalServer [%s]", localServer ? "Yes" : "No"), 
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("LocalServer [%s]", localServer ? "Yes" : "No"));
				}
			};
			items.add(localserver_view);
			localserver_view.addMenuItem(new DynActionView("", "Yes", viewConfig) {
				@Override
				public void action() {
					localServer = true;
					// Turning the local server on lowers a YES mid-board to NO, the same rule
					// readSettingFile applies. The No item below does not restore the earlier YES.
					if(midBoard==MIDBOARD.YES) {
						midBoard = MIDBOARD.NO;
					}
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
			localserver_view.addMenuItem(new DynActionView("", "No", viewConfig) {
				@Override
				public void action() {
					localServer = false;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}
		
		//中場
		if(startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL) {
			// Mid-board is offered only for an OPEN GENERAL room, the same condition under which
			// the form enables the mid-board buttons.
			MenuView midboard_view = new MenuView("*** MidBoard ***", 
					String.format("MidBoard [%s]", StringUtils.capitalize(midBoard.name().toLowerCase())), 
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("MidBoard [%s]", StringUtils.capitalize(midBoard.name().toLowerCase())));
				}
			};
			items.add(midboard_view);
			MIDBOARD local_version_midboard[] = {MIDBOARD.NO, MIDBOARD.CUSTOM};
			for (MIDBOARD type : localServer?local_version_midboard:MIDBOARD.values()) {	//localServer為true不可以是MIDBOARD為YES
				midboard_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						midBoard = type;
						try {
							writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}
		
		//連線
		MenuView connect_mode_view = new MenuView("*** Connect Mode ***", 
				String.format("Connect Mode [%s]", StringUtils.capitalize(connectMode.name().toLowerCase())), 
				viewConfig) {
			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Connect Mode [%s]", StringUtils.capitalize(connectMode.name().toLowerCase())));
			}
		};
		items.add(connect_mode_view);
		// Connect Mode is shown for every room type, since the form keeps these buttons usable in
		// both branches.
		for (CONNECTMODE type : CONNECTMODE.values()) {
			connect_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					connectMode = type;
					
					// Selecting HUMAN also sets the room setting's board open type to REMOTE. The
					// room file is written before this one, and because both writes share one try
					// block, a failure in the first skips the second.
					if (type == CONNECTMODE.HUMAN) {
						roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
					}
					try {
						roomSetting.writeSettingFile();
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}
		
		//重複次數
		if(startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL) {
			// Shown only for an OPEN GENERAL room, like the other match-rule items. The value from
			// the Integer prompt is unboxed into the int field.
			items.add(new ActionView("*** Repeat Times ***", String.format("Repeat Times [%d]", repeatTime), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer repeatTime = (Integer) prompt("Please input new value: ", Integer.class);
					CDC_SettingFile.this.repeatTime = repeatTime;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
	
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Repeat Times [%d]", repeatTime));
				}
			});
		}
		
		//先後
		if(startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL && midBoard!=MIDBOARD.YES) {
			// Also hidden when the mid-board is YES, which matches the disabled first-move buttons
			// in the form.
			MenuView host_first_move_view = new MenuView("*** Host First Move ***", 
					String.format("Host First Move [%s]", StringUtils.capitalize(firstMove.name().toLowerCase())), 
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Host First Move [%s]", StringUtils.capitalize(firstMove.name().toLowerCase())));
				}
			};
			
			items.add(host_first_move_view);
			for (FIRSTMOVE type : FIRSTMOVE.values()) {
				host_first_move_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						firstMove = type;
						try {
							writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}

		//換邊
		if(startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL) {
			MenuView change_first_move_view = new MenuView("*** Change First Move ***", 
					String.format("Change First Move [%s]", StringUtils.capitalize(changeFirstMove.name().toLowerCase())), 
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Change First Move [%s]", StringUtils.capitalize(changeFirstMove.name().toLowerCase())));
				}
			};
			items.add(change_first_move_view);
			for (CHANGEFIRSTMOVE type : CHANGEFIRSTMOVE.values()) {
				change_first_move_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						changeFirstMove = type;
						try {
							writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}
		
		//IP
		items.add(new ActionView("*** Server IP ***", String.format("Server IP [%s]", ip), viewConfig) {
			@Override
			public void executeCustomAction() {
				Validator<String> ipValidator = new Validator<String>() {
					@Override
					public boolean isValid(String input) {
						// Accepts dotted IPv4 with each octet 0 to 255. The whole address group is
						// optional, so an empty input also passes.
						return input.matches("^((?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?))?$");
					}
				};
				// The validator above is passed to prompt; an empty answer also satisfies it, and
				// it then clears the stored IP.
				String ip = (String) prompt("Please input new value: ", String.class, ipValidator);
				CDC_SettingFile.this.ip = ip;
				try {
					writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				actionSuccessful();
			}

			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Server IP [%s]", ip));
			}
		});
		
		//時間設定
		if(startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL) {
			// The label packs the mode and its three time values. For example, after choosing
			// Byoymi it reads Timer Mode [Byoymi (900/5/1)].
			MenuView timer_mode_view = new MenuView("*** Timer Mode ***", 
					String.format("Timer Mode [%s (%d/%d/%d)]", StringUtils.capitalize(timerMode.name().toLowerCase()), 
							timeLimit, onePlyTime, plyShare), 
					viewConfig) {
				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Timer Mode [%s (%d/%d/%d)]", StringUtils.capitalize(timerMode.name().toLowerCase()), 
							timeLimit, onePlyTime, plyShare));
				}
			};
			items.add(timer_mode_view);
			for (TIMERMODE type : TIMERMODE.values()) {
				timer_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
					@Override
					public void action() {
						timerMode = type;
						
						// Uses the same preset table as readSettingFile. CUSTOM keeps the current
						// three values, which the Time Limit, One Ply Time and Ply Share items
						// edit when the menu is built with CUSTOM.
						switch(timerMode) {
						case ABSOLUTE:
							timeLimit = 900;
							onePlyTime = 0;
							plyShare = 0;
							break;
						case BYOYMI:
							timeLimit = 900;
							onePlyTime = 5;
							plyShare = 1;
							break;
						case CANDIAN:
							timeLimit = 900;
							onePlyTime = 30;
							plyShare = 3;
							break;
						case NONE:
							timeLimit = 0;
							onePlyTime = 0;
							plyShare = 0;
							break;
						default:
							break;
						}
						
						try {
							writeSettingFile();
						} catch (IOException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						actionSuccessful();
					}
				});
			}
		}
		
		// These three items exist only when the timer is CUSTOM at build time, because the preset
		// modes replace the values on the next read anyway.
		if(startMode == STARTMODE.OPEN && timerMode == TIMERMODE.CUSTOM && roomType == ROOMTYPE.GENERAL) {
			items.add(new ActionView("*** Time Limit ***", String.format("Time Limit [%d]", timeLimit), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer timelimit = (Integer) prompt("Please input new value: ", Integer.class);
					CDC_SettingFile.this.timeLimit = timelimit;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Time Limit [%d]", timeLimit));
				}
			});
		}
		if(startMode == STARTMODE.OPEN && timerMode == TIMERMODE.CUSTOM && roomType == ROOMTYPE.GENERAL) {
			items.add(new ActionView("*** One Ply Time ***", String.format("One Ply Time [%d]", onePlyTime), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer oneplytime = (Integer) prompt("Please input new value: ", Integer.class);
					CDC_SettingFile.this.onePlyTime = oneplytime;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("One Ply Time [%d]", onePlyTime));
				}
			});
		}
		if(startMode == STARTMODE.OPEN && timerMode == TIMERMODE.CUSTOM && roomType == ROOMTYPE.GENERAL) {
			items.add(new ActionView("*** Ply Share ***", String.format("Ply Share [%d]", plyShare), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer plyshare = (Integer) prompt("Please input new value: ", Integer.class);
					CDC_SettingFile.this.plyShare = plyshare;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Ply Share [%d]", plyShare));
				}
			});
		}

		//抓長
		if(startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL) {
			// Long Catch and No Eat Flip are plain integer prompts shown for OPEN GENERAL rooms,
			// and each number is stored as entered.
			items.add(new ActionView("*** Long Catch ***", String.format("Long Catch [%d]", longCatch), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer longcatch = (Integer) prompt("Please input new value: ", Integer.class);
					CDC_SettingFile.this.longCatch = longcatch;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Long Catch [%d]", longCatch));
				}
			});
		}
		
		//無吃子局數
		if(startMode == STARTMODE.OPEN && roomType == ROOMTYPE.GENERAL) {
			items.add(new ActionView("*** No Eat Flip ***", String.format("No Eat Flip [%d]", noEatFlip), viewConfig) {
				@Override
				public void executeCustomAction() {
					Integer noeatflip = (Integer) prompt("Please input new value: ", Integer.class);
					CDC_SettingFile.this.noEatFlip = noeatflip;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("No Eat Flip [%d]", noEatFlip));
				}
			});
		}

		//中場路徑
		if(startMode == STARTMODE.OPEN && midBoard==MIDBOARD.CUSTOM&& roomType == ROOMTYPE.GENERAL) {
			// Shown only when the mid-board is CUSTOM, the one case in which the form enables the
			// board path.
			items.add(new ActionView("*** Board Path ***", String.format("Board Path [%s]", boardPath), viewConfig) {
				@Override
				public void executeCustomAction() {
					String boardpath = (String) prompt("Please input new value: ", String.class);
					CDC_SettingFile.this.boardPath = boardpath;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Board Path [%s]", boardPath));
				}
			});
		}

		//參數放置處
		if(connectMode!=CONNECTMODE.HUMAN) {
			// Hidden for HUMAN connect mode, as the form disables the search path in that mode.
			items.add(new ActionView("*** Search Path ***", String.format("Search Path [%s]", searchPath), viewConfig) {
				@Override
				public void executeCustomAction() {
					String searchpath = (String) prompt("Please input new value: ", String.class);
					CDC_SettingFile.this.searchPath = searchpath;
					try {
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}

				@Override
				public void onBack() {
					setNameInParentMenu(String.format("Search Path [%s]", searchPath));
				}
			});
		}
		
		return items;
	}

	/**
	 * A reduced console menu with only the connect mode and the search path. Unlike the general
	 * menu, the Search Path item here is present even for HUMAN.
	 */
	public List<AbstractView> getContestMenuItems(Room_SettingFile roomSetting) {
		List<AbstractView> items = new ArrayList<AbstractView>();
		
		ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
		
		//連線
		MenuView connect_mode_view = new MenuView("*** Connect Mode ***", 
				String.format("Connect Mode [%s]", StringUtils.capitalize(connectMode.name().toLowerCase())), 
				viewConfig) {
			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Connect Mode [%s]", StringUtils.capitalize(connectMode.name().toLowerCase())));
			}
		};
		items.add(connect_mode_view);
		// Behaves like the general connect items, including forcing REMOTE on the room setting for
		// HUMAN and writing the room file first.
		for (CONNECTMODE type : CONNECTMODE.values()) {
			connect_mode_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					connectMode = type;
					
					if (type == CONNECTMODE.HUMAN) {
						roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
					}
					try {
						roomSetting.writeSettingFile();
						writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					actionSuccessful();
				}
			});
		}
		
		items.add(new ActionView("*** Search Path ***", String.format("Search Path [%s]", searchPath), viewConfig) {
			@Override
			public void executeCustomAction() {
				String searchpath = (String) prompt("Please input new value: ", String.class);
				CDC_SettingFile.this.searchPath = searchpath;
				try {
					writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				actionSuccessful();
			}

			@Override
			public void onBack() {
				setNameInParentMenu(String.format("Search Path [%s]", searchPath));
			}
		});
		
		return items;
	}
	
	/**
	 * Stored by name and read back with valueOf, so renaming a constant makes existing files fail
	 * to load. The menu items follow declaration order.
	 */
	public enum MIDBOARD {
		NO,
		YES,
		CUSTOM
	}

	/**
	 * Besides selecting the mode, HUMAN disables or hides the search path and, when chosen from a
	 * menu, sets the room's board open type to REMOTE.
	 */
	public enum CONNECTMODE {
		READFILE,
		PONDER,
		MGTP,
		HUMAN
	}

	public enum FIRSTMOVE {
		NO,
		YES
	}

	public enum CHANGEFIRSTMOVE {
		NO,
		YES
	}

	/**
	 * The form's combo uses indexes 0 to 4 in this same order. The mapping is written out in
	 * switches rather than taken from ordinal().
	 */
	public enum TIMERMODE {
		NONE,
		ABSOLUTE,
		BYOYMI,
		CANDIAN,
		CUSTOM
	}

	/**
	 * Public state that every front end reads and writes. Together with the inherited account,
	 * password, roomType, startMode, localServer, repeatTime, ip and searchPath, these fields
	 * cover every key in the file.
	 */
	public MIDBOARD midBoard;
	public FIRSTMOVE firstMove;
	public CHANGEFIRSTMOVE changeFirstMove;

	/**
	 * timeLimit, onePlyTime and plyShare are fixed by timerMode except under CUSTOM; for NONE all
	 * three are 0.
	 */
	public int timeLimit;
	public int longCatch;
	public CONNECTMODE connectMode;
	public int onePlyTime;
	public int plyShare;
	public int noEatFlip;
	public TIMERMODE timerMode;
	public String boardPath;

	/**
	 * Used by the Swing form. It keeps references to the form's components, so getInitSetting and
	 * setInitSetting act on those same live widgets.
	 */
	public CDC_SettingFile(JTextField account_Field, JTextField password_Field, JRadioButton roomType_1, JRadioButton roomType_2,
						   JRadioButton startMode_1, JRadioButton startMode_2, JCheckBox localServer_CheckBox, JRadioButton midBoard_1,
						   JRadioButton midBoard_2, JRadioButton midBoard_3, JRadioButton connectMode_1, JRadioButton connectMode_2,
						   JRadioButton connectMode_3, JRadioButton connectMode_4, JTextField repeatTime_Field, JRadioButton firstMove_1,
						   JRadioButton firstMove_2, JRadioButton changeFirstMove_1, JRadioButton changeFirstMove_2, JComboBox<String> timerMode_ComboBox,
						   JTextField timeLimit_Field, JTextField onePlyTime_Field, JTextField plyShare_Field, JTextField longCatch_Field,
						   JTextField noEatFlip_Field, JTextField ip_Field, JTextField boardPath_Field, JButton chooseBoardFile,
						   JTextField searchPath_Field, JButton chooseSearchFile) {
		// The path joins SettingFile.fileDir, the platform separator, the game name and .config;
		// gametype gets the same game name.
		fileName = String.format("%s%s%s.config", SettingFile.fileDir, File.separator, GameInfo.getGameName());

		gametype = GameInfo.getGameName();
		this.account_Field = account_Field;
		this.password_Field = password_Field;

		this.roomType_1 = roomType_1;
		this.roomType_2 = roomType_2;
		this.startMode_1 = startMode_1;
		this.startMode_2 = startMode_2;
		this.localServer_CheckBox = localServer_CheckBox;
		this.midBoard_1 = midBoard_1;
		this.midBoard_2 = midBoard_2;
		this.midBoard_3 = midBoard_3;
		this.connectMode_1 = connectMode_1;
		this.connectMode_2 = connectMode_2;
		this.connectMode_3 = connectMode_3;
		this.connectMode_4 = connectMode_4;
		this.repeatTime_Field = repeatTime_Field;
		this.firstMove_1 = firstMove_1;
		this.firstMove_2 = firstMove_2;
		this.changeFirstMove_1 = changeFirstMove_1;
		this.changeFirstMove_2 = changeFirstMove_2;
		this.timerMode_ComboBox = timerMode_ComboBox;
		this.timeLimit_Field = timeLimit_Field;
		this.onePlyTime_Field = onePlyTime_Field;
		this.plyShare_Field = plyShare_Field;
		this.longCatch_Field = longCatch_Field;
		this.noEatFlip_Field = noEatFlip_Field;
		this.ip_Field = ip_Field;
		this.boardPath_Field = boardPath_Field;
		this.chooseBoardFile = chooseBoardFile;
		this.searchPath_Field = searchPath_Field;
		this.chooseSearchFile = chooseSearchFile;
	}

	/**
	 * A console-only instance: the component fields stay null, so only the file methods, show and
	 * the menu builders can be used with it.
	 */
	public CDC_SettingFile() {
		fileName = String.format("%s%s%s.config", SettingFile.fileDir, File.separator, GameInfo.getGameName());

		gametype = GameInfo.getGameName();
	}

	/**
	 * Components of the Swing form, set only by the component constructor. Numbered buttons map to
	 * values as in setInitSetting. For example, midBoard_1 to midBoard_3 are YES, NO and CUSTOM,
	 * and connectMode_1 to connectMode_4 are READFILE, PONDER, MGTP and HUMAN.
	 */
	private JTextField account_Field;
	private JTextField password_Field;
	private JRadioButton roomType_1;
	private JRadioButton roomType_2;
	private JRadioButton startMode_1;
	private JRadioButton startMode_2;
	private JCheckBox localServer_CheckBox;
	private JRadioButton midBoard_1;
	private JRadioButton midBoard_2;
	private JRadioButton midBoard_3;
	private JRadioButton connectMode_1;
	private JRadioButton connectMode_2;
	private JRadioButton connectMode_3;
	private JRadioButton connectMode_4;
	private JTextField repeatTime_Field;
	private JRadioButton firstMove_1;
	private JRadioButton firstMove_2;
	private JRadioButton changeFirstMove_1;
	private JRadioButton changeFirstMove_2;
	private JComboBox<String> timerMode_ComboBox;
	private JTextField timeLimit_Field;
	private JTextField onePlyTime_Field;
	private JTextField plyShare_Field;
	private JTextField longCatch_Field;
	private JTextField noEatFlip_Field;
	private JTextField ip_Field;
	private JTextField boardPath_Field;
	private JButton chooseBoardFile;
	private JTextField searchPath_Field;
	private JButton chooseSearchFile;
}
