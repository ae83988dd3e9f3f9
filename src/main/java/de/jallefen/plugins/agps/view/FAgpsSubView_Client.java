/*
 * Declares a sub view that only calls the base constructor, so it has no toolbars and ignores
 * every action.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.agps.FAgpsView;

import org.eclipse.swt.widgets.Composite;

public class FAgpsSubView_Client extends  FAgpsSubView {

	public FAgpsSubView_Client( FAgpsView pView, FNode pConfigNode, Composite pParentComposite) {

		super( pView, pConfigNode, pParentComposite );
	}
}
