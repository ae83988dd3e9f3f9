/*
 * Builds a new FMapControl per call; a null node makes a new view, a saved node restores one at
 * its saved position.
 */
package de.jallefen.plugins.map;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FMapControlFactory implements IControlFactory {

	public FMapControl getControl(FPlugin pPlugin) {
		return getControl(pPlugin, null);
	}

	public synchronized FMapControl getControl(FPlugin pPlugin, FNode pSaved) {
		return new FMapControl(pPlugin, pSaved);
	}
}
