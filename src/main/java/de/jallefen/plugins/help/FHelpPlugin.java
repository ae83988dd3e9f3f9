package de.jallefen.plugins.help;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

import java.nio.file.Paths;

/**
 * The help: a browser showing the documentation. Its settings node is
 * "plugins/help"; its property "home" names the first page of a new view.
 */
public class FHelpPlugin extends FPlugin {

	@Override
	public boolean start() {
		// The method is named by a string, so renaming showControl breaks this callback and its
		// removal in stop().
		FSwtActionManager.getManager().addCallback("help_show", this, "showControl");
		return true;
	}

	@Override
	public boolean stop() {
		FSwtActionManager.getManager().removeCallback(this, "showControl");
		return true;
	}

	public void showControl(FSwtAction pAction) {
		// Each call opens a new help view.
		new FHelpControl(this, null);
	}

	@Override
	public FView loadView(FNode pSaved) {
		return new FHelpControl(this, pSaved).getView();
	}

	/** Gets the first page: the file "home" below the data directory, else the maker's documentation. */
	public String getHome() {
		String tHome = getNode().property("home");
		// An empty "home" falls back to the first getDOC() URL.
		if (tHome.length() == 0)
			return FHelpView.getDOC()[0][1];
		// The home value is appended to the data path without a separator and turned into a file
		// URI.
		return Paths.get(FApp.App.getPath("data") + tHome).toUri().toString();
	}
}
