/*
 * Builds the plugin's main view and wires it to a network. The constructor registers a network
 * with FNetworkManager, connects its parser to the parent view's down link, builds the widgets,
 * then preloads profile devices and forces a coordinator reset. The widgets form a vertical sash
 * with a tab folder above a message pane. On first request from any thread, two more tabs are
 * added through syncExec. Closing the shell is held back while a worker thread sends a reset
 * request and stops the network's threads; only then is the shell disposed.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.plugins.ieee802154pan.commands.FCommand;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_ResetReq;
import de.jallefen.plugins.ieee802154pan.rfid.FRFIDTagAccess;
import de.jallefen.plugins.ieee802154pan.scanner.FInTrackView;
import de.jallefen.plugins.ieee802154pan.tempsen.FSensorStatistic;
import de.jallefen.util.FImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class FIEEE802154ncPane extends Composite {
    /**
     * Column indices of a device table, counted from 0.
     */
    static final int Table_pos_DevType = 0;
    static final int Table_pos_DevAddrShort = 1;
    static final int Table_pos_DevAddrExt = 2;
    static final int Table_pos_DevStatus = 3;
    static final int Table_pos_DevAction = 4;
    private FNetworkConfigComposite mNwCfgComp;
    private FHistogramm mHisto;
    private FDevList_Composite pdevlist_comp;
    private FDenyList_Composite pdenylist_comp;
    private FMSG_Composite mMsgComp;
    private FDevView_CompositeV2 pdevview_comp;
    private FRFIDTagAccess prfid;
    private FSensorStatistic pSensorStatCmp;
    public CTabFolder mTabFolder;
    private CTabItem mNWcfg_TabItem;
    private CTabItem mACList_TabItem;
    private CTabItem mDenyList_TabItem;
    private CTabItem mMSG_TabItem;
    private CTabItem DevView_TabItem;
    private CTabItem mScanner_TabItem;
    private FInTrackView mSCannerView;
    private StyledText mStyledText;
    private Table pDevice_Table;
    private final FNetwork mNetwork;
    /**
     * Carries the button state out of the syncExec runnable in denyDeviceNetworkAccess, because
     * the runnable cannot assign a local variable; keeps its previous value when that call fails.
     */
    private boolean tret = false;
    private IEEE802154ncView mParentView;
    private SashForm mSash;
    private SashForm mSashAcl;
    private SashForm mSashHisto;
    /**
     * Create the composite.
     * @param pParentView
     * @param pComp
     * @param pDecoration
     */
    public FIEEE802154ncPane (IEEE802154ncView pParentView, Composite pComp, int pDecoration) {
        super(pComp, pDecoration);
        mParentView = pParentView;
        // The network must exist before createContents, because the child composites are built
        // around mNetwork.
        mNetwork = FNetworkManager.NetworkManager.addNetwork(pParentView, this);
        // the coordinator's lines come from the control's down link, its commands go out there
        pParentView.getDownLink().addConsumer(mNetwork.getDownParser());
        addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed (DisposeEvent e) {
            }
        });
        
        
        // The image is registered under the key ball before any child composite is created.
        FImageRegistry.getInstance().addImage("ball", FApp.App.getPath("data") + "images/trackball.png"); 
        createContents();
        // Both calls come after the widget tree is complete.
        mNetwork.preloadProfileDevices();
        mNetwork.forceInitialCoordinatorReset();
        
    }

    /**
     * Create contents of the composite.
     */
    private void createContents() {
        GridLayout tGrid = new GridLayout ();
        tGrid.marginWidth = 1;
        tGrid.marginHeight = 1;
        tGrid.marginLeft = 0;
        tGrid.marginTop = 0;
        tGrid.marginRight = 0;
        tGrid.marginBottom = 0;
        this.setLayout(tGrid);

        GridData tGridData = new GridData ();
        tGridData.horizontalAlignment = GridData.FILL;
        tGridData.grabExcessHorizontalSpace = true;
        tGridData.verticalAlignment = GridData.FILL;
        tGridData.grabExcessVerticalSpace = true;
        this.setLayoutData(tGridData);
        
        // The tab folder is created in this sash first and the message composite last, so the
        // weights set at the end give 40 to the tabs and 10 to the messages.
        mSash = new SashForm(this, SWT.VERTICAL);
        mSash.setLayout(tGrid);
        mSash.setLayoutData(tGridData);
        
        
        
        {//Tab Folder
            mTabFolder = new CTabFolder(mSash, SWT.NONE);
            mTabFolder.setSimple(false);         
            mTabFolder.setUnselectedImageVisible(false);
            mTabFolder.setUnselectedCloseVisible(true);
            mTabFolder.setLayoutData(tGridData);
            mTabFolder.setSelection(0);
            
            //Sash Network configuration und Histogramm
            mSashHisto = new SashForm(mTabFolder,SWT.FLAT|SWT.VERTICAL );
            // A tab's control must be a child of mTabFolder, so each sash is created with the
            // folder as parent before being handed to setControl.
            mSashHisto.setLayout(tGrid);
            mSashHisto.setLayoutData(tGridData);
            
            {           
                mNWcfg_TabItem = new CTabItem(mTabFolder, SWT.BORDER);
                mNWcfg_TabItem.setText("Network Config");
                mNwCfgComp = new FNetworkConfigComposite(mSashHisto, SWT.FLAT, mNetwork);            
                mNWcfg_TabItem.setControl(mSashHisto);
               
                
            }
            mHisto =new FHistogramm(mSashHisto,SWT.BORDER,mNetwork); 
            // Weights follow the order in which the children were created: the configuration
            // composite gets one third of the height, the histogram two thirds.
            mSashHisto.setWeights(new int[] {1, 2});            
           
                                        
            // Access Control List  lokaler DevListenComp
            mACList_TabItem = new CTabItem(mTabFolder, SWT.NONE);
            mACList_TabItem.setText("Access Control");
            
            mSashAcl = new SashForm(mTabFolder,SWT.FLAT|SWT.VERTICAL );
            mSashAcl.setLayout(tGrid);
            mSashAcl.setLayoutData(tGridData);
            
            pdevlist_comp = new FDevList_Composite(mSashAcl, SWT.BORDER, mNetwork);           
            mACList_TabItem.setControl(mSashAcl);
            pdenylist_comp=new FDenyList_Composite(mSashAcl,SWT.BORDER,mNetwork);           
           
            // The allow list gets one third of the height, the deny list two thirds.
            mSashAcl.setWeights(new int[] {1, 2});
           
            
            
            //Message Tab Item            
            
            mMsgComp = new FMSG_Composite(mSash, SWT.BORDER);            
            // The message composite sits below the tab folder in mSash, not in a tab; its final
            // height comes from the sash weights.
            mMsgComp.setSize(mMsgComp.getBounds().width,10);              
            
            
            // Device View 
             DevView_TabItem = new CTabItem(mTabFolder, SWT.NONE);
             DevView_TabItem.setText("Device View");
            pdevview_comp = new FDevView_CompositeV2(mTabFolder, SWT.NONE, mNetwork);   
            DevView_TabItem.setControl(pdevview_comp);
          
            // InTrack Scanner Tab
            
            mScanner_TabItem = new CTabItem(mTabFolder, SWT.NONE);
            mScanner_TabItem.setText("InTrack Config");
            mSCannerView= new FInTrackView(mParentView,mTabFolder, SWT.NONE, mNetwork);
            mScanner_TabItem.setControl(mSCannerView);
           
            
            
            
        }
        
        
       
        
        
        // Four fifths of the height go to the tab folder and one fifth to the message pane.
        mSash.setWeights(new int[] {40, 10});
       
        
       mTabFolder.setSelection(mNWcfg_TabItem);
       mTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void minimize(CTabFolderEvent event) {
               mTabFolder.setMinimized(true);
               // Here layout and update are this pane's methods, and the overridden update lays
               // out and repaints the tab folder.
               layout(true);
               update();
            }
            
            @Override 
            public void maximize(CTabFolderEvent event) {                
                mTabFolder.setMaximized(true);
                // When maximized, the folder grabs spare vertical space; restore takes that back
                // by setting grabExcessVerticalSpace to false.
                mTabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true)); //hier wird die Ansicht verändert                
                layout(true);            
                update();
                
            }
            
            @Override
            public void restore(CTabFolderEvent event) {
                mTabFolder.setMinimized(false);
                mTabFolder.setMaximized(false);   
                mTabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false)); //hier wird die Ansicht verändert                
                layout(true);
                
                update();
            }
        });    
       
       
       getShell().addShellListener(new ShellListener() {
         public void shellIconified(ShellEvent event) {}
            public void shellDeiconified(ShellEvent event) {}
            public void shellDeactivated(ShellEvent event) {}             
            public void shellActivated(ShellEvent event) {}
            
            @Override
            public void shellClosed(final ShellEvent event) {
           
             // Vetoes the immediate close so that the reset and the thread shutdown can run first;
             // the worker then disposes the shell itself.
             event.doit = false;
            Thread tRun = new Thread() {
   			 	
            	public void run () {
            		
            		FCommand tCmd = new FCommand_ResetReq();
            		try {
					// doCommand runs on this worker thread, so the UI thread is not blocked while
					// the reset waits for its reply.
					mNetwork.doCommand(tCmd, "0F01", 10);					
					mNetwork.stopThreads();					
					close(event);	
					event.doit=true;
					} catch (Exception tEx) {
					// If the reset or the thread shutdown throws, the shell is still disposed.
					close(event);
					tEx.printStackTrace();									
						}    
	            	
		                
   			 }
           
            };
            tRun.start();   
            }
        });
           
            
        
      
        
    }

    private void close(ShellEvent pEvent) { 
    	// Called from the closing worker thread, so disposal is passed to the UI thread with
    	// syncExec, which blocks until it has run.
    	final ShellEvent tEvent= pEvent;
    	((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable () {
			@Override public void run() {
				
				
				tEvent.widget.dispose();
				
				
				
			}
		});
	}
 
    private void sendCommand() {   
    	// Sends a reset request with a timeout of 5000 and passes the command to mainTask only
    	// when a reply string comes back.
    	FCommand tCmd = new FCommand_ResetReq();
    	try {
			String tTest= mNetwork.doCommand(tCmd, "0F01", 5000);
			System.out.println("RESET "+tCmd);
			if (tTest != null) {
				System.out.println("RESET RESPONSE "+tTest);	
				mNetwork.mainTask(tCmd);   
			}
		} catch (Exception tEx) {
			tEx.printStackTrace();
		}
    	
    } 
    public FNetworkConfigComposite getNwConfigComposite() {
        return mNwCfgComp;
    }

    public FDevList_Composite getACLComposite() {
    	return pdevlist_comp;
    }
    
    public FDenyList_Composite getDenyListComposite(){
    	return pdenylist_comp;
    	
    }

    public FMSG_Composite getMessageComposite() {
       
        return mMsgComp;
    }
    

    public FDevView_CompositeV2 getDeviceViewComposite() {
      
        return pdevview_comp;
    }
    
    public FRFIDTagAccess getRFIDTagAccessComposite(){
    	try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable () {
				@Override public void run() {
					// The null check runs on the UI thread, so the tab is created at most once
					// even when several threads ask; later calls return the same instance.
					if(prfid == null){	  
						 DevView_TabItem = new CTabItem(mTabFolder, SWT.NONE);
			             DevView_TabItem.setText("RFID Tag Access");    		      		
			             prfid = new FRFIDTagAccess(mTabFolder, SWT.NONE,mNetwork);   
			            DevView_TabItem.setControl(prfid);
					}					
				}
			});	
    	} catch (Exception e) {
			e.printStackTrace();
		}
		// If syncExec fails, the field is returned as it stands, which may be null.
		return prfid;    	
    }
    public FSensorStatistic getSensorStatisticComposite(){
    	try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable () {
				@Override public void run() {
					// Same lazy pattern as the RFID tab: created once on the UI thread and
					// appended after the existing tabs.
					if(pSensorStatCmp == null){	  
						 DevView_TabItem = new CTabItem(mTabFolder, SWT.NONE);
			             DevView_TabItem.setText("Sensor Reports");    		      		
			             pSensorStatCmp= new FSensorStatistic(mTabFolder, SWT.NONE,mNetwork);   
			            DevView_TabItem.setControl(pSensorStatCmp);
					}					
				}
			});	
    	} catch (Exception e) {
			e.printStackTrace();
		}
		 return pSensorStatCmp;
    }

    public boolean denyDeviceNetworkAccess(){//zugriffs notifier prüfen ob access erlaubt werden sollte
    	try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable () {
			    @Override public void run() {
			    	// The return value is the selection state of the profile load button in the
			    	// allow-list composite.
			    	tret = pdevlist_comp.mProfLoadButt.getSelection(); 
			    }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tret;
    }
    
    public String getTermination () {
        return mNetwork.getTermination();
    }
    
    /**
     * The termination, parser and down-link getters all delegate to mNetwork.
     */
    public FDataConsumer getDownParser () {
        return mNetwork.getDownParser();
    }
    
    public FLink getDownLink () {
        return mNetwork.getDownLink();
    }
    
    public FLink getUpLink () {
        // This pane has no up link; callers always get null.
        return null;
    }
    
    /**
     * Overrides Control.update to lay out and repaint the tab folder; the folder's minimize,
     * maximize and restore handlers call this version.
     */
    public void update () {
        mTabFolder.layout();
        mTabFolder.update();
    }
}
