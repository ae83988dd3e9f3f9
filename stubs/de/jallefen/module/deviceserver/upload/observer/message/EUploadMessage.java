// Stands in for the device server's upload, which is not in the tree.
package de.jallefen.module.deviceserver.upload.observer.message;

/**
 * What an upload tells its observers; the texts are in the bundle i18n.workbench.
 */
public enum EUploadMessage {
	STARTED("upload.message.started", true),
	PACKET_SENT("upload.message.packetsent", true),
	SUCCEEDED("upload.message.succeeded", false),
	ABORTED("upload.message.aborted", false),
	FAILED("upload.message.failed", false);

	private final String mLocalizationKey;
	private final boolean mSuppressDialog;

	private EUploadMessage(String pLocalizationKey, boolean pSuppressDialog) {
		mLocalizationKey = pLocalizationKey;
		mSuppressDialog = pSuppressDialog;
	}

	public String getLocalizationKey() {
		return mLocalizationKey;
	}

	/** @return true if the message is only shown as state, not in a dialog */
	public boolean isSuppressDialog() {
		return mSuppressDialog;
	}
}
