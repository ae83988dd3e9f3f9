/*
 * Defines the selectable port kinds, each with a lookup caption and a readable caption, and turns
 * caption text back into a constant. For every constant the first caption equals its constant
 * name, so EPortTypes.valueOf and value accept the same text.
 */
package de.jallefen.plugins.port;

public enum EPortTypes {
	SERIAL("SERIAL", "Serial Port"),
	UDP_CLIENT("UDP_CLIENT", "UDP Client"),
	UDP_SERVER("UDP_SERVER", "UDP Server"),
	TCP_CLIENT("TCP_CLIENT", "TCP Client"),
	TCP_SERVER("TCP_SERVER", "TCP Server"),
	SSH_CLIENT("SSH_CLIENT", "SSH Client"),
	API_D2SPHERE("API_D2SPHERE", "D2SPHERE"),
	API_PERCEPXION("API_PERCEPXION", "Percepxion");

	private String mCaption = "";
	private String mCaption2 = "";

	EPortTypes(String pCaption, String pCaption2) {
		mCaption= pCaption;
		mCaption2 = pCaption2;
	}

	/**
	 * Compares against each constant's first caption, ignoring case. It returns null for a null
	 * name or for text that matches none, so callers must supply their own default.
	 */
	public static EPortTypes value(String pName) {
		if(pName != null) {
	        for(EPortTypes tType : EPortTypes.values()) {
	            if(tType.getCaption().equalsIgnoreCase(pName))
	            	return tType;
	        }
		}
        return null;
	}

	public static String[] valuesAsString() {
		String[] tValues = new String[values().length];

		for(int i=0; i<values().length; i++)
			tValues[i] = values()[i].getCaption();

		return tValues;
	}

	public String getCaption() {
		return mCaption;
	}

	public String getReadableCaption() {
		return mCaption2;
	}
}
