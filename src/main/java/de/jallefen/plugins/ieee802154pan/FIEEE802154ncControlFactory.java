/*
 * Builds a new FIeee802154Control on each request; the plugin-only variant delegates with a null
 * node to the synchronized variant, which does the construction.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FIEEE802154ncControlFactory implements IControlFactory {
    
    @Override
    public FIeee802154Control getControl (FPlugin pPlugin) {
        return getControl(pPlugin, null);
    }

    @Override
    public synchronized FIeee802154Control getControl (FPlugin pPlugin, FNode pNode) {
    	return new FIeee802154Control(pPlugin,pNode);
    }
}
