package de.jallefen.app;

/**
 * The operating systems the application knows.
 */
public enum EAppPlatform {
	/**
	 * OTHER covers every os.name that does not start with windows, linux or mac.
	 */
	WINDOWS, LINUX, MAC, OTHER
}
