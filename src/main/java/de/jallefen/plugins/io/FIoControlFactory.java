/*
 * Builds one new FIoControl per call; the one-argument form passes a null node, the two-argument
 * form passes the saved node.
 */
package de.jallefen.plugins.io;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FIoControlFactory implements IControlFactory {

	@Override
	public FIoControl getControl(FPlugin pPlugin) {
		return getControl(pPlugin, null);
	}

	@Override
	public synchronized FIoControl getControl(FPlugin pPlugin, FNode pNode) {
		return new FIoControl(pPlugin, pNode);
	}
}
