/*
 * Paints the network's devices around a central image on a circle, with link-quality bars,
 * short-address labels and fading arcs that animate the most recent transmission. The paint
 * listener calls drawView, which rebuilds the device list on each paint and stores each device's
 * angle and icon position. The mouse handlers then use that list to find the device under the
 * pointer. A thread started in the constructor requests a repaint once per second, but only while
 * drawView has left mThreadGo set. The thread's loop ends when the widget is disposed or the
 * thread is interrupted.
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
import org.eclipse.swt.widgets.ToolTip;

public class FDevView_CompositeV2 extends Composite implements MouseListener, Runnable {

	private final static Color WHITE = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_WHITE);
	private final static Color GRAY = new Color(null, 225, 225, 210);
	private final static Color DARKGRAY = new Color(null, 64, 64, 64);

	/**
	 * Age limit in milliseconds: only a transmission younger than this is animated.
	 */
	private final static int MAX_TRANSMISSION_SHOW_TIME = 800;
	private ToolTip mTooTip;

	FNetwork mNetwork;
	Point pCenterPoint;

	/**
	 * Recomputed from the widget size on every paint, so 170 holds only until the first paint.
	 */
	int fRadius = 170; // Radius of the Circle
	final int fiRadius = 35; // Inner radius for drawing the indicator (signal
								// & animated transmission)
	final int foRadius = 140; // Exterior radius for drawing the indicator
								// (signal & animated transmission)
	// Level of the Transmission Circles
	final int mLineDis1 = 110;
	/**
	 * Each level is the diameter passed to drawArc, and is twice the offset subtracted from the
	 * icon center (55, 70, 85, 100), so every arc is centered on the sending device's icon.
	 */
	final int mLineDis2 = 140;
	final int mLineDis3 = 170;
	final int mLineDis4 = 200;

	/**
	 * Sweep of each arc in degrees; half of it is subtracted from the start angle so the arc is
	 * centered on the direction.
	 */
	final int mLineAngle = 30; // Angle of the transmission

	final int LQILineStyle = SWT.LINE_DOT;
	/**
	 * The arcs are drawn with this width minus 4, giving 3 pixels.
	 */
	final int LQILineWidth = 7;

	/**
	 * Replaced on every paint while the network is started; resolveDevice reads it, so hit-testing
	 * always uses the positions from the latest paint.
	 */
	private Vector<DeviceViewObject> mdvo_vect; // Vector for storing the Device
												// Objects for drawing
	private final Thread mThread;
	private boolean mThreadGo = false;

	public FDevView_CompositeV2(Composite pComp, int pDecoration, FNetwork pNetwork) {
		super(pComp, pDecoration);
		mNetwork = pNetwork;
		mThread = new Thread(this);
		mThread.start();
		FImageRegistry.getInstance().addImage("main_ball", FApp.App.getPath("data") + "images/IEEE802154NC/main_ball.png");
		addMouseListener(this);
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				drawView(e.gc);
			}
		});
	}

	@Override
	public void run() {
		try {
			while (!isDisposed()) {
				// The flag stays true only while the last paint drew transmission arcs, so
				// repaints continue until that transmission is older than
				// MAX_TRANSMISSION_SHOW_TIME and the next paint clears the flag.
				if (mThreadGo == true) {
					updateDevView();
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	private void drawView(GC pGC) {
		pGC.setAntialias(SWT.ON);
		// Radius example: at 400x300 it is min(160, 100) = 100; at 150x150 it is min(35, 25) = 25,
		// which is below 80, so 80 is used.
		pCenterPoint = new Point(getBounds().width / 2, getBounds().height / 2);
		int tRadius = 80;
		if (Math.min(getBounds().width / 2 - 40, getBounds().height / 2 - 50) < tRadius) {
			fRadius = tRadius;
		} else {
			fRadius = Math.min(getBounds().width / 2 - 40, getBounds().height / 2 - 50);
		}

		FNetworkConfigData tncfg = mNetwork.getNetworkConfig();
		DeviceViewObject tDdevLastSent = null;

		this.setBackground(WHITE);

		if (tncfg.NWisstarted()) {
			pGC.setAntialias(SWT.ON);
			Image tim = FImageRegistry.getInstance().getImage("main_ball");
			pGC.drawImage(tim, pCenterPoint.x - 30, pCenterPoint.y - 30);

			// + Get Vector with Devices
			Enumeration<FDeviceObject> tE = mNetwork.getDeviceswithNetworkAccess();
			mdvo_vect = new Vector<DeviceViewObject>();
			while (tE.hasMoreElements()) {
				mdvo_vect.add(new DeviceViewObject(tE.nextElement()));
			}
			int tDevCnt = mdvo_vect.size();
			if (tDevCnt > 0) {
				// Integer division: with 7 devices each slice is 51 degrees, so the last device
				// sits at 306 and a 54-degree gap remains.
				int tSlices = 360 / tDevCnt;
				DeviceViewObject tdvo;
				Point tp;
				int tCnt = 0;
				for (int i = 0; i < tDevCnt; i++) {
					tdvo = mdvo_vect.get(i);
					tp = new Point(0, 0);
					// Converts degrees to radians; since screen y grows downward, increasing
					// angles place devices clockwise starting at the right.
					double tArc = 2 * Math.PI * (tCnt++ * tSlices) / 360;
					tp.x = (int) (pCenterPoint.x + fRadius * Math.cos(tArc));
					tp.y = (int) (pCenterPoint.y + fRadius * Math.sin(tArc));
					tdvo.mArc = tArc;
					// Find out what icon the node has and draw it centered on
					// its position
					tim = mNetwork.getDeviceSpecificFunctions().getIcon(tdvo);
					// The 25-pixel offset centers an icon about 50 pixels wide, matching the
					// 25-pixel hit radius used in resolveDevice.
					pGC.drawImage(tim, tp.x - 25, tp.y - 25);
					Point tBarLoc = new Point(tp.x + 40, tp.y);
					Point tIPos1;
					Point tIPos2;
					// Status meanings follow the tooltip text in mouseDown: 0 permitted but not
					// joined, 1 joined and reachable, 2 joined but unreachable; any other value
					// draws only the icon.
					switch (tdvo.mdo.getDeviceStatus()) {
					case 0:
						pGC.setForeground(DARKGRAY);
						pGC.drawText(tdvo.mdo.getShortAddr(), tp.x + 20, tp.y + 20);
						tdvo.mIcon = tim;
						tdvo.mIconCenterPosition = tp;
						break;
					case 2:
						// Determine the points for drawing the indicator
						tIPos1 = new Point((int) (pCenterPoint.x + fiRadius * Math.cos(tArc)), (int) (pCenterPoint.y + fiRadius * Math.sin(tArc)));
						tIPos2 = new Point((int) (pCenterPoint.x + foRadius * Math.cos(tArc)), (int) (pCenterPoint.y + foRadius * Math.sin(tArc)));
						pGC.setForeground(DARKGRAY);
						pGC.setBackground(WHITE);
						pGC.drawText(tdvo.mdo.getShortAddr(), tp.x + 20, tp.y + 20);
						tdvo.mIcon = tim;
						tdvo.mIconCenterPosition = tp;
						break;
					case 1:
						// Draw the link quality bars of the last known LQI
						Enumeration<Color> tColE = FConvTools.LQImapColorEnum(tdvo.mdo.getLastLQI());
						int tj = 0;
						while (tColE.hasMoreElements()) {
							pGC.setForeground(GRAY);
							pGC.setBackground(tColE.nextElement());
							pGC.fillRectangle(tBarLoc.x - 5 - tj, tBarLoc.y + 5 - 7 * tj, 3 + tj, 5);
							pGC.setBackground(GRAY);
							pGC.drawRectangle(tBarLoc.x - 5 - tj, tBarLoc.y + 5 - 7 * tj, 3 + tj, 5);
							tj++;
						}
						pGC.setForeground(DARKGRAY);
						pGC.setBackground(WHITE);
						pGC.drawText(tdvo.mdo.getShortAddr(), tp.x + 20, tp.y + 20);
						tdvo.mIcon = tim;
						tdvo.mIconCenterPosition = tp;
						break;
					}
					// Determine the last Transmit
					if (tDdevLastSent == null) {
						tDdevLastSent = tdvo;
					} else {
						if (tdvo.mdo.getTimestampLastSent() > tDdevLastSent.mdo.getTimestampLastSent()) {
							tDdevLastSent = tdvo;
						}
					}
				}
				/*
				 * + Show the animation of the transmission during the last
				 * MAX_TRANSMISSION_SHOW_TIME ms
				 */
				if ((tDdevLastSent.mdo.getTimestampLastSent() > (System.currentTimeMillis() - MAX_TRANSMISSION_SHOW_TIME)) && (tDdevLastSent.mdo.getDeviceStatus() == 1)) {
					double tArc = tDdevLastSent.mArc;
					pGC.setForeground(DARKGRAY);

					pGC.setLineStyle(SWT.LINE_SOLID);

					pGC.setForeground(FConvTools.LQImapColor(tDdevLastSent.mdo.getLastLQI()));
					pGC.setLineWidth(LQILineWidth - 4);
					pGC.setAlpha(160);
					// tArc * 57.296 converts radians to degrees. The angle is reversed and negated
					// because drawArc measures counterclockwise, so the arc faces the center; a
					// device at 0 degrees gets start -195 and sweep 30, spanning around 180
					// degrees, the side toward the center.
					pGC.drawArc(tDdevLastSent.mIconCenterPosition.x - 55, tDdevLastSent.mIconCenterPosition.y - 55, mLineDis1, mLineDis1, -getReverseAngle(tArc * 57.296) - (mLineAngle / 2), mLineAngle);

					pGC.setLineWidth(LQILineWidth - 4);
					pGC.setAlpha(110);
					pGC.drawArc(tDdevLastSent.mIconCenterPosition.x - 70, tDdevLastSent.mIconCenterPosition.y - 70, mLineDis2, mLineDis2, -getReverseAngle(tArc * 57.296) - (mLineAngle / 2), mLineAngle);

					pGC.setLineWidth(LQILineWidth - 4);
					pGC.setAlpha(70);
					pGC.drawArc(tDdevLastSent.mIconCenterPosition.x - 85, tDdevLastSent.mIconCenterPosition.y - 85, mLineDis3, mLineDis3, -getReverseAngle(tArc * 57.296) - (mLineAngle / 2), mLineAngle);
					pGC.setLineWidth(LQILineWidth - 4);
					pGC.setAlpha(40);
					pGC.drawArc(tDdevLastSent.mIconCenterPosition.x - 100, tDdevLastSent.mIconCenterPosition.y - 100, mLineDis4, mLineDis4, -getReverseAngle(tArc * 57.296) - (mLineAngle / 2), mLineAngle);
					// Keeps the worker thread repainting so the arcs disappear once the
					// transmission ages out.
					mThreadGo = true;
				} else {
					mThreadGo = false;
				}
			}
		} else {
			pGC.drawText("Network is not started yet...", 150, 50);
		}
		pGC.setAntialias(SWT.OFF);
		// Runs after every paint, including when the network is not started.
		layout();
	}

	/**
	 * Flips a direction by half a turn: 90 becomes 270, 270 becomes 90 and 180 becomes 360; the
	 * fraction is truncated.
	 */
	private int getReverseAngle(double pAngle) {
		int tRevAngle = 0;
		if (pAngle > 180) {
			tRevAngle = (int) pAngle - 180;
		} else {
			tRevAngle = (int) pAngle + 180;
		}
		return tRevAngle;
	}

	public void updateDevView() {
		if (!isDisposed()) {
			try {
				((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						redraw();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Euclidean distance check; points exactly on the radius count as inside.
	 */
	protected boolean isInside(Point pPoint, Point pCenter, int pRadius) {
		int tX = pCenter.x - pPoint.x;
		int tY = pCenter.y - pPoint.y;
		return (Math.sqrt(tX * tX + tY * tY) <= pRadius);
	}

	private DeviceViewObject resolveDevice(Point tmpt) {
		// Check all the objects in the Vector for one whose icon contains the point
		if (mdvo_vect != null) {
			DeviceViewObject tdvo;
			for (int i = 0; i < mdvo_vect.size(); i++) {
				tdvo = mdvo_vect.get(i);
				// The argument order is reversed from the parameter names, which does not matter
				// because the distance is symmetric; the first matching device in list order is
				// returned.
				if (isInside(tdvo.mIconCenterPosition, tmpt, 25)) {
					return tdvo;
				}
			}
		}
		return null;
	}

	@Override
	public void mouseDoubleClick(MouseEvent arg0) {
	}

	@Override
	public void mouseDown(MouseEvent evt) {
		// Right button opens the device popup menu, and the left button shows a details tooltip.
		if (evt.button == 3) /* 3 = rightMouseButtonPressed */{
			// Resolve the device on which you clicked
			Point tmp = new Point(evt.x, evt.y);
			DeviceViewObject tdvo = resolveDevice(tmp);
			if (tdvo != null) {
				// The popup menu is offered only for joined, reachable devices.
				if (tdvo.mdo.getDeviceStatus() == 1) {
					mNetwork.getDeviceSpecificFunctions().showPopupMenu(this, tdvo.mdo);
				}
			}
		} else if (evt.button == 1) {
			Point tmp = new Point(evt.x, evt.y);
			DeviceViewObject tdvo = resolveDevice(tmp);
			if (tdvo != null) {
				String tString = "";
				tString = tString + "Device-Type: " + tdvo.mdo.getDeviceType() + "\r\n";
				tString = tString + "Extended Address: " + tdvo.mdo.getExtAddr() + "\r\n";
				switch (tdvo.mdo.getDeviceStatus()) {
				case 1:
					tString = tString + "Short Address: " + tdvo.mdo.getShortAddr() + "\r\n";
					tString = tString + "Device Status: Device has joined the network and is reachable\r\n";
					// The link-quality line is omitted while no positive LQI has been recorded.
					if (tdvo.mdo.getLastLQI() > 0) {
						tString = tString + "Last Link-Quality: " + FConvTools.LQImap(tdvo.mdo.getLastLQI());
					}
					break;
				case 2:
					tString = tString + "Short Address: " + tdvo.mdo.getShortAddr() + "\r\n";
					tString = tString + "Device Status: Device has joined the network, but is not reachable\r\n";
					break;
				case 0:
					tString = tString + "Short Address: " + tdvo.mdo.getShortAddr() + "\r\n";
					tString = tString + "Device Status: Device has permission to the Network, but did not join it yet\r\n";
					break;
				default:
					break;
				}

				// A new tooltip is created on every left click on a device, and this field then
				// refers to the newest one.
				mTooTip = new ToolTip(getShell(), 4162);
				mTooTip.setText("Device Information");
				mTooTip.setMessage(tString);
				mTooTip.setVisible(true);
				mTooTip.setAutoHide(false);

			}
		}
	}

	@Override
	public void mouseUp(MouseEvent arg0) {
		// Hides the tooltip on any button release, so the details stay visible only while the
		// button is held.
		if (mTooTip != null && mTooTip.isVisible()) {
			mTooTip.setVisible(false);
		}
	}
}
