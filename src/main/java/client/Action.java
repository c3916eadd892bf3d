package client;

/**
 * 平台的動作代碼，遊戲自己的代碼從 20 開始。
 */
public class Action {
	public static final short Login = 1;
	public static final short OpenRoom = 2;
	public static final short GetRoomList = 3;
	public static final short EnterRoom = 4;
	public static final short JoinContest = 5;
	public static final short LeaveRoom = 6;

	/**
	 * Each name sits at its code, so Login (1) is at index 1.
	 */
	public static final String[] ActionName = {
		"", "Login", "OpenRoom", "GetRoomList", "EnterRoom", "JoinContest", "LeaveRoom"
	};
}
