/*
 * Creates FDebugControl instances; the one-argument form passes a null node, which makes the
 * control open a fresh, unsaved debug view.
 */
package de.jallefen.plugins.debug;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FDebugControlFactory implements IControlFactory {
	
//
// CONSTRUCTOR	
//	
	
	public FDebugControlFactory() {
	
	}	

//
// CREATION
// 		
	
	public FDebugControl getControl(FPlugin pPlugin){
		return getControl(pPlugin, null);
	}
	
	public synchronized FDebugControl getControl(FPlugin pPlugin, FNode pNode){
		return new FDebugControl(pPlugin, pNode);
	}	
}
