/*
 * Settings pane of the D2Sphere cloud port that reuses the PercepXion pane's fields and changes
 * only the captions. The up-link gets the type caption plus "D2Sphere @ <URL>", and the port item
 * gets that second part alone.
 */
package de.jallefen.plugins.port.net.api;

import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.FPortItem;

import org.eclipse.swt.widgets.Composite;

/** The fields of the PercepXion port; only the captions differ. */
public class FD2SpherePortSettingsPane extends FPercepXionPortSettingsPane {

	public FD2SpherePortSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort) {
		super(pContainer, pItem, pPort);
	}

	@Override
	void setCaption() {
		mPort.getUpLink().setCaption(mPort.getPortType().getReadableCaption() + "\nD2Sphere @ " + mSettings.getAddress());
		mPortItem.setCaption("D2Sphere @ " + mSettings.getAddress());
	}
}
