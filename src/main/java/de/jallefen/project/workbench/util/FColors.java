package de.jallefen.project.workbench.util;

import org.eclipse.swt.graphics.Color;

/**
 * The colours of the workbench. They need no device and are never disposed.
 */
public final class FColors {

	/**
	 * Colours made without a device need no disposal, so they can be shared as constants.
	 */
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color BLUE = new Color(0, 0, 255);
	public static final Color CYAN = new Color(0, 255, 255);
	public static final Color DARK_GRAY = new Color(128, 128, 128);
	public static final Color DARK_GREEN = new Color(0, 128, 0);
	public static final Color DARK_RED = new Color(128, 0, 0);
	public static final Color GRAY = new Color(192, 192, 192);
	public static final Color GREEN = new Color(0, 255, 0);
	public static final Color RED = new Color(255, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color YELLOW = new Color(255, 255, 0);

	private FColors() {
	}

	/** Gets pColor with the components shifted by the deltas, each kept in 0..255. */
	public static Color modify(Color pColor, int pRed, int pGreen, int pBlue) {
		// Each call returns a new Color. For example, modify(DARK_GRAY, 100, -200, 0) gives 228,
		// 0, 128.
		return new Color(clamp(pColor.getRed() + pRed), clamp(pColor.getGreen() + pGreen),
				clamp(pColor.getBlue() + pBlue));
	}

	private static int clamp(int pValue) {
		return Math.max(0, Math.min(255, pValue));
	}
}
