/*
 * Stand-in for the platform's game server (see DESIGN.md "Stand-ins").
 */
package client;

public class LocalServer {
	public LocalServer(int port) { throw new UnsupportedOperationException("Game server stand-in, rooms and a match between two search programs"); }
	public void start() throws java.io.IOException {}
	public int getPort() { return 0; }
	public void stop() {}
	public static void main(String[] args) throws Exception {}
}
