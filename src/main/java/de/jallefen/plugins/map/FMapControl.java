package de.jallefen.plugins.map;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.gnss.FGNSS;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.plugins.map.browser.FBrowserMapsView;
import de.jallefen.util.FGpsUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * The control of a map view. Its down-link faces the device: the positions of
 * the received $GPRMC sentences go to the view.
 */
public class FMapControl extends FSingleViewControl {

	public FMapControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		// Parsing runs on the link's thread. Only the view update is handed to the display thread.
		addDownlink(new FLink(new FParserSeparator() {
			@Override
			public void useString(String pString) {
				final FGNSS tPosition = parseGPRMC(pString);
				Display tDisplay = FSwtApp.SwtApp.getDisplay();
				if (tPosition == null || tDisplay.isDisposed())
					return;
				tDisplay.asyncExec(new Runnable() {
					@Override
					public void run() {
						// The view can be closed between asyncExec and the run, so it is checked
						// again here.
						FView tView = getView();
						if (tView != null && !tView.isDisposed())
							((FMapView) tView).notifyPosition(tPosition);
					}
				});
			}
		}));

		FMapPlugin tPlugin = (FMapPlugin) pPlugin;
		setView(new FBrowserMapsView(this, pNode));
		FView tView = getView();
		// Captions get a running number, e.g. "Google Maps View 1", then "Google Maps View 2".
		tView.setCaption(tView.getCaption() + " " + tPlugin.getViewCounter());
		tPlugin.setViewCounter(tPlugin.getViewCounter() + 1);
		Rectangle tBounds = tView.getBounds();
		// A new view is placed by the manager. A restored view goes back to its saved bounds.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
	}

	/**
	 * Gets the position of the $GPRMC sentence in the line.
	 * 
	 * @return null if there is none, its status is not 'A' (valid) or its checksum is wrong
	 */
	public static FGNSS parseGPRMC(String pLine) {
		int tStart = pLine.indexOf("$GPRMC,");
		if (tStart < 0)
			return null;
		// Trimming drops trailing CR/LF so the text after '*' compares exactly with the checksum.
		String tSentence = pLine.substring(tStart).trim();
		int tStar = tSentence.indexOf('*');
		// A sentence without '*' skips the checksum test.
		if (tStar >= 0 && !tSentence.substring(tStar + 1).equalsIgnoreCase(
			FGpsUtil.calculate_check_sum(tSentence.getBytes(StandardCharsets.ISO_8859_1))))
			return null;
		// The -1 limit keeps empty fields, so the indexes hold. Field 2 is the status, 3/4 the
		// latitude and N/S, 5/6 the longitude and E/W.
		String[] tFields = FGpsUtil.extract_gps_data(tSentence).split(",", -1);
		if (tFields.length < 7 || !tFields[2].equals("A"))
			return null;
		try {
			double tLat = toDegrees(tFields[3]);
			double tLong = toDegrees(tFields[5]);
			return new FGNSS(tFields[4].equals("S") ? -tLat : tLat, tFields[6].equals("W") ? -tLong : tLong);
		} catch (NumberFormatException tException) {
			// An empty latitude or longitude field ends up here.
			return null;
		}
	}

	/** Converts NMEA (d)ddmm.mmmm to decimal degrees. */
	private static double toDegrees(String pValue) {
		double tValue = Double.parseDouble(pValue);
		// 4807.038 gives 48 + 7.038 / 60 = 48.1173. 01131.000 gives 11 + 31 / 60 = 11.5167.
		double tDegrees = Math.floor(tValue / 100);
		return tDegrees + (tValue - tDegrees * 100) / 60;
	}
}
