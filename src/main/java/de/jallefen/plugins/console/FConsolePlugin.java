/*
 * Opens consoles from the action "terminal_show" and restores them from the profile. Both go
 * through one factory. The plugin numbers the console captions.
 */
package de.jallefen.plugins.console;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

/**
 * The terminal: consoles showing what a device sends and taking commands for it.
 * Its settings node is "plugins/terminal".
 */
public class FConsolePlugin extends FPlugin {
	private final FConsoleControlFactory mFactory = new FConsoleControlFactory();
	/**
	 * Shared by all consoles of this plugin: the first is numbered 1, and each new control raises
	 * it.
	 */
	private int mViewCounter = 1;

	public int getViewCounter() {
		return mViewCounter;
	}

	public void setViewCounter(int pViewCounter) {
		mViewCounter = pViewCounter;
	}

	@Override
	public boolean start() {
		// The callback is given by method name, so it must stay in step with `showControl` below.
		FSwtActionManager.getManager().addCallback("terminal_show", this, "showControl");
		return true;
	}

	@Override
	public boolean stop() {
		FSwtActionManager.getManager().removeCallback(this, "showControl");
		return true;
	}

	public void showControl(FSwtAction pAction) {
		// The new control is not kept here; it lives on through its view.
		mFactory.getControl(this);
	}

	@Override
	public FView loadView(FNode pSaved) {
		// Restores a console from its saved profile node.
		return mFactory.getControl(this, pSaved).getView();
	}
}
