// Stands in for the device server's upload, which is not in the tree.
package de.jallefen.module.deviceserver.upload.observer;

import de.jallefen.module.deviceserver.upload.job.EUploadState;
import de.jallefen.module.deviceserver.upload.observer.message.EUserResponse;
import de.jallefen.module.deviceserver.upload.observer.message.FUploadMessage;

/**
 * Follows an upload. The calls come on the upload's thread.
 */
public interface IUploadObserver {

	/** a packet's state: written to the link (0: not yet) */
	int PACKET_SENT = 1;

	void onUploadStarted();

	/** The upload has ended, whatever its result; it comes after the result's call. */
	void onUploadCompleted();

	void onUploadSucceed();

	void onUploadAborted();

	void onUploadFailed();

	void onStateChange(EUploadState pState);

	/** @param pProgress the part sent, 0..1 */
	void onProgress(FUploadMessage pMessage, double pProgress);

	void onMessage(FUploadMessage pMessage);

	EUserResponse onRequest(FUploadMessage pMessage, EUserResponse[] pResponses);

	/** Gives the states of all packets of the upload. */
	void setPackets(int[] pPackets);

	void setPacket(int pPacketNo, int pState);
}
