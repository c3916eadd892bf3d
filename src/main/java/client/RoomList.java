package client;

import java.util.List;

import javax.swing.JDialog;

public class RoomList extends JDialog {
	private static final long serialVersionUID = 1L;

	public RoomList(Room room, String gametype, GetRoomList getRoomList) {
		super(room);
	}

	public List<String> getChooseRowInfo() { return null; }
}
