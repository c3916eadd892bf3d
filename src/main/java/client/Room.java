/*
 * Shows the room window: the game's panel, four buttons and two text areas the game writes to.
 * Start asks the subclass for a new Game and either runs it on its own thread or, in a contest
 * room, shows the contest dialog whose Join runs it. Board acts on the running game, Records opens
 * a record file, and History opens the history page. Closing the window ends the game, the
 * connection and any local server, then calls back the start window.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * The room window: the game's own panel, the Start, Board, Records and History buttons, and the
 * search program's output and error text.
 */
public abstract class Room extends JFrame {
	private static final long serialVersionUID = 1L;

	private Server server;
	private SettingFile setting;
	private Room_SettingFile roomSetting;
	private LocalServer localServer;
	/**
	 * Replaced on every Start; Board, runGame and the window's close all act on the latest one.
	 */
	private Game game;
	private Contest contest;
	private JButton startButton = new JButton("Start");
	private JTextArea connectText = new JTextArea();
	private JTextArea errorText = new JTextArea();

	public Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localServer) {
		this.server = server;
		this.setting = setting;
		this.roomSetting = roomSetting;
		this.localServer = localServer;
		setTitle(String.format("%s - %s", setting.gametype, setting.account));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		JPanel buttons = new JPanel();
		JButton boardButton = new JButton("Board");
		JButton recordsButton = new JButton("Records");
		JButton historyButton = new JButton("History");
		buttons.add(startButton);
		buttons.add(boardButton);
		buttons.add(recordsButton);
		buttons.add(historyButton);

		startButton.addActionListener(e -> {
			game = getGame(server, setting, roomSetting);
			// In a contest room, Start only opens the dialog; the dialog's Join button calls
			// runGame.
			if(setting.roomType == SettingFile.ROOMTYPE.CONTEST) {
				contest = game.getContestDialog(this, roomSetting);
				contest.setSize(500, 400);
				contest.setLocationRelativeTo(this);
				contest.setVisible(true);
			} else
				runGame(null);
		});
		// Opening a board waits for the page, so it runs off the event thread.
		boardButton.addActionListener(e -> {
			if(game == null) {
				JOptionPane.showMessageDialog(this, "No game is running.");
				return;
			}
			new Thread(() -> {
				try {
					game.openBoard(false);
				} catch(Warning w) {
					// Board errors go to the Error area instead of a dialog.
					setErrorInfo(w.getMessage());
				}
			}).start();
		});
		recordsButton.addActionListener(e -> {
			// The chooser starts in Board, then the game type's folder, under the working folder.
			JFileChooser chooser = new JFileChooser(String.format("%s%sBoard%s%s", ProgramPath.getProgramPath(), File.separator, File.separator, setting.gametype));
			chooser.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					// Folders stay listed so the player can move between them; among files only
					// those named Game_*.info show.
					return f.isDirectory() || (f.getName().startsWith("Game_") && f.getName().endsWith(".info"));
				}

				public String getDescription() {
					return "Game_*.info";
				}
			});
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				GameRecordList list = getGameRecordList(chooser.getSelectedFile().getAbsolutePath());
				list.setLocationRelativeTo(this);
				list.setVisible(true);
			}
		});
		historyButton.addActionListener(e -> {
			File page = getHistoryHTML();
			try {
				Desktop.getDesktop().browse(page.toURI());
			} catch(Exception ex) {
				// Where the desktop cannot open a browser, the page's path is written to the
				// output area instead.
				setConnectInfo(String.format("History: %s", page.getAbsolutePath()));
			}
		});

		connectText.setEditable(false);
		errorText.setEditable(false);
		JScrollPane connectPane = new JScrollPane(connectText);
		connectPane.setBorder(new TitledBorder("Search Output"));
		JScrollPane errorPane = new JScrollPane(errorText);
		errorPane.setBorder(new TitledBorder("Error"));
		JPanel texts = new JPanel(new GridLayout(2, 1));
		texts.add(connectPane);
		texts.add(errorPane);

		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(texts, BorderLayout.CENTER);
		getContentPane().add(getPanel(), BorderLayout.EAST);
		setSize(900, 650);

		// Closing ends the game, the connection and the local server, then the start window
		// shows again.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				if(game != null)
					game.close(null);
				// The server is closed only after game.close, so its LeaveRoom can still be sent.
				server.close();
				if(localServer != null)
					localServer.stop();
				login.roomClosed();
			}
		});
	}

	protected abstract JPanel getPanel();
	protected abstract Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting);
	protected abstract GameRecordList getGameRecordList(String path);
	protected abstract File getHistoryHTML();

	/**
	 * Runs the game made by Start on its own thread; after runs on the event thread at its end.
	 */
	void runGame(Runnable after) {
		// Start stays disabled until the game thread ends, so it cannot launch a second game while
		// this one runs.
		startButton.setEnabled(false);
		new Thread(() -> {
			game.run();
			// The buttons come back on the event thread, as Swing requires, after run has returned
			// however the match ended.
			SwingUtilities.invokeLater(() -> {
				startButton.setEnabled(true);
				if(after != null)
					after.run();
			});
		}).start();
	}

	void notice(String text) {
		setConnectInfo(text);
		// In a contest the same text also goes to the dialog's status area.
		if(contest != null)
			contest.addStatus(text);
	}

	public void setConnectInfo(String text) {
		// Appending through invokeLater lets game and board threads call this safely for Swing.
		SwingUtilities.invokeLater(() -> connectText.append(text + System.lineSeparator()));
	}

	public void setErrorInfo(String text) {
		SwingUtilities.invokeLater(() -> errorText.append(text + System.lineSeparator()));
	}

	public void changeTitle(String title) {
		SwingUtilities.invokeLater(() -> setTitle(String.format("%s - %s [%s]", setting.gametype, setting.account, title)));
	}

	public void cleanDebugText() {
		SwingUtilities.invokeLater(() -> {
			connectText.setText("");
			errorText.setText("");
		});
	}
}
