package de.jallefen.plugins.console.settings;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Contains a collection of several standard colors.
 */
public class FConsoleColors {

	/* - Pre initialised colors */
	
	public static Color GRAY = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_GRAY);
	/**
	 * Like GRAY, these are display system colours fetched when the class loads, so FApp.App must
	 * already be an FSwtApp; SWT system colours are not disposed by callers.
	 */
	public static Color BLACK = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
	public static Color ERROR = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
	public static Color OUTGOING_PFAL = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
	public static Color NMEA = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
	public static Color ACTION = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW);
	public static Color STATE = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_CYAN);
	public static Color DEBUG = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
	public static Color EVENT = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLUE);
	public static Color OTHERS = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_GRAY);
	
	public static Color colorFromRgb (RGB pRGB) {
		// Null maps to null; otherwise a new Color is allocated, which the caller owns and must
		// dispose.
		return (pRGB != null ? new Color(FSwtApp.SwtApp.getDisplay(), pRGB.red, pRGB.green, pRGB.blue) : null);
	}
	
	/**
	 * Reads the rgb value for a state key.
	 * 
	 * @param pKey The state key.
	 * @return Returns the rgb value.
	 */
	public static RGB readRgb (String pKey) {
		FNode tNode = FApp.AppDb.getSettings().getNode("plugins", "terminal", "colors", pKey);
		if (tNode != null) {
			try {
				// A non-numeric channel returns null, but a number outside 0..255 makes RGB throw.
				return new RGB(Integer.parseInt(tNode.property("red")), Integer.parseInt(tNode.property("green")), Integer.parseInt(tNode.property("blue")));
			} catch (NumberFormatException e) {
				System.err.println("Error while parsing rgb value for node("+tNode.getPath()+").");
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Writes the rgb value for a key.
	 * 
	 * @param pKey The key.
	 * @param pRGB The rgb value.
	 * @return Returns true, if the value could be stored.
	 */
	public static boolean writeRgb (String pKey, RGB pRGB) {
		if (pRGB != null) {
			// Same path as readRgb, so written values read back under the same key.
			final FNode tNode = FApp.AppDb.getSettings().node("plugins", "terminal", "colors", pKey);
			tNode.putProperty("red", pRGB.red);
			tNode.putProperty("green", pRGB.green);
			tNode.putProperty("blue", pRGB.blue);
			// Every write saves the whole settings store at once.
			FApp.AppDb.getSettings().save();
			return true;
		}
		return false;
	}
	
}
