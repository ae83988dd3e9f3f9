package de.jallefen.app;

import de.jallefen.object.tree.FNode;

/**
 * The tree of values that hold while the program runs, e.g. its paths.
 */
public class FAppRuntime extends FNode {

	/**
	 * FAppDb neither loads nor saves this tree.
	 */
	public FAppRuntime() {
		super("runtime");
	}
}
