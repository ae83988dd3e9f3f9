/*
 * Plugs the network control into the application: on start it registers showControl under the
 * action name "ieee802154nc_show", and on stop it removes that callback. Opening a control and
 * restoring a saved view both go through the same factory.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class IEEE802154ncPlugin extends FPlugin {

    FIEEE802154ncControlFactory mFactory = new FIEEE802154ncControlFactory();
    private int mViewCounter = 1;

    public int getViewCounter() {
        return mViewCounter;
    }

    public void setViewCounter(final int pViewCounter) {
        mViewCounter = pViewCounter;
    }

    @Override
    public boolean init(final FNode pTree) {
        return super.init(pTree);
    }

    @Override
    public boolean start() {
        // The method is named by a string, so it must keep matching showControl, and the action
        // name must match the "create" property written by IEEE802154ncView.
        FSwtActionManager.getManager().addCallback("ieee802154nc_show", this, "showControl");
        return true;
    }

    @Override
    public boolean stop() {
        FSwtActionManager.getManager().removeCallback(this, "showControl");
        return true;
    }

    public void showControl(final FSwtAction pAction) {
        mFactory.getControl(this);
    }

    /**
     * Restores a view from its saved node through the factory and returns that control's view.
     */
    @Override
    public FView loadView(final FNode pSaved) {
        return mFactory.getControl(this, pSaved).getView();
    }
}
