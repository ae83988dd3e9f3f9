/*
 * Makes upload controls, each with its own view.
 */
package de.jallefen.plugins.firmware2;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FFirmwareControlFactory implements IControlFactory {

	public FFirmwareControl getControl(FPlugin pPlugin) {
		// Passing null builds a new view rather than a restored one.
		return getControl(pPlugin, null);
	}

	public synchronized FFirmwareControl getControl(FPlugin pPlugin, FNode pNode) {
		return new FFirmwareControl(pPlugin, pNode);
	}
}
