package client;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The connection to the game server. A packet is its short action, an int length, then that many
 * bytes of UTF-8 data.
 */
public class Server {
	/**
	 * The platform's fixed port.
	 */
	public static final int PORT = 7788;

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public Server(String ip) throws Warning {
		this(ip, PORT);
	}

	public Server(String ip, int port) throws Warning {
		try {
			socket = new Socket(ip, port);
			in = new DataInputStream(socket.getInputStream());
			// One packet goes out in one write.
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch(IOException e) {
			throw new Warning(Warning.Type.SERVER_CONNECT_ERROR, String.format("CONNECT TO SERVER ERROR%s>>%s:%d", System.lineSeparator(), ip, port));
		}
	}

	/**
	 * Move threads send while the game thread answers, so one packet is written at a time.
	 */
	public synchronized void send(Packet p) throws Warning {
		try {
			writePacket(out, p);
		} catch(IOException e) {
			throw new Warning(Warning.Type.SERVER_SEND_ERROR, "SEND DATA TO SERVER ERROR");
		}
	}

	public Packet recv() throws Warning {
		try {
			return readPacket(in);
		} catch(IOException e) {
			throw new Warning(Warning.Type.SERVER_RECV_ERROR, "CONNECTION TO SERVER CLOSED");
		}
	}

	public void close() {
		try {
			socket.close();
		} catch(IOException e) {
		}
	}

	public static void writePacket(DataOutputStream out, Packet p) throws IOException {
		byte[] data = p.getData().getBytes(StandardCharsets.UTF_8);
		out.writeShort(p.getAction());
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	public static Packet readPacket(DataInputStream in) throws IOException {
		short action = in.readShort();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new Packet(action, new String(data, StandardCharsets.UTF_8));
	}
}
