/*
 * Shows a tool window for a GSM I/O device: read-only digital input states, four switchable
 * outputs, analog readings and the GSM link status. createContents builds three collapsible
 * groups, Digital, Analog and then Gsm through createGsm. User actions go to the owning control
 * cast to FIoControl: output clicks call toggleOutput and double clicks in the Gsm group call
 * requestState. The public setters change no widget directly; each posts its update to the SWT
 * display thread with asyncExec. Each group's collapsed state is kept in the config node as "1" or
 * "0" and applied again when the groups are built.
 */
package de.jallefen.plugins.io;

import de.jallefen.app.EAppPlatform;
import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.gps.EGprsState;
import de.jallefen.object.gps.FGpsGpgsm;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FCompoundGroup;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.ICollapsedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Implements ICollapsedListener so that collapsed and expanded can record each group's state in
 * the config node.
 */
public class FIoView extends FSimpleView implements ICollapsedListener
{
	
	/**
	 * Disabled check boxes that mirror bits 0x01 to 0x08 of the input byte passed to setInputs.
	 */
	private Button mBtnIn0;
	private Button mBtnIn1;
	private Button mBtnIn2;
	private Button mBtnIn3;
	
	/**
	 * The only editable check boxes; they mirror bits 0x01 to 0x08 of the output byte, and a click
	 * sends the new state to the control.
	 */
	private Button mBtnOut0;
	private Button mBtnOut1;
	private Button mBtnOut2;
	private Button mBtnOut3;
	
	/**
	 * Read-only boxes showing bit 0x80 (mBtnIgn) and bit 0x40 (mBtnExt) of the input byte; they
	 * sit in the rows labelled "Ign." and "Charg.".
	 */
	private Button mBtnIgn;
	private Button mBtnExt;
	
	/**
	 * mLblIn0 to mLblIn3 are filled by setAnalogInputs, and mLblIn4 and mLblIn5 by setAnalogPower;
	 * all show "--" until the first value arrives.
	 */
	private Label mLblIn0;
	private Label mLblIn1;
	private Label mLblIn2;
	private Label mLblIn3;
	private Label mLblIn4;
	private Label mLblIn5;
	/**
	 * Gsm status values, filled by setProvider, setGPRS and setTCPstate; each starts as "Unknown".
	 */
	private Label mProvider;
	private Label mGPRS;
	private Label mTCP;
	
	/**
	 * Signal icon and percentage text, both set together by setGSM.
	 */
	private Label mGsmStrengthImg;
	private Label mGSMStrengthTxt;
	
	/**
	 * Each group's collapsed flag is stored under its own key: "gsmgroup:collapsed",
	 * "digitalgroup:collapsed" or "analoggroup:collapsed".
	 */
	private FCompoundGroup mGsmGroup;
	private FCompoundGroup mDigitalGroup;
	private FCompoundGroup mAnalogGroup;

	public FIoView( final FControl pControl, final FNode pSaved )
	{
		super( pControl, pSaved, SWT.TOOL | SWT.CLOSE | SWT.MIN );

		setText( "GSM-I/O Control" );
		
		// A null pSaved means a new view, so the config node is given the plugin name and a create
		// key of io_show; a restored view keeps the node it was given.
		if ( pSaved == null )
		{
			getConfigNode().putProperty		( "plugin", pControl.getPlugin().getName() );
			getConfigNode().putProperty		( "create", "io_show" );
		}
		
		
		FSwtApp.SwtApp.getShell().forceFocus();
		FSwtApp.SwtApp.getShell().forceActive();
		
		// Sets a minimum width of 160 on platforms other than Linux; a height of 1 puts no real
		// limit on the height.
		if ( FApp.getPlatform() != EAppPlatform.LINUX )
		{
			setMinimumSize( 160, 1 );
		}
	}
	
	
	@Override
	protected void createContents( )
	{
		// This one-column layout serves the view itself and is at first also given to the Digital
		// group's body, which gets its own layout further down.
		GridLayout tGridLayout 	= new GridLayout( );
		tGridLayout.numColumns 	= 1;
		tGridLayout.marginWidth	= 3;
		tGridLayout.marginHeight= 3;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;

		GridData tGridData	= new GridData( SWT.FILL, SWT.FILL, true, true );
		
		setLayout( tGridLayout );

		
		
		mDigitalGroup	= new FCompoundGroup( this, 0 );
		mDigitalGroup.setText		  ( "Digital" );
		mDigitalGroup.getCompositeExpanded().setLayout		( tGridLayout );
		mDigitalGroup.getCompositeExpanded().setLayoutData	( tGridData 	);
		
		
		
		
		
		// The Digital body is split into a label column and a check-box column; verticalSpacing is
		// assigned twice, so the later value of 0 is the one used.
		tGridLayout = new GridLayout( );
		tGridLayout.numColumns    	= 2;
		tGridLayout.marginWidth   	= 3;
		tGridLayout.marginHeight  	= 3;
		tGridLayout.verticalSpacing = 4;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		tGridData				  	= new GridData( SWT.FILL, SWT.FILL, true, true );
		
		mDigitalGroup.getCompositeExpanded().setLayout	( tGridLayout );
		mDigitalGroup.getCompositeExpanded().setLayoutData	( tGridData 	);
		

		// The four labels here line up with the four rows of the right pane: In, Out, Ign. and
		// Charg.
		Composite tLeftPane			= new Composite( mDigitalGroup.getCompositeExpanded(), 0 );
		tGridLayout 				= new GridLayout( );
		tGridLayout.numColumns	  	= 1;
		tGridLayout.marginWidth	  	= 5;
		tGridLayout.marginHeight	= 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 4;
		tGridData					= new GridData( SWT.LEFT, SWT.FILL, true, true );
		tLeftPane.setLayout		( tGridLayout );
		tLeftPane.setLayoutData	( tGridData   );
		
		Label tLblName;
		
		tLblName = new Label(tLeftPane,0);
		tLblName.setText("In");
		tLblName = new Label(tLeftPane,0);
		tLblName.setText("Out");
		tLblName = new Label(tLeftPane,0);
		tLblName.setText("Ign.");
		tLblName = new Label(tLeftPane,0);
		tLblName.setText("Charg.");

		// With four columns, the four input boxes fill the first row and the four output boxes the
		// second; Ign and Ext each take a full row of their own.
		Composite tRightPane		= new Composite( mDigitalGroup.getCompositeExpanded(), 0 );
		tGridLayout 				= new GridLayout( );
		tGridLayout.numColumns	  	= 4;
		tGridLayout.marginWidth	  	= 0;
		tGridLayout.marginHeight	= 0;
		tGridLayout.horizontalSpacing = 1;
		tGridLayout.verticalSpacing	= 0;
		tGridData					= new GridData( SWT.RIGHT, SWT.FILL, true, true );
		
		tRightPane.setLayout( tGridLayout );
		tRightPane.setLayoutData( tGridData );

		
		mBtnIn0 = new Button(tRightPane,SWT.CHECK);
		mBtnIn1 = new Button(tRightPane,SWT.CHECK);
		mBtnIn2 = new Button(tRightPane,SWT.CHECK);
		mBtnIn3 = new Button(tRightPane,SWT.CHECK);
		
		// Input boxes are disabled because they only display device state.
		mBtnIn0.setEnabled(false);
		mBtnIn1.setEnabled(false);
		mBtnIn2.setEnabled(false);
		mBtnIn3.setEnabled(false);

		
		mBtnOut0 = new Button(tRightPane,SWT.CHECK);
		mBtnOut1 = new Button(tRightPane,SWT.CHECK);
		mBtnOut2 = new Button(tRightPane,SWT.CHECK);
		mBtnOut3 = new Button(tRightPane,SWT.CHECK);
		
		// Tooltips count from 1, while toggleOutput is given indexes 0 to 3.
		mBtnOut0.setToolTipText("Out 1");
		mBtnOut1.setToolTipText("Out 2");
		mBtnOut2.setToolTipText("Out 3");
		mBtnOut3.setToolTipText("Out 4");
		
		// HORIZONTAL_ALIGN_END with a span of 4 puts the single Ign and Ext boxes under the
		// rightmost column; both boxes share this one GridData.
		tGridData					= new GridData( GridData.HORIZONTAL_ALIGN_END );
		tGridData.horizontalSpan	= 4;
		
		mBtnIgn = new Button(tRightPane,SWT.CHECK);
		mBtnIgn.setEnabled(false);
		mBtnIgn.setLayoutData ( tGridData );

		mBtnExt = new Button(tRightPane,SWT.CHECK);
		mBtnExt.setEnabled(false);
		mBtnExt.setLayoutData ( tGridData );
		
		// A single listener serves all four output boxes and picks the output index by comparing
		// the event source. For example, ticking the third box calls toggleOutput(2, true).
		// Default selection is ignored.
		SelectionListener tListener = new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent pEvent)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent pEvent)
			{
				if ( pEvent.getSource().equals( mBtnOut0 ) )
				{
					( (FIoControl) getControl() ).toggleOutput( 0, mBtnOut0.getSelection() );
				}
				else if ( pEvent.getSource().equals( mBtnOut1 ) )
				{
					( (FIoControl) getControl() ).toggleOutput( 1, mBtnOut1.getSelection() );
				}
				else if ( pEvent.getSource().equals( mBtnOut2 ) )
				{
					( (FIoControl) getControl() ).toggleOutput( 2, mBtnOut2.getSelection() );
				}
				else if ( pEvent.getSource().equals( mBtnOut3 ) )
				{
					( (FIoControl) getControl() ).toggleOutput( 3, mBtnOut3.getSelection() );
				}
			}
		};
		
		mBtnOut0.addSelectionListener( tListener );
		mBtnOut1.addSelectionListener( tListener );
		mBtnOut2.addSelectionListener( tListener );
		mBtnOut3.addSelectionListener( tListener );

		
		
		mAnalogGroup			= new FCompoundGroup( this, 0 );
		mAnalogGroup.setText	( "Analog" );
		// The Analog body has two columns: names on the left and values on the right.
		tGridLayout 			= new GridLayout( );
		tGridLayout.numColumns	= 2;
		tGridLayout.marginWidth	= 3;
		tGridLayout.marginHeight= 3;
		tGridLayout.horizontalSpacing = 10;
		tGridLayout.verticalSpacing = 4;
		tGridData				= new GridData( SWT.FILL, SWT.FILL, true, true );
		
		mAnalogGroup.getCompositeExpanded().setLayout( tGridLayout );
		mAnalogGroup.getCompositeExpanded().setLayoutData( tGridData );
		
		

		// The six names must stay in the same order as mLblIn0 to mLblIn5 in the right pane, or
		// values appear next to the wrong name.
		tLeftPane	= new Composite( mAnalogGroup.getCompositeExpanded(), 0 );
		tGridLayout = new GridLayout( );
		tGridLayout.marginWidth   = 0;
		tGridLayout.marginHeight  = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridData = new GridData( SWT.LEFT, SWT.FILL, true, true );
		tLeftPane.setLayout( tGridLayout );
		tLeftPane.setLayoutData( tGridData );
		tLblName = new Label( tLeftPane, 0 );
		tLblName.setText( "In 1" );
		tLblName = new Label( tLeftPane, 0 );
		tLblName.setText( "In 2" );
		tLblName = new Label( tLeftPane, 0 );
		tLblName.setText( "In 3" );
		tLblName = new Label( tLeftPane, 0 );
		tLblName.setText( "In 4" );
		tLblName = new Label( tLeftPane, 0 );
		tLblName.setText( "Power ext." );
		tLblName = new Label( tLeftPane, 0 );
		tLblName.setText( "Power bat." );

		tRightPane = new Composite( mAnalogGroup.getCompositeExpanded(), 0 );
		tGridLayout = new GridLayout( );
		tGridLayout.numColumns = 1;
		tGridLayout.marginWidth = 3;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginRight = 0;
		tGridLayout.horizontalSpacing = 0;
		// The same GridData, with a width hint of 40, is shared by the right pane and by each
		// value label.
		tGridData = new GridData( SWT.RIGHT, SWT.FILL, true, true );
		
		tRightPane.setLayout( tGridLayout );
		tGridData.widthHint = 40;
		tRightPane.setLayoutData( tGridData );
		mLblIn0 = new Label( tRightPane, SWT.RIGHT_TO_LEFT );
		mLblIn0.setText( "--" );
		mLblIn0.setLayoutData( tGridData );
		mLblIn1 = new Label( tRightPane, SWT.RIGHT_TO_LEFT );
		mLblIn1.setText( "--" );
		mLblIn1.setLayoutData( tGridData );
		mLblIn2 = new Label( tRightPane, SWT.RIGHT_TO_LEFT );
		mLblIn2.setText( "--" );
		mLblIn2.setLayoutData( tGridData );
		mLblIn3 = new Label( tRightPane, SWT.RIGHT_TO_LEFT );
		mLblIn3.setText( "--" );
		mLblIn3.setLayoutData( tGridData );
		mLblIn4 = new Label( tRightPane, SWT.RIGHT_TO_LEFT );
		mLblIn4.setText( "--" );
		mLblIn4.setLayoutData( tGridData );
		mLblIn5 = new Label( tRightPane, SWT.RIGHT_TO_LEFT );
		mLblIn5.setText( "--" );
		mLblIn5.setLayoutData( tGridData );
		
		
		// createGsm is called after the Digital and Analog groups exist because it packs their
		// bodies and restores their collapsed state.
		createGsm( );
		
		// pack sizes the window to the finished contents before it is brought to the front.
		pack			( );
		forceActive		( );
	}
	
	/**
	 * Bits 0x01 to 0x08 drive the four input boxes, 0x80 drives Ign and 0x40 drives Ext; other
	 * bits are ignored. For example, 0x85 ticks In 1, In 3 and Ign. The byte is sign-extended when
	 * it is widened for the AND, but each mask still tests only its own bit.
	 */
	public void setInputs( final byte pInputs )
	{
		// Disposal is checked on the calling thread before the update is queued, not when the
		// update runs.
		if ( isDisposed() )
		{
			return;
		}

		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run( )
			{
				mBtnIn0.setSelection	( ( pInputs & 0x01 ) != 0 );
				mBtnIn1.setSelection	( ( pInputs & 0x02 ) != 0 );
				mBtnIn2.setSelection	( ( pInputs & 0x04 ) != 0 );
				mBtnIn3.setSelection( ( pInputs & 0x08 ) != 0 );
				mBtnIgn.setSelection( (pInputs & 0x80) != 0 );
				mBtnExt.setSelection( (pInputs & 0x40) != 0 );
			}
		} );
	}
	
	/**
	 * Shows the device's output bits on the output boxes. SWT's setSelection sends no selection
	 * event, so these updates do not call toggleOutput again.
	 */
	public void setOutputs( final byte pOutputs )
	{
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run( )
			{
				if ( isDisposed( ) )
				{
					return;
				}
				mBtnOut0.setSelection	( ( pOutputs & 0x01 ) != 0 );
				mBtnOut1.setSelection	( ( pOutputs & 0x02 ) != 0 );
				mBtnOut2.setSelection	( ( pOutputs & 0x04 ) != 0 );
				mBtnOut3.setSelection	( ( pOutputs & 0x08 ) != 0 );
			}
		} );
	}
	
	/**
	 * Values are shown with String.valueOf and are not rounded; for example 12.5 is shown as
	 * "12.5".
	 */
	public void setAnalogInputs( final double pIn1, final double pIn2, final double pIn3, final double pIn4 )
	{
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run( )
			{
				if ( isDisposed( ) )
				{
					return;
				}
				mLblIn0.setText( String.valueOf( pIn1 ) );
				mLblIn1.setText( String.valueOf( pIn2 ) );
				mLblIn2.setText( String.valueOf( pIn3 ) );
				mLblIn3.setText( String.valueOf( pIn4 ) );
			}
		} );
	}
	
	/**
	 * pIn1 goes to the "Power ext." row and pIn2 to the "Power bat." row.
	 */
	public void setAnalogPower( final double pIn1, final double pIn2 )
	{
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run( )
			{
				if ( isDisposed( ) )
				{
					return;
				}
				mLblIn4.setText( String.valueOf( pIn1 ) );
				mLblIn5.setText( String.valueOf( pIn2 ) );
			}
		} );
	}

	/**
	 * Registers five signal icons from the application's data path, then builds the Gsm group and
	 * restores the collapsed state of all three groups. The setLayout call here replaces the
	 * view's layout from createContents with a fresh one-column GridLayout.
	 */
	public void createGsm( )
	{
		FImageRegistry tRegistry = FImageRegistry.getInstance();
		String tPath = FApp.App.getPath( "data" ) + "images/icons/gsm/";

		tRegistry.addImage( "gsm_signal_0", tPath + "strength-0.png" );
		tRegistry.addImage( "gsm_signal_25", tPath + "strength-25.png" );
		tRegistry.addImage( "gsm_signal_50", tPath + "strength-50.png" );
		tRegistry.addImage( "gsm_signal_75", tPath + "strength-75.png" );
		tRegistry.addImage( "gsm_signal_100", tPath + "strength-100.png" );

		GridLayout tLayout;
		
		tLayout = new GridLayout( );
		tLayout.numColumns = 1;
		setLayout( tLayout );
		
		mGsmGroup	= new FCompoundGroup( this, 0 );
		mGsmGroup.setText( "Gsm" );

		// Three columns: a name, then the signal icon and percentage; the other rows pair a name
		// with a value that spans two columns.
		tLayout 				= new GridLayout( );
		tLayout.numColumns		= 3;
		tLayout.horizontalSpacing = 25;
		mGsmGroup.getCompositeExpanded().setLayout( tLayout );

		// Signal
		// Signal Icon
		Label tLabel = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		tLabel.setText( "Signal" );

		mGsmStrengthImg = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		mGsmStrengthImg.setImage( tRegistry.getImage( "gsm_signal_0" ) );

		// Gives the percentage text a fixed width hint of 20.
		GridData tGridData = new GridData( GridData.FILL_HORIZONTAL );
		tGridData.widthHint = 20;

		mGSMStrengthTxt = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		mGSMStrengthTxt.setText( "--" );
		mGSMStrengthTxt.setLayoutData( tGridData );

		// This span-2 GridData is used only by the provider value.
		tGridData = new GridData( GridData.FILL_HORIZONTAL );
		tGridData.horizontalSpan = 2;

		// Provider
		// Text
		tLabel = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		tLabel.setText( "Provider" );

		mProvider = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		mProvider.setText( "Unknown" );
		mProvider.setLayoutData( tGridData );

		// GPRS
		// Text
		tLabel = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		tLabel.setText( "GPRS" );

		mGPRS = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		mGPRS.setText( "Unknown" );
		tGridData = new GridData( GridData.FILL_HORIZONTAL );
		tGridData.horizontalSpan = 2;
		mGPRS.setLayoutData( tGridData );

		// TCP
		// Text
		tLabel = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		tLabel.setText( "TCP" );

		mTCP = new Label( mGsmGroup.getCompositeExpanded(), 4 );
		mTCP.setText( "Unknown" );
		tGridData = new GridData( GridData.FILL_HORIZONTAL );
		tGridData.horizontalSpan = 2;
		mTCP.setLayoutData( tGridData );
		
		// Hint
		Label tRefreshHint	= new Label( mGsmGroup.getCompositeExpanded(), SWT.CENTER );
		tRefreshHint.setText( "Double click to refresh data" );
		
		tGridData			= new GridData( GridData.FILL_HORIZONTAL );
		tGridData.horizontalSpan = 3;
		
		tRefreshHint.setForeground( FColors.DARK_GRAY );
		tRefreshHint.setFont( FFonts.Default_7 );
		tRefreshHint.setLayoutData( tGridData );

		// A double click on any Gsm value, on the hint or on the group body asks the control for
		// fresh state.
		Listener tMouseListener = new Listener( )
		{
			public void handleEvent( Event pEvent )
			{
				( (FIoControl) getControl() ).requestState();
			}
		};
		mProvider.addListener( SWT.MouseDoubleClick, tMouseListener );
		mGPRS.addListener( SWT.MouseDoubleClick, tMouseListener );
		mTCP.addListener( SWT.MouseDoubleClick, tMouseListener );
		mGsmStrengthImg.addListener( SWT.MouseDoubleClick, tMouseListener );
		mGSMStrengthTxt.addListener( SWT.MouseDoubleClick, tMouseListener );
		tRefreshHint.addListener( SWT.MouseDoubleClick, tMouseListener );
		mGsmGroup.getCompositeExpanded().addListener( SWT.MouseDoubleClick, tMouseListener );
		
		// Packs each group body before its collapsed state is applied.
		mGsmGroup.getCompositeExpanded().pack( );
		mDigitalGroup.getCompositeExpanded().pack( );
		mAnalogGroup.getCompositeExpanded().pack( );
		
		// Only the exact string "1" collapses a group; any other stored value leaves it expanded.
		// Listeners are added after the state is restored, so restoring never calls collapsed or
		// expanded.
		mGsmGroup.setCollapsed( getConfigNode().property( "gsmgroup:collapsed" ).equals( "1" ) );
		mGsmGroup.addListener( this );
		
		mDigitalGroup.setCollapsed( getConfigNode().property( "digitalgroup:collapsed" ).equals( "1" ) );
		mAnalogGroup.setCollapsed( getConfigNode().property( "analoggroup:collapsed" ).equals( "1" ) );
		mDigitalGroup.addListener( this );
		mAnalogGroup.addListener( this );

		
		pack( );
	}
	
	/**
	 * pack after the text change resizes the window to fit the new provider name.
	 */
	public void setProvider( final String pProvider )
	{
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run()
			{
				if ( isDisposed( ) )
				{
					return;
				}
				mProvider.setText ( pProvider );
				pack( );
			}
		} );
	}
	
	
	/**
	 * Turns each EGprsState constant into a word with a capital first letter; "Unknown" is the
	 * default if no case matches. The label is changed only if the view still exists when the
	 * queued update runs.
	 */
	public void setGPRS( final EGprsState pGprsState )
	{
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run( )
			{
				String tText = "Unknown";
				switch( pGprsState )
				{
					case UNKNOWN:
						tText = "Unknown";
						break;
					case DISABLED:
						tText = "Disabled";
						break;
					case CONNECTING:
						tText = "Connecting";
						break;
					case CONNECTED:
						tText = "Connected";
						break;
					case DISCONNECTING:
						tText = "Disconnecting";
						break;
					case DISCONNECTED:
						tText = "Disconnected";
						break;
				}
				
				if ( !isDisposed( ) )
				{
					mGPRS.setText( tText );
					pack( );
				}
			}
		} );
	}
	
	/** @param pGprsState "disabled", "connecting", "connected", "disconnecting" or "disconnected" */
	public void setGPRS( final String pGprsState )
	{
		// The string is upper-cased and looked up as an EGprsState constant, so "connected"
		// becomes CONNECTED. Enum valueOf throws IllegalArgumentException for a name that does not
		// match.
		setGPRS( EGprsState.valueOf( pGprsState.toUpperCase( ) ) );
	}
	
	/** @param pTcpState "connecting", "connected", "disconnecting" or "disconnected" */
	public void setTCPstate( final String pTcpState )
	{
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run( )
			{
				if ( !isDisposed( ) )
				{
					// Capitalises only the first letter; for example "disconnected" becomes
					// "Disconnected".
					mTCP.setText( pTcpState.substring( 0, 1 ).toUpperCase( ) + pTcpState.substring( 1 ) );
					pack( );
				}
			}
		} );
	}
	
	/**
	 * Maps a signal-quality number to an icon and a percentage. 99 means no signal and shows
	 * "Searching..." in red. Values from 21 to 98 show 100%, 17 to 20 show 75%, 12 to 16 show 50%
	 * and 8 to 11 show 25%. Anything else that fails every test gets the empty icon and "--". For
	 * example, 18 fails the first two tests, passes the test for more than 16 and shows 75%.
	 */
	public void setGSM( final int pSignalQuality )
	{
		// The registry instance is fetched on the calling thread and used inside the queued
		// update.
		final FImageRegistry tRegistry = FImageRegistry.getInstance();
		
		FSwtApp.SwtApp.getDisplay().asyncExec( new Runnable( )
		{
			@Override
			public void run( )
			{
				if ( !isDisposed( ) )
				{
					// Abfrage ob kein Signal vorhanden ist
					if(pSignalQuality == 99)
					{
						mGsmStrengthImg.setForeground(FColors.RED);
						mGsmStrengthImg.setText( "Searching..." );
						mGSMStrengthTxt.setText( "--" );
					}
					else if ( pSignalQuality > 20 && pSignalQuality < 99 )
					{
						mGsmStrengthImg.setImage( tRegistry.getImage( "gsm_signal_100" ) );
						mGSMStrengthTxt.setText( "100%" );
					}
					else if ( pSignalQuality > 16 )
					{
						mGsmStrengthImg.setImage( tRegistry.getImage( "gsm_signal_75" ) );
						mGSMStrengthTxt.setText( "75%" );
					}
					else if ( pSignalQuality > 11 )
					{
						mGsmStrengthImg.setImage( tRegistry.getImage( "gsm_signal_50" ) );
						mGSMStrengthTxt.setText( "50%" );
					}
					else if ( pSignalQuality > 7 )
					{
						mGsmStrengthImg.setImage( tRegistry.getImage( "gsm_signal_25" ) );
						mGSMStrengthTxt.setText( "25%" );
					}
					else
					{
						mGsmStrengthImg.setImage( tRegistry.getImage( "gsm_signal_0" ) );
						mGSMStrengthTxt.setText( "--" );
					}
					// Repacks the text label so that a wider percentage is not clipped.
					mGSMStrengthTxt.pack( true );
				}
			}
		} );
	}
	
	/**
	 * Sends signal quality and operator name from the GSM record to the matching setters, which
	 * queue their own updates.
	 */
	public void updateValues( final FGpsGpgsm pGsmInfo )
	{
		setGSM( pGsmInfo.mSignalQuality );
		setProvider( pGsmInfo.mOperator );
	}
	
	
	/**
	 * Asks the control to reset its values, then calls update so that any pending repaint happens
	 * at once.
	 */
	@Override
	public void clear()
	{
	
		( (FIoControl) getControl() ).resetValues();
		update( );
	}


	/**
	 * The group is identified by equality with the three stored groups; a group that is none of
	 * them writes nothing.
	 */
	@Override
	public void collapsed( FCompoundGroup pGroup )
	{
		if ( pGroup.equals( mGsmGroup ) )
		{
			getConfigNode().putProperty( "gsmgroup:collapsed", "1" );
		}
		else if ( pGroup.equals( mDigitalGroup ) )
		{
			getConfigNode().putProperty( "digitalgroup:collapsed", "1" );
		}
		else if ( pGroup.equals( mAnalogGroup ) )
		{
			getConfigNode().putProperty( "analoggroup:collapsed", "1" );
		}
	}


	/**
	 * Mirrors collapsed and writes "0", so the group opens expanded the next time the view is
	 * built.
	 */
	@Override
	public void expanded( FCompoundGroup pGroup )
	{
		if ( pGroup.equals( mGsmGroup ) )
		{
			getConfigNode().putProperty( "gsmgroup:collapsed", "0" );
		}
		else if ( pGroup.equals( mDigitalGroup ) )
		{
			getConfigNode().putProperty( "digitalgroup:collapsed", "0" );
		}
		else if ( pGroup.equals( mAnalogGroup ) )
		{
			getConfigNode().putProperty( "analoggroup:collapsed", "0" );
		}
	}
}
