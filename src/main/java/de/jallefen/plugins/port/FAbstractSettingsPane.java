package de.jallefen.plugins.port;

import org.eclipse.swt.widgets.Composite;

/**
 * The widgets with which a port item edits its port's settings. They are
 * created in the given container when the pane is made.
 */
public abstract class FAbstractSettingsPane {

	protected Composite mContainer;
	protected FPortItem mPortItem;
	protected FAbstractPort mPort;

	public FAbstractSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort) {
		mContainer = pContainer;
		mPortItem = pItem;
		mPort = pPort;
		// This runs from the constructor, before subclass fields are set, so createContent may use
		// only the three fields above.
		createContent();
	}

	protected abstract void createContent();

	/** Disposes the pane's widgets. */
	protected abstract void deleteContent();

	/** Enables the widgets while the port is closed. */
	protected abstract void portConnected(boolean pIsConnected);
}
