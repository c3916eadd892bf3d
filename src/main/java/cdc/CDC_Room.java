/*
 * Builds the side panel for a room and keeps it current. getPanel lays out a "Room Info" block of
 * setting labels and a "Game Info" block of clock, error-time and win/draw/loss labels, and keeps
 * the value labels in fields. Package methods then fill those labels, always by posting the change
 * to the Swing event queue, so getPanel must have run before any of them. When the room counts
 * time down, two Swing timers tick the displayed clocks between updates: setWhichTurn starts one
 * and stops the other, setGameInfo overwrites both clocks with values given in milliseconds, and
 * stopTimer halts both.
 */
package cdc;

import client.Game;
import client.GameRecordList;
import client.LocalServer;
import client.LoginCallBack;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * Room subclass that provides the side panel, the game object, the record list and the history
 * page location for this game type.
 */
public class CDC_Room extends Room {
	/**
	 * Value labels for the Room Info rows; they are created in getPanel and filled only by
	 * setRoomInfo.
	 */
	private JLabel Name_Field;
	private JLabel Opponent_Field;
	private JLabel Host_Field;
	private JLabel MidBoard_Field;
	private JLabel Round_Field;
	private JLabel HostFirstMove_Field;
	private JLabel ChangeFirstMove_Field;
	private JLabel TimeLimit_Field;
	private JLabel PlyTimeLimit_Field;
	private JLabel GroupPly_Field;
	private JLabel LongCatch_Field;
	private JLabel NoEatFlip_Field;
	private JLabel PlayerType_Field;
	
	/**
	 * Game Info value labels. The two time labels hold decimal seconds as text, and the timers
	 * parse that text back into a number on every tick.
	 */
	private JLabel MyTime_Field;
	private JLabel OppoTime_Field;
	private JLabel ErrorTime_Field;
	private JLabel Statistics_Field;
	
	/**
	 * 19x19 colour swatches and turn-arrow labels for the two players, set by setPlayerColor and
	 * setWhichTurn.
	 */
	private JPanel Name_Color;
	private JPanel Opponent_Color;
	private JLabel Opponent_Turn;
	private JLabel Name_Turn;

	/**
	 * Countdown timers; they stay null unless the room setting enables the countdown, so every use
	 * checks for null first.
	 */
	private Timer MyTimer;
	/**
	 * Wall-clock time of the last tick that was applied to the label. A value of 0 means not yet
	 * anchored, so the next tick only records the time and subtracts nothing.
	 */
	private long MyTime_startTime = 0;
	private Timer OppoTimer;
	private long OppoTime_startTime = 0;
	
	/**
	 * Creates the two countdown timers only when roomSetting.timeCountDown is YES; neither timer
	 * is started here.
	 */
	public CDC_Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localserver) {
		super(server, setting, roomSetting, login, localserver);

		if(roomSetting.timeCountDown == Room_SettingFile.TimeCountDown.YES)
		{
			// Fires every 50 ms. Each tick subtracts the real time elapsed since the previous tick
			// from the number shown in MyTime_Field, so the label itself holds the running value.
			MyTimer = new Timer(50, new ActionListener(){
				public void actionPerformed(ActionEvent event)
				{
					// The first tick after a restart only anchors the start time. Without this
					// step the whole time since the field was last set would be subtracted at
					// once.
					if(MyTime_startTime == 0)
						MyTime_startTime = System.currentTimeMillis();
					else
					{
						long currentTime = System.currentTimeMillis();
						double diff = (currentTime - MyTime_startTime) / 1000.0;
						// The label must already hold a number (for example, one written by
						// setGameInfo), because Double.parseDouble rejects the empty initial text.
						// For example, "30.000" minus 0.05 s gives 29.950, rounded half-up to
						// three decimals.
						final String my = BigDecimal.valueOf(Double.parseDouble(MyTime_Field.getText()) - diff)
								.setScale(3, BigDecimal.ROUND_HALF_UP).toString();
						
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								MyTime_Field.setText(my);
							}
						});

						// Moving the anchor to this tick means each elapsed interval is subtracted
						// only once; otherwise the time taken would accumulate.
						MyTime_startTime = currentTime;
					}
				}
			});
			// With zero initial delay, restart() fires an anchoring tick at once, and the 50 ms
			// ticks follow.
			MyTimer.setInitialDelay(0);
			
			// Mirror of MyTimer for OppoTime_Field, with its own start-time anchor, so the two
			// clocks never share state.
			OppoTimer = new Timer(50, new ActionListener(){
				public void actionPerformed(ActionEvent event)
				{
					if(OppoTime_startTime == 0)
						OppoTime_startTime = System.currentTimeMillis();
					else
					{
						long currentTime = System.currentTimeMillis();
						double diff = (currentTime - OppoTime_startTime) / 1000.0;
						final String oppo = BigDecimal.valueOf(Double.parseDouble(OppoTime_Field.getText()) - diff)
								.setScale(3, BigDecimal.ROUND_HALF_UP).toString();
						
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								OppoTime_Field.setText(oppo);
							}
						});

						OppoTime_startTime = currentTime;
					}
				}
			});
			// Same zero initial delay, so the opponent clock anchors as soon as setWhichTurn
			// restarts it.
			OppoTimer.setInitialDelay(0);
		}
	}
	
	/**
	 * Creates every label the other methods write to, so it has to run before any setter posts an
	 * update. Root panel is a vertical box: a 13-row Room Info grid above a Game Info grid.
	 */
	@Override
	protected JPanel getPanel() {
		JPanel rootPanel = new JPanel();
		// Width is fixed at 300 px, while height may grow up to 32767 to fill the container.
		rootPanel.setMinimumSize(new Dimension(300, 500));
		rootPanel.setPreferredSize(new Dimension(300, 32767));
		rootPanel.setMaximumSize(new Dimension(300, 32767));
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
		
		JPanel roomInfoPanel = new JPanel();
		rootPanel.add(roomInfoPanel);
		roomInfoPanel.setBorder(new TitledBorder(null, "Room Info", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		// Thirteen rows, one per panel added below, from name through player type. Adding a row
		// means changing this count.
		roomInfoPanel.setLayout(new GridLayout(13, 1, 0, 0));
		
		JPanel namePanel = new JPanel();
		roomInfoPanel.add(namePanel);
		GridBagLayout namePanelBagLayout = new GridBagLayout();
		// Fixed column widths of 95, 120 and 80 px for caption, name and colour/turn cell. The
		// zero column weights keep extra width from being spread across them.
		namePanelBagLayout.columnWidths = new int[] { 95, 120, 80, 0 };
		namePanelBagLayout.rowHeights = new int[] { 23, 0 };
		namePanelBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		// Row weight 1.0 lets the single row take the cell's full height.
		namePanelBagLayout.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		namePanel.setLayout(namePanelBagLayout);
		
		JLabel Name = new JLabel("MyName: ");
		Name.setHorizontalAlignment(SwingConstants.RIGHT);
		Name.setOpaque(true);
		Name.setBackground(new Color(211, 211, 211));
		Name.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		GridBagConstraints gbc_Name = new GridBagConstraints();
		gbc_Name.fill = GridBagConstraints.BOTH;
		gbc_Name.insets = new Insets(0, 0, 0, 5);
		gbc_Name.gridx = 0;
		gbc_Name.gridy = 0;
		namePanel.add(Name, gbc_Name);

		Name_Field = new JLabel("", SwingConstants.CENTER);
		GridBagConstraints gbc_Name_Field = new GridBagConstraints();
		gbc_Name_Field.fill = GridBagConstraints.BOTH;
		gbc_Name_Field.insets = new Insets(0, 0, 0, 5);
		gbc_Name_Field.gridx = 1;
		gbc_Name_Field.gridy = 0;
		namePanel.add(Name_Field, gbc_Name_Field);
		Name_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		
		JPanel name_colorPanel = new JPanel();
		GridBagConstraints gbc_name_colorPanel = new GridBagConstraints();
		gbc_name_colorPanel.fill = GridBagConstraints.BOTH;
		gbc_name_colorPanel.gridx = 2;
		gbc_name_colorPanel.gridy = 0;
		namePanel.add(name_colorPanel, gbc_name_colorPanel);
		name_colorPanel.setLayout(new BoxLayout(name_colorPanel, BoxLayout.X_AXIS));
		
		Component name_color_horizontalStrut_0 = Box.createHorizontalStrut(5);
		name_colorPanel.add(name_color_horizontalStrut_0);
		
		Name_Color = new JPanel();
		name_colorPanel.add(Name_Color);
		// Minimum, preferred and maximum are all 19x19 so that the X-axis BoxLayout cannot stretch
		// the swatch.
		Name_Color.setPreferredSize(new Dimension(19, 19));
		Name_Color.setMinimumSize(new Dimension(19, 19));
		Name_Color.setMaximumSize(new Dimension(19, 19));
		
		// Glue pushes Name_Turn to the right end of the cell, leaving the swatch on the left.
		Component name_color_horizontalGlue_0 = Box.createHorizontalGlue();
		name_colorPanel.add(name_color_horizontalGlue_0);
		
		Name_Turn = new JLabel("");
		Name_Turn.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		name_colorPanel.add(Name_Turn);
		
		JPanel opponentPanel = new JPanel();
		roomInfoPanel.add(opponentPanel);
		GridBagLayout opponentPanelBagLayout = new GridBagLayout();
		// Same three-column layout as the name row, with slightly different widths (96 px caption)
		// and row height (28 px).
		opponentPanelBagLayout.columnWidths = new int[] { 96, 120, 80, 0 };
		opponentPanelBagLayout.rowHeights = new int[] { 28, 0 };
		opponentPanelBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		opponentPanelBagLayout.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		opponentPanel.setLayout(opponentPanelBagLayout);
		
		JLabel Opponent = new JLabel("OpName: ");
		Opponent.setHorizontalAlignment(SwingConstants.RIGHT);
		Opponent.setBackground(new Color(211, 211, 211));
		Opponent.setOpaque(true);
		Opponent.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		GridBagConstraints gbc_Opponent = new GridBagConstraints();
		gbc_Opponent.fill = GridBagConstraints.BOTH;
		gbc_Opponent.insets = new Insets(0, 0, 0, 5);
		gbc_Opponent.gridx = 0;
		gbc_Opponent.gridy = 0;
		opponentPanel.add(Opponent, gbc_Opponent);
		
		Opponent_Field = new JLabel("", SwingConstants.CENTER);
		Opponent_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		GridBagConstraints gbc_Opponent_Field = new GridBagConstraints();
		gbc_Opponent_Field.fill = GridBagConstraints.BOTH;
		gbc_Opponent_Field.insets = new Insets(0, 0, 0, 5);
		gbc_Opponent_Field.gridx = 1;
		gbc_Opponent_Field.gridy = 0;
		opponentPanel.add(Opponent_Field, gbc_Opponent_Field);
		
		JPanel opponent_colorPanel = new JPanel();
		GridBagConstraints gbc_opponent_colorPanel = new GridBagConstraints();
		gbc_opponent_colorPanel.fill = GridBagConstraints.BOTH;
		gbc_opponent_colorPanel.gridx = 2;
		gbc_opponent_colorPanel.gridy = 0;
		opponentPanel.add(opponent_colorPanel, gbc_opponent_colorPanel);
		opponent_colorPanel.setLayout(new BoxLayout(opponent_colorPanel, BoxLayout.X_AXIS));
		
		Component opponent_color_horizontalStrut_0 = Box.createHorizontalStrut(5);
		opponent_colorPanel.add(opponent_color_horizontalStrut_0);
		
		Opponent_Color = new JPanel();
		opponent_colorPanel.add(Opponent_Color);
		Opponent_Color.setPreferredSize(new Dimension(19, 19));
		Opponent_Color.setMinimumSize(new Dimension(19, 19));
		Opponent_Color.setMaximumSize(new Dimension(19, 19));
		
		Component opponent_color_horizontalGlue_0 = Box.createHorizontalGlue();
		opponent_colorPanel.add(opponent_color_horizontalGlue_0);
		
		Opponent_Turn = new JLabel("");
		Opponent_Turn.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		opponent_colorPanel.add(Opponent_Turn);
		
		JPanel hostPanel = new JPanel();
		roomInfoPanel.add(hostPanel);
		// Remaining setting rows are plain two-column grids: grey right-aligned caption on the
		// left, centred value on the right.
		hostPanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel Host = new JLabel("Host: ");
		Host.setHorizontalAlignment(SwingConstants.RIGHT);
		Host.setBackground(new Color(211, 211, 211));
		Host.setOpaque(true);
		Host.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		hostPanel.add(Host);

		Host_Field = new JLabel("");
		Host_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Host_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		hostPanel.add(Host_Field);
		
		JPanel midBoardPanel = new JPanel();
		roomInfoPanel.add(midBoardPanel);
		midBoardPanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel MidBoard = new JLabel("MidBoard: ");
		MidBoard.setHorizontalAlignment(SwingConstants.RIGHT);
		MidBoard.setBackground(new Color(211, 211, 211));
		MidBoard.setOpaque(true);
		MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		midBoardPanel.add(MidBoard);
		
		MidBoard_Field = new JLabel("");
		MidBoard_Field.setHorizontalAlignment(SwingConstants.CENTER);
		MidBoard_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		midBoardPanel.add(MidBoard_Field);
		
		JPanel roundPanel = new JPanel();
		roomInfoPanel.add(roundPanel);
		roundPanel.setLayout(new GridLayout(0, 2, 0, 0));

		JLabel Round = new JLabel("Round: ");
		Round.setHorizontalAlignment(SwingConstants.RIGHT);
		Round.setBackground(new Color(211, 211, 211));
		Round.setOpaque(true);
		Round.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		roundPanel.add(Round);
		
		Round_Field = new JLabel("");
		Round_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Round_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		roundPanel.add(Round_Field);
		
		JPanel hostFirstMovePanel = new JPanel();
		roomInfoPanel.add(hostFirstMovePanel);
		hostFirstMovePanel.setLayout(new GridLayout(0, 2, 0, 0));

		JLabel HostFirstMove = new JLabel("HostFirstMove: ");
		HostFirstMove.setHorizontalAlignment(SwingConstants.RIGHT);
		HostFirstMove.setBackground(new Color(211, 211, 211));
		HostFirstMove.setOpaque(true);
		HostFirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		hostFirstMovePanel.add(HostFirstMove);
		
		HostFirstMove_Field = new JLabel("");
		HostFirstMove_Field.setHorizontalAlignment(SwingConstants.CENTER);
		HostFirstMove_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		hostFirstMovePanel.add(HostFirstMove_Field);
		
		JPanel changeFirstMovePanel = new JPanel();
		roomInfoPanel.add(changeFirstMovePanel);
		changeFirstMovePanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel ChangeFirstMove = new JLabel("ChangeFirstMove: ");
		ChangeFirstMove.setHorizontalAlignment(SwingConstants.RIGHT);
		ChangeFirstMove.setBackground(new Color(211, 211, 211));
		ChangeFirstMove.setOpaque(true);
		ChangeFirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		changeFirstMovePanel.add(ChangeFirstMove);

		ChangeFirstMove_Field = new JLabel("");
		ChangeFirstMove_Field.setHorizontalAlignment(SwingConstants.CENTER);
		ChangeFirstMove_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		changeFirstMovePanel.add(ChangeFirstMove_Field);
		
		JPanel timeLimitPanel = new JPanel();
		roomInfoPanel.add(timeLimitPanel);
		timeLimitPanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel TimeLimit = new JLabel("TimeLimit: ");
		TimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		TimeLimit.setBackground(new Color(211, 211, 211));
		TimeLimit.setOpaque(true);
		TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		timeLimitPanel.add(TimeLimit);

		TimeLimit_Field = new JLabel("", SwingConstants.CENTER);
		TimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		timeLimitPanel.add(TimeLimit_Field);
		
		JPanel plyTimeLimitPanel = new JPanel();
		roomInfoPanel.add(plyTimeLimitPanel);
		plyTimeLimitPanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel PlyTimeLimit = new JLabel("plyTimeLimit: ");
		PlyTimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		PlyTimeLimit.setBackground(new Color(211, 211, 211));
		PlyTimeLimit.setOpaque(true);
		PlyTimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		plyTimeLimitPanel.add(PlyTimeLimit);
		
		PlyTimeLimit_Field = new JLabel("");
		PlyTimeLimit_Field.setHorizontalAlignment(SwingConstants.CENTER);
		PlyTimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		plyTimeLimitPanel.add(PlyTimeLimit_Field);
		
		JPanel groupPlyPanel = new JPanel();
		roomInfoPanel.add(groupPlyPanel);
		groupPlyPanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel GroupPly = new JLabel("GroupPly: ");
		GroupPly.setHorizontalAlignment(SwingConstants.RIGHT);
		GroupPly.setBackground(new Color(211, 211, 211));
		GroupPly.setOpaque(true);
		GroupPly.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		groupPlyPanel.add(GroupPly);
		
		GroupPly_Field = new JLabel("");
		GroupPly_Field.setHorizontalAlignment(SwingConstants.CENTER);
		GroupPly_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		groupPlyPanel.add(GroupPly_Field);
		
		JPanel longCatchPanel = new JPanel();
		roomInfoPanel.add(longCatchPanel);
		longCatchPanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel LongCatch = new JLabel("LongCatch: ");
		LongCatch.setHorizontalAlignment(SwingConstants.RIGHT);
		LongCatch.setBackground(new Color(211, 211, 211));
		LongCatch.setOpaque(true);
		LongCatch.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		longCatchPanel.add(LongCatch);

		LongCatch_Field = new JLabel("", SwingConstants.CENTER);
		LongCatch_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		longCatchPanel.add(LongCatch_Field);
		
		JPanel noEatFlipPanel = new JPanel();
		roomInfoPanel.add(noEatFlipPanel);
		noEatFlipPanel.setLayout(new GridLayout(0, 2, 0, 0));
		
		JLabel NoEatFlip = new JLabel("NoEatFlip: ");
		NoEatFlip.setHorizontalAlignment(SwingConstants.RIGHT);
		NoEatFlip.setBackground(new Color(211, 211, 211));
		NoEatFlip.setOpaque(true);
		NoEatFlip.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		noEatFlipPanel.add(NoEatFlip);
		
		NoEatFlip_Field = new JLabel("");
		NoEatFlip_Field.setHorizontalAlignment(SwingConstants.CENTER);
		NoEatFlip_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		noEatFlipPanel.add(NoEatFlip_Field);
		
		JPanel playerTypePanel = new JPanel();
		roomInfoPanel.add(playerTypePanel);
		playerTypePanel.setLayout(new GridLayout(0, 2, 0, 0));

		JLabel PlayerType = new JLabel("PlayerType: ");
		PlayerType.setHorizontalAlignment(SwingConstants.RIGHT);
		PlayerType.setBackground(new Color(211, 211, 211));
		PlayerType.setOpaque(true);
		PlayerType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		playerTypePanel.add(PlayerType);
		
		PlayerType_Field = new JLabel("");
		PlayerType_Field.setHorizontalAlignment(SwingConstants.CENTER);
		// Uses a 14 pt font, smaller than the 16 pt of the other values, to fit text such as
		// "HUMAN vs AI".
		PlayerType_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 14));
		playerTypePanel.add(PlayerType_Field);
		
		JPanel gameInfoPanel = new JPanel();
		rootPanel.add(gameInfoPanel);
		gameInfoPanel.setBorder(new TitledBorder(null, "Game Info", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		// Zero rows means the grid grows with each of the four rows added below.
		gameInfoPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		JPanel myTimePanel = new JPanel();
		gameInfoPanel.add(myTimePanel);
		// Three columns: caption, value, and unit suffix.
		myTimePanel.setLayout(new GridLayout(0, 3, 0, 0));
		
		JLabel MyTime = new JLabel("MyTime: ");
		MyTime.setHorizontalAlignment(SwingConstants.RIGHT);
		MyTime.setBackground(new Color(211, 211, 211));
		MyTime.setOpaque(true);
		MyTime.setAlignmentX(0.5f);
		MyTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		myTimePanel.add(MyTime);

		MyTime_Field = new JLabel("");
		MyTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
		MyTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		// A width of 100 px keeps the value column from jumping as the countdown text changes
		// length.
		MyTime_Field.setMinimumSize(new Dimension(100, 0));
		MyTime_Field.setPreferredSize(new Dimension(100, 0));
		myTimePanel.add(MyTime_Field);

		JLabel MyTime_sec = new JLabel(" (sec)");
		MyTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
		MyTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		myTimePanel.add(MyTime_sec);
		
		JPanel oppoTimePanel = new JPanel();
		gameInfoPanel.add(oppoTimePanel);
		oppoTimePanel.setLayout(new GridLayout(0, 3, 0, 0));

		JLabel OppoTime = new JLabel("OpTime: ");
		OppoTime.setHorizontalAlignment(SwingConstants.RIGHT);
		OppoTime.setBackground(new Color(211, 211, 211));
		OppoTime.setOpaque(true);
		OppoTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		oppoTimePanel.add(OppoTime);

		OppoTime_Field = new JLabel("");
		OppoTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
		OppoTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		oppoTimePanel.add(OppoTime_Field);

		JLabel OppoTime_sec = new JLabel(" (sec)");
		OppoTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
		OppoTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		oppoTimePanel.add(OppoTime_sec);
		
		JPanel errorTimePanel = new JPanel();
		gameInfoPanel.add(errorTimePanel);
		errorTimePanel.setLayout(new GridLayout(0, 3, 0, 0));
		
		JLabel ErrorTime = new JLabel("ErrorTime: ");
		ErrorTime.setHorizontalAlignment(SwingConstants.RIGHT);
		ErrorTime.setBackground(new Color(211, 211, 211));
		ErrorTime.setOpaque(true);
		ErrorTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		errorTimePanel.add(ErrorTime);

		ErrorTime_Field = new JLabel("");
		ErrorTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
		ErrorTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		errorTimePanel.add(ErrorTime_Field);

		JLabel ErrorTime_sec = new JLabel(" (sec)");
		ErrorTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
		ErrorTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		errorTimePanel.add(ErrorTime_sec);
		
		JPanel statisticsPanel = new JPanel();
		gameInfoPanel.add(statisticsPanel);
		statisticsPanel.setLayout(new GridLayout(0, 3, 0, 0));

		JLabel Statistics = new JLabel("Statistics: ");
		Statistics.setHorizontalAlignment(SwingConstants.RIGHT);
		Statistics.setBackground(new Color(211, 211, 211));
		Statistics.setOpaque(true);
		Statistics.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		statisticsPanel.add(Statistics);
		
		// Starts at "0/0/0" until setGameResult posts real counts in win/draw/loss order.
		Statistics_Field = new JLabel("0/0/0");
		Statistics_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Statistics_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		statisticsPanel.add(Statistics_Field);

		JLabel Statistics_Label = new JLabel(" (W/D/L)");
		Statistics_Label.setHorizontalAlignment(SwingConstants.CENTER);
		Statistics_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		statisticsPanel.add(Statistics_Label);
		
		return rootPanel;
	}

	/**
	 * The setting must be a CDC_SettingFile, or the cast fails. This room is passed in along with
	 * the settings.
	 */
	@Override
	protected Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting) {
		return new CDC_Game(server, (CDC_SettingFile) setting, this, roomSetting, false, false, null);
	}

	/**
	 * Converts millisecond counts to seconds with three decimals and writes them, then updates the
	 * statistics. For example, mytime 12345 becomes "12.345", and errorTime 150 becomes "0.150"
	 * shown in orange.
	 */
	void setGameInfo(int mytime, int oppotime, int errorTime, int win, int draw, int lose)
	{
		// A negative error time is clamped to 0, so the field never shows a negative value and
		// takes the lowest colour band.
		if(errorTime < 0)
			errorTime = 0;
		// Dividing by 1000.0 and rounding half-up to scale 3 gives a fixed format: 1500 shows as
		// "1.500", not "1.5".
		final BigDecimal my = BigDecimal.valueOf(mytime / 1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);
		final BigDecimal oppo = BigDecimal.valueOf(oppotime / 1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);
		final BigDecimal error = BigDecimal.valueOf(errorTime / 1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);
		
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				// Colour bands on the rounded seconds: below 0.1 dark grey, below 0.2 orange, 0.2
				// and above red.
				if(error.doubleValue() < 0.1)
					ErrorTime_Field.setForeground(Color.darkGray);
				else if(error.doubleValue() < 0.2)
					ErrorTime_Field.setForeground(Color.orange);
				else
					ErrorTime_Field.setForeground(Color.red);
				
				// Overwriting the time labels here replaces whatever a running timer has counted
				// down; the timer's next tick subtracts from this new value.
				MyTime_Field.setText(my.toString());
				OppoTime_Field.setText(oppo.toString());
				ErrorTime_Field.setText(error.toString());
			}
		});
		
		// Posts its own event-queue task, so the statistics update lands after the time labels.
		setGameResult(win, draw, lose);
	}

	/**
	 * Fills every Room Info row from the settings and the opponent's name; info must be a
	 * CDC_SettingFile, because most rows cast it.
	 */
	void setRoomInfo(final SettingFile info, final String oppoName, final boolean oppoPlayerType)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				Name_Field.setText(info.account);
				Opponent_Field.setText(oppoName);
				// The host is this player's account when startMode is OPEN; otherwise the opponent
				// is shown as host.
				Host_Field.setText((info.startMode == SettingFile.STARTMODE.OPEN)?
						info.account :oppoName);
				// Enum settings are shown by their constant names, and numeric ones as plain
				// integers.
				MidBoard_Field.setText(((CDC_SettingFile)info).midBoard.name());
				Round_Field.setText(Integer.toString(info.repeatTime));
				HostFirstMove_Field.setText(((CDC_SettingFile)info).firstMove.name());
				ChangeFirstMove_Field.setText(((CDC_SettingFile)info).changeFirstMove.name());
				TimeLimit_Field.setText(Integer.toString(((CDC_SettingFile)info).timeLimit));
				PlyTimeLimit_Field.setText(Integer.toString(((CDC_SettingFile)info).onePlyTime));
				GroupPly_Field.setText(Integer.toString(((CDC_SettingFile)info).plyShare));
				LongCatch_Field.setText(Integer.toString(((CDC_SettingFile)info).longCatch));
				NoEatFlip_Field.setText(Integer.toString(((CDC_SettingFile)info).noEatFlip));
				// Any connect mode other than HUMAN is shown as "AI"; for the opponent, true means
				// HUMAN. For example, a host in HUMAN mode with oppoPlayerType false gives "HUMAN
				// vs AI".
				String hostType = (((CDC_SettingFile)info).connectMode == CDC_SettingFile.CONNECTMODE.HUMAN)?
						CDC_SettingFile.CONNECTMODE.HUMAN.name() : "AI";
				String oppoType = (oppoPlayerType)? CDC_SettingFile.CONNECTMODE.HUMAN.name() : "AI";
				PlayerType_Field.setText(String.format("%s vs %s", hostType, oppoType));
			}
		});
	}

	/**
	 * Colours the two swatches; 0 gives this player red and the opponent black, and any other
	 * value gives the reverse.
	 */
	void setPlayerColor(final int mycolor)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(mycolor == 0)
				{
					Name_Color.setBackground(Color.red);
					Opponent_Color.setBackground(Color.black);
				}
				else
				{
					Name_Color.setBackground(Color.black);
					Opponent_Color.setBackground(Color.red);
				}
				// Repaint so the new backgrounds show at once.
				Name_Color.repaint();
				Opponent_Color.repaint();
			}
		});
	}
	
	/**
	 * Moves the arrow to the side whose turn it is, where 0 means this player and any other value
	 * means the opponent, and hands the countdown to that side's timer.
	 */
	void setWhichTurn(final int turn)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if(turn == 0){
					Name_Turn.setText("<===");
					Opponent_Turn.setText("");
					
					// The other side's timer is stopped first, so only one clock counts down at a
					// time.
					if(OppoTimer != null && OppoTimer.isRunning())
						OppoTimer.stop();
					
					if(MyTimer != null)
					{
						// The anchor is cleared before restart so that the idle time since this
						// clock last ran is not subtracted on its first tick.
						MyTime_startTime = 0;
						MyTimer.restart();
					}
				}
				else{
					Name_Turn.setText("");
					Opponent_Turn.setText("<===");

					// Same hand-off in reverse: stop this player's clock, then re-anchor and
					// restart the opponent's.
					if(MyTimer != null && MyTimer.isRunning())
						MyTimer.stop();
					
					if(OppoTimer != null)
					{
						OppoTime_startTime = 0;
						OppoTimer.restart();
					}
				}
			}});
	}
	
	/**
	 * Stops both countdowns, if present and running, and leaves the last displayed values in the
	 * labels.
	 */
	void stopTimer()
	{
		if(OppoTimer != null && OppoTimer.isRunning())
			OppoTimer.stop();
		
		if(MyTimer != null && MyTimer.isRunning())
			MyTimer.stop();
	}
	
	/**
	 * Writes the counts as "win/draw/loss", for example 3, 1, 2 becomes "3/1/2".
	 */
	void setGameResult(final int win, final int draw, final int lose){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				Statistics_Field.setText(String.format("%d/%d/%d", win, draw, lose));
			}});
	}

	/**
	 * Supplies this game type's record list for the given path.
	 */
	@Override
	protected GameRecordList getGameRecordList(String path) {
		return new CDC_GameRecordList(path);
	}

	/**
	 * Returns <program path>/WebServer/<game name>/history.html, built with the platform file
	 * separator.
	 */
	@Override
	protected File getHistoryHTML() {
		return new File(String.format("%s%sWebServer%s%s%shistory.html",
				ProgramPath.getProgramPath(), File.separator, File.separator,
				GameInfo.getGameName(), File.separator));
	}
}
