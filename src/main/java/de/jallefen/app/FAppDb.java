package de.jallefen.app;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;

/**
 * The application's database: the settings, the active profile and the
 * runtime tree. The trees are named by bit codes: 1 runtime, 2 profile,
 * 4 settings.
 */
public class FAppDb {

	/**
	 * Bit flags to be combined with |, e.g. PROFILE | SETTINGS = 6 selects both trees.
	 */
	public static final int RUNTIME = 1;
	public static final int PROFILE = 2;
	public static final int SETTINGS = 4;

	/** The file in the user's directory holding the profile's backup */
	private static final String BACKUP_FILE = "profile.backup";

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private FAppSettings mSettings = new FAppSettings();
	private FAppProfile mProfile = new FAppProfile();
	private final FAppRuntime mRuntime = new FAppRuntime();

	/**
	 * Gets the absolute location of a file.
	 * 
	 * @param pPath a path key of the application or a directory
	 * @return the file's absolute path, or "" if the location is unknown
	 */
	public static String getAbsolutePath(String pPath, String pFile) {
		String tDir = FApp.App.getPath(pPath);
		// A value that is no path key is used as a directory only if it exists, e.g. "/tmp" gives
		// "/tmp/" + pFile.
		if (tDir.length() == 0 && pPath.length() > 0 && new File(pPath).isDirectory()) {
			tDir = pPath.endsWith(File.separator) ? pPath : pPath + File.separator;
		}
		return (tDir.length() == 0 ? "" : tDir + pFile);
	}

	/**
	 * Loads the trees named by pWhat. The settings are read from the file
	 * "settings.cfg" in the user's path, else in the fallback path.
	 * 
	 * @return false if a tree could not be read
	 */
	public synchronized boolean load(int pWhat, String pUserPath, String pFallbackPath) {
		boolean tLoaded = true;
		if ((pWhat & SETTINGS) != 0) {
			// The user's file is tried first, the fallback only if that fails; the new tree
			// replaces the old one even when both fail.
			FAppSettings tSettings = new FAppSettings();
			tLoaded = tSettings.load(pUserPath + "settings.cfg", false)
					|| tSettings.load(pFallbackPath + "settings.cfg", false);
			mSettings = tSettings;
		}
		return tLoaded;
	}

	/**
	 * Saves the trees named by pWhat to their files.
	 * 
	 * @return false if a tree could not be written
	 */
	public synchronized boolean save(int pWhat) {
		boolean tSaved = true;
		if ((pWhat & SETTINGS) != 0) {
			// Only SETTINGS and PROFILE are written; the RUNTIME bit is ignored.
			tSaved = mSettings.save();
		}
		if ((pWhat & PROFILE) != 0) {
			// mProfile.save() comes first so the profile is written even after the settings
			// failed.
			tSaved = mProfile.save() && tSaved;
		}
		return tSaved;
	}

	private File getBackupFile() {
		// Needs user_app to be set; without it the file resolves against the working directory.
		return new File(FApp.App.getPath("user_app") + BACKUP_FILE);
	}

	/** Writes a copy of the profile to the user's directory. */
	public synchronized void backup() {
		if (mProfile.save(getBackupFile().getPath()) == false) {
			mLogger.error("cannot write the profile backup {}", getBackupFile());
		}
	}

	public synchronized boolean hasBackup(int pWhat) {
		// Only the profile has a backup; without the PROFILE bit this is false.
		return (pWhat & PROFILE) != 0 && getBackupFile().isFile();
	}

	/** Makes the backup copy the active profile. */
	public synchronized boolean restore(int pWhat) {
		if (hasBackup(pWhat)) {
			FAppProfile tProfile = new FAppProfile();
			// The active profile is replaced only once the backup has loaded.
			if (tProfile.load(getBackupFile().getPath(), false)) {
				mProfile = tProfile;
				return true;
			}
		}
		return false;
	}

	public synchronized void removeBackup() {
		getBackupFile().delete();
	}

	public synchronized FAppSettings getSettings() {
		return mSettings;
	}

	public synchronized FAppProfile getProfile() {
		return mProfile;
	}

	public synchronized void setProfile(FAppProfile pProfile) {
		mProfile = pProfile;
	}

	public synchronized FAppRuntime getRuntime() {
		return mRuntime;
	}

	/** Writes the three trees to the log. */
	public synchronized void dump() {
		mLogger.debug("settings: {}", mSettings.toXML());
		mLogger.debug("profile: {}", mProfile.toXML());
		mLogger.debug("runtime: {}", mRuntime.toXML());
	}
}
