package de.jallefen.app;

import de.jallefen.object.tree.FNode;

/**
 * The tree of the program's settings, stored in the file "settings.cfg".
 */
public class FAppSettings extends FNode {

	private String mFile = "settings.cfg";
	private String mPath = "";

	public FAppSettings() {
		super("settings");
	}

	public synchronized void setFile(String pFile) {
		mFile = pFile;
	}

	public synchronized void setPath(String pPath) {
		mPath = pPath;
	}

	/** Saves the settings to their file. */
	public synchronized boolean save() {
		// Nothing is written while the path is empty; the path needs its trailing separator, as
		// the name is appended directly.
		return mPath.length() > 0 && save(mPath + mFile);
	}
}
