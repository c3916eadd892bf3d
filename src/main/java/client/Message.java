package client;

import java.io.PrintStream;

/**
 * 輸出訊息：Info 與 Error 為除錯紀錄，CLI 為給使用者看的文字。
 * With no arguments the text is printed as it is, so a stack trace may hold '%'.
 */
public class Message {
	public static PrintStream errorStream = System.err;

	private static String format(String format, Object... args) {
		return (args == null || args.length == 0) ? format : String.format(format, args);
	}

	public static void printInfo(String format, Object... args) {
		System.out.println(format(format, args));
	}

	public static void printError(String format, Object... args) {
		errorStream.println(format(format, args));
	}

	public static void printCLI(String format, Object... args) {
		System.out.println(format(format, args));
	}

	public static void printxCLI(String format, Object... args) {
		System.out.print(format(format, args));
		System.out.flush();
	}

	public static void printErrCLI(String format, Object... args) {
		System.err.println(format(format, args));
	}
}
