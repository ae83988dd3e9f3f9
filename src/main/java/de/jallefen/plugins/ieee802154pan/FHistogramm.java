/*
 * Draws a bar chart of per-channel energy readings for channels 11 to 26 inside an SWT composite,
 * with a button that starts a new measurement. A button press is accepted only when the
 * coordinator reports a reset state. It then runs the blocking measurement on a worker thread,
 * which hides the button, stores the returned array and a time stamp, requests a repaint and shows
 * the button again. Painting happens in the paint listener on the UI thread, which reads the
 * shared mArray and mTimestamp fields, and redrawHistogramm marshals a redraw from any thread. A
 * second thread started by the constructor polls the mRedraw flag once a second.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FHistogramm extends Composite implements Runnable {   
	
	/**
	 * These colors are looked up once, when the class is initialized, so FApp.App must by then be
	 * an FSwtApp with a display; the three made with new Color are shared by every instance.
	 */
	private static final Color RED =((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
	private static final Color YELLOW = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_YELLOW);				
    private static final Color BLUE =((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLUE);
    private static final Color GREEN =((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_GREEN);
    private static final Color BLACK =((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
    private static final Color GRAY = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_GRAY); 
    private static final Color WHITE = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_WHITE); 
    private static final Color STARTCOL = new Color (((FSwtApp) FApp.App).getDisplay(),255, 156, 0);
    private static final Color DECKCOL = new Color (((FSwtApp) FApp.App).getDisplay(),242, 242, 242);
    private static final Color LEGENDCOL = new Color (((FSwtApp) FApp.App).getDisplay(),128, 128, 128);
    
    private final FNetwork mNetwork;
    /**
     * Labels indexed by bar position: the first two characters of each are the channel number
     * drawn under a bar, and the full text fills the legend.
     */
    String[] sChannels= new String[]{"11 - 2.405 GHz","12 - 2.410 GHz","13 - 2.415 GHz",
    		"14 - 2.420 GHz","15 - 2.425 GHz","16 - 2.430 GHz","17 - 2.435 GHz","18 - 2.440 GHz",
    		"19 - 2.445 GHz","20 - 2.450 GHz","21 - 2.455 GHz","22 - 2.460 GHz","23 - 2.465 GHz",
    		"24 - 2.470 GHz","25 - 2.475 GHz","26 - 2.480 GHz"};
	/**
	 * Stays empty until the first scan returns data, then holds the time of that scan as hours,
	 * minutes and seconds for the chart title.
	 */
	private String mTimestamp="";
	Button mScanButton;
	private final Thread mRun; //Prozess zum neuzeichnen des Histogrammes
	 /**
	  * Latest readings, one per bar, scaled against 255; while null only the white background is
	  * painted. Written by the scan thread and setEdScanResult, read by the paint code.
	  */
	 private int[] mArray;
    /**
     * Checked once a second by run, which redraws while it is true; each completed drawHistogramm
     * sets it to false.
     */
    private boolean mRedraw;    
    
    /**
     * Histogramm 
     * @param pComp Parent composite
     * @param pDecoration Style
     * @param pNetwork Network
     */
    public FHistogramm (Composite pComp, int pDecoration, FNetwork pNetwork) {
        super(pComp, pDecoration);        
        mNetwork=pNetwork;        
        // Create Content
        // Grid
        GridLayout tGrid = new GridLayout ();
        tGrid.marginWidth = 5;
        tGrid.marginHeight = 5;
        tGrid.marginLeft = 5;
        tGrid.marginTop = 5;
        tGrid.marginRight = 5;
        tGrid.marginBottom = 5;
        tGrid.numColumns = 1;
        this.setLayout(tGrid);

        GridData tGridData = new GridData ();
        tGridData.horizontalAlignment = GridData.FILL;
        tGridData.grabExcessHorizontalSpace = true;
        tGridData.verticalAlignment = GridData.FILL;
        tGridData.grabExcessVerticalSpace = true;
        this.setLayoutData(tGridData);
        
        this.setBackground(WHITE);
        
        //Comp Composite Scan button
    	Composite tComp = new Composite(this,SWT.NONE);  	
    	tComp.setBackground(WHITE);
    	GridData tCompData= new GridData(SWT.FILL, GridData.CENTER, false, false);        	      	
        tGrid= new GridLayout();
        tGrid.marginHeight = 0;        
        tGrid.marginRight = 0;
        tGrid.horizontalSpacing=1;
        tGrid.verticalSpacing=0;                  
        tComp.setLayout(tGrid);
        tComp.setLayoutData(tCompData);        

        mScanButton= new Button(tComp, SWT.PUSH);
        mScanButton.setText("Scan Channels");       
        mScanButton.setLayoutData(tGridData);
      
       //PaintListener  
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                doPaint(e.gc);                
            }
           
        });
         //Listener scan button
        SelectionListener tListener = new SelectionListener() {
			
			public void widgetSelected(SelectionEvent arg0) {
				 // While the coordinator does not report a reset state the click is ignored and no
				 // scan starts.
				 if (!mNetwork.getNetworkConfig().coordIsResetted())
			            return;
				scanChannels();//Scanchannels wird gestartet
				
			}
			
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		};		
		
        //redraw thread start
		mRun= new Thread(this);
		// The thread runs run() in a loop that ends only when it is interrupted.
		mRun.start();
		
		//listener scane button
        mScanButton.addSelectionListener(tListener);   
 
    layout();
        
    }    
	
    //Thread in welchemm ScanChannels aufgerufen wird     
    private void scanChannels() {
    	// The measurement runs off the UI thread so the display stays responsive; the widget calls
    	// inside it go through syncExec because SWT widgets may only be touched on the UI thread.
    	Thread tRun= new Thread () {
    		@Override public void run () {
    			try {
    				((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable () {
						@Override public void run() {
							// Hiding the button keeps a second scan from being started while this
							// one runs.
							mScanButton.setVisible(false);						
						}
					});					
				} catch (Exception e) {
					e.printStackTrace();
				}	
    			int[]tEdList = mNetwork.doMeasureLinkQuality();
    			// A null result keeps the previous readings and time stamp, but the chart is still
    			// redrawn and the button shown again.
    			if(tEdList != null){
    				  mArray = tEdList;  				  
    				  for(int i = 0; i < mArray.length; i++){
    					  System.out.println("Arrays "+i+" mArr:"+mArray[i] + " EdList:"+tEdList[i]);
    				  }
    				  mTimestamp = String.format("%tT", Calendar.getInstance());
    			}
    			redrawHistogramm();
    			try {
					((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable () {
						@Override public void run() {
							mScanButton.setVisible(true);
    						
    					}
    				});						
				} catch (Exception e) {
					e.printStackTrace();
				}
    			
    		}
    	};
    	tRun.start();     	
    }
       
    
    public void redrawHistogramm() {
    	
        // After disposal the call does nothing; otherwise syncExec blocks the caller until redraw
        // has run on the UI thread, which only marks the control for a later paint event.
        if (!isDisposed()) {
        	
            try {	            	
                ((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable () {
                    @Override public void run() {                     		
                    
                    	redraw();
                        
                    }
                });
                
                
            } catch (Exception tEx) { 
            	tEx.printStackTrace();
           }
        }
       
        
    }
 
    private void doPaint (GC pGC) { 
    	drawHistogramm(pGC);    	
    	
    }
    
	private void drawHistogramm(GC pGC){
		int tDistFromFrame = 20;
		int tAddTitleWith = 25;
		int tAddLegendDist = 10;
		int tLegendSpace = 90;
		// Below 30 by 100 pixels nothing is painted, not even the background.
		if(getClientArea().height<30|| getClientArea().width<100)
			return;
		
		// The legend needs 12 pixels per channel line, 192 for sixteen lines; with less height its
		// 90-pixel column goes to the bars.
		if(getClientArea().height< sChannels.length*12) tLegendSpace=0; //Wenn nicht genügend Platz dann Legende weg.
		
		
		pGC.setAntialias(SWT.ON);
		
		int tStartX = getClientArea().x + tDistFromFrame;//nullpunkt x-achse
		int tStartY =  tDistFromFrame+tAddTitleWith;
		// Example: a client area 300 pixels high gives 300 - 40 - 25 - 10 = 225 pixels of bar
		// height, with the baseline at 45 + 225 = 270.
		int tBarHight = getClientArea().height - tDistFromFrame*2 - tAddTitleWith - tAddLegendDist;
		int tBottomLineY = tStartY+tBarHight;
		    
	    	pGC.setBackground(WHITE);	    		  
	     	pGC.fillRectangle(0, 0, getClientArea().width, getClientArea().height);
	     						
	    
		if(mArray==null)
			return;
		
			//Balkenstärke und Abstand
			int tBarInterspace = 2;		
			// Example: width 600 with the legend and sixteen readings gives (600 - 40 - 90 - 32) /
			// 16 = 27 pixels per bar.
			int tBarWidt = (getClientArea().width-(tDistFromFrame*2)-tLegendSpace-tBarInterspace*mArray.length)/mArray.length;
			
			// Example: width 300 first gives (300 - 40 - 90 - 32) / 16 = 8, so the legend is
			// dropped and the margin shrinks to 5, giving (300 - 10 - 32) / 16 = 16.
			if(tBarWidt<12){//Breite abfagen und ggf zusammenschieben
				tLegendSpace=0;
				tDistFromFrame=5;				
				tStartX = getClientArea().x + tDistFromFrame;
				tBarWidt = (getClientArea().width-(tDistFromFrame*2)-tLegendSpace-tBarInterspace*mArray.length)/mArray.length;				
			}
			if(tBarWidt<2 || tBarHight<5)//zu schmal - dann gehts ned 
				return;			
			
			for(int i = 0; i< mArray.length; i++){//Graph malen								
					pGC.setBackground(RED);
					pGC.setForeground(STARTCOL);
					// Each bar is first filled at full height with the gradient; the negative
					// height draws it upward from the baseline.
					pGC.fillGradientRectangle(tStartX+ tBarInterspace*i+(tBarWidt*i), tBottomLineY, tBarWidt, -tBarHight, true);
					pGC.setForeground(WHITE);
					pGC.setBackground(DECKCOL);
					// Readings below 1 are stored back into mArray as 1, so a negative value
					// cannot stretch the covering rectangle below the baseline.
					if(mArray[i]<1)
						mArray[i]=1;
					double verhalt=((double)mArray[i]/255)*tBarHight;
					// The light rectangle covers the gradient from the top down, leaving the
					// reading's share visible: a reading of 128 with 225 pixels of height leaves
					// 112 visible and covers 113.
					int delBarHight = tBarHight-(int)verhalt;											
					pGC.fillRectangle(tStartX+ tBarInterspace*i+(tBarWidt*i), tStartY, tBarWidt, delBarHight);
					
					// Channel numbers are drawn only when bars are at least 12 pixels wide; each
					// label starts 6 pixels left of the bar's middle.
					if(tBarWidt>=12){
						pGC.setForeground(LEGENDCOL);
						pGC.setBackground(WHITE);
						pGC.drawString(sChannels[i].substring(0, 2), tStartX+ tBarInterspace*i+(tBarWidt*i)+tBarWidt/2-6, tBottomLineY+5);	
					}				
			}						
			
			if(tLegendSpace>0){
				//Kanaelegend malen
				tStartX = tStartX + tBarInterspace*mArray.length+(tBarWidt*mArray.length)+20;
				// Centres the sixteen 12-pixel legend lines vertically: half the height minus
				// eight lines.
				tBottomLineY= getClientArea().height/2-(sChannels.length/2)*12;
				pGC.setForeground(LEGENDCOL);
				for(int j=0;j<sChannels.length; j++ ){
					pGC.drawString(sChannels[j],tStartX, tBottomLineY+12*j);
				}
			}
			
			pGC.drawString("Last Scan-Result at "+mTimestamp, 120, 10);	
	
		pGC.setAntialias(SWT.OFF);
		mRedraw=false;		
	}	
    
    //Set Array    
    public void setEdScanResult(int[] tEdList){
    	// Only stores the array; this call does not request a repaint, so the new values appear at
    	// the next paint.
    	mArray = tEdList;
    }
	//Thread zum neuzeichnen des Canvas
	public void run(){
		try{
			// The loop polls instead of waiting for a signal; only an InterruptedException ends
			// it, and that exception is printed.
			while(true){
				if(mRedraw){
					redrawHistogramm();	    	
				}	    
			Thread.sleep(1000);		
			}			
	    }catch (InterruptedException tEx) {
			tEx.printStackTrace();
		}	
	}
}
