package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FView;

/**
 * A plugin of the workbench. It is created by the {@link FPluginManager} from
 * its node in the settings, whose name is the plugin's name.
 */
public abstract class FPlugin {

	private FNode mNode;

	public FPlugin() {
		super();
	}

	/** Takes the plugin's node of the settings. */
	public boolean init(FNode pTree) {
		// Returning false makes the plugin manager drop this plugin without calling start.
		mNode = pTree;
		return true;
	}

	/** Registers the plugin's actions. */
	public abstract boolean start();

	/** Removes the plugin's actions. */
	public abstract boolean stop();

	/** Opens a view saved in the profile. */
	public abstract FView loadView(FNode pSaved);

	/**
	 * Requires init to have run first; until then mNode is null and this throws
	 * NullPointerException.
	 */
	public String getName() {
		return mNode.getName();
	}

	public FNode getNode() {
		return mNode;
	}
}
