package client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the server for the open rooms of a game. A row is the room's open-room info with field 0
 * replaced by the room id.
 */
public abstract class GetRoomList {
	protected Server server;

	public GetRoomList(Server server) {
		this.server = server;
	}

	public ArrayList<String> get(String gametype) throws Warning {
		server.send(new Packet(Action.GetRoomList, gametype));
		Packet p = server.recv();
		ArrayList<String> list = new ArrayList<>();
		if(p.getData().length() > 0)
			list.addAll(Arrays.asList(p.getData().split("\n")));
		return list;
	}

	public abstract String[] changeShowType(String[] array);

	public abstract String[] getColumnNames();

	public abstract Pair<Boolean, String> checkLegel(List<String> roominfo);
}
