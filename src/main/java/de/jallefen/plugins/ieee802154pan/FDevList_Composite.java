/*
 * Shows the devices that the FNetwork reports as having network access in an SWT table with type,
 * short address, extended address, status and LQI columns, plus a push button that uploads the
 * stored allowed devices. drawACLTable builds the table from scratch. addDevice, removeDevice and
 * updateDevice change single rows through the display's syncExec, so they can be called from
 * threads other than the UI thread. Rows are matched to devices only by their extended-address
 * text. Mouse clicks on a row open a popup, and widgetSelected handles the popup's deny entry and
 * the button, with updateGuiButtons disposing the button once the configuration state calls for
 * it.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FDevList_Composite extends Composite implements MouseListener, SelectionListener {
	
	/**
	 * The colors are fetched from the application's Display when the class loads, so FApp.App must
	 * already be an FSwtApp with a display before this class is first used.
	 */
	private static final Color WHITE  = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_WHITE);
    private static final Color RED    = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
    private static final Color YELLOW = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_YELLOW);
    private static final Color BLUE   = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLUE);
    private static final Color GREEN  = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_GREEN);
    private static final Color BLACK  = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
    
	/**
	 * The column indices set the order in which drawACLTable creates the columns and the position
	 * of each value in the text arrays written to rows. Table_pos_DevAddrExt is also the column
	 * read back to find a row's device, and the column at Table_pos_DevAction is headed LQI.
	 */
	private final FNetwork mNetwork;	static final int Table_pos_DevType = 0;	static final int Table_pos_DevAddrShort = 1;	static final int Table_pos_DevAddrExt = 2;	static final int Table_pos_DevStatus = 3;	static final int Table_pos_DevAction = 4;
	private Table pDevice_Table = null;
	/**
	 * Set by drawMGMTPopupMenu before its menu opens, and read by widgetSelected when the deny
	 * entry is chosen.
	 */
	private FDeviceObject  pselectedDevice;
	public Button mProfLoadButt;	private final int mCounter = 0;
	
	public FDevList_Composite(Composite pComp, int pDecoration, FNetwork pNetwork) {
		super(pComp,pDecoration);
		this.addDisposeListener(new DisposeListener(){
        	public void widgetDisposed(DisposeEvent e){
        	}
        });
		
		mNetwork = pNetwork;
		
        GridLayout tGrid = new GridLayout();
        tGrid.marginWidth=5;
        tGrid.marginHeight=5;
        tGrid.marginLeft=5;
        tGrid.marginTop=5;
        tGrid.marginRight=5;
        tGrid.marginBottom=5;
        tGrid.numColumns=1;
        this.setLayout(tGrid);  
        
        GridData tGridData = new GridData();
        tGridData.horizontalAlignment = GridData.FILL;
        tGridData.grabExcessHorizontalSpace=true;
        tGridData.verticalAlignment = GridData.FILL;
        tGridData.grabExcessVerticalSpace=true;
        this.setLayoutData(tGridData);
        
        this.setBackground(WHITE);
        mProfLoadButt = new Button(this,SWT.PUSH);
        mProfLoadButt.setText("Upload last access-granted devices");
        mProfLoadButt.setVisible(true);
        mProfLoadButt.addSelectionListener(this);
        // The button is created before the table, so it sits above the table in the single-column
        // grid.
        drawACLTable();
        this.layout();
	}
	
    public void drawACLTable() {
		// Disposing the old table first lets this method be called again to rebuild the list;
		// without it, a second table would be stacked below the first.
		if (null != pDevice_Table){
			pDevice_Table.dispose();
		}
		pDevice_Table = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		pDevice_Table.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH ));
		pDevice_Table.setLinesVisible(true);
		pDevice_Table.setHeaderVisible(true);
		pDevice_Table.setBackground(WHITE);

		TableColumn ttc;
		
		ttc = new TableColumn(pDevice_Table, SWT.LEFT, Table_pos_DevType);		ttc.setWidth(80);		ttc.setText("DeviceType");	
		ttc = new TableColumn(pDevice_Table, SWT.CENTER |  SWT.BORDER, Table_pos_DevAddrShort );		ttc.setWidth(40);		ttc.setText("Dev. Addr. Short");
		ttc = new TableColumn(pDevice_Table, SWT.CENTER, Table_pos_DevAddrExt);		ttc.setWidth(160);		ttc.setText("Dev Addr. Extended");
		ttc = new TableColumn(pDevice_Table, SWT.CENTER, Table_pos_DevStatus);		ttc.setWidth(60);		ttc.setText("Online Status");
		ttc = new TableColumn(pDevice_Table, SWT.LEFT, Table_pos_DevAction);		ttc.setWidth(80);		ttc.setText("LQI");
		Enumeration<FDeviceObject> tE = mNetwork.getDeviceswithNetworkAccess();
		while (tE.hasMoreElements()){
			FDeviceObject tdos = tE.nextElement();
			TableItem titem = new TableItem(pDevice_Table, SWT.BORDER);
			String ton; Color tcol;
			// Status codes map to a label and a row color: 0 is allowed/yellow, 1 online/green, 2
			// offline/red, and anything else unknown/white. addDevice and updateDevice repeat this
			// mapping, so a change must be made in all three places.
			switch (tdos.getDeviceStatus()){
			case 0: ton = "allowed"; tcol = YELLOW; break;
			case 1: ton = "online"; tcol = GREEN; break;
			case 2: ton = "offline"; tcol = RED; break;
			default: ton = "unknown"; tcol = WHITE; break;
			}
			// The LQI column starts with a placeholder; only updateDevice writes a real value.
			titem.setText( new String[] {
					tdos.getDeviceType(),tdos.getShortAddr(),tdos.getExtAddr(),ton,"---"}
			);
			titem.setBackground(tcol);
		}
		// Packing after all rows are added sizes each column to fit its header and cells.
		for (int ti=0;ti<pDevice_Table.getColumnCount();ti++){
			pDevice_Table.getColumn(ti).pack();
		}
		layout();
		// The listener is attached to each new table, because the disposed table is no longer the
		// one receiving clicks.
		pDevice_Table.addMouseListener(this);
	}

    /** Adds a Device to the List
     * 
     * @param tdo the device to add
     */
    public void addDevice(final FDeviceObject tdo){
    	try {
			((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				// The row is appended at the end without checking existing rows, so adding the
				// same device twice gives two rows with the same extended address.
				TableItem titem = new TableItem(pDevice_Table, SWT.BORDER);
    			pDevice_Table.setEnabled(true);
    			String ton; Color tcol;
    			switch (tdo.getDeviceStatus()){
    			case 0: ton = "allowed"; tcol = YELLOW; break;
    			case 1: ton = "online"; tcol = GREEN; break;
    			case 2: ton = "offline"; tcol = RED; break;
    			default: ton = "unknown"; tcol = WHITE; break;
    			}
    			titem.setText( new String[] {
    				tdo.getDeviceType(),tdo.getShortAddr(),tdo.getExtAddr(),ton,"--"}
    			);
    			titem.setBackground(tcol);
    			for (int ti=0;ti<pDevice_Table.getColumnCount();ti++){
    				pDevice_Table.getColumn(ti).pack();
    			}
                FDevList_Composite.this.layout();
			}});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /** Removes a Device from the List
     * 
     * @param tdo the device to remove
     */
    public void removeDevice(final FDeviceObject tdo){
    	try {
			((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				TableItem[] titems = pDevice_Table.getItems();
				for (int i=0;i<titems.length;i++){
					// Every row whose extended-address text equals the device's is disposed, so
					// duplicates all go; if no row matches, the table is unchanged.
					if (titems[i].getText(Table_pos_DevAddrExt).equals(tdo.getExtAddr())){
						titems[i].dispose();
					}
				}
			}});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Rewrites each row whose extended address matches, recomputing the status label, color and
     * LQI text, then repacks the columns. A device with no row is not added.
     */
    public void updateDevice(final FDeviceObject tdo){
    	try {
			((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				TableItem[] titems = pDevice_Table.getItems();
				for (int i=0;i<titems.length;i++){
					if (titems[i].getText(Table_pos_DevAddrExt).equals(tdo.getExtAddr())){
						String tLQI = "--";
		    			String ton; Color tcol;
		    			switch (tdo.getDeviceStatus()){
		    			case 0: ton = "allowed"; tcol = YELLOW; break;
		    			case 1: ton = "online"; 
		    				// LQI text appears only for online devices whose last LQI is zero or
		    				// more, mapped through FConvTools.LQImap. Every other case shows "--".
		    				if (tdo.getLastLQI() >= 0){
		    					tLQI = FConvTools.LQImap(tdo.getLastLQI());
		    				}
		    				tcol = GREEN; break;
		    			case 2: ton = "offline"; tcol = RED; break;
		    			default: ton = "unknown"; tcol = WHITE; break;
		    			}
						titems[i].setText(new String[]{
								tdo.getDeviceType(),tdo.getShortAddr(),tdo.getExtAddr(),ton,tLQI
						});
						titems[i].setBackground(tcol);
					}
    			}
			for (int ti=0;ti<pDevice_Table.getColumnCount();ti++){
    				pDevice_Table.getColumn(ti).pack();
    			}
			FDevList_Composite.this.layout();
			}});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Runs its own event loop until the menu is hidden or disposed, so the call returns only after
	 * the menu closes. A choice made during that loop reaches widgetSelected with pselectedDevice
	 * already set.
	 */
	private void drawMGMTPopupMenu(FDeviceObject tdo){
		pselectedDevice = tdo;
		Menu tMenu = new Menu(getShell(), SWT.POP_UP);        
		MenuItem tAction_AddDevtoACL_Item = new MenuItem(tMenu,SWT.FLAT);
		// Drawing the popup-items for Management
		tAction_AddDevtoACL_Item.setText("Deny Access to the PAN");
		// widgetSelected checks this data string to recognise the entry.
		tAction_AddDevtoACL_Item.setData("deny_access");
	    tAction_AddDevtoACL_Item.addSelectionListener(this);
	    
	    tMenu.setVisible(true);
		while (!tMenu.isDisposed() && tMenu.isVisible()) {
			if (!getDisplay().readAndDispatch()) {
				getDisplay().sleep();
			}
		}
		tMenu.dispose();
	}
	
	
	@Override
	public void mouseDoubleClick(MouseEvent event) {}

	@Override
	public void mouseDown(MouseEvent event) {
		int tsi = -1;
		// Button 3 opens the device-specific popup only for online (status 1) devices. Button 1
		// opens the management popup for any device the network still finds under the row's
		// extended address. Both branches clear the selection.
		if (event.button == 3) {
			tsi = pDevice_Table.getSelectionIndex();
			pDevice_Table.deselectAll();
			if (tsi != -1){
				FDeviceObject tdo = mNetwork.getDevice(pDevice_Table.getItem(tsi).getText(Table_pos_DevAddrExt));
				if (tdo != null){
					// RIGHT Button pressed //
					if (tdo.getDeviceStatus() == 1){
						// Adding Device-Specific entries
						mNetwork.getDeviceSpecificFunctions().showPopupMenu(this,tdo);
					}
				}
			}
		}else if (event.button == 1){
			tsi = pDevice_Table.getSelectionIndex();
			pDevice_Table.deselectAll();
			if (tsi != -1){
				FDeviceObject tdo = mNetwork.getDevice(pDevice_Table.getItem(tsi).getText(Table_pos_DevAddrExt));
				if (tdo != null){
					// LEFT Button pressed //
					drawMGMTPopupMenu(tdo);
				}
			}
		}
	}

	@Override
	public void mouseUp(MouseEvent event) {}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		if ("deny_access".equals(evt.widget.getData())){
			// the ACL entry is removed in a thread of its own, outside the UI thread
			final String tExtAddr = pselectedDevice.getExtAddr();
			new Thread(){
				public void run(){
					mNetwork.doAclRem(tExtAddr);
				}
			}.start();
		}
		// This Button triggers the Upload of the Stored Allowed Devices once the coordinator was reset and the profile config was read
		if (evt.widget == mProfLoadButt){
			
			System.out.println("##VOR_UPDATEBUTTONS: CoordRes  "+mNetwork.getNetworkConfig().coordIsResetted());
			System.out.println("##VOR_UPDATEBUTTONS: NWStarted "+mNetwork.getNetworkConfig().NWisstarted());
			System.out.println("##VOR_UPDATEBUTTONS: ConfigRed "+mNetwork.getNetworkConfig().ProfileConfigIsRed());
			System.out.println("##VOR_UPDATEBUTTONS: AclDiffers"+mNetwork.getNetworkConfig().AclDiffersToProfileConfig());
			
			// The upload runs only when the coordinator was reset, the profile configuration was
			// read and the ACL does not differ from it. Otherwise the click only prints the state.
			if ((mNetwork.getNetworkConfig().coordIsResetted()) && (mNetwork.getNetworkConfig().ProfileConfigIsRed())
					&&(!mNetwork.getNetworkConfig().AclDiffersToProfileConfig())){
				System.out.println(">>ACL UPLOAD");
				mNetwork.preloadAlowedProfileDevices();
				// If the upload leaves the ACL differing from the profile configuration,
				// updateGuiButtons disposes the button.
				updateGuiButtons();
				
				System.out.println("##NACH_UPDATEBUTTONS: CoordRes  "+mNetwork.getNetworkConfig().coordIsResetted());
				System.out.println("##NACH_UPDATEBUTTONS: NWStarted "+mNetwork.getNetworkConfig().NWisstarted());
				System.out.println("##NACH_UPDATEBUTTONS: ConfigRed "+mNetwork.getNetworkConfig().ProfileConfigIsRed());
				System.out.println("##NACH_UPDATEBUTTONS: AclDiffers"+mNetwork.getNetworkConfig().AclDiffersToProfileConfig());
				
			}
		}
	}
		
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {}
	
	public void updateGuiButtons(){
		// Returns early once the button is gone, so calls after disposal do nothing.
		if (mProfLoadButt.isDisposed()){
			return;
		}
		try {
			((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				// The condition is the same as the upload check except that the ACL must differ
				// from the profile configuration. When it holds, the button is disposed and the
				// layout call closes the gap it leaves.
				if ((mNetwork.getNetworkConfig().coordIsResetted()) && (mNetwork.getNetworkConfig().ProfileConfigIsRed())
						&& (mNetwork.getNetworkConfig().AclDiffersToProfileConfig())){	
					
					System.out.println("BUTTON-DISPOSE");
					mProfLoadButt.dispose();
				}
			FDevList_Composite.this.layout();
			}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
