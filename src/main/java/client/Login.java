/*
 * Builds the start window from the game's UI panel and a Room menu of board and debug choices.
 * Each menu choice sets one Room_SettingFile field and saves the file at once. Connect checks the
 * form through the UI, saves the settings, and connects and logs in through the static connect. It
 * then shows the game's room and hides itself, and roomClosed reloads the saved settings and shows
 * the window again. The static connect is also used by the console path.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The start window: the game's settings form, the Room menu and Connect. Connect checks and saves
 * the form, connects and logs in, then the game's room takes over until it closes.
 */
public abstract class Login extends JFrame implements LoginCallBack {
	private static final long serialVersionUID = 1L;

	private UI ui;
	private Room_SettingFile roomSetting;
	private String version;

	public Login(UI ui, String version) throws IOException {
		this.ui = ui;
		this.version = version;
		this.roomSetting = new Room_SettingFile();
		setTitle(ui.getSetting().gametype);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JMenuBar menuBar = new JMenuBar();
		JMenu roomMenu = new JMenu("Room");
		menuBar.add(roomMenu);
		roomMenu.add(choiceMenu("BoardOpenType", Room_SettingFile.BoardOpenType.values(), roomSetting.boardOpenType));
		roomMenu.add(choiceMenu("BoardDisconnectAutoRestart", Room_SettingFile.BoardDisconnectAutoRestart.values(), roomSetting.boardDisconnectAutoRestart));
		roomMenu.add(choiceMenu("TimeCountDown", Room_SettingFile.TimeCountDown.values(), roomSetting.timeCountDown));
		roomMenu.add(choiceMenu("CleanLastDebug", Room_SettingFile.CleanLastDebug.values(), roomSetting.cleanLastDebug));
		setJMenuBar(menuBar);

		JButton connect = new JButton("Connect");
		connect.addActionListener(e -> connect());
		JPanel south = new JPanel();
		south.add(connect);
		getContentPane().add(ui.getUIPanel(), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		// The UI gives the tab order, Connect included; Tab and Shift+Tab cycle through it and
		// wrap around at both ends.
		List<Component> order = Arrays.asList(ui.getTabOrder(connect));
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			public Component getComponentAfter(Container c, Component now) {
				// With four components, Tab on index 3 goes to (3 + 1) % 4 = 0; a component not in
				// the list has index -1, so Tab goes to the first.
				return order.get((order.indexOf(now) + 1) % order.size());
			}

			public Component getComponentBefore(Container c, Component now) {
				// Adding size - 1 instead of subtracting 1 keeps the index from going negative:
				// Shift+Tab on index 0 of 4 gives (0 + 3) % 4 = 3.
				return order.get((order.indexOf(now) + order.size() - 1) % order.size());
			}

			public Component getFirstComponent(Container c) {
				return order.get(0);
			}

			public Component getLastComponent(Container c) {
				return order.get(order.size() - 1);
			}

			public Component getDefaultComponent(Container c) {
				return order.get(0);
			}
		});
		setSize(ui.getWindowSize());
		setLocationRelativeTo(null);
		ui.getSetting().getInitSetting();
	}

	/**
	 * Makes the game's room once the player is logged in.
	 */
	protected abstract Room createRoom(Server server, SettingFile setting, Room_SettingFile roomSetting, LocalServer localServer);

	/**
	 * A submenu of one Room_SettingFile choice; picking a value saves the file.
	 */
	private <E extends Enum<E>> JMenu choiceMenu(String name, E[] values, E current) {
		JMenu menu = new JMenu(name);
		ButtonGroup group = new ButtonGroup();
		for(E value : values) {
			// The item for the value now saved starts selected, and the ButtonGroup keeps one
			// value selected per submenu.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(value.name(), value == current);
			item.addActionListener(e -> {
				// The submenu's name picks the field; any name not listed falls to cleanLastDebug,
				// so another choice menu needs its own case here.
				switch(name) {
				case "BoardOpenType":
					roomSetting.boardOpenType = (Room_SettingFile.BoardOpenType)value;
					break;
				case "BoardDisconnectAutoRestart":
					roomSetting.boardDisconnectAutoRestart = (Room_SettingFile.BoardDisconnectAutoRestart)value;
					break;
				case "TimeCountDown":
					roomSetting.timeCountDown = (Room_SettingFile.TimeCountDown)value;
					break;
				default:
					roomSetting.cleanLastDebug = (Room_SettingFile.CleanLastDebug)value;
					break;
				}
				try {
					// A failed save is only logged; the choice still holds for this run.
					roomSetting.writeSettingFile();
				} catch(IOException ex) {
					Message.printError(ExceptionUtils.getStackTrace(ex));
				}
			});
			group.add(item);
			menu.add(item);
		}
		return menu;
	}

	private void connect() {
		String check = ui.checkAllDone(roomSetting);
		// A non-empty text from checkAllDone is the reason the form is not ready, and nothing is
		// saved or connected then.
		if(!check.isEmpty()) {
			JOptionPane.showMessageDialog(this, check);
			return;
		}
		SettingFile setting = ui.getSetting();
		try {
			setting.setInitSetting();
			Pair<Server, LocalServer> connection = connect(setting, version);
			Room room = createRoom(connection.a, setting, roomSetting, connection.b);
			room.setLocationRelativeTo(null);
			room.setVisible(true);
			// The start window stays hidden while the room is open and comes back through
			// roomClosed.
			setVisible(false);
		} catch(IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		} catch(Warning w) {
			JOptionPane.showMessageDialog(this, w.getMessage());
		}
	}

	/**
	 * Connects and logs in. For local testing the local server runs in this process on the fixed
	 * port, unless one is already there.
	 */
	public static Pair<Server, LocalServer> connect(SettingFile setting, String version) throws Warning {
		LocalServer localServer = null;
		String ip = setting.ip;
		if(setting.localServer) {
			ip = "127.0.0.1";
			localServer = new LocalServer(Server.PORT);
			try {
				localServer.start();
			} catch(IOException e) {
				localServer = null;
			}
		}
		Server server = new Server(ip);
		// The login data is account, password, game type and version, joined by commas.
		server.send(new Packet(Action.Login, String.join(",", setting.account, setting.password, setting.gametype, version)));
		Packet reply = server.recv();
		// Only the exact reply "1" means success; any other text becomes the error's reason after
		// the connection and the local server are closed.
		if(!reply.getData().equals("1")) {
			server.close();
			if(localServer != null)
				localServer.stop();
			throw new Warning(Warning.Type.LOGIN_ERROR, String.format("LOGIN ERROR%s>>%s", System.lineSeparator(), reply.getData()));
		}
		return Pair.makePair(server, localServer);
	}

	@Override
	public void roomClosed() {
		try {
			ui.getSetting().getInitSetting();
		} catch(IOException e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
		}
		setVisible(true);
	}
}
