/*
 * Stand-in for io.bretty's console-view library (see AbstractView): a numbered menu; 0 goes back.
 */
package io.bretty.console.view;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends AbstractView {
	private List<AbstractView> menuItems = new ArrayList<>();

	public MenuView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public void addMenuItem(AbstractView item) {
		item.parentMenu = this;
		menuItems.add(item);
	}

	/**
	 * Shows the menu until the user picks 0 (or input ends).
	 */
	@Override
	public void display() {
		while(true) {
			System.out.println();
			System.out.println(runningTitle);
			for(int i = 0; i < menuItems.size(); i++)
				System.out.printf("%d) %s%n", i + 1, menuItems.get(i).nameInParentMenu);
			System.out.println(parentMenu == null ? "0) Quit" : "0) Back");
			System.out.print("Please select an option: ");
			System.out.flush();
			String line = readLine();
			if(line == null)
				return;
			int choice;
			try {
				choice = Integer.parseInt(line.trim());
			} catch(NumberFormatException e) {
				continue;
			}
			if(choice == 0)
				return;
			if(choice < 1 || choice > menuItems.size())
				continue;
			AbstractView item = menuItems.get(choice - 1);
			item.display();
			item.onBack();
			// A choice in a submenu of single actions takes the user back at once.
			if(item instanceof ActionView && parentMenu != null)
				return;
		}
	}
}
