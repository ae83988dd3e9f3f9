/*
 * Shows devices found by a channel scan in an SWT table and lets the user edit and send each
 * device's PAN ID, channel and payload. The constructor builds the table and starts a background
 * thread that polls the parent view's FIeee802154Control every 10 ms. On each pass it recolors
 * rows whose indices appear in the control's success and error lists and, while the control allows
 * appending, turns queued devices into table rows. The view empties those shared lists after using
 * them. Widget changes are posted to the display thread with asyncExec, and commands go to the
 * control's doCommand on short-lived threads.
 */
package de.jallefen.plugins.ieee802154pan.scanner;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.ieee802154pan.FIeee802154Control;
import de.jallefen.plugins.ieee802154pan.FNetwork;
import de.jallefen.plugins.ieee802154pan.IEEE802154ncView;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class FInTrackView extends Composite implements Runnable {
	
	FNetwork mNetwork;
	IEEE802154ncView mParentView;

	Button mSendutton; //button for the last row that sends to all devices
	Table mTable;
	Thread mRun;
	
	List<FDevice> mDevices = new ArrayList<FDevice>();
	
	/**
	 * Must run on the display thread because it creates widgets; the polling thread starts last,
	 * after mTable exists, since run() uses it at once.
	 */
	public FInTrackView(IEEE802154ncView pParentView, Composite pComp,
			int pDecoration, FNetwork pNetwork) {
		super(pComp, pDecoration);
		mNetwork = pNetwork;
		mParentView = pParentView;

		GridLayout tGrid = new GridLayout();
		this.setLayout(tGrid);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		createContent();
		
		// The SCANNER thread leaves its loop by itself once this composite is disposed.
		mRun = new Thread(this, "SCANNER" );
		mRun.start();
	}
	
	private void createContent(){
		Composite tTableCom = new Composite(this, SWT.NONE);
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.marginTop = 5;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tTableCom.setLayout(tGridLayout);
		tTableCom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));			
		// The fifth, blank column holds each row's Send button as editor column 4.
		String[] tTableHeader = { "MAC Address", "PAN ID", "Channel", "Payload", "" };

		mTable = new Table(this, SWT.BORDER | SWT.MULTI);
		mTable.setFont( FFonts.Default_8B);

		mTable.setLinesVisible(true);
		mTable.setHeaderVisible(true);
		GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tGridData.grabExcessHorizontalSpace = true;
		mTable.setLayoutData(tGridData);
		for (String tHeaderText : tTableHeader) {
			TableColumn tColumn = new TableColumn(mTable, SWT.NONE);
			tColumn.setText(tHeaderText);
			tColumn.setWidth(125);
		}
		
		// Fixes every row's height at 25 pixels whenever the table measures a row.
		mTable.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.height = 25;
				mTable.update();
			}
		});
		Composite tComp = new Composite(this, SWT.NONE);
		tComp.setLayout(tGridLayout);
		tComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		final Button tUpdateButton = new Button(tComp, SWT.PUSH);
		tUpdateButton.setText("Update");
		tUpdateButton.setLayoutData( new GridData( SWT.RIGHT, SWT.TOP, true, true) );

		// Starts a fresh scan: empties the table and the control's device queue, then sends the
		// scan command; found devices come back as rows through the polling loop.
		tUpdateButton.addListener( SWT.Selection, new Listener() {
			public void handleEvent( Event pEvent ) {
				// Removing items leaves the editor widgets (text fields and Send buttons) parented
				// to the table, so they are disposed separately here.
				mTable.removeAll();
				for(Control tControl : mTable.getChildren()){
					tControl.dispose();
				}
				//reset list of all devices in control
				( (FIeee802154Control) mParentView.getControl() ).getDevices().clear();
				mTable.update();
				//START SCANNING CHANNELS (first send the command)
				sendCommand("$InTrackOTA:1234:ScanChannels\r\n");
			}
		});
	
	mTable.update();
	mTable.pack();
	mTable.layout();
	}
	
	/**
	 * Runs doCommand on a new thread so the caller, usually the display thread, does not wait;
	 * failures are only printed, and the lock covers just the thread start.
	 */
	private synchronized void sendCommand(final String pCommand){
		new Thread(){
			public void run(){
				try{
					( (FIeee802154Control) mParentView.getControl() ).doCommand( pCommand );
				}catch(Exception tEx){
					tEx.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Posts the change to the display thread, so it may be called from any thread; the color is
	 * applied later, not by the time this returns.
	 */
	private void setBackgroundColor(final Control pComp, final Color pColor){
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				pComp.setBackground(pColor);
			}
		} );
	}
	
	private void setTableItemBackgroundColor(final TableItem pItem, final Color pColor){
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				pItem.setBackground(pColor);
			}
		} );
	}

	/**
	 * Loop of the SCANNER thread: responses are checked on every pass, but rows are added only on
	 * passes where the control's append flag, reread each time, is true.
	 */
	@Override
	public void run() {
		boolean tCanAppend = ( (FIeee802154Control) mParentView.getControl() ).isCanAppend();
		
		try{
		while( !isDisposed() ){
			
			tCanAppend = ( (FIeee802154Control) mParentView.getControl() ).isCanAppend();
			
			//look if we have a response from a device 
			checkForResponce();
			if( tCanAppend == true ){
				//if control has read a node that is not in the table add it (in the GUI)
				updateTableContent();
			}
			//sleep for some time frames
			TimeUnit.MILLISECONDS.sleep( 10 );	
		}
		
		}catch( InterruptedException tEx ){
			tEx.printStackTrace();
		}
	}
	
	/**
	 * Colors the rows of devices that responded green and the rows with errors red
	 */
	private synchronized void checkForResponce(){
		if( isDisposed() )		{
			return;
		}
		
		// Both lists hold table row indices; each is emptied on the display thread right after its
		// rows are colored.
		final List<Integer> tSuccess = ( (FIeee802154Control) mParentView.getControl() ).getSuccess();
		final List<Integer> tErrors = ( (FIeee802154Control) mParentView.getControl() ).getErrors();
		
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {		
				// Each coloring is posted through asyncExec again, so it is applied on a later
				// display pass than this loop.
				for( int tItem : tSuccess ){
					setTableItemBackgroundColor( mTable.getItem( tItem ), FColors.DARK_GREEN );	
				}
				tSuccess.clear();
				for( int tItem : tErrors ){
					setTableItemBackgroundColor( mTable.getItem( tItem ), FColors.DARK_RED );	
				}
				tErrors.clear();
				
				mTable.update();
			}
		} );
	}
	
	/**
	 * Adds the devices read by the control to the table
	 */
	private synchronized void updateTableContent(){
		if(isDisposed()){
			return;
		}
		
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Every queued device becomes one new row and the queue is then emptied, so each
				// queued device is added once.
				List<FDevice> tDevices = (  (FIeee802154Control) mParentView.getControl() ).getDevices();
				for( final FDevice tDevice : tDevices )	{
					createNewDeviceItem( tDevice );	
				}
				tDevices.clear();
				mTable.update();
			}
		} );
		
	}

	/**
	 * Creates a table row with editors for the given device
	 */
	private synchronized void createNewDeviceItem( FDevice pDevice ){
		// Runs on the display thread from updateTableContent; column 0 shows the MAC address as
		// plain text, columns 1 to 3 get StyledText editors and column 4 a Send button.
		TableItem tItem = new TableItem(mTable, SWT.NONE);
		if( pDevice.getMacAddress() != null ){
			tItem.setText( 0, pDevice.getMacAddress() );
		}
		
		TableEditor tEditor = new TableEditor(mTable);
		tEditor.grabHorizontal = true;		
		final StyledText tPanText = new StyledText(mTable, SWT.BORDER | SWT.CENTER);
		if( pDevice.getPanID() != null ){
			tPanText.setText( pDevice.getPanID() );
		}

		tEditor = new TableEditor(mTable);
		tEditor.grabHorizontal = true;
		tEditor.setEditor(tPanText, tItem, 1);
		tEditor = new TableEditor(mTable);
		final StyledText tChannelText = new StyledText(mTable, SWT.BORDER | SWT.CENTER);
		if( pDevice.getChannel() != null ){
			tChannelText.setText( pDevice.getChannel() );
		}
		
		tEditor.grabHorizontal = true;
		tEditor.setEditor(tChannelText, tItem, 2);
		
		tEditor = new TableEditor(mTable);
		final StyledText tPayloadText = new StyledText( mTable, SWT.BORDER | SWT.CENTER );
		if( pDevice.getText() != null ){
			tPayloadText.setText( pDevice.getText() );
		}
		tEditor.grabHorizontal = true;
		tEditor.setEditor(tPayloadText, tItem, 3);


		// Button to send device config
		tEditor = new TableEditor(mTable);
		final Button tSendutton = new Button(mTable, SWT.PUSH);
		tSendutton.setText("Send");
		tSendutton.pack();
		// Sizing the editor to the packed button keeps the button at its natural width in column
		// 4.
		tEditor.minimumWidth = tSendutton.getSize().x;
		tEditor.horizontalAlignment = SWT.LEFT;
		tEditor.setEditor(tSendutton, tItem, 4);
		// Send starts disabled; only the listener below enables it, once the channel field holds a
		// value from 11 to 26.
		tSendutton.setEnabled( false );

		tSendutton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event pEvent) {
				// Selecting the row makes getSelectionIndex return this row's index, which is
				// appended to the command prefix.
				mTable.setSelection( tItem );
				
				// The length is the trimmed payload's character count, with a leading zero below
				// 10: "hello" gives "05", a 12-character payload gives "12".
				String tPayloadLength = String.valueOf( ( tPayloadText.getText().trim().length() < 10 ) ?  "0" + tPayloadText.getText().trim().length() : tPayloadText.getText().trim().length() );
				// Row 2 with MAC m, PAN 1A2B, channel 15 and payload hello yields
				// $InTrackOTA:1232:Device.m.Config.Set:1A2B,15,05,hello plus CR LF; PAN and
				// channel are sent untrimmed, only the payload is trimmed.
				sendCommand( new String("$InTrackOTA:123" + mTable.getSelectionIndex() + ":Device." + tItem.getText( 0 ) + ".Config.Set:" + tPanText.getText() + "," +tChannelText.getText() + "," + tPayloadLength + "," + tPayloadText.getText().trim() + "\r\n") );
			}
		});

		Listener tListener = new Listener() {
			public void handleEvent(Event pEvent) {
				Widget tWidget = pEvent.widget;
				// Modify events and deletions carry no inserted text, so the array is empty and
				// the per-character checks let them through.
				String tString = (pEvent.text != null) ? pEvent.text : "";
				char[] tChars = new char[tString.length()];
				tString.getChars(0, tChars.length, tChars, 0);
				
				// The channel field accepts only decimal digits; one other character cancels the
				// whole insertion through doit = false.
				if( tWidget == tChannelText ){
					for (int i = 0; i < tChars.length; i++) {
						if ( !( '0' <= tChars[i] && tChars[i] <= '9' ) ) {
							pEvent.doit = false;
							return;
						}
					}
				}
				// The PAN field accepts hex digits in either case and refuses any insertion once
				// it already holds four characters; typing into "1A2B" is refused, deleting from
				// it passes.
				if( tWidget == tPanText ){
					for (int i = 0; i < tChars.length; i++) {
						//only hex digits, at most 4 of them
						if ( !( ( '0' <= tChars[i] && tChars[i] <= '9' ) || ( 'A' <= tChars[i] && tChars[i] <= 'F' ) || ( 'a' <= tChars[i] && tChars[i] <= 'f' ) ) || tPanText.getText().length() == 4) {
							pEvent.doit = false;
							return;
						}
					}					
				}
				
				// Runs for every event on all three fields, and an empty channel changes nothing.
				// During Verify the text is still the old one, so typing "2" after "1" first sees
				// 1 (red, Send disabled), then on Modify sees 12 (white, Send enabled).
				if( tChannelText.getText().length() >0  ){
					int tChannel = Integer.valueOf( tChannelText.getText() );
					if( tChannel > 26 || tChannel < 11 ){
						setBackgroundColor( tChannelText, FColors.RED);
						tSendutton.setEnabled( false );
					}else{
						setBackgroundColor(tChannelText, FColors.WHITE);	
						tSendutton.setEnabled( true );
					}
				}
			}
		};
		// The listeners are attached after the initial texts are set, so prefilled values are not
		// checked and Send stays disabled until one of the fields changes.
		tPanText.addListener(SWT.Modify, tListener);
		tPanText.addListener(SWT.Verify, tListener);

		// The payload has no Verify listener, so any characters are allowed; its edits still rerun
		// the channel check.
		tPayloadText.addListener(SWT.Modify, tListener);
		
		
		tChannelText.addListener(SWT.Modify, tListener);
		tChannelText.addListener(SWT.Verify, tListener);

	}
	
	private void addSendAllButton(){
		// Button to send all device configs
		final TableEditor tEditor = new TableEditor(mTable);
		final TableItem tItem = new TableItem(mTable, SWT.BORDER);
		tItem.setGrayed(true);
		
		mSendutton = new Button(mTable, SWT.PUSH);
		mSendutton.setText("Send all");
		mSendutton.pack();
		tEditor.minimumWidth = mSendutton.getSize().x;
		tEditor.horizontalAlignment = SWT.LEFT;
		tEditor.setEditor(mSendutton, tItem, 4);
		mSendutton.setEnabled( false );

		mTable.update();
	}
}
