/*
 * Shows RFID tags reported by network devices in a two-column SWT table and decides whether each
 * tag may pass. interpAppPayload takes a device payload, creates or refreshes the matching
 * FRFID_TagObject in mTags, and redraws its row on the UI thread. It then answers the device with
 * OK or NO according to the tag's access flag. A left click on a row flips that flag, and row
 * colour mirrors it: green for access, red for none. mTags is the source of truth, and
 * drawTagTable rebuilds the table from it.
 */
package de.jallefen.plugins.ieee802154pan.rfid;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.ieee802154pan.FDeviceObject;
import de.jallefen.plugins.ieee802154pan.FIEEE802154ncPane;
import de.jallefen.plugins.ieee802154pan.FNetwork;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_AclSetReq;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_DataReq;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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

public class FRFIDTagAccess extends Composite implements MouseListener, SelectionListener{
	
	/**
	 * These colours are fetched from the application display when the class is first initialised.
	 * FApp.App must already be an FSwtApp with a display at that point, or class initialisation
	 * fails.
	 */
	private static final Color WHITE = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_WHITE);
    private static final Color RED = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
    private static final Color YELLOW = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_YELLOW);
    private static final Color BLUE = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLUE);
    private static final Color GREEN = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_GREEN);
    private static final Color BLACK = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
    
	private final FNetwork mNetwork;
	private FIEEE802154ncPane mPane;
	/**
	 * Tag objects keyed by their UID string. The same text sits in column Table_pos_TagUID, which
	 * is how mouseDown and updateTag match a row to its tag.
	 */
	private final Hashtable<String,FRFID_TagObject> mTags;
	
	/**
	 * Column indices, used both to create the columns and to read cell text back.
	 */
	static final int Table_pos_TagUID = 0;
	static final int Table_pos_Details = 1;
	private Table mRFIDTag_Table;
	
	
	/**
	 * Device chosen when the popup menu was opened. widgetSelected reads it later, so it must be
	 * set before a menu item can fire.
	 */
	private FDeviceObject mSelectedDevice;
	
	public FRFIDTagAccess(Composite pComp, int pDecoration, FNetwork pNetwork) {
		super(pComp, pDecoration);
		mNetwork = pNetwork;
		mTags = new Hashtable<String, FRFID_TagObject>();
		//ini Layout
		GridLayout tGrid = new GridLayout();
		tGrid.marginWidth = 5;
		tGrid.marginHeight = 5;
		tGrid.marginLeft = 5;
		tGrid.marginTop = 5;
		tGrid.marginRight = 5;
		tGrid.marginBottom = 5;
		tGrid.numColumns = 1;
		setLayout(tGrid);
		GridData tGridData = new GridData();
		tGridData.horizontalAlignment = GridData.FILL;
		tGridData.grabExcessHorizontalSpace = true;
		tGridData.verticalAlignment = GridData.FILL;
		tGridData.grabExcessVerticalSpace = true;
		this.setLayoutData(tGridData);
		this.setBackground(WHITE);
		drawTagTable();
		layout();
	}

	
	public void drawTagTable(){
		// Calling this again discards the old table with all its rows and rebuilds everything from
		// mTags.
		if(mRFIDTag_Table!=null) mRFIDTag_Table.dispose();
		mRFIDTag_Table = new Table(this, 8454146);
		GridData tGridD = new GridData(GridData.FILL_BOTH);
		mRFIDTag_Table.setLayoutData(tGridD);
		mRFIDTag_Table.setLinesVisible(true);
		mRFIDTag_Table.setHeaderVisible(true);
		TableColumn ttc = new TableColumn(mRFIDTag_Table, SWT.CENTER, Table_pos_TagUID);
		ttc.setWidth(300);
		ttc.setText("RFID Tag UID");
		ttc = new TableColumn(mRFIDTag_Table, SWT.LEFT, FRFIDTagAccess.Table_pos_Details);
		ttc.setWidth(300);
		ttc.setText("Details");
		// --- insert the tags already known
		Enumeration<FRFID_TagObject> tE = getTags();
		while(tE.hasMoreElements()){
			FRFID_TagObject tTos = tE.nextElement();
			TableItem titem;
			titem = new TableItem(mRFIDTag_Table, SWT.BORDER);
			final Color tcol = tTos.hasAccess() ? GREEN : RED;
			titem.setText(new String[] {tTos.getTagUID(),""});
			titem.setBackground(tcol);
		}
		layout();
		// The listener is attached to each new table, since a rebuilt table is a new widget.
		mRFIDTag_Table.addMouseListener(this);
	}
	
	
	public void addTag(final FRFID_TagObject pTo){
		// The map is updated before the UI work, so getTag finds the tag even if the UI update
		// fails. A second call with the same UID replaces the map entry but appends another row;
		// interpAppPayload only calls this for UIDs not yet in mTags.
		mTags.put(pTo.getTagUID(), pTo);
        try {
        	((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
                public void run() {
                    TableItem titem = new TableItem(mRFIDTag_Table, SWT.BORDER);
                    final Color tcol = pTo.hasAccess() ? GREEN : RED;
                    titem.setText(new String[]{pTo.getTagUID(),pTo.getTagDetails()});
                    titem.setBackground(tcol);
                    setLayoutData(new GridData(GridData.FILL_BOTH));
                    // Packing each column resizes it to fit the new text.
                    for(int ti=0; ti<mRFIDTag_Table.getColumnCount(); ti++){
            			mRFIDTag_Table.getColumn(ti).pack();
            		}
                    layout();
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void updateTag(final FRFID_TagObject pTO){
		try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
                public void run() {
                	// Every row whose first cell equals the UID is updated. A UID with no row
                	// stays out of the table without any error.
                	TableItem[] titems = mRFIDTag_Table.getItems();
            		for(int i=0; i<titems.length; i++){
            			if(titems[i].getText(0).equals(pTO.getTagUID())){
            				final Color tcol = pTO.hasAccess() ? GREEN : RED;
            				titems[i].setText(new String[]{pTO.getTagUID(), pTO.getTagDetails()});
                            titems[i].setBackground(tcol);
            			}
            		}
            		for(int ti=0; ti<mRFIDTag_Table.getColumnCount(); ti++){
            			mRFIDTag_Table.getColumn(ti).pack();
            		}
            		layout();
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// ==================================================================================================================================================
	// --- popup Menues
	// ==================================================================================================================================================

	
	private void drawMGMTPopupMenu(FDeviceObject pDO){
		// Kept here because the selection callback only receives the menu item, not the device.
		mSelectedDevice = pDO;
		Menu tMenu = new Menu(getShell(), SWT.POP_UP);
		// --- diffrent options
		MenuItem tAction_AddDevtoACL_Item = new MenuItem(tMenu, SWT.FLAT);
		tAction_AddDevtoACL_Item.setText("Allow Access to the PAN");
		tAction_AddDevtoACL_Item.setData("allow_access");
		tAction_AddDevtoACL_Item.addSelectionListener(this);
		tMenu.setVisible(true);
		// A local event loop keeps this method blocked until the menu closes, while item
		// selections are still dispatched.
		while (! tMenu.isDisposed() && tMenu.isVisible()) {
			if (!getDisplay().readAndDispatch()) getDisplay().sleep();
		}
		tMenu.dispose();
	}
	
	
	// ==================================================================================================================================================
	// --- Events
	// ==================================================================================================================================================

		
	@Override
    public void mouseDoubleClick(MouseEvent event) {
    }


	@Override
	public void mouseDown(MouseEvent event) {
		// Only the left button (button 1) reads the selection. For any other button tsi stays -1
		// and nothing changes.
		int tsi = -1;
		if(event.button==1) tsi = mRFIDTag_Table.getSelectionIndex();
		// The index is saved in tsi before this call, because clearing the selection would make it
		// unreadable afterwards.
		mRFIDTag_Table.deselectAll();
		if(tsi!=-1){
			// The row's UID cell is the key into mTags. A UID missing from the map yields null,
			// and the click is ignored.
			FRFID_TagObject tTO = getTag(mRFIDTag_Table.getItem(tsi).getText(Table_pos_TagUID));	
			if(tTO!=null){
				// Example: a red row turns green, and the next read of that tag is answered OK.
				if(tTO.hasAccess()) tTO.setAccess(false);
				else tTO.setAccess(true);
				updateTag(tTO);
			}
		}
	}
	
	
	@Override
	public void mouseUp(MouseEvent event) {
	}




	@Override
	public void widgetSelected(SelectionEvent evt) {
		// Items are told apart by the string stored with setData, so every item that reports here
		// needs data set, or equals is called on null.
		if(evt.widget.getData().equals("allow_access")){
			// Asks the network to admit the remembered device under the short address returned by
			// findUnusedShortAddr.
			mNetwork.sendCommandToPort(new FCommand_AclSetReq(mSelectedDevice.getExtAddr(), mNetwork.findUnusedShortAddr()));
		}
	}




	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
	
	
	// ==================================================================================================================================================
	// --- access-methods
	// ==================================================================================================================================================

	
	public Enumeration<FRFID_TagObject> getTags(){
		// Values are copied into a new Vector, so the returned enumeration is a snapshot that
		// later changes to mTags do not alter.
		Vector<FRFID_TagObject> tDOV = new Vector<FRFID_TagObject>();
		Enumeration<FRFID_TagObject> tE = mTags.elements();
		while(tE.hasMoreElements()){
			FRFID_TagObject tTo = tE.nextElement();
			tDOV.add(tTo);
		}
		return tDOV.elements();
	}
	
	
	public FRFID_TagObject getTag(String pAddr){		
		// Returns null for a UID that has never been added.
		return mTags.get(pAddr);
	}
	
	
	// ==================================================================================================================================================
	// --- interpreting events
	// ==================================================================================================================================================

	
	// a payload of 16 characters is taken as a tag UID; the device gets "OK" or "NO" back
	public void interpAppPayload(FDeviceObject tDo, String tPL){
		String tTagUID;
		Calendar tcalendar = Calendar.getInstance();
		// A payload of any other length is ignored, and no answer goes back to the device.
		if(tPL.length()==16){
			tTagUID = tPL;
			FRFID_TagObject tTO = mTags.get(tTagUID);
			if(tTO==null){
				// A new tag starts without access, so its details read denied and the device gets
				// NO until a user clicks its row.
				tTO = new FRFID_TagObject(tTagUID);
				// Details are set before addTag or updateTag so that the row shows the latest
				// attempt.
				tTO.setTagDetails(resolveTagDetails(tTO));
				this.addTag(tTO);
			}else{
				tTO.setTagDetails(resolveTagDetails(tTO));
				this.updateTag(tTO);
			}
			String tAppFrame="";
			if(tTO.hasAccess()) tAppFrame = "OK";
			else tAppFrame = "NO";
			// The reply goes to the short address of the device that sent the payload, carrying
			// "OK" or "NO" as its data.
			mNetwork.sendCommandToPort(new FCommand_DataReq(tDo.getShortAddr(), true, true, false, false, tAppFrame));
			
		}
	}
	
	
	private String resolveTagDetails(FRFID_TagObject tTO){
		// Example result: "access-try at 14:03:07 was granted". The time is local time at this
		// call, and the verdict reflects the flag as it stands at that moment.
		String tString = "access-try at ";
		Calendar tCal = Calendar.getInstance();
	    SimpleDateFormat tFromat = new SimpleDateFormat();
	    tFromat.applyPattern("HH:mm:ss");
		tString = tString + tFromat.format(tCal.getTime());
		if(tTO.hasAccess()) tString = tString + " was granted";
		else tString = tString + " was denied";
		return tString;
	}
}
