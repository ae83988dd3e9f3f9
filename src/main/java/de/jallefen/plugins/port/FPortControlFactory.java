/*
 * Builds a new FPortControl per call; for a null node the control adds a first port, while a
 * restored view keeps the ports it has.
 */
package de.jallefen.plugins.port;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FPortControlFactory implements IControlFactory {

	@Override
	public FPortControl getControl(FPlugin pPlugin) {
		return getControl(pPlugin, null);
	}

	@Override
	public synchronized FPortControl getControl(FPlugin pPlugin, FNode pNode) {
		return new FPortControl(pPlugin, pNode);
	}
}
