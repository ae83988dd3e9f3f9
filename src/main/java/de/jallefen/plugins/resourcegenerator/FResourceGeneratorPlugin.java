package de.jallefen.plugins.resourcegenerator;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FResourceGeneratorPlugin extends FPlugin {
    /**
     * One factory per plugin instance, shared by showControl and loadView.
     */
    FResourceGeneratorControlFactory mFactory =
            new FResourceGeneratorControlFactory();

    public int getViewCounter() {
        return mViewCounter;
    }

    public void setViewCounter(int pViewCounter) {
        mViewCounter = pViewCounter;
    }

    private int mViewCounter = 1;
    
    public FResourceGeneratorPlugin() {

    }
    
    public boolean init(FNode pTree) {
        return super.init(pTree);
    }

    /**
     * This method will be called to notify the plugin to start its work.
     * 
     * @return True if successful, otherwise false.
     */
    public boolean start() {
        // The callback is named as a string. Renaming showControl needs this string and the one in
        // stop changed too.
        FSwtActionManager.getManager().addCallback("resourcegenerator_show", this, "showControl");
        return true;
    }

    /**
     * This method will be called to notify the plugin to stop its work.
     * 
     * @return True if successful, otherwise false.
     */
    public boolean stop() {
        FSwtActionManager.getManager().removeCallback(this, "showControl");
        return true;
    }

    /**
     * This method will be called if user wants to show this control.
     * 
     * @param pAction
     *        the action which is mapped to the method
     */
    public void showControl(FSwtAction pAction) {
        // The returned control is not kept. Its constructor already registers the view with the
        // view manager.
        mFactory.getControl(this);
    }

    /**
     * This method is called after loading the saved state from the
     * configuration.
     * 
     * @param pSaved
     *        the saved state
     * 
     * @return The reference to the created view
     */
    public FView loadView(FNode pSaved) {
        // Restoring builds a control from the saved node and hands its view back to the loader.
        return mFactory.getControl(this, pSaved).getView();
    }
}
