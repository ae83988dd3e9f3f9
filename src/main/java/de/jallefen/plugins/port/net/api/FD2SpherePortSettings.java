package de.jallefen.plugins.port.net.api;

import de.jallefen.object.tree.FNode;

/**
 * The settings of a D2Sphere cloud port, kept in the port's node: API URL,
 * user and password as for PercepXion.
 */
public class FD2SpherePortSettings extends FPercepXionPortSettings {

	public FD2SpherePortSettings(FNode pConfig) {
		// It has no values of its own; all of them are read through the parent.
		super(pConfig);
	}
}
