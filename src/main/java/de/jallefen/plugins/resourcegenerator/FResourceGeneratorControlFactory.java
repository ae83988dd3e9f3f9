/*
 * Creates resource generator controls for the plugin framework. Each call builds a new control,
 * whose constructor creates and registers its view.
 */
package de.jallefen.plugins.resourcegenerator;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/******************************************************************************
 * Factory for FResourceGeneratorControl instances.
 */
public class FResourceGeneratorControlFactory implements IControlFactory {

    // ----- IControlFactory ---------------------------------------------------

    public FResourceGeneratorControl getControl(FPlugin pPlugin) {
        // A null node means there is no saved state, so the view is added at its default place.
        return getControl(pPlugin, null);
    }

    public synchronized FResourceGeneratorControl getControl(FPlugin pPlugin, FNode pNode) {
        return new FResourceGeneratorControl(pPlugin, pNode);
    }
}
