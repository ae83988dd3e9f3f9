// Stands in for the device server's upload, which is not in the tree.
package de.jallefen.module.deviceserver.upload.observer.message;

/**
 * A message of an upload to its observers.
 */
public class FUploadMessage {

	private final EUploadMessage mUploadMessage;

	public FUploadMessage(EUploadMessage pUploadMessage) {
		mUploadMessage = pUploadMessage;
	}

	public EUploadMessage getUploadMessage() {
		return mUploadMessage;
	}
}
