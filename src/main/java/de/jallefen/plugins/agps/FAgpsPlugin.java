/*
 * Plugin that binds its showControl method to the "agps_show" action in start and unbinds it in
 * stop. Both that action and loadView build a new control through one shared factory. mViewCounter
 * numbers the view captions: each control reads it and then increments it, and resetViewCounter
 * sets it back to 1.
 */
package de.jallefen.plugins.agps;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FAgpsPlugin extends FPlugin {

  FAgpsControlFactory mFactory = new FAgpsControlFactory();
  
  /**
   * Starting at 1 makes the first view's caption end in " 1".
   */
  private int mViewCounter = 1; 

  public FAgpsPlugin() {
    super();
  }


  public int getViewCounter() {
    return mViewCounter;
  }


  public void setViewCounter(int pViewCounter) {
    mViewCounter = pViewCounter;
  }


  public void resetViewCounter() {
    mViewCounter = 1;
  }


  public boolean init(FNode pTree) {
    return super.init(pTree);
  }


  public boolean start() {
    FSwtActionManager.getManager().addCallback("agps_show", this, "showControl");
    return true;
  }


  public boolean stop() {
    FSwtActionManager.getManager().removeCallback(this, "showControl");
    return true;
  }


  public void showControl(FSwtAction pAction) {
    mFactory.getControl(this);

  }


  @Override
  public FView loadView(FNode pSaved) {
    // The control has already added its view to the view manager, so only the view is returned.
    return mFactory.getControl(this, pSaved).getView();
  }
}
