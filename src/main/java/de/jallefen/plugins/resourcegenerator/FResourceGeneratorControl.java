package de.jallefen.plugins.resourcegenerator;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;

import org.eclipse.swt.graphics.Rectangle;

/******************************************************************************
 * Control of the resource generator view.
 */
public class FResourceGeneratorControl extends FSingleViewControl {

    /**
     * Creates a new FResourceGeneratorControl.
     * 
     * @param pPlugin
     *        the owning plugin
     * @param pNode
     *        the saved state, or null for a new view
     */
    public FResourceGeneratorControl(FPlugin pPlugin, FNode pNode) {
        super(pPlugin, pNode);

        // Create view
        setView(new FResourceGeneratorView(this, pNode));

        // A new view gets the manager's default placement. A restored view is placed at the bounds
        // its view took from the saved node.
        if (pNode == null) {
            FViewManager.getManager().addView(getView());
        } else {
            Rectangle tBounds = getView().getBounds();
            FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
        }
    }
}
