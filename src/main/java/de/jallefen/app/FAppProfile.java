package de.jallefen.app;

import de.jallefen.object.tree.FNode;

import java.io.File;

/**
 * A profile: the views the user opened, with their settings. The profile's
 * own attributes are properties of its root node.
 */
public class FAppProfile extends FNode {

	public FAppProfile() {
		super("profile");
	}

	/**
	 * Reads a profile from a file. Its path and file are set to where it
	 * was read from.
	 * 
	 * @return the profile, or null if the file holds none
	 */
	public static FAppProfile createFromFile(File pFile) {
		FAppProfile tProfile = new FAppProfile();
		// Gives null rather than an empty profile when the file cannot be read.
		if (tProfile.load(pFile.getPath(), false) == false) {
			return null;
		}
		// Stored with a trailing separator so FAppDb.getAbsolutePath can use it as a directory
		// when it is no path key.
		tProfile.setPath(pFile.getAbsoluteFile().getParent() + File.separator);
		tProfile.setFile(pFile.getName());
		return tProfile;
	}

	/** Saves the profile to its own file. */
	public synchronized boolean save() {
		String tFile = FAppDb.getAbsolutePath(getPath(), getFile());
		// Nothing is written when the file name is empty or the location does not resolve.
		return getFile().length() > 0 && tFile.length() > 0 && save(tFile);
	}

	public String getId() {
		return property("id");
	}

	public void setId(String pId) {
		putProperty("id", pId);
	}

	/** Gets the profile's directory: a path key of the application or a directory. */
	public String getPath() {
		return property("path");
	}

	public void setPath(String pPath) {
		putProperty("path", pPath);
	}

	public String getFile() {
		return property("file");
	}

	public void setFile(String pFile) {
		putProperty("file", pFile);
	}

	/** Gets 0 if writable, 1 if read-only by the user, 2 or more if read-only by the system. */
	public int getReadonly() {
		try {
			// A missing or non-numeric value counts as writable (0).
			return Integer.parseInt(property("readonly"));
		} catch (NumberFormatException tException) {
			return 0;
		}
	}

	public void setReadonly(int pReadonly) {
		putProperty("readonly", pReadonly);
	}

	public String getShortDescription() {
		return property("shortdescription");
	}

	public void setShortDescription(String pDescription) {
		putProperty("shortdescription", pDescription);
	}

	public String getLongDescription() {
		return property("longdescription");
	}

	public void setLongDescription(String pDescription) {
		putProperty("longdescription", pDescription);
	}
}
