/*
 * Another sub view that adds nothing to the base: no toolbars, and every action is ignored.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.agps.FAgpsView;

import org.eclipse.swt.widgets.Composite;

public class FAgpsSubView_Info extends FAgpsSubView {

	public FAgpsSubView_Info(FAgpsView pView, FNode pConfigNode, Composite pParentComposite) {

		super(pView, pConfigNode, pParentComposite);
	}
}
