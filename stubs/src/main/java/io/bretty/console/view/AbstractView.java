/*
 * Stand-in for io.bretty's console-view library, which no registry here serves: only the members
 * that the DarkChess client calls. A view shows itself on standard output and reads standard input.
 */
package io.bretty.console.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class AbstractView {
	protected String runningTitle;
	protected String nameInParentMenu;
	protected ViewConfig viewConfig;
	MenuView parentMenu;

	protected AbstractView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		this.runningTitle = runningTitle;
		this.nameInParentMenu = nameInParentMenu;
		this.viewConfig = viewConfig;
	}

	public abstract void display();

	/**
	 * Runs when the user goes back from this view to its parent menu.
	 */
	public void onBack() {}

	protected void setNameInParentMenu(String name) {
		this.nameInParentMenu = name;
	}

	/**
	 * Reads one line byte by byte, so that no input is taken from other readers of System.in.
	 * Returns null at the end of input.
	 */
	static String readLine() {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int b;
			while((b = System.in.read()) != '\n') {
				if(b < 0) {
					if(line.size() == 0)
						return null;
					break;
				}
				if(b != '\r')
					line.write(b);
			}
		} catch(IOException e) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
