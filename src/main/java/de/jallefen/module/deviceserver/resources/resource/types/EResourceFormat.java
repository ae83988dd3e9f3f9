package de.jallefen.module.deviceserver.resources.resource.types;

/**
 * Formats of a resource's file; the lower case name is the format in content.xml.
 */
public enum EResourceFormat {
	/**
	 * The reader finds a format by its upper-cased name, so "bin" gives BIN.
	 */
	BIN
}
