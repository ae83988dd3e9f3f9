/*
 * Builds a control that owns one AGPS view and two links, each of which forwards whatever it
 * receives to the other. The constructor first runs initialize to set up the links, then creates
 * the view. It appends the plugin's view counter to the view's caption and increments the counter.
 * Finally it registers the view with the view manager: at a default place when no node is given,
 * or at the view's bounds when a saved node is given.
 */
package de.jallefen.plugins.agps;

import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.agps.FAgps;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;
import org.eclipse.swt.graphics.Rectangle;

public class FAgpsControl extends FSingleViewControl {

  /**
   * Set in initialize from FAgps.getInstance().
   */
  private FAgps                mAgps   = null;
  private FAgpsPlugin          mPlugin = null;


  public FAgpsControl(FPlugin pPlugin, FNode pNode) {
    super(pPlugin, pNode);
    initialize();

    // The cast needs pPlugin to be an FAgpsPlugin, or a ClassCastException is thrown; it comes
    // after initialize, so initialize must not touch mPlugin.
    mPlugin = (FAgpsPlugin)pPlugin;

    setView(new FAgpsView(this, pNode));
    if (pNode == null) {
      FView tView = getView();
      tView.setCaption(tView.getCaption() + " " + (mPlugin.getViewCounter()));
      mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
      FViewManager.getManager().addView(tView);
    } else {
      FView tView = getView();
      
      tView.setCaption(tView.getCaption() + " " + (mPlugin.getViewCounter()));
      // The bounds are read after the view exists, so with a saved node the view is re-added at
      // its x and y; a counter of 3 gives a caption ending in " 3".
      Rectangle tBounds = getView().getBounds();
      
      mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
      FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
    }
  }


  private void initialize() {
    mAgps = FAgps.getInstance();

    // The separator callback of both links ignores every string it gets.
    final FLink tDLink = new FLink(new FParserSeparator() { 
      public void useString(String pString) { } 
    });

    final FLink tULink = new FLink(new FParserSeparator() { 
      public void useString(String pString) { } 
    });

    // Each link forwards everything it receives to the other one
    tDLink.addConsumer(new FDataConsumer() {
      @Override
      public void consume(IoBuffer pBuffer) throws IOException {
        tULink.send(pBuffer);
      }
    });
    tULink.addConsumer(new FDataConsumer() {
      @Override
      public void consume(IoBuffer pBuffer) throws IOException {
        tDLink.send(pBuffer);
      }
    });

    addDownlink(tDLink);
    addUplink(tULink);

  }
}
