/*
 * Builds a new FLoggerControl per call; the control itself sets up its view and registers it with
 * the view manager.
 */
package de.jallefen.plugins.logger;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FLoggerControlFactory implements IControlFactory {

	public FLoggerControl getControl(FPlugin pPlugin) {
		return getControl(pPlugin, null);
	}

	public synchronized FLoggerControl getControl(FPlugin pPlugin, FNode pSaved) {
		return new FLoggerControl(pPlugin, pSaved);
	}
}
