/*
 * Starts the game either as a Swing login window or, with -cli as the first argument, as a console
 * program. The console path reads the saved settings, then plays at once in the room given after
 * -play, or shows a menu whose Start item plays without a given room. play connects and logs in
 * through Login.connect and runs a CDC_Game to its end on the calling thread. It then closes the
 * connection and stops any local server it started. The window path builds Login on the event
 * thread, and Login creates a CDC_Room once the player is logged in.
 */
package cdc;

import client.LocalServer;
import client.Login;
import client.Message;
import client.Pair;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.Warning;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * 程式進入點：沒有參數開啟視窗；-cli 開啟主控台選單；-cli -play <roomID> 直接加入該房間。
 */
public class CDC_Main {
	public static void main(String[] args) throws IOException {
		// Only the first argument picks the console path; -cli with fewer than three arguments, or
		// with a second argument other than -play, falls through to the menu.
		if(args.length > 0 && args[0].equals("-cli")) {
			CDC_SettingFile setting = new CDC_SettingFile();
			setting.readSettingFile();
			Room_SettingFile roomSetting = new Room_SettingFile();
			if(args.length > 2 && args[1].equals("-play")) {
				// Play mode always enters the given room.
				setting.startMode = SettingFile.STARTMODE.ENTER;
				// Integer.valueOf throws NumberFormatException for a room id that is not a number,
				// which ends the program before any connection is made.
				play(setting, roomSetting, true, Integer.valueOf(args[2]));
			} else
				getMenu(setting, roomSetting).display();
			// System.exit ends the console run here so the window code below never starts, and no
			// non-daemon thread left from the match can keep the process alive.
			System.exit(0);
		}
		SwingUtilities.invokeLater(() -> {
			try {
				new Login(new CDC_UI(), GameInfo.getGameVersion()) {
					private static final long serialVersionUID = 1L;

					@Override
					protected Room createRoom(Server server, SettingFile setting, Room_SettingFile roomSetting, LocalServer localServer) {
						return new CDC_Room(server, setting, roomSetting, this, localServer);
					}
				}.setVisible(true);
			} catch(IOException e) {
				Message.printError(e.toString());
			}
		});
	}

	/**
	 * The console menu: the room's settings (general or contest), then Show and Start.
	 */
	static MenuView getMenu(CDC_SettingFile setting, Room_SettingFile roomSetting) {
		ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
		MenuView menu = new MenuView(String.format("*** %s %s ***", GameInfo.getGameName(), GameInfo.getGameVersion()), "", viewConfig);
		// A contest room gets its own list of setting items; any other room type gets the general
		// list.
		for(AbstractView item : (setting.roomType == SettingFile.ROOMTYPE.CONTEST) ?
				setting.getContestMenuItems(roomSetting) : setting.getMenuItems(roomSetting))
			menu.addMenuItem(item);
		menu.addMenuItem(new ActionView("", "Show", viewConfig) {
			@Override
			public void executeCustomAction() {
				setting.show();
			}
		});
		menu.addMenuItem(new ActionView("", "Start", viewConfig) {
			@Override
			public void executeCustomAction() {
				// From the menu the player names no room, so isPlay is false and roomID is null.
				play(setting, roomSetting, false, null);
			}
		});
		return menu;
	}

	/**
	 * Connects, logs in and plays the match in this console.
	 */
	static void play(CDC_SettingFile setting, Room_SettingFile roomSetting, boolean isPlay, Integer roomID) {
		try {
			Pair<Server, LocalServer> connection = Login.connect(setting, GameInfo.getGameVersion());
			// The game runs on this thread and returns only when the match ends; a null room
			// together with isCLI true sends all its notices to the console.
			new CDC_Game(connection.a, setting, null, roomSetting, true, isPlay, roomID).run();
			connection.a.close();
			// connect leaves b null when no local server was started in this process.
			if(connection.b != null)
				connection.b.stop();
		} catch(Warning w) {
			Message.printCLI("ERROR: %s", w.getMessage());
		}
	}
}
