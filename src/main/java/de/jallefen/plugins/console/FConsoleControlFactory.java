/*
 * Makes console controls, each with its own view.
 */
package de.jallefen.plugins.console;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FConsoleControlFactory implements IControlFactory {

	@Override
	public FConsoleControl getControl(FPlugin pPlugin) {
		// A null node means a new console rather than a restored one.
		return getControl(pPlugin, null);
	}

	@Override
	public synchronized FConsoleControl getControl(FPlugin pPlugin, FNode pSaved) {
		return new FConsoleControl(pPlugin, pSaved);
	}
}
