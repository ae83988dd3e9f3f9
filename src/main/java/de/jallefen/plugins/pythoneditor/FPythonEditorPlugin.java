/*
 * Plugin entry for the python editor. start registers the "pythoneditor_show" action, which opens
 * a new editor control each time it fires, and stop unregisters it. loadView rebuilds a view from
 * a saved node. The counter starts at 1 and is read and advanced by each new control for its
 * caption.
 */
package de.jallefen.plugins.pythoneditor;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FPythonEditorPlugin extends FPlugin
{
	FPythonEditorControlFactory mFactory;
	private int mViewCounter;
	
	public FPythonEditorPlugin()
	{
		mFactory = new FPythonEditorControlFactory();
		mViewCounter = 1;
	}
	
	public int getViewCounter() {
		return mViewCounter;
	}

	public void setViewCounter(int pViewCounter) {
		this.mViewCounter = pViewCounter;
	}


	@Override
	public boolean init(FNode pTree)
	{
		return super.init(pTree);
	}
	
	@Override
	public boolean start()
	{
		// The callback is bound by method name, so renaming showControl breaks the action.
		FSwtActionManager.getManager().addCallback("pythoneditor_show", this, "showControl");
		return true;
	}
	
	@Override
	public boolean stop()
	{
		FSwtActionManager.getManager().removeCallback(this, "showControl");
		return true;
	}
	
	public void showControl(FSwtAction pAction)
	{
		// The returned control is not kept; its constructor has already registered the view.
		mFactory.getControl(this);
	}
	
	@Override
	public FView loadView(FNode pSaved)
	{
		return mFactory.getControl(this, pSaved).getView();
	}


}
