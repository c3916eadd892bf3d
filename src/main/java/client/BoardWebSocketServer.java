/*
 * Serves the board page over HTTP and talks to it over a WebSocket, both on ports the system
 * picks. start binds both servers and waits for the WebSocket server to come up. It then prints
 * the page's address or shows it in the room and, for a local board, opens the browser; the
 * address carries the WebSocket port as its ws query value. The page's text messages queue up for
 * recv, and send writes to the newest connection only. A page that closes by itself starts
 * boardCloseErrorListener on a new thread, while stopWebServer marks the stop first so its own
 * close does not.
 */
package client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The web board: an HTTP server for the page's folder and a WebSocket server the page talks to.
 * Only one page at a time: the newest connection is the one sent to.
 */
public abstract class BoardWebSocketServer {
	private Room_SettingFile.BoardOpenType openType;
	private Room room;
	private boolean isCLI;
	private HttpServer http;
	private WebSocketServer ws;
	/**
	 * Volatile because the WebSocket library's threads set it while game threads read it in send
	 * and recv.
	 */
	private volatile WebSocket conn;
	private volatile boolean stopping = false;
	/**
	 * Unbounded queue of page messages; any that arrive before recv is called are kept in order.
	 */
	private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();

	public BoardWebSocketServer(Room_SettingFile.BoardOpenType openType, SettingFile.STARTMODE startMode, Room room, Game game,
			String name, boolean isCLI, boolean isPlay) throws Warning {
		this.openType = openType;
		this.room = room;
		this.isCLI = isCLI;
	}

	public void start() throws Warning {
		File page = new File(getHtmlFileName()).getAbsoluteFile();
		File dir = page.getParentFile();
		boolean remote = openType == Room_SettingFile.BoardOpenType.REMOTE;
		// A null address binds every interface, so a REMOTE board can be reached from other
		// machines; otherwise only loopback is bound.
		InetAddress bind = remote ? null : InetAddress.getLoopbackAddress();
		CountDownLatch started = new CountDownLatch(1);
		try {
			// Port 0 lets the system pick a free port; the real ports are read back below to build
			// the address.
			http = HttpServer.create(new InetSocketAddress(bind, 0), 0);
			http.createContext("/", ex -> serveFile(ex, dir, page.getName()));
			http.start();

			ws = new WebSocketServer(new InetSocketAddress(bind, 0)) {
				public void onStart() {
					started.countDown();
				}
				public void onOpen(WebSocket c, ClientHandshake handshake) {
					conn = c;
					Message.printInfo(">> Board page connected");
					synchronized(BoardWebSocketServer.this) {
						BoardWebSocketServer.this.notifyAll();
					}
				}
				public void onMessage(WebSocket c, String message) {
					messages.add(message);
				}
				public void onClose(WebSocket c, int code, String reason, boolean byRemote) {
					if(c != conn) return;
					conn = null;
					// a page that dropped by itself; our own stop says nothing
					if(!stopping)
						new Thread(() -> boardCloseErrorListener()).start();
				}
				public void onError(WebSocket c, Exception e) {
					Message.printError("Board WebSocket: %s", String.valueOf(e));
					if(c == null) started.countDown(); // the server itself failed
				}
			};
			ws.setDaemon(true);
			ws.start();
			// onError counts the latch down when the server itself fails, so the port check tells
			// a failed start from a real one; the wait gives up after 10 seconds.
			if(!started.await(10, TimeUnit.SECONDS) || ws.getPort() == 0)
				throw new IOException("WebSocket server did not start");
		} catch(IOException | InterruptedException e) {
			// Stops whichever server did start before the failure is reported.
			stopWebServer();
			throw new Warning(Warning.Type.WEBSERVER_START_ERROR, e.toString());
		}

		String host = remote ? lanAddress() : "127.0.0.1";
		String url = String.format("http://%s:%d/%s?ws=%d", host, http.getAddress().getPort(), page.getName(), ws.getPort());
		if(isCLI || room == null)
			Message.printCLI("Board: %s", url);
		else
			room.setConnectInfo(String.format("Board: %s", url));
		if(!remote) {
			try {
				if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
					Desktop.getDesktop().browse(new URI(url));
			} catch(Throwable t) {
				Message.printError("Cannot open the browser: %s", String.valueOf(t));
			}
		}
	}

	public void start_and_wait_Connect() throws Warning {
		start();
		synchronized(this) {
			// The loop rechecks conn after each wake, since wait may return spuriously; onOpen
			// sets conn before it calls notifyAll.
			while(conn == null) {
				try {
					wait();
				} catch(InterruptedException e) {
					throw new Warning(Warning.Type.WEBSERVER_START_ERROR, "interrupted while waiting for the board");
				}
			}
		}
	}

	public void send(String data) {
		WebSocket c = conn;
		// With no open page the data is dropped, not queued.
		if(c == null || !c.isOpen()) return;
		try {
			c.send(data);
		} catch(Exception e) {
			Message.printError("Board send: %s", String.valueOf(e));
		}
	}

	public String recv() throws Warning {
		try {
			return messages.take();
		} catch(InterruptedException e) {
			throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, "interrupted");
		}
	}

	public String recv(int ms) throws Warning {
		String s = null;
		try {
			s = messages.poll(ms, TimeUnit.MILLISECONDS);
		} catch(InterruptedException e) {
		}
		// a page that has gone or a stopped board ends the request; only a live page times out
		if(s == null && (stopping || conn == null))
			throw new Warning(Warning.Type.WEBSERVER_CLOSED, "the board page has gone or the board was stopped");
		if(s == null)
			throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, String.format("nothing from the board in %d ms", ms));
		return s;
	}

	public void stopWebServer() {
		// Set before the WebSocket server stops, so onClose does not report the page as lost and
		// recv(int) reports a closed board instead of a timeout.
		stopping = true;
		try {
			if(ws != null) ws.stop(1000);
		} catch(Exception e) {
			Message.printError("Board stop: %s", String.valueOf(e));
		}
		if(http != null) http.stop(0);
	}

	protected abstract String getHtmlFileName();

	protected abstract void boardCloseErrorListener();

	// a file of the page's folder; "/" is the page itself
	private static void serveFile(HttpExchange ex, File dir, String index) throws IOException {
		String path = ex.getRequestURI().getPath();
		// The canonical form resolves any .. segments, so the prefix check below answers 404 for
		// any path outside the page's folder or for anything that is not a file.
		File f = new File(dir, path.equals("/") ? index : path).getCanonicalFile();
		byte[] body = null;
		if(f.toPath().startsWith(dir.getCanonicalFile().toPath()) && f.isFile())
			body = Files.readAllBytes(f.toPath());
		if(body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String name = f.getName();
		// Only .html and .js get their own content type; every other file is sent as text/plain.
		String type = name.endsWith(".html") ? "text/html" : name.endsWith(".js") ? "text/javascript" : "text/plain";
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try(OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// an address other machines can reach this one by, for REMOTE
	private static String lanAddress() {
		try {
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for(InetAddress a : Collections.list(ni.getInetAddresses()))
					if(a instanceof Inet4Address && !a.isLoopbackAddress() && !a.isLinkLocalAddress())
						return a.getHostAddress();
		} catch(Exception e) {
		}
		// Falls back to localhost when no IPv4 address other than loopback or link-local is found,
		// or when listing the interfaces fails.
		return "localhost";
	}
}
