/*
 * Checked exception that carries a Type alongside its message, so a caller can branch on the kind
 * of failure. The tests, for example, compare getType against SEARCH_NO_FOUND.
 */
package client;

/**
 * An error that ends the current job and is shown to the user.
 */
public class Warning extends Exception {
	private static final long serialVersionUID = 1L;

	public enum Type {
		SERVER_CONNECT_ERROR,
		SERVER_SEND_ERROR,
		SERVER_RECV_ERROR,
		LOGIN_ERROR,
		ROOM_ERROR,
		WEBSERVER_START_ERROR,
		WEBSERVER_RECV_TIMEOUT,
		WEBSERVER_CLOSED,
		SEARCH_CONNECT_ERROR,
		SEARCH_NO_FOUND,
		SEARCH_FORMAT_ERROR,
		SEARCH_RECV_ERROR,
		SEARCH_SEND_ERROR,
		SEARCH_NO_RESPONSE,
		WRITE_FILE_ERROR,
		READ_FILE_ERROR,
		BOARD_FORMAT_ERROR
	}

	private Type type;

	public Warning(Type type, String message) {
		super(message);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		// Prints the type name before the message, e.g. "ROOM_ERROR: " followed by the text.
		return String.format("%s: %s", type, getMessage());
	}
}
