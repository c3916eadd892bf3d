package client;

/**
 * The program runs from the repository root, which holds Setting/, Board/, Search/ and WebServer/.
 */
public class ProgramPath {
	public static String getProgramPath() {
		return System.getProperty("user.dir");
	}
}
