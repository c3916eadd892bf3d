/*
 * Checks the start window's form, the console menu and the rules applied when settings are saved.
 * Before each test, both saved config files are deleted, so every test starts from defaults. Form
 * fields are reached by reflection on CDC_UI's private fields, and the menu reads scripted input
 * through a replaced System.in. saved() round-trips a change through the file.
 */
package cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Room_SettingFile;
import client.SettingFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 2: the start window's form and the console menu, and the setting rules they rest on.
 */
class SettingsTest {
	/**
	 * Uses the basedir property when set, otherwise the current folder.
	 */
	static final String MGTP_PATH = new File(System.getProperty("basedir", "."), "stubs/search/mgtp").getAbsolutePath();

	@BeforeEach
	void cleanSettings() {
		// Both files live in the one shared Setting folder, so without this a value saved by one
		// test would leak into the next.
		new File(SettingFile.fileDir, "DarkChess.config").delete();
		new File(SettingFile.fileDir, "Room.config").delete();
	}

	/**
	 * Fields are looked up by exact name, so renaming one in CDC_UI fails here at run time, not at
	 * compile time.
	 */
	static JTextField field(CDC_UI ui, String name) throws Exception {
		Field f = CDC_UI.class.getDeclaredField(name);
		f.setAccessible(true);
		return (JTextField)f.get(ui);
	}

	/**
	 * Reads back into a fresh object, so the result shows what the file keeps, not what the lambda
	 * set.
	 */
	static CDC_SettingFile saved(java.util.function.Consumer<CDC_SettingFile> change) throws Exception {
		CDC_SettingFile setting = new CDC_SettingFile();
		setting.readSettingFile();
		change.accept(setting);
		setting.writeSettingFile();
		CDC_SettingFile read = new CDC_SettingFile();
		read.readSettingFile();
		return read;
	}

	@Test
	void formRefusesBadInputThenSavesAndLoadsBackWithTimerPreset() throws Exception {
		Room_SettingFile roomSetting = new Room_SettingFile();
		CDC_UI ui = new CDC_UI();
		ui.getSetting().getInitSetting();
		// With an empty form, the account is the first check to fail.
		assertEquals("Account Field is Empty", ui.checkAllDone(roomSetting));

		field(ui, "Account_TextField").setText("alice");
		field(ui, "Password_TextField").setText("pw");
		field(ui, "IP_TextField").setText("127.0.0.1");
		field(ui, "AIPath_TextField").setText(MGTP_PATH);
		// The number check on this field is reached only once the earlier fields are filled.
		field(ui, "RepeatTime_TextField").setText("two");
		assertEquals("The Input of RepeatTime Field is not a number", ui.checkAllDone(roomSetting));
		field(ui, "RepeatTime_TextField").setText("2");
		Field combo = CDC_UI.class.getDeclaredField("TimerMode_ComboBox");
		combo.setAccessible(true);
		((JComboBox<?>)combo.get(ui)).setSelectedItem("Byoymi");
		assertEquals("", ui.checkAllDone(roomSetting));
		ui.getSetting().setInitSetting();

		CDC_UI again = new CDC_UI();
		again.getSetting().getInitSetting();
		assertEquals("alice", field(again, "Account_TextField").getText());
		assertEquals("5", field(again, "OnePlyTime_TextField").getText());
		assertEquals(2, again.getSetting().repeatTime);
		assertEquals(CDC_SettingFile.TIMERMODE.BYOYMI, ((CDC_SettingFile)again.getSetting()).timerMode);
	}

	@Test
	void consoleMenuChangesAndSavesSettings() throws Exception {
		CDC_SettingFile setting = new CDC_SettingFile();
		setting.readSettingFile();
		// The real input is restored in finally, so later tests never read the scripted bytes.
		InputStream in = System.in;
		// Account "bob", then Timer Mode (12th entry) Byoymi (3rd), then quit.
		System.setIn(new ByteArrayInputStream("1\nbob\n12\n3\n0\n".getBytes()));
		try {
			CDC_Main.getMenu(setting, new Room_SettingFile()).display();
		} finally {
			System.setIn(in);
		}
		CDC_SettingFile read = new CDC_SettingFile();
		read.readSettingFile();
		assertEquals("bob", read.account);
		assertEquals(CDC_SettingFile.TIMERMODE.BYOYMI, read.timerMode);
		assertEquals(5, read.onePlyTime);
	}

	@Test
	void localServerNeverKeepsMidBoardYes() throws Exception {
		// Saving YES with a local server reads back as NO.
		CDC_SettingFile read = saved(s -> { s.localServer = true; s.midBoard = CDC_SettingFile.MIDBOARD.YES; });
		assertEquals(CDC_SettingFile.MIDBOARD.NO, read.midBoard);
	}

	@Test
	void onlyCustomTimerKeepsItsOwnTimes() throws Exception {
		CDC_SettingFile custom = saved(s -> { s.timerMode = CDC_SettingFile.TIMERMODE.CUSTOM; s.timeLimit = 60; s.onePlyTime = 7; });
		assertEquals(60, custom.timeLimit);
		assertEquals(7, custom.onePlyTime);
		// A preset timer overwrites the saved 60 with 900, while CUSTOM keeps 60 and 7.
		CDC_SettingFile preset = saved(s -> { s.timerMode = CDC_SettingFile.TIMERMODE.ABSOLUTE; s.timeLimit = 60; });
		assertEquals(900, preset.timeLimit);
	}

	@Test
	void contestRoomLocksRuleFieldsAndNeedsAnIP() throws Exception {
		// In a contest room, rule fields are locked but the IP field stays enabled. An empty IP is
		// the first check to fail.
		saved(s -> { s.roomType = SettingFile.ROOMTYPE.CONTEST; s.account = "alice"; s.password = "pw"; s.searchPath = MGTP_PATH; });
		CDC_UI ui = new CDC_UI();
		ui.getSetting().getInitSetting();
		assertFalse(field(ui, "TimeLimit_TextField").isEnabled());
		assertFalse(field(ui, "RepeatTime_TextField").isEnabled());
		assertTrue(field(ui, "IP_TextField").isEnabled());
		assertEquals("IP Field is Empty", ui.checkAllDone(new Room_SettingFile()));
	}

	@Test
	void joiningClientNeedsAnIP() throws Exception {
		// A client that enters a room also fails on an empty IP.
		saved(s -> { s.startMode = SettingFile.STARTMODE.ENTER; s.account = "alice"; s.password = "pw"; s.searchPath = MGTP_PATH; });
		CDC_UI ui = new CDC_UI();
		ui.getSetting().getInitSetting();
		assertEquals("IP Field is Empty", ui.checkAllDone(new Room_SettingFile()));
	}

	@Test
	void personNeedsABoardToPlayOn() throws Exception {
		saved(s -> { s.account = "alice"; s.password = "pw"; s.localServer = true; s.connectMode = CDC_SettingFile.CONNECTMODE.HUMAN; });
		CDC_UI ui = new CDC_UI();
		ui.getSetting().getInitSetting();
		Room_SettingFile roomSetting = new Room_SettingFile();
		// HUMAN mode is refused with the default board setting CLOSE and accepted once it is
		// BROWSER.
		assertEquals("In order to use HUMAN mode, Please change the browser mode.", ui.checkAllDone(roomSetting));
		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.BROWSER;
		assertEquals("", ui.checkAllDone(roomSetting));
	}
}
