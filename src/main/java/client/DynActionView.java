package client;

import io.bretty.console.view.ActionView;
import io.bretty.console.view.ViewConfig;

/**
 * A console menu entry whose work is given by action().
 */
public abstract class DynActionView extends ActionView {
	public DynActionView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public abstract void action();

	@Override
	public void executeCustomAction() {
		action();
	}
}
