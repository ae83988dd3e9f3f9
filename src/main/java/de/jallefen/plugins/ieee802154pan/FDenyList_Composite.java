/*
 * Shows in an SWT table the devices the network reports as lacking network access, one row per
 * device with its type and extended address. The extended address in the second column is the key
 * that every lookup, update and removal matches on. The table is built from the network's
 * enumeration and then kept in step by add, update and remove calls whose widget work runs on the
 * display thread. A left click on a row opens a popup whose single entry starts a background
 * thread that calls the network's ACL setter with the device's extended address and a short
 * address the network reports as unused. The clicked device is kept in a field between the popup
 * and the selection handler.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FDenyList_Composite extends Composite implements MouseListener, SelectionListener{
	/**
	 * The cast requires FApp.App to be an FSwtApp whose display exists by the time this class is
	 * first loaded, because these colors are read during class initialization.
	 */
	private final static Color WHITE = ((FSwtApp )FApp.App).getDisplay().getSystemColor(SWT.COLOR_WHITE);
	private final static Color RED = ((FSwtApp )FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
	private final static Color YELLOW = ((FSwtApp )FApp.App).getDisplay().getSystemColor(SWT.COLOR_YELLOW);
	private final static Color BLUE = ((FSwtApp )FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLUE);
	private final static Color GREEN = ((FSwtApp )FApp.App).getDisplay().getSystemColor(SWT.COLOR_GREEN);
	private final static Color BLACK = ((FSwtApp )FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
	
	private final FNetwork mNetwork;
	
	/**
	 * Column indexes; Table_pos_DevAddrExt is the column whose text is compared with getExtAddr in
	 * every search.
	 */
	final static int Table_pos_DevType  = 0;
	final static int Table_pos_DevAddrExt  = 1;
	
	private Table pDenyDevice_Table;
	/**
	 * Written by drawMGMTPopupMenu on the UI thread and read later by the thread started in
	 * widgetSelected.
	 */
	private FDeviceObject mSelectedDevice;
	private int mCounter;
	private Thread mRun;
	
	public FDenyList_Composite(final Composite pComp, final int pDecoration, final FNetwork pNetwork) {
		super(pComp, pDecoration);
		mNetwork = pNetwork;
		
		final GridLayout tGrid = new GridLayout();
		tGrid.marginWidth = 5;
		tGrid.marginHeight = 5;
		tGrid.marginLeft = 5;
		tGrid.marginTop = 5;
		tGrid.marginRight = 5;
		tGrid.marginBottom = 5;
		tGrid.numColumns = 1;
		this.setLayout(tGrid);
		final GridData tGridData = new GridData();
		tGridData.horizontalAlignment = GridData.FILL;
		tGridData.grabExcessHorizontalSpace = true;
		tGridData.verticalAlignment = GridData.FILL;
		tGridData.grabExcessVerticalSpace = true;
		this.setLayoutData(tGridData);
		this.setBackground(WHITE);
		this.drawDenyTable();
		this.layout();
	}

	public void drawDenyTable(){
		// A rebuild replaces the whole table, so the old one is disposed first and only one table
		// stays in the single-column grid.
		if(pDenyDevice_Table != null) pDenyDevice_Table.dispose();
		
		pDenyDevice_Table = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		pDenyDevice_Table.setLayoutData(new GridData(GridData.FILL_BOTH));
		pDenyDevice_Table.setLinesVisible(true);
		pDenyDevice_Table.setHeaderVisible(true);
		pDenyDevice_Table.setBackground(WHITE);
		
		TableColumn ttc = new TableColumn(pDenyDevice_Table, SWT.LEFT, Table_pos_DevType);
		ttc.setWidth(80);
		ttc.setText("DeviceType");
		ttc = new TableColumn(pDenyDevice_Table, SWT.CENTER, Table_pos_DevAddrExt);
		ttc.setWidth(160);
		ttc.setText("Dev Addr. Extended");
		
		
		// Unlike addDevice, no duplicate check is made here, so every enumerated device gets its
		// own row.
		Enumeration<FDeviceObject> tE = mNetwork.getDeviceswithoutNetworkAccess();
		while(tE.hasMoreElements()){
			FDeviceObject tdos = tE.nextElement();
			TableItem titem = new TableItem (pDenyDevice_Table, SWT.BORDER);
			final Color tcol = WHITE;
			titem.setText(new String[] {tdos.getDeviceType(), tdos.getExtAddr()});
			titem.setBackground(tcol);
		}
		this.layout();
		// The listener is attached to each new table, since a rebuild discards the old table
		// together with its listener.
		pDenyDevice_Table.addMouseListener(this);
	}
	
	public void addDevice(final FDeviceObject pDO){

		// Hinzufuegen asynchron im UI-Thread, angestossen aus einem eigenen Thread
		Thread tRun = new Thread(){
			public void run(){
				try{
					((FSwtApp )FApp.App).getDisplay().asyncExec(new Runnable(){
						public void run(){
							
							// The check runs on the UI thread just before the insert, and queued
							// runnables run one after another, so two queued adds with the same
							// extended address produce one row.
							if(!DeviceIsListed(pDO)){
								TableItem titem = new TableItem (pDenyDevice_Table, SWT.BORDER);
								final Color tcol = WHITE;
								titem.setText(new String[] {pDO.getDeviceType(), pDO.getExtAddr()});
								titem.setBackground(tcol);
								
								// Sets this composite's layout data to fill both directions, then
								// each column is packed to fit the new text.
								setLayoutData(new GridData(GridData.FILL_BOTH));
								for(int ti = 0; ti<pDenyDevice_Table.getColumnCount(); ti++){
									pDenyDevice_Table.getColumn(ti).pack();
								}
								layout();
							}
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		tRun.start();
	}
	
	/**
	 * Entfernt ein Device aus der Tabelle.
	 */
	public void removeDevice(final FDeviceObject pDO){
		try{
			((FSwtApp )FApp.App).getDisplay().syncExec(new Runnable(){
				public void run(){
					TableItem[] titems = pDenyDevice_Table.getItems();
					for(int i = 0; i < titems.length; i++){
						if(titems[i].getText(Table_pos_DevAddrExt).equals(pDO.getExtAddr())){
							titems[i].dispose();
						}
					}
					for(int ti = 0; ti<pDenyDevice_Table.getColumnCount(); ti++){
						pDenyDevice_Table.getColumn(ti).pack();
					}
					layout();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Prueft ob ein Device bereits vorhanden ist.
	 */
	public boolean DeviceIsListed(final FDeviceObject pDO){
		
		// Reads table items directly, so it must run on the UI thread, as it does from addDevice.
		// It returns false for an empty table.
		TableItem[] titems = pDenyDevice_Table.getItems();
		for(int i = 0; i < titems.length; i++){
			if(titems[i].getText(Table_pos_DevAddrExt).equals(pDO.getExtAddr())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Updated ein FDeviceObject, wenn dieses neue Eigenschaften bekommen hat.
	 */
	public void updateDevice(final FDeviceObject pDO){

		try{
			((FSwtApp )FApp.App).getDisplay().syncExec(new Runnable(){
				public void run(){
					TableItem[] titems = pDenyDevice_Table.getItems();
					for(int i = 0; i < titems.length; i++){
						if(titems[i].getText(Table_pos_DevAddrExt).equals(pDO.getExtAddr())){
							final Color tcol = WHITE;
							titems[i].setText(new String[] {pDO.getDeviceType(), pDO.getExtAddr()});
							titems[i].setBackground(tcol);
						}
					}
					for(int ti = 0; ti<pDenyDevice_Table.getColumnCount(); ti++){
						pDenyDevice_Table.getColumn(ti).pack();
					}
					layout();
					pDenyDevice_Table.pack();
					layout();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private void drawMGMTPopupMenu(FDeviceObject pDO){
		mSelectedDevice = pDO;
		
		final Menu tMenu = new Menu(this.getShell(), SWT.POP_UP);
		
		MenuItem tAction_AddDevtoACL_Item = new MenuItem(tMenu, SWT.PUSH);
		tAction_AddDevtoACL_Item.setText("Allow Access to the PAN");
		tAction_AddDevtoACL_Item.setData("allow_access");
		tAction_AddDevtoACL_Item.addSelectionListener(this);
		
		tMenu.setVisible(true);
		
		// Aktive Warteschleife bis Popup geschlossen, und entsorgen
		while (!tMenu.isDisposed() && tMenu.isVisible()) {
		    if (!this.getDisplay().readAndDispatch()) this.getDisplay().sleep();
		}
		tMenu.dispose();
	}
	
	/**
	 * ################### MOUSE EVENTS ################
	 */
	public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent evt){}
	public void mouseDown(MouseEvent evt) {
        int tsi = -1;
		// Only a left click reads the selection. Other buttons leave tsi at -1, so they only clear
		// the selection and open no menu.
		if(evt.button == 1){ // Linke Maustaste
			tsi = pDenyDevice_Table.getSelectionIndex();
        }
        pDenyDevice_Table.deselectAll();
		// PopUp nur wenn Item
        if(tsi != -1 ){
        	// The device is looked up again by the row's extended address, so a row whose device
        	// the network no longer returns gets no menu.
        	FDeviceObject tdo = mNetwork.getDevice(pDenyDevice_Table.getItem(tsi).getText(Table_pos_DevAddrExt));
        	// PopUp nur wenn Device noch im Network
        	if(tdo != null){
        		drawMGMTPopupMenu(tdo);
			}
		}
	}
	public void mouseUp(org.eclipse.swt.events.MouseEvent e) {}
	
	/**
	 * ################### SELECTION EVENTS ################
	 */
	public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {}
	public void widgetSelected(org.eclipse.swt.events.SelectionEvent e){
		// The string stored with setData in drawMGMTPopupMenu identifies which menu action was
		// chosen.
		if(e.widget.getData().equals("allow_access")){
			// ACL-Eintrag in einem eigenen Thread setzen, ausserhalb des UI-Threads
			mRun = new Thread(){
				public void run(){
					// mSelectedDevice is read when the thread runs, not when the menu item was
					// chosen. The short address is picked before the ACL call, and any exception
					// from doAclSet is only printed, leaving the table unchanged.
					final String tExtAddr = mSelectedDevice.getExtAddr();
					final String tShortAddr = mNetwork.findUnusedShortAddr();
					try {
						mNetwork.doAclSet(tExtAddr, tShortAddr);
					} catch (Exception tEx) {
						tEx.printStackTrace();
					}
					return;
				}
			};
			mRun.start();
			return;
		}
	}
}
