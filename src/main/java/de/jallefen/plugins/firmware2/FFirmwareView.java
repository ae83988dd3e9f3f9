/*
 * Builds an SWT window that loads a resource package file, lists each resource in it as an item,
 * and uploads one resource at a time over the control's link while showing its progress. The
 * option spinners and the channel combo write into the upload's config and into the view's config
 * node, and that node is read back on construction to restore the options, the collapse state and
 * the last package path. start() checks the link, locks the options, hides the other items and
 * hands the resource data to the upload. The IUploadObserver callbacks then update the active
 * item, and onUploadCompleted restores the UI through finishUpdate(). Dialogs and widget updates
 * raised from those callbacks go through the display's syncExec or asyncExec.
 */
package de.jallefen.plugins.firmware2;

import de.jallefen.app.FApp;
import de.jallefen.app.i18n.FLocalizer;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.module.deviceserver.FDeviceServerException;
import de.jallefen.module.deviceserver.command.transmitter.ETransmissionMode;
import de.jallefen.module.deviceserver.resources.data.FResourceData;
import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.resources.resource.info.history.FResoureHistoryEntry;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackage;
import de.jallefen.module.deviceserver.resources.resourcepackage.reader.FResourceReader;
import de.jallefen.module.deviceserver.upload.FUpload;
import de.jallefen.module.deviceserver.upload.job.EUploadState;
import de.jallefen.module.deviceserver.upload.observer.IUploadObserver;
import de.jallefen.module.deviceserver.upload.observer.message.EUserResponse;
import de.jallefen.module.deviceserver.upload.observer.message.FUploadMessage;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.util.FFileUtils;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FCompoundGroup;
import de.jallefen.view.widgets.FGroup;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.FToolTip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Widget;

/**
 * Acts both as the window and as the upload observer; mActiveResourceItem links the two sides,
 * being set in start() and cleared in finishUpdate().
 */
public class FFirmwareView extends FSimpleView implements IUploadObserver {
	/**
	 * Fallback spinner selections, used when the matching config property is missing or is not an
	 * integer; each lies inside its spinner's range, e.g. 3584 within 256..4096 and 10000 within
	 * 2000..120000.
	 */
	private static final int MAX_RETRIES	= 3;
	private static final int MAX_PACKETSIZE	= 3584;
	private static final int MAX_SLOTS		= 12;
	private static final int MAX_TIMEOUT	= 10000;

	
	/**
	 * Shared localizer that turns upload message keys and response keys into display text in
	 * onMessage and onRequest.
	 */
	private static final FLocalizer	sLocalizer	= new FLocalizer( "i18n.workbench" );

	/**
	 * Synchronized, but it only returns the final static field.
	 */
	public static final synchronized FLocalizer getLocalizer() {
		return sLocalizer ;
	}

	/**
	 * PROGRESS_PACKETS is the starting mode; toogleViewMode flips between the two and pushes the
	 * result to every item.
	 */
	public static enum EViewMode { PROGRESS_SIMPLE, PROGRESS_PACKETS };
	
	FGroup					mGrpOptions ;
	CLabel					mLblOptions ;
	Composite				mComOptions ;
	
	Label					mLblSummary ;
	Spinner					mSpinPacketSize ;
	Spinner					mSpinTimeout ;
	Spinner					mSpinMaxRetries ;
	Spinner					mSpinMaxSlots ;
	Combo					mCbPortName ;
	
	FGroup					mGrpUploads ;
	Composite 				mCompResourceItems ;
	CLabel					mLblUpload ;
	CLabel					mLblPercent ;
	Button					mBtnLoadResource ;
	
	Label					mLblHint ;
	
	/**
	 * Held only through its getter and setter; the visible status text lives in mStatusLine
	 * instead.
	 */
	String					mStatusText;
	Label					mStatusLine ;
	
	private FImageRegistry	mImageRegistry ;
	/**
	 * Starting mode for the progress display of resource items.
	 */
	private EViewMode		mViewMode = EViewMode.PROGRESS_PACKETS ;
	/**
	 * One item per resource read from the last loaded package; it is disposed and rebuilt on each
	 * load.
	 */
	private List<FResourceItem>	mResourceItems ;
	/**
	 * Item currently being uploaded, or null when idle; the progress and packet callbacks write
	 * into it.
	 */
	private FResourceItem	mActiveResourceItem ;
	/**
	 * Created anew on every Browse click, just before loadResources(null) reads it; a non-null
	 * path never touches it.
	 */
	private FileDialog		mDialog;
	/**
	 * Mutable holder so the Runnable run by syncExec can pass the chosen answer back to onRequest,
	 * because locals captured by an anonymous class must be final.
	 */
	private class FResponse {
		public EUserResponse	value ;
		
		public FResponse( EUserResponse pDefault ) {
			this.value = pDefault ;
		}
	}

	public FFirmwareView( FControl pControl, FNode pSaved ) {
		super( pControl, pSaved, SWT.BORDER | SWT.CLOSE | SWT.TITLE ) ;
		
		setText( "Resource upload" );
		
		// Without a saved node, the plugin name and a create key are recorded so that the view's
		// config node carries them.
		if ( pSaved == null ) {
			getConfigNode().putProperty( "plugin", pControl.getPlugin().getName() ) ;
			getConfigNode().putProperty( "create", "firmware_show" ) ;
		}
	
		// Reloads the package last stored by loadResources so its items reappear; loadResources
		// needs the widgets and item list built by createContents.
		String tPath = getConfigNode().property( "path" );
		if ( tPath != null ) {
			loadResources( tPath );
		}
		FSwtApp.SwtApp.getShell().forceFocus();
		FSwtApp.SwtApp.getShell().forceActive();
	}

	/**
	 * Stacks the options area, the uploads area and the status line in a one-column grid, then
	 * wires one shared listener to all interactive widgets and restores the options collapse
	 * state.
	 */
	@Override
	protected void createContents() {
		mResourceItems = new ArrayList<FResourceItem>();
		
		//----------------------------------------------------------------------
		//	load images
		//----------------------------------------------------------------------
		mImageRegistry = FImageRegistry.getInstance() ;
		// Both sections use this pair: "hideOptions" (down arrow) marks an expanded section and
		// "showOptions" (right arrow) a collapsed one.
		mImageRegistry.addImage( "hideOptions", FApp.App.getPath( "data" ) + "images/arrow_down_black.gif" ) ;
		mImageRegistry.addImage( "showOptions", FApp.App.getPath( "data" ) + "images/arrow_right_black.gif" ) ;
		
		//----------------------------------------------------------------------
		//	global layout of the view
		//----------------------------------------------------------------------
		setLayout( new GridLayout( 1, false ) ) ;
		setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) ) ;
		setFont( FFonts.getDefaultFont( 7, SWT.NORMAL ) ) ;

		//----------------------------------------------------------------------
		//	options area :
		//	group to define upload options
		//----------------------------------------------------------------------
		{Composite tOptionArea = new Composite( this, SWT.None ) ;
			tOptionArea.setFont( FFonts.getDefaultFont( 7, SWT.NORMAL ) ) ;

			//----------------------------------------------------------------------
			//	layout
			//----------------------------------------------------------------------
			{GridLayout tGridLayout = new GridLayout() ;
				tGridLayout.verticalSpacing = 0 ;
				tGridLayout.marginBottom = 0 ;
				tGridLayout.marginHeight = 0 ;
				tOptionArea.setLayout( tGridLayout ) ;
			}
			{GridData tGridData = new GridData( SWT.FILL, SWT.TOP, true, false ) ;
				tGridData.minimumWidth = 260 ;
				tGridData.minimumHeight = 300 ;
				tOptionArea.setLayoutData( tGridData ) ;
			}

			//----------------------------------------------------------------------
			//	something like a clickable label
			//----------------------------------------------------------------------
			mLblOptions = new CLabel( tOptionArea, SWT.None ) ;
			mLblOptions.setText( "Transmission options" );
			
			//----------------------------------------------------------------------
			//	group to put the options components
			//----------------------------------------------------------------------
			mGrpOptions = new FGroup( tOptionArea, SWT.BORDER_DOT ) ;

			//----------------------------------------------------------------------
			//	layout
			//----------------------------------------------------------------------
			{GridLayout tGridLayout = new GridLayout( 1, false ) ;
				// The group holds both mComOptions and mLblSummary; collapseOptions keeps exactly
				// one of them visible and laid out.
				mGrpOptions.setLayout( tGridLayout ) ;
			}
			{GridData tGridData = new GridData( SWT.FILL,	SWT.CENTER,	true,	false ) ;
				mGrpOptions.setLayoutData( tGridData ) ;
			}
	
			//----------------------------------------------------------------------
			//	create the inner area of options
			//----------------------------------------------------------------------
			mComOptions = new Composite( mGrpOptions, SWT.None ) ;

			//----------------------------------------------------------------------
			//	layout
			//----------------------------------------------------------------------
			{GridLayout tGridLayout = new GridLayout( 2, false ) ;
				// Two columns give each option a caption on the left and its field on the right.
				tGridLayout.verticalSpacing = 3 ;
				tGridLayout.horizontalSpacing = 10 ;
				tGridLayout.marginWidth = 0 ;
				tGridLayout.marginHeight = 0 ;
				mComOptions.setLayout( tGridLayout ) ;
			}
			{GridData tGridData = new GridData( SWT.FILL, SWT.FILL, true, true ) ;
				mComOptions.setLayoutData( tGridData ) ;
			}

			//----------------------------------------------------------------------
			//	create fields for the options
			//----------------------------------------------------------------------
			{new Label( mComOptions, SWT.None ).setText( "Packet size [ byte ]" ) ;
				// Every spinner block follows the same pattern: set the range, then select the
				// config value. Integer.parseInt throws on a null or non-numeric property, so the
				// catch covers both a missing and a malformed entry, e.g. no "packetsize" gives
				// 3584.
				mSpinPacketSize = new Spinner( mComOptions, SWT.BORDER ) ;
				// The maximum is raised before the minimum because a Spinner ignores a new minimum
				// above its current maximum, and the default maximum of 100 would reject 256; the
				// timeout spinner uses the same order.
				mSpinPacketSize.setMaximum( 4096 ) ;
				mSpinPacketSize.setIncrement( 32 ) ;
				mSpinPacketSize.setMinimum( 256 ) ;
				mSpinPacketSize.setLayoutData( new GridData( SWT.FILL,	SWT.CENTER,	true, false ) ) ;
				try{
					mSpinPacketSize.setSelection( Integer.parseInt( getConfigNode().property( "packetsize" ) ) );
				}catch( Exception pEx ){
					mSpinPacketSize.setSelection( MAX_PACKETSIZE ) ;
				}
			}
			{new Label( mComOptions, SWT.None ).setText( "Timeout [ ms ]" ) ;
				mSpinTimeout = new Spinner( mComOptions, SWT.BORDER ) ;
				mSpinTimeout.setMaximum( 120000 ) ;
				mSpinTimeout.setIncrement( 1000 ) ;
				mSpinTimeout.setMinimum( 2000 ) ;
				mSpinTimeout.setLayoutData( new GridData( SWT.FILL,	SWT.CENTER,	true,	false ) ) ;

				try{
					mSpinTimeout.setSelection( Integer.parseInt( getConfigNode().property( "timeout" ) ) ) ;
				}catch( Exception pEx ){
					mSpinTimeout.setSelection( MAX_TIMEOUT ) ;
				}
			}
			{new Label( mComOptions, SWT.None ).setText( "Maximum retries" ) ;
				mSpinMaxRetries = new Spinner( mComOptions, SWT.BORDER ) ;
				mSpinMaxRetries.setMinimum( 0 ) ;
				mSpinMaxRetries.setMaximum( 100 ) ;
				mSpinMaxRetries.setIncrement( 1 ) ;
				mSpinMaxRetries.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) ) ;

				try{
					mSpinMaxRetries.setSelection( Integer.parseInt( getConfigNode().property( "maxretries" ) ) ) ;
				}catch( Exception pEx ){
					mSpinMaxRetries.setSelection( MAX_RETRIES ) ;
				}
			}
			{new Label( mComOptions, SWT.None ).setText( "Maximum slots" ) ;
				mSpinMaxSlots = new Spinner( mComOptions, SWT.BORDER ) ;
				mSpinMaxSlots.setMinimum( 1 ) ;
				mSpinMaxSlots.setMaximum( 50 ) ;
				mSpinMaxSlots.setIncrement( 1 ) ;
				mSpinMaxSlots.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true,	false ) ) ;

				try{
					mSpinMaxSlots.setSelection( Integer.parseInt( getConfigNode().property( "maxslots" ) ) ) ;
				}catch( Exception pEx ){
					mSpinMaxSlots.setSelection( MAX_SLOTS ) ;
				}
			}
			{new Label( mComOptions, SWT.None ).setText( "Transmission channel" ) ;
				mCbPortName = new Combo( mComOptions, SWT.FLAT | SWT.READ_ONLY ) ;
				mCbPortName.setLayoutData( new GridData( SWT.FILL,	SWT.CENTER,	true,	false ) ) ;
				{
				 // Items are added in ETransmissionMode.values() order, so a selection index
				 // equals the enum ordinal; updateOptions, the listener and start all map an index
				 // back through values()[index].
				 for ( ETransmissionMode tMode : ETransmissionMode.values() ) {
					 mCbPortName.add( tMode.toString() ) ;
				 }
				}
				// Falls back to SERIAL when nothing is stored; otherwise valueOf maps the stored
				// text back, and it needs an exact constant name.
				Object tSavedProperty = getConfigNode().containsPropertyName( "transmissionmode" ) ? ETransmissionMode.valueOf( getConfigNode().property( "transmissionmode" ) ) :  ETransmissionMode.SERIAL;
				// Selecting by ordinal works only because of the add order above.
				mCbPortName.select( (int) ((Enum<ETransmissionMode>) tSavedProperty).ordinal()  );
			}

			//----------------------------------------------------------------------
			//	create label that shows the options in short if they are collapsed
			//------------------------------------------------
			{mLblSummary = new Label( mGrpOptions, SWT.NONE ) ;
				// Shown in place of mComOptions while the options are collapsed, with the text
				// built by updateOptions.
				mLblSummary.setFont( FFonts.getDefaultFont( 7, SWT.NORMAL ) ) ;

				//----------------------------------------------------------------------
				//	layout
				//----------------------------------------------------------------------
				{GridData tGridData = new GridData( SWT.FILL, SWT.FILL, true,	true ) ;
					mLblSummary.setLayoutData( tGridData ) ;
				}
			}
		}

		//----------------------------------------------------------------------
		//	upload area :
		//----------------------------------------------------------------------
		{Composite tUploadArea = new Composite( this, SWT.None ) ;
			tUploadArea.setFont( FFonts.getDefaultFont( 7, SWT.NORMAL ) ) ;

			//----------------------------------------------------------------------
			//	layout
			//----------------------------------------------------------------------
			{GridLayout tGridLayout = new GridLayout( 2, false ) ;
				// Two columns: the header label and the percent label share the first row, and the
				// uploads group spans both below them.
				tGridLayout.verticalSpacing = 0 ;
				tGridLayout.marginBottom = 0 ;
				tGridLayout.marginHeight = 0 ;
				tUploadArea.setLayout( tGridLayout ) ;
			}
			{GridData tGridData = new GridData( SWT.FILL,	SWT.TOP, true,	true);
				tUploadArea.setLayoutData( tGridData ) ;
			}
	
			//----------------------------------------------------------------------
			//	something like a clickable label
			//----------------------------------------------------------------------
			mLblUpload = new CLabel( tUploadArea, SWT.None ) ;
			mLblUpload.setText( "Current uploads" );

			
			//=====================================================
			// percent Label
			mLblUpload.setImage( mImageRegistry.getImage( "hideOptions" ) ) ;
			// Right-aligned with a 50 px width hint so it keeps its place while empty; onProgress
			// fills it in.
			mLblPercent = new CLabel( tUploadArea, SWT.RIGHT_TO_LEFT );
			mLblPercent.setLayoutData( new GridData( SWT.END, SWT.TOP, false,	false  ) );
			GridData tData = (GridData) mLblPercent.getLayoutData();
			tData.widthHint = 50 ;

			//----------------------------------------------------------------------
			//	group to put the upload components
			//----------------------------------------------------------------------
			mGrpUploads = new FGroup( tUploadArea, SWT.BORDER_DOT ) ;

			//----------------------------------------------------------------------
			//	layout
			//----------------------------------------------------------------------
			{GridLayout tGridLayout = new GridLayout( 1, false ) ;
				GridData tGridData = new GridData( SWT.FILL, SWT.CENTER, true, true ) ;
				tGridData.horizontalSpan = 2 ;

				mGrpUploads.setLayout( tGridLayout ) ;
				mGrpUploads.setLayoutData( tGridData ) ;
				// The uploads group starts collapsed, and clicks on mLblUpload toggle it.
				collapseGroup( mGrpUploads, mLblUpload, true ) ;
			}


			//----------------------------------------------------------------------
			//	composite to show resource items
			//----------------------------------------------------------------------
			mCompResourceItems = new Composite( mGrpUploads,  SWT.None ) ;
			{
				{GridLayout tGridLayout = new GridLayout( 1, false ) ;
					tGridLayout .verticalSpacing = 0 ;
					tGridLayout .horizontalSpacing = 0 ;
					tGridLayout .marginWidth = 0 ;
					tGridLayout .marginHeight = 0 ;
					mCompResourceItems.setLayout( tGridLayout ) ;
				}
				{GridData tGridData = new GridData( SWT.FILL, SWT.FILL, true, true ) ;
					// Parent of every FResourceItem and of the hint label, so the items stack in
					// one column above the Browse button.
					mCompResourceItems.setLayoutData( tGridData );
				}
			}

			//----------------------------------------------------------------------
			//	add a label as default hint for missing loaded up prepared resourced
			//----------------------------------------------------------------------
			mLblHint = new Label( mCompResourceItems , SWT.None ) ;
			// Shown only while no items exist; loadResources toggles both its visibility and its
			// layout exclusion.
			mLblHint.setText( "no uploads available" ) ;
			mLblHint.setFont( FFonts.getDefaultFont( 8, SWT.NORMAL ) ) ;
			mLblHint.setForeground( FColors.DARK_GRAY ) ;
			{GridData tGridData = new GridData( SWT.CENTER, SWT.CENTER, true, true ) ;
				mLblHint.setLayoutData( tGridData ) ;
			}

			//----------------------------------------------------------------------
			//	button to navigate to the lf resource package
			//----------------------------------------------------------------------
			mBtnLoadResource = new Button( mGrpUploads, SWT.PUSH ) ;
			// Placed inside the uploads group, so it is reachable only while the group is
			// expanded.
			mBtnLoadResource .setText( "Browse" ) ;
			mBtnLoadResource.setLayoutData( new GridData( SWT.END, SWT.BOTTOM, false, false ) ) ;
		}


		//----------------------------------------------------------------------
		//	add a shell listener that prevents closing
		//	while an update is running
		//----------------------------------------------------------------------
		this.addShellListener( new ShellListener() {
			
			public void shellIconified( ShellEvent pE ) {
				
			}
			
			@Override
			public void shellDeiconified( ShellEvent pE ) {
				
			}
			
			@Override
			public void shellDeactivated( ShellEvent pE ) {
				
			}
			
			// Vetoes closing the window while the upload reports running by setting doit to false;
			// the other shell events are ignored.
			@Override
			public void shellClosed( ShellEvent tEvent ) {
				if ( getControl().getUpload().isRunning() ) {
					MessageDialog.openInformation( getShell(), "Error", "Please stop all running update processes before closing." );
					tEvent.doit = false ;
				}
			}
			
			@Override
			public void shellActivated( ShellEvent pE ) {
				
			}
		} ) ;

		//----------------------------------------------------------------------
		//	listener that hear for the options 
		//----------------------------------------------------------------------
		Listener tListener = new Listener(){
			// One handler for all widgets, dispatched by the identity of the event source. Each
			// option branch writes the value into the upload config, persists it in the config
			// node and refreshes the summary. Retries and slots are cast to byte; their spinner
			// ranges, 0..100 and 1..50, fit below 127.
			public void handleEvent( Event pEvent ) {
				Widget tComp = pEvent.widget ;
				if ( tComp == mSpinMaxRetries ) {
					byte tRetries = ( byte ) mSpinMaxRetries.getSelection() ;
					FFirmwareControl tControl = getControl() ;
					FUpload tUpload = tControl.getUpload() ;
					tUpload.getConfig() ;
					getControl().getUpload().getConfig().setMaxRetries( ( byte )mSpinMaxRetries.getSelection() ) ;
					//	set the property
					getConfigNode().putProperty( "maxretries", mSpinMaxRetries.getSelection() ) ;
					updateOptions() ;
				}else if ( tComp == mSpinTimeout ) {
					byte tTimeout = ( byte ) mSpinTimeout.getSelection() ;
					getControl().getUpload().getConfig().setTimeout( mSpinTimeout.getSelection() ) ;
					//	set the property
					getConfigNode().putProperty( "timeout", mSpinTimeout.getSelection() ) ;
					updateOptions() ;
				}else if ( tComp == mSpinPacketSize ) {
					// A packet size change also recomputes each item's packet count, because the
					// count depends on it.
					getControl().getUpload().getConfig().setPacketSize( mSpinPacketSize.getSelection() ) ;
					//	set the property
					getConfigNode().putProperty( "packetsize", mSpinPacketSize.getSelection() ) ;
					adjustPacketCount() ;
					updateOptions() ;
				}else if ( tComp == mSpinMaxSlots ) {
					getControl().getUpload().getConfig().setSlots( ( byte )mSpinMaxSlots.getSelection() ) ;
					//	set the property
					getConfigNode().putProperty( "maxslots", mSpinMaxSlots.getSelection() ) ;
					updateOptions() ;
				} else if ( tComp == mCbPortName ) {
					// The channel is only persisted here; the upload receives the mode as an
					// argument in start().
					getConfigNode().putProperty( "transmissionmode", ETransmissionMode.values()[mCbPortName.getSelectionIndex()] ) ;
					updateOptions() ;
				} else if ( tComp == mBtnLoadResource ) {
					// A fresh dialog is created on every click, and loadResources(null) opens it.
					mDialog = new FileDialog( mGrpUploads.getShell(), SWT.OPEN ) ; 
					loadResources( null ) ;
				} else if ( tComp == mLblOptions ) {
					// A visible mComOptions means expanded, so passing true collapses it and false
					// expands it.
					collapseOptions( mComOptions.isVisible() ) ;
				} else if ( tComp == mLblUpload ) {
					// Inverts the current state, which isGroupCollapsed reads from the group's
					// visibility.
					collapseGroup( mGrpUploads, mLblUpload, ! isGroupCollapsed( mGrpUploads ) );
				}
			}
		} ;

		//----------------------------------------------------------------------
		//	labels
		//----------------------------------------------------------------------
		mLblOptions .addListener( SWT.MouseDown, tListener ) ;
		// Both header labels and the Browse button react to a mouse press.
		mLblUpload .addListener( SWT.MouseDown, tListener ) ;

		//----------------------------------------------------------------------
		//	buttons
		//----------------------------------------------------------------------
		mBtnLoadResource .addListener( SWT.MouseDown, tListener ) ;

		//----------------------------------------------------------------------
		//	spinners
		//----------------------------------------------------------------------
		mSpinMaxSlots .addListener( SWT.Selection, tListener) ;
		// Spinners and the combo fire Selection on every value change, so each step is persisted
		// immediately.
		mSpinPacketSize .addListener( SWT.Selection, tListener) ;
		mSpinTimeout .addListener( SWT.Selection, tListener) ;
		mSpinMaxRetries .addListener( SWT.Selection, tListener) ;
		
		//----------------------------------------------------------------------
		//	combo options
		//----------------------------------------------------------------------
		mCbPortName.addListener( SWT.Selection , tListener ) ;
		
		//----------------------------------------------------------------------
		//	add Label for update information
		//----------------------------------------------------------------------
	    mStatusLine = new Label( this, SWT.FLAT );
	    GridData tData = new GridData( SWT.FILL, SWT.FILL, true,	true);
	    tData.horizontalIndent = 7;
	    mStatusLine.setLayoutData( tData );
	    mStatusLine.setForeground( FColors.BLACK );
		mStatusLine.setText( "No Resource selected" );
	    
		//----------------------------------------------------------------------
		//	try to auto collapsed as previously
		//----------------------------------------------------------------------
		{boolean tCollapse = Boolean.parseBoolean( getConfigNode().property( "collapsedoptions" ) ) ;
			// parseBoolean returns false for a missing property, so on first use the options start
			// expanded.
			collapseOptions( tCollapse ) ;
		}
		
		pack() ;
	}

	/**
	 * Builds the summary from the live widget values; with the default values it reads "... with
	 * 12 concurrent data packets. Packet size is 3584 bytes." followed by "Error handling: 10000
	 * ms until timeout, 3 retries.".
	 */
	void updateOptions() {
		String tS = "Use " + ETransmissionMode.values()[mCbPortName.getSelectionIndex()] + " with " + mSpinMaxSlots.getSelection() + " concurrent data packets. Packet size is " + mSpinPacketSize.getSelection() + " bytes.\r" +
		"Error handling: " + mSpinTimeout.getSelection() + " ms until timeout, " + mSpinMaxRetries.getSelection() + " retries.";
		mLblSummary.setText( tS );
	} 

	/**
	 * Needs the layout data of mComOptions and mLblSummary to be GridData, as createContents sets
	 * them.
	 */
	void collapseOptions( boolean pCollapse ) {
		mLblOptions.setImage( mImageRegistry.getImage( pCollapse ? "showOptions" : "hideOptions" ) ) ;

		((GridData) mComOptions.getLayoutData()).exclude = pCollapse ;
		// Exclusion removes the control from the grid's size calculation while setVisible hides
		// it; both are needed so the hidden part takes no space after pack().
		mComOptions.setVisible( ! pCollapse ) ;

		((GridData) mLblSummary.getLayoutData()).exclude = ! pCollapse ;
		mLblSummary.setVisible( pCollapse ) ;
		
		//	set property
		getConfigNode().putProperty( "collapsedoptions", pCollapse ) ;
		
		// The summary is refreshed before packing so the collapsed view shows current values.
		updateOptions() ;
		pack() ;
	}

	/**
	 * Collapsed state is read from visibility, which collapseGroup sets.
	 */
	boolean isGroupCollapsed( Composite pGroup ) {
		return ! pGroup.isVisible() ;
	}

	/**
	 * Same exclude-and-hide pair as collapseOptions, for any group with a GridData; the state is
	 * not persisted.
	 */
	void collapseGroup( Composite pGroup, CLabel pLabel, boolean pCollapse ) {
		pLabel.setImage( mImageRegistry.getImage( pCollapse ? "showOptions" : "hideOptions" ) ) ;
		((GridData)pGroup.getLayoutData()).exclude = pCollapse ;
		pGroup.setVisible( ! pCollapse ) ;
		pack() ;
	}

	/**
	 * load resources from file selection
	 */
	void loadResources( String pPath ) {
		// A null path opens the file dialog in mDialog; any other path is loaded directly.
		// Cancelling the dialog clears all items.
		String tPath = pPath;
		//	dialog for loading ...
		if ( tPath == null ) {
			// The stored path is cut at its last separator to get the directory, e.g.
			// "C:\fw\pkg.frp" gives "C:\fw" and "/home/u/a.frp" gives "/home/u"; a separator at
			// index 0 or 1 leaves the string unchanged.
			String tResPath = "";
			if ( getConfigNode().containsPropertyName( "path" ) ) {
				Object loBuff = getConfigNode().getProperty( "path" );
				tResPath = loBuff.toString();
			}
			//	strip the file name to get the directory of the last package
			if ( tResPath.lastIndexOf( "\\" ) > 1 ) {
				tResPath = tResPath.substring( 0, tResPath.lastIndexOf( "\\" ) );
			}
			else if ( tResPath.lastIndexOf( "/" ) > 1 ) {
				tResPath = tResPath.substring( 0, tResPath.lastIndexOf( "/" ) );
			}
			mDialog.setFilterExtensions( new String[] { "*.frp", "*.*" } );
			// Falls back to the user_app directory when no path is stored or the derived directory
			// does not exist.
			mDialog.setFilterPath( tResPath.length() == 0 || ! FFileUtils.fileExist( tResPath ) ? FApp.App.getPath( "user_app" ) : tResPath  );
			// open returns null on cancel, which takes the else branch below.
			tPath = mDialog.open();
		}
		// Old items are disposed and the list cleared before reading, so a failed package still
		// leaves an empty list rather than stale items.
		if ( tPath != null ) {
			//	dispose old views
			for ( FResourceItem tItem : mResourceItems ) {
				tItem.dispose() ;
			}
			mResourceItems.clear() ;

			//	load new resources
			try {
				File tFile = new File( tPath );
				FResourcePackage tPackage = null;
				// If creating the package, getting its reader or reading the resource list fails,
				// no item is created and the path is still stored below.
				tPackage = FResourcePackage.createResourcePackage( tFile ) ;
				FResourceReader tReader = FResourceReader.getReader( tPackage ) ;
				for ( FPackageResource tResource : tReader.readResources() ) {
					// Each resource has its own catch, so one unreadable resource shows a dialog
					// while the rest still load.
					try {
						FResourceData tData = tResource.getResourceData() ;
						FResourceItem tItem = new FResourceItem( this, mCompResourceItems, SWT.NONE ) ;
						tItem.setResource( tResource, tData ) ;
						tItem.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) ) ;
	
						mResourceItems.add( tItem ) ;
						mStatusLine.setText( tResource.getResourceInfo().getResourceType() + ": " + tResource.getSimpleName() );
					} catch ( Exception pEx ) {
						showDialog( "Error occured while reading resource data: \r\n" + pEx ) ;
					}
				}
			} catch ( FDeviceServerException pEx1 ) {
				//resource package corrupted
			}
			//	adjust displayed info of new loaded resources
			adjustPacketCount() ;
			// Saved whether or not the package could be read; the constructor reloads it next
			// time.
			getConfigNode().putProperty( "path", tPath ) ;
		} else {
			//	dispose old views
			for ( FResourceItem tItem : mResourceItems ) {
				tItem.dispose() ;
			}
			mResourceItems.clear() ;
		}
		
		((GridData) mLblHint.getLayoutData()).exclude = mResourceItems.size() > 0 ;
		// The hint is hidden and excluded once at least one item exists.
		mLblHint.setVisible( mResourceItems.size() <= 0 ) ;

		// Nested children are laid out first so the new items have sizes before the window is
		// packed.
		mGrpUploads.layout( true, true ) ;
		layout( true ) ;
		pack( true ) ;
	}

	public EViewMode getViewMode() {
		return mViewMode ;
	}

	/**
	 * Flips the mode and pushes it to every current item; items created later by loadResources are
	 * not given it here.
	 */
	public void toogleViewMode() {
		if ( mViewMode == EViewMode.PROGRESS_PACKETS ) {
			mViewMode = EViewMode.PROGRESS_SIMPLE ;
		} else {
			mViewMode = EViewMode.PROGRESS_PACKETS ;
		}
		for ( FResourceItem tItem : mResourceItems ) {
			tItem.setViewMode( mViewMode ) ;
		}
		pack() ;
	}

	/**
	 * Recomputes each item's packet count from the current packet size spinner.
	 */
	public void adjustPacketCount() {
		for ( FResourceItem tItem : mResourceItems ) {
			try {
				// A failure on one item is printed and the loop carries on with the others.
				int tCnt = tItem.getResourceData().computePacketCount( mSpinPacketSize.getSelection() ) ;
				tItem.setPacketCount( tCnt ) ;
			} catch ( Exception pEx ) {
				pEx.printStackTrace() ;
			}
		}
		pack() ;
	}

	/**
	 * Opens a tooltip shell with the resource's text in a compound group, then a read-only, 50 px
	 * high, bold text listing each history entry as "user: comment" on its own line.
	 */
	public void showResourceInfo( FPackageResource pResource ) {
		 FToolTip tTip = new FToolTip() ;
		 Composite tShell = tTip.getInfoShell() ;
		 GridData tGrid = new GridData( SWT.FILL, SWT.FILL, true, false ) ;

		 FCompoundGroup tCComp = new FCompoundGroup( tShell, SWT.None ) ;
		 tCComp.getCompositeExpanded().setLayout( new GridLayout( 1, false ) ) ;
		 {Label tLbl = new Label( tCComp.getCompositeExpanded(), SWT.None ) ;
		  	tLbl.setText( pResource.toString() );
		 }

		 Composite tComp = new Composite( tShell, SWT.None ) ;
		 {GridLayout tLayout = new GridLayout( 1, false ) ;
		  	tLayout.marginLeft = 10 ;
		  	tComp.setLayout( tLayout );
		  	tComp.setLayoutData( tGrid ) ;
		 }
		 {Label tLblDiscription = new Label( tComp, SWT.None ) ;
		  	tLblDiscription.setText( "Description");
		  	tLblDiscription.setLayoutData( tGrid ) ;

		  	// A new GridData is made for the text so its height hint and vertical grab apply only
		  	// to it.
		  	tGrid = new GridData( SWT.FILL, SWT.FILL, true, true ) ;
		  	StyledText mText = new StyledText( tComp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL );
		  	mText.setEditable( false );
		  	mText.setFont( FFonts.getDefaultFont( 7, SWT.BOLD ) );
		  	tGrid.heightHint = 50 ;
		  	for ( FResoureHistoryEntry tEntry : pResource.getResourceInfo().getResourceHistoryEntries() ) {
		  		mText.append( tEntry.getUser() + ": " + tEntry.getComment() + "\n" ) ;
		  	}
		  	mText .setLayoutData( tGrid ) ;

		}
		// Made visible before packing, then the expanded part of the compound group is packed to
		// fit its label.
		tTip.setVisible() ;
		tTip.pack() ;
		tCComp.getCompositeExpanded().pack() ;
	}


	/**
	 * Runs its checks in order: at least one attached link, exactly one link, link caption
	 * matching the chosen mode, possible exclusive sender, and present resource data. Any failing
	 * check shows a message and returns before anything changes.
	 */
	public synchronized void start( FResourceItem pItem ) {
		if ( isConnected() ) {
			// More than one attached link is refused outright, so the mode check below always
			// looks at the single link at index 0.
			if( getControl().getLink().getAttachedLinks().size() > 1 ) {
				MessageDialog.openWarning( this.getShell(), "Information", "The Resource uploader is connected with " + getControl().getLink().getAttachedLinks().size() + "views.\nPlease connect the Resource uploader only with the Port View.");
				return;
			}
			else if ( getControl().getLink().getAttachedLinks().size() != 0 )  {
				// Compared case-insensitively: a caption containing "com" with a mode containing
				// "tcp", e.g. "COM3" with TCP, is refused, as is a caption containing "tcp" with
				// any non-TCP mode; captions with neither text pass.
				if ( ( ((FLink) getControl().getLink().getAttachedLinks().get( 0 )).getCaption().toLowerCase().contains( "COM".toLowerCase() ) && mCbPortName.getText().toLowerCase().contains( ETransmissionMode.TCP.name().toLowerCase() ) ) 
					|| ( ((FLink) getControl().getLink().getAttachedLinks().get( 0 )).getCaption().toLowerCase().contains( "TCP".toLowerCase() ) && ! mCbPortName.getText().toLowerCase().contains( ETransmissionMode.TCP.name().toLowerCase() ) ) ) {
					MessageDialog.openWarning( this.getShell(), "Information", "Selected transmission mode does't match with the selected port !");
					return;
				}
			}
			// Checked before anything changes, so a refusal leaves the UI untouched.
			if ( ! getControl().getLink().canMakeOnlySender() ) {
				showDialog( "Updater has problems to establish an exclusive connection." ) ;
				return ;
			}

			if ( pItem.getResourceData() == null ) {
				showDialog( "No resource data found." ) ;
				return ;
			}

			// Only the chosen item is marked running and active, and every other item is hidden
			// and excluded from the layout.
			mActiveResourceItem = pItem ;

			for ( FResourceItem tItem : mResourceItems ) {
				tItem.setRunning( tItem.equals( mActiveResourceItem ) ) ;
				tItem.setActive( tItem.equals( mActiveResourceItem ) ) ;

				GridData tData = ( GridData ) tItem.getLayoutData();
				tData.exclude = ! tItem.equals( pItem ) ;
				tItem.setVisible( tItem.equals( pItem ) ) ;
			}

			// Slots, packet size and channel are locked for the run, while timeout and retries
			// stay editable and their listeners still write into the config.
			mSpinMaxSlots.setEnabled( false );
			mSpinPacketSize.setEnabled( false );
			mCbPortName.setEnabled( false );

			mBtnLoadResource.setEnabled( false );
			mBtnLoadResource.setVisible( false );
			( ( GridData ) mBtnLoadResource.getLayoutData() ).exclude = true ;

			pack() ;
			// Values are copied from the spinners again because the listeners only fire on change,
			// so untouched defaults would not otherwise reach the config.
			getControl().getUpload().getConfig().setPacketSize( mSpinPacketSize.getSelection() );
			getControl().getUpload().getConfig().setTimeout( mSpinTimeout.getSelection() );
			getControl().getUpload().getConfig().setMaxRetries( ( byte ) mSpinMaxRetries.getSelection() );
			getControl().getUpload().getConfig().setSlots((byte)mSpinMaxSlots.getSelection());
			// The link is made exclusive before the upload starts; finishUpdate reverses this with
			// unsetOnlySender.
			getControl().getLink().makeOnlySender() ;
			// The mode is taken from the combo index, which equals the enum ordinal.
			getControl().getUpload().startUpload( pItem.getResourceData(), ETransmissionMode.values()[mCbPortName.getSelectionIndex()] ) ;
		} else {
			showDialog( "Updater is not connected. please check connections" ) ;
		}
	}

	/**
	 * Only interrupts the upload; the UI is restored in finishUpdate, which onUploadCompleted
	 * calls.
	 */
	public synchronized void abort() {
		getControl().getUpload().interrupt() ;
	}

	/**
	 * A null message, such as a localized value that comes back null, shows nothing.
	 */
	private void showDialog( final String pMessage ) {
		if ( pMessage == null ) {
			return ;
		}

		// syncExec lets this run from the upload's thread and blocks that caller until the dialog
		// is closed; the disposal check skips the dialog once the view has gone.
		try {
			((FSwtApp) FApp.App ) .getDisplay().syncExec( new Runnable() {
				public void run() {
					if ( ! isDisposed() ) {
						MessageDialog.openInformation(
								getShell(),
								"Information",
								pMessage
						) ;
					}
				}
			} ) ;
		} catch ( Exception pEx ) {
			pEx.printStackTrace() ;
		}
	}

	/**
	 * Connected means the control's link has at least one attached link.
	 */
	private boolean isConnected() {
		return getControl().getLink().getAttachedLinks().size() > 0;
	}

	/**
	 * Releases the exclusive link, clears the active item and resets every item to idle, visible
	 * and zero progress on the calling thread.
	 */
	private void finishUpdate() {
		getControl().getLink().unsetOnlySender() ;
		mActiveResourceItem = null ;
		//	show all
		for ( FResourceItem tItem : mResourceItems) {
			tItem.setRunning( false ) ;
			tItem.setActive( true ) ;
			tItem.show( true ) ;
			tItem.setProgress( 0 ) ;
		}
		// The locked option widgets and the Browse button are restored later on the UI thread, and
		// only if the view still exists.
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable() {
			
			@Override
			public void run() {
				if ( ! isDisposed() ) {
					mSpinMaxSlots.setEnabled(true);
					mSpinPacketSize.setEnabled(true);
					mCbPortName.setEnabled(true);
					mBtnLoadResource.setEnabled( true ) ;
					mBtnLoadResource.setVisible( true ) ;
					( ( GridData ) mBtnLoadResource.getLayoutData() ).exclude = false ;
					pack() ;
				}
			}
		} );
	}

	@Override
	public void onUploadStarted() {
		
	}

	@Override
	public void onUploadCompleted() {
		finishUpdate() ;
	}

	@Override
	public void onUploadSucceed() {

	}

	@Override
	public void onStateChange( EUploadState pState ) {
	}

	@Override
	public void onProgress( FUploadMessage pMessage, double pProgress ) {
		onProgress( pMessage );
		// The fraction becomes a whole percent, e.g. 0.425 gives 42.
		final int tProgress = ( int )( pProgress * 100.0 ) ;
		if ( mActiveResourceItem != null ) {
			mActiveResourceItem.setProgress( tProgress ) ;
			FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable() {
				
				@Override
				public void run() {
					if ( ! isDisposed() ) {
						// The label shows "42%" and stays blank at 0 and from 100 upward, so a
						// finished upload shows no number.
						mLblPercent.setText( tProgress > 0 && tProgress < 100 ? tProgress + "%" : "" );
					}
				}
			});
			
		}
	}

	/**
	 * Forwards each state message to the active item; with no active item or a null message
	 * nothing happens.
	 */
	public void onProgress( FUploadMessage pMessage ) {
		if ( pMessage == null ) {
			return ;
		}
		if ( mActiveResourceItem != null ) {
			mActiveResourceItem.setState( pMessage ) ;
		}

	
	}

	/**
	 * Unless the message asks to suppress dialogs, its key is localized and shown through
	 * showDialog.
	 */
	@Override
	public void onMessage( FUploadMessage pMessage ) {
		if ( pMessage != null && ! pMessage.getUploadMessage() .isSuppressDialog() ) {
			String tKey = pMessage.getUploadMessage().getLocalizationKey() ;
			showDialog( sLocalizer.getL10nValue( tKey ) ) ;
		}
	}

	/**
	 * Blocks the upload's thread until the user answers. Button labels are localized in pResponses
	 * order, so the index returned by open maps straight back to a response, with button 0 as the
	 * default.
	 */
	@Override
	public EUserResponse onRequest( final FUploadMessage pMessage, final EUserResponse[] pResponses ) {
		// UNDEFINED is returned when the view is disposed or the dialog code throws.
		final FResponse tResponse = new FResponse( EUserResponse.UNDEFINED) ;
		try {
			((FSwtApp) FApp.App).getDisplay().syncExec( new Runnable() {
				public void run() {
					if ( ! isDisposed() ) {
						String[] tButtons = new String[pResponses.length] ;
						for ( int i = 0 ; i < pResponses.length ; i++ ) {
							tButtons[i] = getLocalizer().getL10nValue( pResponses[i].getLocalizationKey() ) ;
						}
						MessageDialog mDialog = new MessageDialog(
								getShell(),
								"Question",
								null,
								getLocalizer().getL10nValue( pMessage.getUploadMessage().getLocalizationKey()),
								MessageDialog.QUESTION ,
								tButtons,
								0
								);
						int tIndex = mDialog.open();
						tResponse.value = pResponses[tIndex] ;
					}
				}
			} ) ;
		} catch ( Exception pEx ) {
			pEx.printStackTrace() ;
		}
		return tResponse.value ;
	}

	@Override
	public void onUploadAborted() {
		
	}

	@Override
	public void onUploadFailed() {
		
	}

	/**
	 * Both packet callbacks go straight to the active item, so they expect an upload between
	 * start() and finishUpdate().
	 */
	@Override
	public void setPackets( int[] pPackets ) {
		mActiveResourceItem.setPackets( pPackets ) ;
	}
	
	@Override
	public void setPacket( int pPacketNo, int pState ) {
		mActiveResourceItem.setPacket( pPacketNo, pState ) ;
	}

	/**
	 * Narrows the inherited control to FFirmwareControl, which provides the upload and link used
	 * throughout.
	 */
	@Override
	public FFirmwareControl getControl() {
		return (FFirmwareControl)super.getControl();
	}

	@Override
	public void clear() {
	}

	/**
	 * Writes the status line directly, so like any SWT widget call it must run on the UI thread.
	 */
	public void setUpdateText( String pString ){
		mStatusLine.setText( pString );
	}
	
	/**
	 * Independent of the status line; setUpdateText is what changes the visible text.
	 */
	public String getStatusText() {
		return mStatusText;
	}

	public void setStatusText( String pStatusText ) {
		mStatusText = pStatusText;
	}

}
