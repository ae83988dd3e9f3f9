package de.jallefen.view.widgets;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;

/**
 * A view that lays out its contents itself.
 */
public abstract class FSimpleView extends FView {

	/**
	 * Subclasses build their widgets in createContents, which runs inside FView's constructor.
	 */
	public FSimpleView(FControl pControl, FNode pSaved, int pStyle) {
		super(pControl, pSaved, pStyle);
	}
}
