package de.jallefen.view.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite grouping the widgets of a part of a view.
 */
public class FGroup extends Composite {

	/**
	 * Adds nothing to Composite; pStyle is passed on unchanged.
	 */
	public FGroup(Composite pParent, int pStyle) {
		super(pParent, pStyle);
	}
}
