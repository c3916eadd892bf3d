/*
 * Stand-in for io.bretty's console-view library (see AbstractView): one action, with prompts.
 */
package io.bretty.console.view;

public abstract class ActionView extends AbstractView {
	public ActionView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public abstract void executeCustomAction();

	@Override
	public void display() {
		if(runningTitle != null && !runningTitle.isEmpty())
			System.out.println(runningTitle);
		executeCustomAction();
	}

	protected void actionSuccessful() {
		System.out.println(viewConfig.actionSuccessfulMessage);
	}

	protected Object prompt(String message, Class<?> type) {
		return prompt(message, type, null);
	}

	/**
	 * Asks until the input parses as the type (String or Integer) and passes the validator.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected Object prompt(String message, Class<?> type, Validator validator) {
		while(true) {
			System.out.print(message);
			System.out.flush();
			String line = readLine();
			if(line == null)
				throw new IllegalStateException("end of input");
			Object value;
			try {
				value = (type == Integer.class) ? Integer.valueOf(line.trim()) : line;
			} catch(NumberFormatException e) {
				System.out.println("Not a number.");
				continue;
			}
			if(validator == null || validator.isValid(value))
				return value;
			System.out.println("Invalid input.");
		}
	}
}
