/*
 * Holds the editor colors as mutable static fields shared by the editor and the settings pane.
 * Defaults come from display system colors or fixed RGB values. The static block then replaces six
 * of them with any RGB stored in the application settings under plugins/pythoneditor/colors/<key>.
 * GRAY, BLACK and SELECTION are not persisted. Loading the class needs FApp.App to be an FSwtApp
 * with a display.
 */
package de.jallefen.plugins.pythoneditor;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class FPythonEditorColors
{
	public static Color OTHERS = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
	public static Color GRAY = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_GRAY);
	public static Color BLACK = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
	public static Color ERROR = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
	/**
	 * SUCCESS (0,0,255) and COMMENT (0,128,0) are newly created Colors; the other defaults are
	 * display system colors.
	 */
	public static Color SUCCESS = new Color(FSwtApp.SwtApp.getDisplay(), 0, 0, 255);
	public static Color COMMENT = new Color(FSwtApp.SwtApp.getDisplay(), 0, 128, 0);
	public static Color SELECTION = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	public static Color PFAL = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
	public static Color PYTHON = ((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
	
	
	// the colours chosen in the settings pane
	static {
		OTHERS = saved("other", OTHERS);
		ERROR = saved("error", ERROR);
		SUCCESS = saved("success", SUCCESS);
		COMMENT = saved("comment", COMMENT);
		PFAL = saved("pfal", PFAL);
		PYTHON = saved("python", PYTHON);
	}
	
	/**
	 * Returns the stored color for pKey, or pDefault when no node exists or parsing fails.
	 */
	private static Color saved(String pKey, Color pDefault) {
		Color tColor = colorFromRgb(readRgb(pKey));
		return (tColor != null ? tColor : pDefault);
	}
	
	public static Color colorFromRgb(RGB fromRgb)
	{
		// A null RGB yields null; otherwise each call allocates a new Color on the application
		// display.
		return fromRgb != null ? new Color(FSwtApp.SwtApp.getDisplay(), fromRgb.red, fromRgb.green, fromRgb.blue) : null;
	}
	
	/**
	 * Reads the red, green and blue properties of the key's node as decimal ints. A missing node
	 * returns null. A value that does not parse prints the node path and returns null. SWT's RGB
	 * constructor accepts components only in 0..255.
	 */
	public static RGB readRgb(String pKey)
	{
		FNode tNode = FApp.AppDb.getSettings().getNode("plugins", "pythoneditor", "colors", pKey);
		if (tNode != null)
		{
			try
			{
				return new RGB(
						Integer.parseInt(tNode.property("red")),
						Integer.parseInt(tNode.property("green")),
						Integer.parseInt(tNode.property("blue"))
						);
			}
			catch (NumberFormatException e)
			{
				System.err.println("Error while parsing rgb value for node(" + tNode.getPath() + ").");
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns false and leaves the settings untouched for a null RGB. Otherwise it writes all
	 * three components and saves the settings at once.
	 */
	public static boolean writeRgb(String pKey, RGB pRGB)
	{
		if (pRGB != null)
		{
			FNode tNode = FApp.AppDb.getSettings().node("plugins", "pythoneditor", "colors", pKey);
			tNode.putProperty("red", pRGB.red);
			tNode.putProperty("green", pRGB.green);
			tNode.putProperty("blue", pRGB.blue);
			FApp.AppDb.getSettings().save();
			return true;
		}
		return false;
	}

}
