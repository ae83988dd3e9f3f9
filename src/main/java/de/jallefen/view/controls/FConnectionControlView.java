package de.jallefen.view.controls;

/**
 * A small tool window holding the canvas toolbar of the actions in
 * "toolbar_connect", shown when the workbench starts.
 */
public class FConnectionControlView extends FViewControlView {

	public FConnectionControlView() {
		// "connect" selects the toolbar actions, as "view" does for the base class.
		super("connect", "Connections");
	}
}
