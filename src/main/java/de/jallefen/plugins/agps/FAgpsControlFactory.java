/*
 * Creates a new FAgpsControl on each call; the one-argument form passes a null node, which makes
 * the control start a fresh view instead of restoring a saved one.
 */
package de.jallefen.plugins.agps;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FAgpsControlFactory implements IControlFactory {

  public FAgpsControlFactory() {
    super();
  }


  public FAgpsControl getControl(FPlugin pPlugin) {
    return getControl(pPlugin, null);
  }


  /**
   * Synchronized, so concurrent requests build their controls one after the other.
   */
  public synchronized FAgpsControl getControl(final FPlugin pPlugin, final FNode pNode) {
    return new FAgpsControl(pPlugin, pNode);
  }
}
