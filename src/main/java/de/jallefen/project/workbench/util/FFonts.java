package de.jallefen.project.workbench.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * The fonts of the workbench, made once on the default display and kept.
 */
public final class FFonts {

	/**
	 * Must be declared before Default_7 and Default_8B, because static fields initialise in order
	 * and getFont would otherwise find no map.
	 */
	private static final Map<String, Font> sFonts = new HashMap<String, Font>();

	public static final Font Default_7 = getDefaultFont(7, SWT.NORMAL);
	public static final Font Default_8B = getDefaultFont(8, SWT.BOLD);

	private FFonts() {
	}

	/** Gets the system font face in the given size and style (SWT.NORMAL, SWT.BOLD, SWT.ITALIC). */
	public static Font getDefaultFont(int pSize, int pStyle) {
		return getFont(Display.getDefault().getSystemFont().getFontData()[0].getName(), pSize, pStyle);
	}

	/** Gets a fixed-width font in the given size and style. */
	public static Font getMonospacedFont(int pSize, int pStyle) {
		String tOS = FSystem.getOS();
		String tName = tOS.equals("windows") ? "Courier New" : tOS.equals("mac") ? "Menlo" : "Monospace";
		return getFont(tName, pSize, pStyle);
	}

	/**
	 * Synchronized because the HashMap is shared. Name, size and style make up the key, and a font
	 * that was disposed elsewhere is made again.
	 */
	private static synchronized Font getFont(String pName, int pSize, int pStyle) {
		String tKey = pName + "|" + pSize + "|" + pStyle;
		Font tFont = sFonts.get(tKey);
		if (tFont == null || tFont.isDisposed()) {
			tFont = new Font(Display.getDefault(), pName, pSize, pStyle);
			sFonts.put(tKey, tFont);
		}
		return tFont;
	}
}
