/*
 * Runs a history download from a device over a link on a worker thread. doRun sends a read setup
 * command with the timespan and takes the estimated size from the reply as the progress maximum.
 * It then repeats the read command for the view's chosen format until a reply contains the
 * completion marker, reporting each outcome through the view's cb callbacks. Text formats are
 * appended to the download file reply by reply. Binary formats arrive as length-prefixed frames
 * that handleString and handleByte pick out of the incoming data through the mDataMode state
 * machine, with both handlers synchronized on this object.
 */
package de.jallefen.plugins.history;

import de.jallefen.com.FLink;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.plugins.editor.FCommandHandlerModule;
import de.jallefen.project.workbench.util.FWorkerThread;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class FDownloadThread
	extends FWorkerThread
{

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private EDataMode mDataMode;
	private final FHistoryControl mOwner;
	private final FCommandHandlerModule mCommandHandler;
	private final FLink mLink;
	private final String mTimespan;

	/**
	 * Holds the frame currently being filled; its length is the frame's declared size.
	 */
	private byte[] mBinInput;
	/**
	 * Grows as BINARY frames arrive; bytes beyond mDownloadPosition are spare capacity.
	 */
	private byte[] mBinDownloaded;

	private int mContentSize;
	/**
	 * Next write index into mBinInput, reset to zero after each frame.
	 */
	private int mBytePtr;

	/**
	 * Total bytes of finished frames for any binary format. It drives progress and, for BINARY,
	 * marks the end of valid data in mBinDownloaded.
	 */
	private int mDownloadPosition = 0;

	public FDownloadThread(FHistoryControl pOwner, FLink pLink, String pTimespan, FCommandHandlerModule pCommandHandler)
	{
		super();
		setDataMode(EDataMode.ASCII);
		mOwner = pOwner;
		mTimespan = pTimespan;
		mCommandHandler = pCommandHandler;
		mLink = pLink;
		// Registers this thread's parser with the link; run removes it again when the thread ends.
		mLink.addConsumer(getParser());
	}

	/**
	 * BYTE1 takes the high byte of a 16-bit length, BYTE2 the low byte, and CONTENT then collects
	 * that many bytes. Example: 0x01 then 0x2C gives 256 + 44 = 300 content bytes, while a length
	 * of 0 returns straight to ASCII. Returns false in ASCII mode and true while a frame is
	 * consumed.
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	protected synchronized boolean handleByte(byte pByte)
	{
		switch (getDataMode())
		{
			case ASCII:
				return false;
			case BYTE1:
				mContentSize = (pByte & 0xFF) << 8;
				setDataMode(EDataMode.BYTE2);
				mLogger.debug("Hist Download Thread Binary setDataMode( EDataMode.BYTE2 ) {} ", mContentSize);
				return true;
			case BYTE2:
				mContentSize |= pByte & 0xFF;
				setDataMode(mContentSize > 0 ? EDataMode.CONTENT : EDataMode.ASCII);
				mBinInput = new byte[mContentSize];
				mLogger.debug("Hist Download Thread Binary contentSize {} ", mContentSize);
				return true;
			case CONTENT:
				if (mBinInput == null)
				{
					mBinInput = new byte[mContentSize];
				}
				// A frame is handled on the byte after its last content byte, and that byte is
				// consumed without being stored.
				if (mBytePtr < mContentSize)
				{
					mBinInput[mBytePtr++] = pByte;
				}
				else
				{
					FHistoryView tView = (FHistoryView) mOwner.getView();
					// BIN_CONVERT and KML hand the whole frame to the owner, while BINARY appends
					// it to the collected buffer at mDownloadPosition.
					if (tView.getDownloadType() == EDownloadFormat.BIN_CONVERT)
					{
						mOwner.decode(mBinInput);
					}
					if (tView.getDownloadType() == EDownloadFormat.KML)
					{
						mOwner.createKML(mBinInput);
					}
					if (tView.getDownloadType() == EDownloadFormat.BINARY)
					{
						ensureDownloadCapacity(mDownloadPosition + mBinInput.length);
						System.arraycopy(mBinInput, 0, mBinDownloaded, mDownloadPosition, mBinInput.length);
					}
					setDataMode(EDataMode.ASCII);
					// Advanced after the copy so the BINARY append lands at the old end, and for
					// every binary format so progress moves.
					mDownloadPosition += mBinInput.length;
					// Clears the index and size but keeps mBinInput; the next BYTE2 allocates a
					// fresh array.
					reset();
				}
				return true;
			default:
				return false;
		}

	}

	@Override
	protected synchronized boolean handleString(String pString)
	{
		FHistoryView tView = (FHistoryView) mOwner.getView();
		mCommandHandler.parseAsciiData(pString);
		// Every line goes to the command handler first. For the three binary formats, a line
		// echoing the read command switches to BYTE1 so the following bytes are taken as a frame.
		// The match ignores case and outer spaces.
		if (pString.toLowerCase().trim().contains("gps.history.read"))
		{
			if (tView.getDownloadType() == EDownloadFormat.BIN_CONVERT || tView.getDownloadType() == EDownloadFormat.BINARY || tView.getDownloadType() == EDownloadFormat.KML)
			{
				setDataMode(EDataMode.BYTE1);
			}
		}
		return true;
	}

	@Override
	public void run()
	{
		try
		{
			doRun();
		}
		finally
		{
			// Runs on every exit, including early returns and exceptions, so the parser never
			// stays attached to the link.
			mLink.removeConsumer(getParser());
		}
	}

	private void doRun()
	{
		FHistoryView tView = (FHistoryView) mOwner.getView();
		FCmdObject tResponse = mCommandHandler.writeCommand(mLink, "$PFAL,GPS.History.SetRead," + mTimespan, true);
		String tMessage = tResponse.getDataAsString();
		if (isCancel())
		{
			tView.cbDownloadCanceled();
			return;
		}
		if (tResponse.mSuccess != 1)
		{
			tView.cbDownloadError(tMessage);
			return;
		}

		if (tMessage.contains("0 Bytes (0 KB) estimated")) // no data to download
		{
			tView.cbDownloadEmpty(tMessage);
			return;
		}
		//set appropriate max bar	
		try
		{
			// The size is the text between the first character and the first space, so a reply
			// beginning "x12345 Bytes" gives 12345. A parse failure is reported as a download
			// error.
			String tProgressMax = tMessage.trim().substring(1, tMessage.indexOf(' '));
			int tEstimatedSize = Integer.parseInt(tProgressMax);
			tView.setProgressMaximum(tEstimatedSize);
			if (tEstimatedSize < 0)
			{
				tView.cbDownloadError(tMessage);
				return;
			}
			synchronized (this)
			{
				// Starts the download with an empty buffer, under the same lock handleByte holds
				// while appending.
				mBinDownloaded = new byte[0];
			}
		}
		catch (Exception e)
		{
			tView.cbDownloadError(tMessage);
			return;
		}

		do
		{
			// Cancellation is checked before each read request, not while one is waiting for its
			// reply.
			if (isCancel())
			{
				tView.cbDownloadCanceled();
				return;
			}

			mLogger.debug("Hist Download Thread getDownloadType() {} ", tView.getDownloadType());
			switch (tView.getDownloadType())
			{
				case BINARY:
					tResponse = mCommandHandler.writeCommand(mLink, "$PFAL,gps.history.read,fmt=bin", true);
					break;
				case BIN_CONVERT:
					tResponse = mCommandHandler.writeCommand(mLink, "$PFAL,gps.history.read,fmt=bin", true);
					break;
				case RMC:
					tResponse = mCommandHandler.writeCommand(mLink, "$PFAL,gps.history.read,fmt=rmc", true);
					break;
				case KML:
					tResponse = mCommandHandler.writeCommand(mLink, "$PFAL,gps.history.read,fmt=bin", true);
					break;
				case TEXT:
					tResponse = mCommandHandler.writeCommand(mLink, "$PFAL,gps.history.read,fmt=txt", true);
					break;
				case USER:
					tResponse = mCommandHandler.writeCommand(mLink, "$PFAL,gps.history.read,fmt=user", true);
					break;
			}
			tMessage = tResponse.getDataAsString();

			mLogger.debug("Hist Download Thread {} ", tResponse.getDataAsString());
			if (tResponse.mSuccess != 1)
			{
				tView.cbDownloadError(tMessage);
				return;
			}
			if (tView.getDownloadType() == EDownloadFormat.RMC || tView.getDownloadType() == EDownloadFormat.TEXT || tView.getDownloadType() == EDownloadFormat.USER)
			{
				writeToFile(tMessage);
			}
			if (tView.getDownloadType() == EDownloadFormat.BINARY && mBinInput != null)
			{
				writeBinaryPart();
			}
			tView.setProgressCurrent(mDownloadPosition);
		}
		while (!tMessage.contains("$readout completed"));
		// The collected buffer is written by a non-appending open, so the file ends up holding
		// exactly mBinDownloaded's valid bytes.
		if (tView.getDownloadType() == EDownloadFormat.BINARY)
		{
			writeBinary();
		}
		tView.cbDownloadCompleted(tMessage);

	}

	private void writeBinaryPart()
	{
		//always append
		try
		{
			FileOutputStream tFos = new FileOutputStream(mOwner.getDownloadFile(), true);
			try
			{
				tFos.write(mBinInput);
				tFos.close();
			}
			catch (IOException tEx)
			{
				tEx.printStackTrace();
			}
		}
		catch (FileNotFoundException tEx)
		{
			tEx.printStackTrace();
		}
	}

	/**
	 * Appends one text reply to the download file; failures are printed and the download carries
	 * on.
	 */
	private void writeToFile(String pMessage)
	{
		try
		{
			// Create file 
			FileWriter fstream = new FileWriter(mOwner.getDownloadFile(), true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(pMessage);
			//Close the output stream
			out.close();
			fstream.close();
		}
		catch (Exception e)
		{//Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
	}

	private void writeBinary()
	{

		try
		{
			FileOutputStream tFos = new FileOutputStream(mOwner.getDownloadFile());
			try
			{
				synchronized (this)
				{
					// Writes only the filled part, capped at the buffer length.
					tFos.write(mBinDownloaded, 0, Math.min(mDownloadPosition, mBinDownloaded.length));
				}
				tFos.close();
			}
			catch (IOException tEx)
			{
				tEx.printStackTrace();
			}
		}
		catch (FileNotFoundException tEx)
		{
			tEx.printStackTrace();
		}
	}

	private final synchronized EDataMode getDataMode()
	{
		return mDataMode;
	}

	private final synchronized void setDataMode(EDataMode pDataMode)
	{
		mDataMode = pDataMode;
	}

	private void reset()
	{
		mBytePtr = 0;
		mContentSize = 0;
	}

	/**
	 * Grows to the larger of the required size and double the current length, so repeated appends
	 * copy rarely. Example: a length of 1000 with 1300 required gives 2000.
	 */
	private void ensureDownloadCapacity(int pRequired)
	{
		if (mBinDownloaded == null)
		{
			mBinDownloaded = new byte[0];
		}
		if (pRequired > mBinDownloaded.length)
		{
			int tNewLength = Math.max(pRequired, mBinDownloaded.length * 2);
			mBinDownloaded = Arrays.copyOf(mBinDownloaded, tNewLength);
		}
	}

	/**
	 * ASCII is text, BYTE1 and BYTE2 are the high and low length bytes, and CONTENT is the frame
	 * body.
	 */
	private enum EDataMode
	{
		ASCII,
		BYTE1,
		BYTE2,
		CONTENT
	}

}
