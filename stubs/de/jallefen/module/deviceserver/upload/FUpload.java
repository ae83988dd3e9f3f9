// Stands in for the device server's upload, which is not in the tree, nor is its protocol.
// It sends the resource's bytes as they are, in packets of the set size, over the link it
// was given, and reports each packet. The slots are the packets sent in one go; as no
// acknowledgement of the device is defined, a slot is free again once its packet is written,
// so the stand-in waits for nothing and the timeout and retries are never used.
package de.jallefen.module.deviceserver.upload;

import de.jallefen.com.FLink;
import de.jallefen.module.deviceserver.command.transmitter.ETransmissionMode;
import de.jallefen.module.deviceserver.resources.data.FResourceData;
import de.jallefen.module.deviceserver.upload.job.EUploadState;
import de.jallefen.module.deviceserver.upload.observer.IUploadObserver;
import de.jallefen.module.deviceserver.upload.observer.message.EUploadMessage;
import de.jallefen.module.deviceserver.upload.observer.message.FUploadMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads a resource to the device on a link, on a thread of its own.
 */
public class FUpload {

	private final FLink mLink;
	private final FUploadConfig mConfig = new FUploadConfig();
	private final List<IUploadObserver> mObservers = new CopyOnWriteArrayList<IUploadObserver>();
	private volatile Thread mThread;
	private volatile boolean mInterrupted;

	/** @param pLink the link the packets are sent on */
	public FUpload(FLink pLink) {
		mLink = pLink;
	}

	public void addObserver(IUploadObserver pObserver) {
		mObservers.add(pObserver);
	}

	public FUploadConfig getConfig() {
		return mConfig;
	}

	public boolean isRunning() {
		Thread tThread = mThread;
		return tThread != null && tThread.isAlive();
	}

	/** Starts the upload of pData; the mode is not used by the stand-in. */
	public synchronized void startUpload(final FResourceData pData, ETransmissionMode pMode) {
		if (isRunning()) {
			return;
		}
		mInterrupted = false;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				upload(pData.getPlainData());
			}
		}, "upload");
		mThread.setDaemon(true);
		mThread.start();
	}

	/** Aborts the running upload before its next packet. */
	public void interrupt() {
		mInterrupted = true;
	}

	private void upload(byte[] pData) {
		int tSize = mConfig.getPacketSize();
		int tSlots = Math.max(1, mConfig.getSlots());
		int[] tPackets = new int[(pData.length + tSize - 1) / tSize];
		for (IUploadObserver tObserver : mObservers) {
			tObserver.onUploadStarted();
			tObserver.onStateChange(EUploadState.RUNNING);
			tObserver.setPackets(tPackets.clone());
			tObserver.onProgress(new FUploadMessage(EUploadMessage.STARTED), 0);
		}
		EUploadMessage tResult = EUploadMessage.SUCCEEDED;
		try {
			for (int tFirst = 0; tFirst < tPackets.length && tResult == EUploadMessage.SUCCEEDED; tFirst += tSlots) {
				// one packet per slot
				for (int i = tFirst; i < Math.min(tFirst + tSlots, tPackets.length); i++) {
					if (mInterrupted) {
						tResult = EUploadMessage.ABORTED;
						break;
					}
					mLink.send(Arrays.copyOfRange(pData, i * tSize, Math.min(pData.length, (i + 1) * tSize)));
					tPackets[i] = IUploadObserver.PACKET_SENT;
					for (IUploadObserver tObserver : mObservers) {
						tObserver.setPacket(i, IUploadObserver.PACKET_SENT);
						tObserver.onProgress(new FUploadMessage(EUploadMessage.PACKET_SENT), (i + 1) / (double) tPackets.length);
					}
				}
			}
		} catch (IOException tEx) {
			tResult = EUploadMessage.FAILED;
		}
		FUploadMessage tMessage = new FUploadMessage(tResult);
		for (IUploadObserver tObserver : mObservers) {
			tObserver.onProgress(tMessage, tResult == EUploadMessage.SUCCEEDED ? 1 : 0);
			if (tResult == EUploadMessage.SUCCEEDED) {
				tObserver.onStateChange(EUploadState.SUCCEEDED);
				tObserver.onUploadSucceed();
			} else if (tResult == EUploadMessage.ABORTED) {
				tObserver.onStateChange(EUploadState.ABORTED);
				tObserver.onUploadAborted();
			} else {
				tObserver.onStateChange(EUploadState.FAILED);
				tObserver.onUploadFailed();
			}
			tObserver.onUploadCompleted();
			tObserver.onMessage(tMessage);
		}
	}
}
