package de.jallefen.project.workbench.util;

import java.util.Locale;

/**
 * Names of the operating system and architecture as they appear in the
 * download file names.
 */
public final class FSystem {

	private FSystem() {
	}

	/** Gets "windows", "mac" or "linux", else the lower case os.name. */
	public static String getOS() {
		// Locale.ROOT keeps the lower-casing independent of the user's locale, so "WINDOWS" still
		// matches under a Turkish locale.
		String tName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (tName.startsWith("windows")) {
			return "windows";
		} else if (tName.startsWith("mac") || tName.startsWith("darwin")) {
			return "mac";
		} else if (tName.startsWith("linux")) {
			return "linux";
		}
		return tName;
	}

	/** Gets "x86_64", "aarch64" or "x86", else the lower case os.arch. */
	public static String getArch() {
		String tArch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
		// Any other architecture is returned as it stands, e.g. "ppc64le".
		switch (tArch) {
		case "amd64":
		case "x86_64":
			return "x86_64";
		case "aarch64":
		case "arm64":
			return "aarch64";
		case "x86":
		case "i386":
		case "i486":
		case "i586":
		case "i686":
			return "x86";
		default:
			return tArch;
		}
	}
}
