/*
 * Adapts the shared room list for CDC games. It turns the numeric fields the server sends into
 * readable YES/NO/CUSTOM labels and supplies the twelve column headers. It also refuses any room
 * whose host name equals the user's own account.
 */
package cdc;

import client.GetRoomList;
import client.Pair;
import client.Server;

import java.util.List;

public class CDC_GetRoomList extends GetRoomList {
	private String MyName;

	public CDC_GetRoomList(Server server, String account) {
		super(server);
		this.MyName = account;
	}

	public String[] changeShowType(String[] array) {
		// Works on a copy, so the array passed in keeps its raw codes; it needs at least seven
		// entries.
		String[] array_clone = new String[array.length];
		for(int i=0; i<array.length; i++)
			array_clone[i] = array[i];

		array_clone[2] = array[2].equals("0") ? "NO" : "YES";
		// Column 3 maps "0" to NO and "2" to YES; any other value, for example "1", becomes
		// CUSTOM.
		if(array[3].equals("0"))
			array_clone[3] = CDC_SettingFile.MIDBOARD.NO.name();
		else if(array[3].equals("2"))
			array_clone[3] = CDC_SettingFile.MIDBOARD.YES.name();
		else
			array_clone[3] = CDC_SettingFile.MIDBOARD.CUSTOM.name();
		// Only "1" in column 5 reads as YES, while in column 6 everything except "0" reads as YES.
		array_clone[5] = array[5].equals("1") ? CDC_SettingFile.FIRSTMOVE.YES.name() : CDC_SettingFile.FIRSTMOVE.NO.name();
		array_clone[6] = array[6].equals("0") ? CDC_SettingFile.CHANGEFIRSTMOVE.NO.name() : CDC_SettingFile.CHANGEFIRSTMOVE.YES.name();
		return array_clone;
	}

	public String[] getColumnNames() {
		return new String[]{
			"Room ID", "Host", "isHuman", "MidBoard", "Round", "FirstMove",
			"ChangeFirst", "Time", "PlyTimeLimit", "GroupPly", "Num of Repetition", "NoEatFlip"
		};
	}

	public Pair<Boolean, String> checkLegel(List<String> roominfo) {
		// Column 1 is the host, compared exactly and case-sensitively with the account name.
		if(roominfo.get(1).equals(MyName))
			return Pair.makePair(false, "You can not choose the room, because you have the same name as the host.");
		return Pair.makePair(true, "");
	}
}
