/*
 * Stand-in for io.bretty's console-view library (see AbstractView): the texts a view prints.
 */
package io.bretty.console.view;

public class ViewConfig {
	String actionSuccessfulMessage = "Success";

	public static class Builder {
		private ViewConfig config = new ViewConfig();

		public Builder setActionSuccessfulMessage(String message) {
			config.actionSuccessfulMessage = message;
			return this;
		}

		public ViewConfig build() {
			return config;
		}
	}
}
