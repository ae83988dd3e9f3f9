/*
 * Creates a new FPythonEditorControl on each call; the one-argument form passes a null node, which
 * opens a fresh view.
 */
package de.jallefen.plugins.pythoneditor;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FPythonEditorControlFactory implements IControlFactory
{
	public FPythonEditorControlFactory()
	{
	}

	public FPythonEditorControl getControl(FPlugin pPlugin)
	{
		return getControl(pPlugin, null);
	}
	
	/**
	 * Synchronized on the factory, so controls built through the same factory read and advance the
	 * plugin's view counter one at a time.
	 */
	public synchronized FPythonEditorControl getControl(FPlugin pPlugin, FNode pNode) 
	{
		FPythonEditorControl tControl = new FPythonEditorControl(pPlugin, pNode);
		return tControl;
	}

}
