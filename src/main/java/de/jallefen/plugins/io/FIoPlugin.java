/*
 * Plugin that hooks the "io_show" action to showControl while started and builds all its controls
 * through one shared factory.
 */
package de.jallefen.plugins.io;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FIoPlugin extends FPlugin {

	FIoControlFactory mFactory = new FIoControlFactory();
	/**
	 * Starts at 1; nothing in this class changes it, only setViewCounter does.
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
		FSwtActionManager.getManager().addCallback("io_show", this, "showControl");
		return true;
	}

	@Override
	public boolean stop() {
		// Removes the callback by method name, undoing the registration made in start.
		FSwtActionManager.getManager().removeCallback(this, "showControl");
		return true;
	}

	public void showControl(FSwtAction pAction) {
		mFactory.getControl(this);
	}

	@Override
	public FView loadView(FNode pSaved) {
		return mFactory.getControl(this, pSaved).getView();
	}
}
