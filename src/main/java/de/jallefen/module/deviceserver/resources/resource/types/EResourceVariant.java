package de.jallefen.module.deviceserver.resources.resource.types;

/**
 * Variants of a firmware: the standard one and the simple phone (elderly
 * images, own phonebook); UNKNOWN for a package that names none or another.
 */
public enum EResourceVariant {
	STD("std"), SIM("sim"), UNKNOWN("unknown");

	private final String mValue;

	private EResourceVariant(String pValue) {
		mValue = pValue;
	}

	public String getVariantValue() {
		return mValue;
	}

	/** Gets the variant with the value (case ignored), UNKNOWN for any other. */
	public static EResourceVariant fromValue(String pValue) {
		// Compares ignoring case, so "STD" gives STD; a null or empty value gives UNKNOWN.
		for (EResourceVariant tVariant : values()) {
			if (tVariant.mValue.equalsIgnoreCase(pValue)) {
				return tVariant;
			}
		}
		return UNKNOWN;
	}
}
