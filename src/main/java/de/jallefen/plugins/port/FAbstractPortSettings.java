package de.jallefen.plugins.port;

import de.jallefen.object.tree.FNode;

/**
 * The settings of a port, kept in its node of the profile.
 */
public abstract class FAbstractPortSettings {

	/**
	 * Held as given; it is not copied and not checked for null.
	 */
	protected FNode mConfig;

	public FAbstractPortSettings(FNode pConfig) {
		mConfig = pConfig;
	}
}
