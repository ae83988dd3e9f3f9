/*
 * Builds a new FGsmControl on each call; the one-argument form passes a null node, so the control
 * opens a fresh view instead of a saved one.
 */
package de.jallefen.plugins.gsm;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FGsmControlFactory implements IControlFactory {
    
    @Override
    public FGsmControl getControl(FPlugin pPlugin) {
        return getControl(pPlugin, null);
    }
    
    @Override
    public synchronized FGsmControl getControl(FPlugin pPlugin, FNode pNode) {
        return new FGsmControl(pPlugin, pNode);
    }
    
}
