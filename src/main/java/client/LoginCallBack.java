package client;

/**
 * What a room calls when it closes, so the start window shows again.
 */
public interface LoginCallBack {
	void roomClosed();
}
