/*
 * Draws the devices with network access as icons on a circle around a central image, and turns
 * mouse clicks on those icons into popups or tooltips. The paint listener calls drawView. While
 * the network is started, drawView rebuilds tdvo_vect on each paint and stores each drawn icon's
 * center, which resolveDevice later hit-tests clicks against. Other threads request a repaint
 * through updateDevView. Online devices also get a dotted line toward the center, colored by their
 * last LQI.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.util.FImageRegistry;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/** Shows a graphical Representation of the Network
 * 
 *
 */
public class FDevView_Composite extends Composite implements MouseListener {
	private static final Color WHITE  = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_WHITE);
    private static final Color RED    = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
    private static final Color YELLOW = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_YELLOW);
    private static final Color BLUE   = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLUE);
    private static final Color GREEN  = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_GREEN);
    private static final Color BLACK  = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
    /**
     * Unlike the system colors above, these two are created by this class, once per class load.
     */
    private static final Color GRAY  =  new Color(null,225,225,210);
    private static final Color DARKGRAY =  new Color(null,64,64,64);
    
    FNetwork mNetwork;
    /**
     * Geometry in pixels: icon centers sit on a circle of radius fRadius around pCenterPoint, and
     * LQI lines run along the same angle from fiRadius out to foRadius, between the center image
     * and the icons.
     */
    final Point pCenterPoint = new Point(205,220);
    final int fRadius = 170;
    final int fiRadius = 35;
    final int foRadius = 140;
    final int LQILineStyle = SWT.LINE_DOT;
    final int LQILineWidth = 7;
    /**
     * Filled by drawView and read by resolveDevice. It stays null until the first paint with a
     * started network, and it keeps the last positions while the network is not started.
     */
    Vector<DeviceViewObject> tdvo_vect;
	public FDevView_Composite(Composite pComp, int pDecoration, FNetwork pNetwork) {
		super(pComp,pDecoration);
		mNetwork = pNetwork;
		FImageRegistry.getInstance().addImage("main_ball", FApp.App.getPath("data")+"images/IEEE802154NC/main_ball.png");
		addMouseListener(this);
		addPaintListener(new PaintListener(){
			@Override
			public void paintControl(PaintEvent e) {
				drawView(e.gc);
				
			}});
	}
	
	private void drawView(GC pGC){
		FNetworkConfigData tncfg = mNetwork.getNetworkConfig();
		DeviceViewObject tDdevLastSent = null;
		setBackground(WHITE);
		if (tncfg.NWisstarted()){
			//      if we have a working net, draw         //
			//      the devices in a circle                //
			
			//                FIRST DRAW CENTER //
			pGC.setAntialias(SWT.ON);
			Image tim = FImageRegistry.getInstance().getImage("main_ball");
			pGC.drawImage(tim, pCenterPoint.x -30,pCenterPoint.y -30);
			
			//                IF WE HAVE DEVICES, SHOW THEM //
			Enumeration<FDeviceObject> tE = mNetwork.getDeviceswithNetworkAccess();
			tdvo_vect = new Vector<DeviceViewObject>();
			// DRAWING THE enabled DEVICES //
			while (tE.hasMoreElements()){
				tdvo_vect.add(new DeviceViewObject(tE.nextElement()));
			}
			int tDevCnt = tdvo_vect.size();
			if (tDevCnt > 0){
				// the device count is checked above, so the division cannot be by zero
				int tSlices = (360 / tDevCnt);
				int tCnt = 0;
				for (int i = 0; i< tDevCnt; i++){
					DeviceViewObject tdvo = tdvo_vect.get(i);
					Point tp = new Point(0,0);
					// The angle is converted from degrees to radians. At angle 0 the icon center
					// is (205+170, 220) = (375, 220), and because screen y grows downward, the
					// angles advance clockwise.
					double tArc = ((tCnt++*tSlices)*2*Math.PI)/360;
					
					tp.x = (int)(pCenterPoint.x + fRadius*Math.cos(tArc));
					tp.y = (int)(pCenterPoint.y + fRadius*Math.sin(tArc));
					tdvo.mArc = tArc;
					
					// The icon is provided by the DeviceSpecific Part
					tim = mNetwork.getDeviceSpecificFunctions().getIcon(tdvo);
					// The icon's top-left corner is 25 px up and left of tp, matching the 25 px
					// hit radius that resolveDevice uses.
					pGC.drawImage(tim, tp.x-25,tp.y-25);
					
					// The icon position is stored so that mouseDown can resolve the clicked device
					switch (tdvo.mdo.getDeviceStatus()){
						case 0: 
							pGC.setForeground(DARKGRAY);
							pGC.drawText(tdvo.mdo.getShortAddr(), tp.x+20, tp.y+20);
							tdvo.mIcon = tim; tdvo.mIconCenterPosition = tp;
						break;
						case 1:
							
							Point tpli = new Point((int)(pCenterPoint.x + fiRadius*Math.cos(tArc)),
										           (int)(pCenterPoint.y + fiRadius*Math.sin(tArc))  );
							Point tplo = new Point((int)(pCenterPoint.x + foRadius*Math.cos(tArc)),
										           (int)(pCenterPoint.y + foRadius*Math.sin(tArc))  );
							// A positive LQI gives a line colored by FConvTools.LQImapColor; an
							// LQI of zero or below gives a gray line.
							if (tdvo.mdo.getLastLQI() > 0){
								pGC.setForeground(FConvTools.LQImapColor(tdvo.mdo.getLastLQI()));
								pGC.setLineStyle(LQILineStyle);
								pGC.setLineWidth(LQILineWidth);
								pGC.drawLine(tpli.x, tpli.y, tplo.x, tplo.y);
							}else{
								pGC.setForeground(GRAY);
								pGC.setLineStyle(LQILineStyle);
								pGC.setLineWidth(LQILineWidth);
								pGC.drawLine(tpli.x, tpli.y, tplo.x, tplo.y);
							}
							pGC.setForeground(DARKGRAY);
							pGC.drawText(tdvo.mdo.getShortAddr(), tp.x+20, tp.y+20);
							tdvo.mIcon = tim; tdvo.mIconCenterPosition = tp;
						break;
						case 2:
							
							Point tpli2 = new Point((int)(pCenterPoint.x + fiRadius*Math.cos(tArc)),
										           (int)(pCenterPoint.y + fiRadius*Math.sin(tArc))  );
			    			Point tplo2 = new Point((int)(pCenterPoint.x + foRadius*Math.cos(tArc)),
			    						           (int)(pCenterPoint.y + foRadius*Math.sin(tArc))  );
			    			
			    			pGC.setForeground(RED);
							pGC.setLineStyle(LQILineStyle);
							pGC.setLineWidth(LQILineWidth);
							pGC.setForeground(DARKGRAY);
							pGC.drawText(tdvo.mdo.getShortAddr(), tp.x+20, tp.y+20);
							tdvo.mIcon = tim; tdvo.mIconCenterPosition = tp;
						break;
						default:
							break;
					}
					
					// Tracks the device with the largest last-sent timestamp; on a tie, the device
					// drawn first is kept.
					if (tDdevLastSent == null){
						tDdevLastSent = tdvo;
					}else{
						if (tdvo.mdo.getTimestampLastSent() > tDdevLastSent.mdo.getTimestampLastSent()){
							tDdevLastSent = tdvo;
						}
					}
				}
				System.out.println("Zeichnungspr\ufffdfung");
				// tDdevLastSent is non-null here because at least one device went through the
				// loop. This test only checks whether that device sent within the last 10000 ms.
				if (tDdevLastSent.mdo.getTimestampLastSent() > (System.currentTimeMillis()-10000)){
					System.out.println("OK Zeichne");
				}
			}
		}else{
			// Before the network starts, only this text is drawn and tdvo_vect is left as it was.
			pGC.drawText("Network is not started yet...",150,50);
		}
		pGC.setAntialias(SWT.OFF);
		
		layout();
	}
	
	/** Redraws this GUI-Element
	 * 
	 */
	public void updateDevView(){
    	try {
			((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				// redraw only queues a paint, so drawView runs later on the UI thread through the
				// paint listener. syncExec lets this method be called from any thread.
				redraw();
			}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected boolean isInside(Point pPoint, Point pCenter,int pRadius){
		int tX = (pCenter.x - pPoint.x);
		int tY = (pCenter.y - pPoint.y);
		// Euclidean distance test that includes the boundary: center (375, 220) and point (390,
		// 240) are exactly 25 apart, so with radius 25 the point counts as inside.
		return (Math.sqrt(tX*tX+tY*tY)<=pRadius);		
	}
	
	private DeviceViewObject resolveDevice(Point tmpt){
		// nothing has been drawn yet
		if (tdvo_vect == null){
			return null;
		}
		// Returns the first device in drawing order whose stored icon center lies within 25 px of
		// the click, so where icons overlap, the one drawn earlier wins.
		for (int i=0; i<tdvo_vect.size();i++){
			DeviceViewObject tdvo = tdvo_vect.get(i);
			if (isInside(tdvo.mIconCenterPosition,tmpt,25)){
				return tdvo;
			}
		}
		return null;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent event) {}

	@Override
	public void mouseDown(MouseEvent evt) {
		// A right click opens the device-specific popup only for online devices. A left click
		// writes a description of the clicked device into the tooltip text.
		if (evt.button == 3) {
			Point tmp = new Point(evt.x,evt.y);
			DeviceViewObject tdvo = resolveDevice(tmp);
			if (tdvo != null){
				// RIGHT Button pressed //
				if (tdvo.mdo.getDeviceStatus() == 1){
					// Adding Device-Specific entries
					mNetwork.getDeviceSpecificFunctions().showPopupMenu(this,tdvo.mdo);
				}
			}
		}else if (evt.button == 1){
			Point tmp = new Point(evt.x,evt.y);
			DeviceViewObject tdvo = resolveDevice(tmp);
			if (tdvo != null){
				String tString = "";
				// LEFT Button pressed //
				tString = tString+"Device-Type: "+tdvo.mdo.getDeviceType()+"\r\n";
				tString = tString+"Extended Address: "+tdvo.mdo.getExtAddr()+"\r\n";
				// Statuses other than 0 to 2 add nothing here, so the tooltip shows only type and
				// extended address. The link-quality line is added only when the LQI is above
				// zero.
				switch (tdvo.mdo.getDeviceStatus()){
				case 0:  
					tString = tString+"Short Address: "+tdvo.mdo.getShortAddr()+"\r\n";
					tString = tString+"Device Status: Device has permission to the Network, but did not join it yet\r\n";
					break;
				case 1: 
					tString = tString+"Short Address: "+tdvo.mdo.getShortAddr()+"\r\n";
					tString = tString+"Device Status: Device has joined the network and is reachable\r\n";
					if (tdvo.mdo.getLastLQI() > 0){
						tString = tString+"Link-Quality: "+FConvTools.LQImap(tdvo.mdo.getLastLQI());
					}
					break;
				case 2: 
					tString = tString+"Short Address: "+tdvo.mdo.getShortAddr()+"\r\n";
					tString = tString+"Device Status: tDevice has joined the network, but is not reachable\r\n";
					break;
				}
				setToolTipText(tString);
				
			}
		}
		
	}

	@Override
	public void mouseUp(MouseEvent event) {	}
}
