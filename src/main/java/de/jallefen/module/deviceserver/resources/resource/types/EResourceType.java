package de.jallefen.module.deviceserver.resources.resource.types;

/**
 * Kinds of resources; the lower case name is the XML tag and type in content.xml.
 */
public enum EResourceType {
	/**
	 * The reader picks a type by its upper-cased name, not by these values.
	 */
	FIRMWARE("firmware"), RESOURCE("resource"), AGPS("agps");

	private final String mValue;

	private EResourceType(String pValue) {
		mValue = pValue;
	}

	public String getResourceValue() {
		return mValue;
	}
}
