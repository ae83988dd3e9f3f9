/*
 * Builds the AGPS window from a toolbar strip at the top, a tab folder holding Info, Client,
 * Server and WorldMap sub-views in the middle, and a fixed-height status area at the bottom.
 * createContents builds these widgets and sends selection events from the toolbar item and the tab
 * folder through one listener into the two action overloads. A tab switch hides every sub-view's
 * tool bars and then shows only those of the selected tab. The constructor fills a new config
 * node, walks the saved device entries in initConfig, and starts a background thread that loops
 * until the view is disposed. Every sub-view is built with this view's config node.
 */
package de.jallefen.plugins.agps;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.plugins.agps.view.FAgpsSubView;
import de.jallefen.plugins.agps.view.FAgpsSubView_Client;
import de.jallefen.plugins.agps.view.FAgpsSubView_Info;
import de.jallefen.plugins.agps.view.FAgpsSubView_Server;
import de.jallefen.plugins.agps.view.FAgpsSubView_WorldMap;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FSimpleView;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FAgpsView extends FSimpleView implements SelectionListener, Runnable {
  private static final long serialVersionUID = 7998259660949661636L;

  private ToolBar    mToolBar;
  private Composite  mToolBarArea;
  private Composite  mStatus;
  private CTabFolder mTabFolder;


  /**
   * Set and started in the constructor; its loop in run ends once isDisposed returns true or the
   * sleep throws.
   */
  private Thread     mThread = null;


  public FAgpsView(FControl pControl, FNode pSaved) {
    super(pControl, pSaved, 196);
    
    

    setText("AGPS");
    setSize(800, 640);
    setMinimumSize(800, 640);
    
    // A view created without a saved node gets the plugin name and the "agps_show" create command
    // written into its config node; a restored view skips this.
    if (pSaved == null) {
      getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
      getConfigNode().putProperty("create", "agps_show");
    }
    
    // Runs after the properties above are written, and reads only the "devices" child of the same
    // config node.
    initConfig();
    
    ((FSwtApp)(Object)FApp.App).getShell().forceFocus();
    ((FSwtApp)(Object)FApp.App).getShell().forceActive();

    
    getShell().addControlListener(new ControlListener() {
      public void controlMoved(ControlEvent pEvent) { }
      public void controlResized(ControlEvent pEvent) { }
      
    });
    
    // The runnable is this view, so the thread executes run() below.
    mThread = new Thread(this);

    mThread.start();

  }


  @Override
  protected void createContents() {
    GridLayout tGridLayout = null;
    GridData   tGridData   = null;

    tGridLayout = new GridLayout(1, false);
    tGridLayout.marginWidth  = 3;
    tGridLayout.marginHeight = 3;
    tGridLayout.horizontalSpacing = 0;
    tGridLayout.verticalSpacing = 0;
    tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

    setLayout(tGridLayout);
    setLayoutData(tGridData);

    mToolBarArea = new Composite(this, SWT.NONE);
    tGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
    tGridData.minimumHeight = 32;
    // Ten-column grid; the toolbar sits in its first cell, aligned left and top.
    mToolBarArea.setLayout(new GridLayout(10, false));
    mToolBarArea.setLayoutData(tGridData);

    mToolBar = new ToolBar(mToolBarArea, SWT.FLAT);
    tGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
    mToolBar.setLayoutData(tGridData);

    mTabFolder = new CTabFolder(this, SWT.BORDER);
    // The selection that takes effect is set after all four tabs exist.
    mTabFolder.setSelection(0);
    mTabFolder.setSimple(false);
    mTabFolder.setUnselectedImageVisible(false);
    mTabFolder.setUnselectedCloseVisible(false);
    
    tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    mTabFolder.setLayoutData(tGridData);
    
    
    
    
    // heightHint and minimumHeight pin the status area to 80 pixels, and it does not grab vertical
    // space, so the tab folder takes the rest of the height.
    mStatus = new Composite(this, SWT.NONE);
    tGridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
    tGridData.minimumHeight = 80;
    tGridData.heightHint = 80;
    mStatus.setLayoutData(tGridData);

    // Shared by the toolbar item and the tab folder: a toolbar click dispatches on the item's text
    // (e.g. "GPS View"), while a tab selection passes the whole event.
    Listener tListener = new Listener() {
      public void handleEvent(Event pEvent) {
        switch (pEvent.type) {
          case SWT.Selection:

            if (pEvent.widget instanceof ToolItem) {
              action(((ToolItem)pEvent.widget).getText());
            } else if (pEvent.widget instanceof CTabFolder) {
              action(pEvent);
            }

            break;
        }

      }
    };

    FImageRegistry tRegistry = FImageRegistry.getInstance();
    // Icons are resolved under the application's "data" path plus "images/", and the image is then
    // fetched back by its registry key "gps_view".
    String tDataPath = FApp.App.getPath("data") + "images/";
 
    tRegistry.addImage("gps_view", tDataPath + "icons/plugins/gpsdetails_hot.png");
    ToolItem tToolItem = new ToolItem(mToolBar, SWT.NONE);
    tToolItem.setText("GPS View");
    tToolItem.setImage(FImageRegistry.getInstance().getImage("gps_view"));
    tToolItem.addListener(SWT.Selection, tListener);


    //
    // Create Objects
    //

    CTabItem tTabItem = null;
    tTabItem = new CTabItem(mTabFolder, SWT.NONE);
    tTabItem.setText("Info");
    tTabItem.setControl(new FAgpsSubView_Info(this, getConfigNode(), mTabFolder));

    tTabItem = new CTabItem(mTabFolder, SWT.NONE);
    tTabItem.setText("Client");
    tTabItem.setControl(new FAgpsSubView_Client(this, getConfigNode(), mTabFolder));

    tTabItem = new CTabItem(mTabFolder, SWT.NONE);
    tTabItem.setText("Server");
    tTabItem.setControl(new FAgpsSubView_Server(this, getConfigNode(), mTabFolder));

    tTabItem = new CTabItem(mTabFolder, SWT.NONE);
    tTabItem.setText("WorldMap");
    tTabItem.setControl(new FAgpsSubView_WorldMap(this, getConfigNode(), mTabFolder));

    // Must be registered before the synthetic event below is fired, or that event reaches no
    // listener and every tab keeps its tool bars visible.
    mTabFolder.addListener(SWT.Selection, tListener);
    // tTabItem was last assigned the WorldMap tab, so WorldMap starts out selected.
    mTabFolder.setSelection(tTabItem);
    mTabFolder.notifyListeners(SWT.Selection, new Event()); // shows only the selected tab's tool bars
    
    
 

  }

  
  protected void action(String pText) {

  }

  
  protected void action(Event pEvent) {

    if (pEvent.widget instanceof CTabFolder) {
      // Reads the selection from the folder that sent the event; at startup this is the WorldMap
      // tab.
      CTabItem item = ((CTabFolder)pEvent.widget).getSelection();
      // Hide the tool bars of all tabs, then show only those of the selected one
      for (CTabItem tItem:mTabFolder.getItems()) {
      
        Control tTabControl = tItem.getControl();
        // Only tab controls that are FAgpsSubView instances have tool bars to toggle; other
        // controls are left untouched.
        if (tItem != null && tTabControl instanceof FAgpsSubView) {
          FAgpsSubView tView = (FAgpsSubView)tTabControl;
          tView.hideToolBars();
        }
      
      }

      Control tSelectedControl = item.getControl();
      if (tSelectedControl != null && tSelectedControl instanceof FAgpsSubView) {
        FAgpsSubView tView = (FAgpsSubView)tSelectedControl;
        tView.showToolBars();
      }

    }
  }


  protected void initConfig() {


    FNode tNodes = getConfigNode().node("devices");

    Iterator<FNode> tEnum = tNodes.getAllNodes().iterator();
    FNode tNext = null;
    
    while (tEnum.hasNext()) {
      tNext = tEnum.next();
      
      // Boolean.parseBoolean accepts only "true" in any letter case, so a device whose "open" is
      // "yes" or "1" is skipped.
      if (tNext.containsPropertyName("open") && Boolean.parseBoolean(tNext.getProperty("open").toString()) == true) {
        action(tNext.getProperty("action_command").toString());
      }
    }

  }


  @Override
  public void run() {
    // The disposal check runs once per 2000 ms sleep, so the thread can outlive the window by up
    // to two seconds; an interrupt prints the trace and ends the loop.
    while (!isDisposed()) {
      try {

        Thread.sleep(2000);

      } catch (Exception tE) {
        tE.printStackTrace();
        return;
      }
    }
  }


  @Override
  public void clear() {
    update();
  }


  /**
   * Left empty because widget selections are handled by the Listener built in createContents.
   */
  @Override
  public void widgetDefaultSelected(SelectionEvent pEvent) {

  }


  @Override
  public void widgetSelected(SelectionEvent pEvent) {

  }


  /**
   * These getters return the widgets built in createContents and stay null until that method has
   * run.
   */
  public ToolBar getToolBar() {
    return mToolBar;
  }


  public CTabFolder getTabFolder() {
    return mTabFolder;
  }


  public Composite getStatus() {
    return mStatus;
  }


  public Thread getThread() {
    return mThread;
  }


  public Composite getToolBarArea() {
    return mToolBarArea;
  }

}
