/*
 * Parses application payload strings into readable system messages and draws the recent
 * temperature and humidity readings of each device as two line charts on an SWT composite.
 * interpAppPayload turns an analog-input PortValue report into an FSensorReportObject, inserts it
 * at the front of mRepList and records the sender's address once in mDevVect. The paint listener
 * runs drawHistogramm2, which draws the scales and grid and then one colored polyline per device
 * from these two shared vectors. A background thread started in the constructor wakes every second
 * and, once a first paint has set mRedraw, asks the display thread to repaint synchronously.
 */
package de.jallefen.plugins.ieee802154pan.tempsen;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.ieee802154pan.FConvTools;
import de.jallefen.plugins.ieee802154pan.FDeviceObject;
import de.jallefen.plugins.ieee802154pan.FNetwork;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FSensorStatistic extends Composite implements Runnable {

	/**
	 * These colors are looked up from the application's display when the class loads, so FApp.App
	 * must already be an FSwtApp with a display by then.
	 */
	private static final Color RED = ((FSwtApp)FApp.App).getDisplay().getSystemColor( SWT.COLOR_RED );
	private static final Color YELLOW = ((FSwtApp)FApp.App).getDisplay().getSystemColor( SWT.COLOR_YELLOW );
	private static final Color BLUE = ((FSwtApp)FApp.App).getDisplay().getSystemColor( SWT.COLOR_BLUE );
	private static final Color GREEN = ((FSwtApp)FApp.App).getDisplay().getSystemColor( SWT.COLOR_GREEN );
	private static final Color BLACK = ((FSwtApp)FApp.App).getDisplay().getSystemColor( SWT.COLOR_BLACK );
	private static final Color GRAY = ((FSwtApp)FApp.App).getDisplay().getSystemColor( SWT.COLOR_GRAY );
	private static final Color WHITE = ((FSwtApp)FApp.App).getDisplay().getSystemColor( SWT.COLOR_WHITE );
	private static final Color STARTCOL = new Color(((FSwtApp)FApp.App).getDisplay(),255,156,0);
	private static final Color DECKCOL = new Color(((FSwtApp)FApp.App).getDisplay(),242,242,242);
	/**
	 * LEGENDCOL strokes axes, ticks and labels and GRIDCOL the grid lines in drawHistogramm2.
	 */
	private static final Color LEGENDCOL = new Color(((FSwtApp)FApp.App).getDisplay(),128,128,128);
	private static final Color GRIDCOL = new Color(((FSwtApp)FApp.App).getDisplay(),224,224,224);
	
	private final FNetwork mNetwork;
	/**
	 * Reports of all devices, newest at index 0; interpAppPayload caps it at 599 entries, and the
	 * chart loop stops early because it relies on this descending time order.
	 */
	private final Vector mRepList 		= new Vector(600);
	private final Thread mRun;
	private int[] mArray;
	/**
	 * Extended addresses in order of first report; the index picks the plot color, so the first
	 * four devices get blue, red, green and yellow and any later one black.
	 */
	private final Vector<String> mDevVect = new Vector<String>();
	private final int mLfdNr = 0;
	/**
	 * Set by every paint and never cleared; until the first paint has run, the background thread
	 * requests no repaints.
	 */
	private boolean mRedraw;
	
	
	public FSensorStatistic(Composite pComp, int pDecoration, FNetwork pNetwork ) {
		super(pComp, pDecoration);
		
		mNetwork = pNetwork;
		
		GridLayout tGrid = new GridLayout();
		tGrid.marginWidth = 5;
	    tGrid.marginHeight = 5;
	    tGrid.marginLeft = 5;
	    tGrid.marginTop = 5;
	    tGrid.marginRight = 5;
	    tGrid.marginBottom = 5;
	    tGrid.numColumns = 1;
	    setLayout( tGrid );
	    GridData tGridData = new GridData();
	    tGridData.horizontalAlignment = GridData.FILL;
	    tGridData.grabExcessHorizontalSpace = true;
	    tGridData.verticalAlignment = GridData.FILL;
	    tGridData.grabExcessVerticalSpace = true;
	    this.setLayoutData( tGridData );
	    this.setBackground(WHITE);
	    
	    // The inner composite gets a horizontally filling, vertically centered cell that grabs no
	    // spare space; no children are added to it here.
	    Composite tComp = new Composite(this, SWT.NONE);
	    tComp.setBackground(WHITE);
	    GridData tCompData = new GridData( GridData.FILL, GridData.CENTER, false, false );
	    tGrid = new GridLayout();
	    tGrid.marginHeight = 0;
	    tGrid.marginRight = 0;
	    tGrid.horizontalSpacing = 1;
	    tGrid.verticalSpacing = 0;
	    tComp.setLayout( tGrid );
	    tComp.setLayoutData( tCompData );

	    this.addPaintListener(new PaintListener(){
			public void paintControl( PaintEvent e ){
				doPaint( e.gc );
			}});
	    
	    
	    // The refresh thread starts before the first layout() call and runs run() until the widget
	    // is disposed.
	    mRun = new Thread(this);
	    mRun.start();
	    
	    layout();
	}

	
	
	/**
	 * Can be called from any thread: syncExec runs redraw on the display thread and blocks the
	 * caller until it has finished; any exception it raises is printed and not rethrown.
	 */
	public void redrawDiagramm(){
		if(!isDisposed()){
			try{
				((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable(){
					public void run(){
						redraw();
					}});
			}catch(Exception tEx){
				tEx.printStackTrace();
			}
		}
	}
	
	private void doPaint( GC pGC ){
		   drawHistogramm2(pGC);
	}

	/**
	 * Single-series variant: draws both axes and plots every report younger than 600 seconds,
	 * whatever its device, as one polyline whose x position is the right end of the axis minus the
	 * report's age in seconds.
	 */
	private void drawHistogramm(GC pGC) {
		
		int SPACING = 20;
		int TEMPDIAG_H = 240;
		int TEMPDIAG_FAKTOR = 4;
		int TEMPDIAG_GRID = 5;
		int HUMDIAG_H = 200;
		int HUMDIAG_FAKTOR = 2;
		int HUMDIAG_GRID = 10;
		int ROOT_TEMPDIAG_X = 10;
		int ROOT_TEMPDIAG_Y = 260;
		int ROOT_HUMDIAG_X = 10;
		int ROOT_HUMDIAG_Y = 480;
		int DiagRoot = 0;
		
		pGC.setAntialias( SWT.ON );
						
		pGC.setBackground( WHITE );
		pGC.fillRectangle(0, 0, getClientArea().width , getClientArea().height );
		DiagRoot = getClientArea().width - 10;
		
		pGC.setForeground(BLACK);
		
		
		pGC.drawLine(ROOT_TEMPDIAG_X, ROOT_TEMPDIAG_Y, ROOT_TEMPDIAG_X +  getClientArea().width  - ( 2 * SPACING ), ROOT_TEMPDIAG_Y);
		pGC.drawLine(ROOT_TEMPDIAG_X, ROOT_TEMPDIAG_Y - TEMPDIAG_H, ROOT_TEMPDIAG_X, ROOT_TEMPDIAG_Y );
		
		pGC.drawLine(ROOT_HUMDIAG_X, ROOT_HUMDIAG_Y, ROOT_HUMDIAG_X + getClientArea().width - ( 2 * SPACING ), ROOT_HUMDIAG_Y);
		pGC.drawLine(ROOT_HUMDIAG_X, ROOT_HUMDIAG_Y - HUMDIAG_H, ROOT_HUMDIAG_X, ROOT_HUMDIAG_Y);
		
		Enumeration trl = mRepList.elements();
		
		long tCurrTime = System.currentTimeMillis();
		long tDelta = 0;
		
		int px = 0;
		int py_t = 0;
		int py_h = 0;
		int oldpx = 0;
		int oldpy_t = 0;
		int oldpy_h = 0;		
		boolean first = true;
		
		while( trl.hasMoreElements() ){
			
			FSensorReportObject tSro = (FSensorReportObject)trl.nextElement();
			
			// Age in whole seconds; the integer division truncates, so reports within the same
			// second share an x position.
			tDelta = ( tCurrTime - tSro.mTimestamp ) / 1000;
			
			if( tDelta < 600 ){
				
				// Example: client width 500 gives px = 10 + 500 - 40 - age = 470 - age, so a
				// report 100 s old lands at x 370.
				px = (int)( ROOT_TEMPDIAG_X + getClientArea().width - ( 2 * SPACING ) - tDelta );
				// Temperature rises 4 px per degree above the baseline at y 260, so 21.5 °C gives
				// 260 - 86 = 174; humidity rises 2 px per percent above y 480.
				py_t = (int)( ROOT_TEMPDIAG_Y - (double)tSro.mTemp * TEMPDIAG_FAKTOR );
				py_h = (int)( ROOT_HUMDIAG_Y - (double)tSro.mHum * HUMDIAG_FAKTOR );
				pGC.drawOval(px - 1, py_t - 1, 3, 3);
				pGC.drawOval(px - 1, py_h - 1, 3, 3);
				
				if( first ){
					first = false;
				}
				else{
					// px + (oldpx - px) equals oldpx, so each segment joins this point to the
					// previous one.
					pGC.drawLine(px, py_t, px + ( oldpx - px ), py_t + ( oldpy_t - py_t ) );
					pGC.drawLine(px, py_h, px + ( oldpx - px ), py_h + ( oldpy_h - py_h ) );
				}
				
				oldpy_t = py_t;
				oldpy_h = py_h;
				oldpx = px;
				
			}
			
		}
		
		pGC.setAntialias( SWT.OFF );
		mRedraw = true;
		
	}
	/**
	 * Draws the temperature chart above the humidity chart on a shared time axis whose zero (now)
	 * is at DiagRootX on the right and which grows leftward one pixel per second, then one
	 * polyline per known device.
	 */
	private void drawHistogramm2(GC pGC) {
		int SPACING = 10;
		int SCALESPACING = 40;
		int XGRID = 15;
		int TEMPDIAG_H = 240;
		int TEMPDIAG_FAKTOR = 4;
		int TEMPDIAG_GRID = 5;
		int HUMDIAG_H = 200;
		int HUMDIAG_FAKTOR = 2;
		int HUMDIAG_GRID = 10;
		int ROOT_TEMPDIAG_X = 10;
		int ROOT_TEMPDIAG_Y = 250;
		int ROOT_HUMDIAG_X = 10;
		int ROOT_HUMDIAG_Y = 460;
		int DiagRootX = 0;
		int MaxX = 0;
	
		pGC.setAntialias( SWT.ON );
						
		pGC.setBackground( WHITE );
		pGC.fillRectangle(0, 0, getClientArea().width , getClientArea().height );
				
		// Example: client width 600 gives DiagRootX 600 - 10 - 40 = 550 and MaxX 540, so x runs
		// from 550 (now) to 10 (540 s ago), and the 40 px right of the axis hold the value labels.
		DiagRootX = getClientArea().width - SPACING - SCALESPACING;
		MaxX = DiagRootX - SPACING;
		
		
		// 240 / 4 / 5 = 12 horizontal lines, one every 5 °C or 20 px, the top one for 60 °C at y
		// 250 - 240 = 10.
		for(int i = 1; i <= TEMPDIAG_H / TEMPDIAG_FAKTOR / TEMPDIAG_GRID; i++)
		{
			pGC.setForeground(GRIDCOL);
			pGC.drawLine(DiagRootX - 1, ROOT_TEMPDIAG_Y - i * TEMPDIAG_GRID * TEMPDIAG_FAKTOR, DiagRootX - MaxX, ROOT_TEMPDIAG_Y - i * TEMPDIAG_GRID * TEMPDIAG_FAKTOR);
			pGC.setForeground(LEGENDCOL);
			pGC.drawLine(DiagRootX - 3, ROOT_TEMPDIAG_Y - i * TEMPDIAG_GRID * TEMPDIAG_FAKTOR, DiagRootX + 3, ROOT_TEMPDIAG_Y - i * TEMPDIAG_GRID * TEMPDIAG_FAKTOR);
			pGC.drawString(String.valueOf(i*TEMPDIAG_GRID) + " \u00b0C", DiagRootX + SPACING / 2, ROOT_TEMPDIAG_Y - i * TEMPDIAG_GRID * TEMPDIAG_FAKTOR - 7 );
		}
		
		pGC.setForeground(LEGENDCOL);
		pGC.drawLine(DiagRootX , ROOT_TEMPDIAG_Y, DiagRootX - MaxX, ROOT_TEMPDIAG_Y);
		// The temperature axis reaches from y 5 down to the baseline at 250, a little above the
		// topmost grid line.
		pGC.drawLine(DiagRootX , 5, DiagRootX, ROOT_TEMPDIAG_Y );

		
		// 200 / 2 / 10 = 10 lines, one every 10 %rH or 20 px, the top one for 100 %rH at y 460 -
		// 200 = 260.
		for(int i = 1; i <= HUMDIAG_H / HUMDIAG_FAKTOR / HUMDIAG_GRID; i++)
		{
			pGC.setForeground(GRIDCOL);
			pGC.drawLine(DiagRootX - 1, ROOT_HUMDIAG_Y - i * HUMDIAG_GRID * HUMDIAG_FAKTOR, DiagRootX - MaxX, ROOT_HUMDIAG_Y - i * HUMDIAG_GRID * HUMDIAG_FAKTOR);
			pGC.setForeground(LEGENDCOL);		
			pGC.drawLine(DiagRootX - 3, ROOT_HUMDIAG_Y - i * HUMDIAG_GRID * HUMDIAG_FAKTOR, DiagRootX + 3, ROOT_HUMDIAG_Y - i * HUMDIAG_GRID * HUMDIAG_FAKTOR);
			pGC.drawString(String.valueOf(i*HUMDIAG_GRID) + " %rH", DiagRootX + SPACING / 2, ROOT_HUMDIAG_Y - i * HUMDIAG_GRID * HUMDIAG_FAKTOR - 7);								
		}
		
		
		// Vertical grid lines every 15 px, i.e. every 15 s, back to MaxX; with MaxX 540 that is 36
		// lines.
		for(int l = 1; l <= (MaxX / XGRID); l++)
		{
			pGC.setForeground(GRIDCOL);
			pGC.drawLine(DiagRootX - (l * XGRID), ROOT_TEMPDIAG_Y  - TEMPDIAG_H,DiagRootX - (l * XGRID), ROOT_TEMPDIAG_Y - 1 );
			pGC.drawLine(DiagRootX - (l * XGRID), ROOT_HUMDIAG_Y - HUMDIAG_H, DiagRootX - (l * XGRID), ROOT_HUMDIAG_Y - 1);	
			// minute ticks and labels every 60 px (one pixel per second)
			if( ( (l * XGRID) % 60) == 0){
				pGC.setForeground(LEGENDCOL);
				pGC.drawLine(DiagRootX - (l * XGRID), ROOT_TEMPDIAG_Y - 3, DiagRootX - (l * XGRID), ROOT_TEMPDIAG_Y + 3);
				pGC.drawLine(DiagRootX - (l * XGRID), ROOT_HUMDIAG_Y - 3, DiagRootX - (l * XGRID), ROOT_HUMDIAG_Y + 3);
				// Example: l = 4 gives 60 px and the label "1min", drawn 11 px left of the tick
				// and 6 px below the humidity baseline.
				pGC.drawString( (l * XGRID / 60) + "min", DiagRootX - (l * XGRID) - 11, ROOT_HUMDIAG_Y + 6);
				
			}
		}
		pGC.setForeground(LEGENDCOL);
		pGC.drawLine(DiagRootX , ROOT_HUMDIAG_Y, DiagRootX - MaxX, ROOT_HUMDIAG_Y);
		pGC.drawLine(DiagRootX , ROOT_HUMDIAG_Y - HUMDIAG_H, DiagRootX, ROOT_HUMDIAG_Y);
				
		int u = 0;
		pGC.setForeground(BLACK);
		long tCurrTime = System.currentTimeMillis();
		// Each device makes its own pass over the report list, so the drawing work grows with
		// devices times reports.
		for( u = 0; u < mDevVect.size(); u++ ){			
			switch(u){
				case 0: pGC.setForeground( BLUE ); break;
				case 1: pGC.setForeground( RED ); break;
				case 2: pGC.setForeground( GREEN ); break;
				case 3: pGC.setForeground( YELLOW ); break;
				default: pGC.setForeground( BLACK );
			} 
			
			Enumeration trl = mRepList.elements();
			long tDelta = 0;
			int px = 0;
			int py_t = 0;
			int py_h = 0;
			int oldpx = 0;
			int oldpy_t = 0;
			int oldpy_h = 0;		
			boolean first = true;
			boolean docontinue = true; 
			// reports are stored newest first, so stop at the first one outside the visible range
			while( ( docontinue ) && ( trl.hasMoreElements() ) ){				
				FSensorReportObject tSro = (FSensorReportObject)trl.nextElement();
				// Reports of other devices are skipped without ending the pass; only a matching
				// report that is too old stops it.
				if( tSro.mExtAddr.equals(mDevVect.get(u))){
					tDelta = ( tCurrTime - tSro.mTimestamp ) / 1000;
					// A report at least MaxX seconds old ends this device's pass, since every
					// later entry in the list is older still.
					if( tDelta < MaxX ){
						// Example: DiagRootX 550 and a report 30 s old give px 520; 22.0 °C gives
						// py_t 250 - 88 = 162 and 45 %rH gives py_h 460 - 90 = 370.
						px = (int)( DiagRootX - tDelta);
						py_t = (int)( ROOT_TEMPDIAG_Y - (double)tSro.mTemp * TEMPDIAG_FAKTOR );
						py_h = (int)( ROOT_HUMDIAG_Y - ( tSro.mHum * HUMDIAG_FAKTOR ) );
						pGC.drawOval(px - 1, py_t - 1, 3, 3);
						pGC.drawOval(px - 1, py_h - 1, 3, 3);						
						// A device's first, newest point has no predecessor; each later point is
						// joined to the previous, newer one.
						if( first ){
							first = false;
						}
						else{
							pGC.drawLine(px, py_t, px + ( oldpx - px ), py_t + ( oldpy_t - py_t ) );
							pGC.drawLine(px, py_h, px + ( oldpx - px ), py_h + ( oldpy_h - py_h ) );
						}							
						oldpy_t = py_t;
						oldpy_h = py_h;
						oldpx = px;							
					} else {
						docontinue = false;
					}
				}		
			}	
			
		}
		pGC.setAntialias( SWT.OFF );
		mRedraw = true;		
	
	}
	
	/**
	 * Builds one system message from a payload of characters: character 0 selects the message
	 * kind, character 1 the object (6 digital output, 7 digital input, 8 analog input, F
	 * management), characters 2-3 the port, 4-5 the attribute and the rest its value. A payload
	 * shorter than the indexes a branch reads throws StringIndexOutOfBoundsException, which is not
	 * caught here.
	 */
	public void interpAppPayload(FDeviceObject tDo, String tPayload) {
		String tMessage = " => ";
				
		// An unknown kind posts the protocol error and returns at once, without reading the
		// remaining characters.
		if( tPayload.startsWith("6")){
			tMessage +=" Event > ";
		}else if( tPayload.startsWith("5")){
			tMessage +=" Requested Response >";
		}else if( tPayload.startsWith("3")){
			tMessage +=" Confirmation >";			
		}else{		
			tMessage = "> data payload not conform with the Application-Protocol";
			mNetwork.addSysMessage(tMessage,true);
			return;			
		}
		
		switch(tPayload.charAt(1)){
			case '6':{
				tMessage +=" DigOutput-Port"+tPayload.substring(2,4)+" > ";
				// Attributes are decoded only when character 4 is '0'; otherwise the message keeps
				// only the kind and port prefix.
				if(tPayload.charAt(4)=='0'){
					switch(tPayload.charAt(5)){
						case '0':{tMessage +="PortMask = "+ tPayload.substring(6);}break;
						case '1':{tMessage +="PortValue = "+ tPayload.substring(6);}break;
						default:break;
					}
				}
			}break;
			
			case '7':{				
				tMessage +=" DigInput-Port"+tPayload.substring(2,4)+" > ";
				if(tPayload.charAt(4)=='0'){
					switch(tPayload.charAt(5)){
						case '0':{tMessage +="PortMask = "+tPayload.substring(6);}break;
						case '1':{tMessage +="PortValue = "+tPayload.substring(6);}break;	
						case '2':{tMessage +="ReportIntervall = "+tPayload.substring(6);}break;
						case '3':{ tMessage +="ReportChanges = "+tPayload.substring(6);}break;
						case '4':{
							tMessage +="current transmission mode: ";
							// The mode is character 7, so character 6 is not checked; cyclic mode
							// reads its interval from characters 8-9.
							switch(tPayload.charAt(7)){
								case '0':{tMessage +="no transmissions";}break;
								case '1':{tMessage +="cyclic transmission every "+tPayload.substring(8,10)+" sec";}break;
								case '2':{
									tMessage +="report changes";
									
								}break;
								// An unknown mode replaces the whole message with the protocol
								// error instead of appending to it.
								default:tMessage = "> data payload not conform with the Application-Protocol";break;
							}
						}break;
						default:tMessage = "> data payload not conform with the Application-Protocol";break;
					}
				}	
			}break;
			// Example: payload "580101" plus a value yields " =>  Requested Response >
			// AnInputPort01 > PortValue = ..." with port "01" from characters 2-3.
			case '8':{
				tMessage +=" AnInputPort"+tPayload.substring(2,4)+" > ";
				if(tPayload.charAt(4)=='0'){
					switch(tPayload.charAt(5)){
						case '0':{tMessage +="PortMask = "+tPayload.substring(6);}break;
						case '1':{
							tMessage +="PortValue = ";														
							String tString = tPayload.substring(6);
							int[] r;							
							double tTemp, tHum;
							// A value shorter than 8 characters leaves only "PortValue = " in the
							// message and stores no report.
							if( tString.length() >= 8 ){
												
								tMessage +="[Temperature 0:" + tString.substring(0,4) + "]";
								System.out.print("Device: "+tDo.getExtAddr());
								r = FConvTools.HexStringtointArray(tString.substring(0,4),2);
								// The value is r[0] * 256 + r[1] divided by 100, so r[0] is the
								// high part; for example r = {8, 52} gives (2048 + 52) / 100 =
								// 21.0.
								tTemp = (double) ( ( r[0] * 256 ) + r[1] ) / 100;
								System.out.print(" KONVERTIERUNG Temp: "+tTemp);							
																
								tMessage +="[Humidity 0:" + tString.substring(4,8) + "]";
								r = FConvTools.HexStringtointArray(tString.substring(4,8),2);
								tHum = (double)  (( r[0] * 256 ) + r[1] ) / 100;								
								
								System.out.println(" Hum: " + tHum);
								
															
								// The timestamp is the time of receipt, so list order and time
								// order agree, which the early stop in drawHistogramm2 depends on.
								FSensorReportObject tsro = new FSensorReportObject( System.currentTimeMillis(), tDo.getExtAddr(), tTemp, tHum);

								boolean tfound = false;
								// Linear search so each address is added only once, keeping the
								// order of first reports that fixes each device's color.
								for (int ti = 0; ti < mDevVect.size(); ti++){
									if (tDo.getExtAddr().equals( mDevVect.get(ti) )){
										tfound = true;
										break;
									}
								}
								if( !tfound ){
									System.out.println("Einf\ufffdgung in DevVect");
									mDevVect.add(tDo.getExtAddr());
								}
								
								// newest report first, drop the oldest one when the list is full
								if (mRepList.size() == 599)
								{
									// At 599 entries the one at index 598 is removed before the
									// insert below, so the list never holds more than 599 reports.
									mRepList.remove(598);
								}
								mRepList.insertElementAt(tsro, 0);			
							}
						}break;	
						case '2':{tMessage +="ReportIntervall = "+tPayload.substring(6);}break;
						case '3':{ tMessage +="ReportChanges = "+tPayload.substring(6);}break;
						case '4':{
							tMessage +="current transmission mode: ";
							switch(tPayload.charAt(7)){
								case '0':{tMessage +="no transmissions";}break;
								// In the analog branch the cyclic interval is read from characters
								// 10-11 rather than 8-9.
								case '1':{tMessage +="cyclic transmission every "+tPayload.substring(10,12)+" sec";}break;
								case '2':{
									tMessage +="report changes exceeding a delta of 0x"+tPayload.substring(8,12)+"h";
									
								}break;
								default:break;
							}
						}break;
						default:tMessage = "> data payload not conform with the Application-Protocol";break;
					}
				}	
			}break;
			// Management messages are decoded only with "000" at characters 2-4; otherwise the
			// message is just the kind prefix.
			case 'F':{
						if(tPayload.charAt(2)=='0'
						 	&& tPayload.charAt(3)=='0' 
						 	&& tPayload.charAt(4)=='0'){
							switch(tPayload.charAt(5)){
								case '1':{
									tMessage +=" Battery-Level: ";
									// A '0' at character 6 comes before the level code in
									// character 7; any other character appends "error occured".
									if(tPayload.charAt(6)=='0'){
										switch(tPayload.charAt(7)){									
											case '0':{tMessage +="Critical";}break;
											case '1':{tMessage +="Low";}break;
											case '2':{tMessage +="Medium";}break;
											case '3':{tMessage +="High";}break;
											case '4':{tMessage +="External Powered";}break;
											default:tMessage = "> data payload not conform to a management command";break;									
										}
									}else{
										tMessage +="error occured";
									}
								}break;
								case '3':{
									tMessage +=" Power mode: ";
									// For a character 6 other than '0', nothing is appended after
									// " Power mode: ".
									if(tPayload.charAt(6)=='0'){
										switch(tPayload.charAt(7)){									
											case '1':{tMessage +="connected run";}break;
											case '3':{tMessage +="connected sleep";}break;
											case 'F':{tMessage +="DEACTIVATION please remove external power";}break;
											default:tMessage = "> data payload not conform to a management command";break;									
										}
									}
								}break;
								case 'F':{
									tMessage +=" Firmware Id: "+ tPayload.substring(6);
								}break;
								default:tMessage = "> data payload not conform to a management command";break;
							}
						}
				}break;
				// For an unknown object code the error message includes the whole raw payload.
				default: tMessage = "data payload not conform with the Application-Protocol: "+tPayload;break;
						
		}
				// Every branch except the early return reaches this single post, so each fully
				// parsed payload produces exactly one message.
				mNetwork.addSysMessage(tMessage,true);
	} 
	
	/**
	 * Since mRedraw is never cleared, after the first paint the chart is redrawn every second,
	 * which moves the time axis forward even without new reports; an interrupt ends the loop after
	 * printing the trace.
	 */
	public void run(){
		try{
			while( !isDisposed() ){
				if( mRedraw ){
					redrawDiagramm();
				}
				Thread.sleep(1000);
			}
	
		}catch(InterruptedException tEx){
			tEx.printStackTrace();
		}
		
	}
	
}
