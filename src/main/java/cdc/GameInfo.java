/*
 * Returns the fixed game name and version strings from static methods.
 */
package cdc;

public class GameInfo {
	public static String getGameName(){
		return "DarkChess";
	}
	
	public static String getGameVersion(){
		return "1.4.11";
	}
}
