// Stands in for the device server's upload, which is not in the tree. The stand-in
// asks the user nothing, so there is no answer but UNDEFINED.
package de.jallefen.module.deviceserver.upload.observer.message;

/**
 * An answer of the user to a question of the upload.
 */
public enum EUserResponse {
	UNDEFINED("upload.response.undefined");

	private final String mLocalizationKey;

	private EUserResponse(String pLocalizationKey) {
		mLocalizationKey = pLocalizationKey;
	}

	/** Gets the key of the answer's text in the bundle i18n.workbench. */
	public String getLocalizationKey() {
		return mLocalizationKey;
	}
}
