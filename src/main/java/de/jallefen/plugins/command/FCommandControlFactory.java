package de.jallefen.plugins.command;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/**
 * Factory class that creates controls of single FCommandControl. Gives the
 * possibility to create multiple instances of one control, which cannot be done
 * in one control implementation.
 */

public class FCommandControlFactory implements IControlFactory {

	/**
	 * Creates a control without preloading anything from XML.
	 * 
	 * @param pPlugin
	 *            The control's plugin.
	 * @return The control.
	 */
	@Override
	public FCommandControl getControl(FPlugin pPlugin) {
		// Delegates with a null node, so a control made this way starts with no saved
		// configuration.
		return getControl(pPlugin, null);
	}

	/**
	 * Creates a control that preconfigures itself from a saved XML structure.
	 * 
	 * @param pPlugin
	 *            The control's plugin.
	 * @param pNode
	 *            The saved XML structure, or null.
	 * @return The control.
	 */
	@Override
	public synchronized FCommandControl getControl(FPlugin pPlugin,
			FNode pNode) {
		// Every call builds a new control and nothing is cached, so each call yields an
		// independent instance.
		return new FCommandControl(pPlugin, pNode);
	}

}
