package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;

/**
 * Creates the controls of a plugin.
 */
public interface IControlFactory {

	/** Creates a control with a new view. */
	FControl getControl(FPlugin pPlugin);

	/** Creates a control with the view saved in the given node. */
	FControl getControl(FPlugin pPlugin, FNode pSaved);
}
