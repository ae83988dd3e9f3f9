package de.jallefen.plugins.console;

/**
 * The state of a console when lines over its limits are removed.
 */
public class FRemoveLineParameter {
	/**
	 * Chars and lines of the console after appending, and the lines already removed.
	 */
	public int mChars;
	public int mLines;
	public int mRemoved;

	public FRemoveLineParameter(int pChars, int pLines, int pRemoved) {
		mChars = pChars;
		mLines = pLines;
		mRemoved = pRemoved;
	}
}
