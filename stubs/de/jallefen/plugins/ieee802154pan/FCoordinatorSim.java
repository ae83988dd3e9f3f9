// Stand-in for the IEEE 802.15.4 coordinator dongle, a device, written from the
// PAN view's commands and parsers (FNetwork): it answers reset, start, scan and
// access-control commands from what it was sent; it runs no radio network.
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.com.FLink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A coordinator dongle on this machine: answers the coordinator's line protocol
 * ($CCCC:SSSS,... lines ending in CRLF) and the InTrack scanner lines, and sends
 * indications of devices. Used through an FLink in the tests; its main connects
 * to a TCP server port of the workbench.
 */
public class FCoordinatorSim {

	/** the channel energies answered to an ED scan, channel 11 first */
	public static final int[] ENERGIES = { 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, 0x80, 0x90, 0xA0, 0xB0, 0xC0,
			0xD0, 0xE0, 0xF0, 0xFF };

	private final FLink mLink;
	private final StringBuilder mBuffer = new StringBuilder();
	private final List<String> mReceived = new CopyOnWriteArrayList<String>();
	private OutputStream mOut;
	/** lines go out one after the other on a thread of their own, as from a port */
	private final ExecutorService mWriter = Executors.newSingleThreadExecutor(pRunnable -> {
		Thread tThread = new Thread(pRunnable, "coordinator");
		tThread.setDaemon(true);
		return tThread;
	});
	private volatile String mStartStatus = "00";
	/** in the main: a KeyFob that asks to join after the first start and reports once allowed */
	private String mDemoDevice;
	private boolean mDemoAsked = false;

	public FCoordinatorSim() {
		mLink = new FLink(pBytes -> {
			byte[] tBytes = new byte[pBytes.remaining()];
			pBytes.get(tBytes);
			receive(new String(tBytes, StandardCharsets.ISO_8859_1));
		});
	}

	/** The dongle's end: attach it to a control's down link. */
	public FLink getLink() {
		return mLink;
	}

	/** The lines received so far, each with its line end. */
	public List<String> getReceived() {
		return mReceived;
	}

	/** The status the next start confirmation carries, "00" or e.g. "E2" for a PAN conflict. */
	public void setStartStatus(String pStatus) {
		mStartStatus = pStatus;
	}

	/** Waits until a line starting with pPrefix was received and returns it. */
	public String await(String pPrefix, long pMillis) throws InterruptedException {
		long tEnd = System.currentTimeMillis() + pMillis;
		do {
			for (String tLine : mReceived)
				if (tLine.startsWith(pPrefix))
					return tLine;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < tEnd);
		throw new AssertionError("no line " + pPrefix + " in " + mReceived);
	}

	/** Sends a line to the workbench, with CRLF, after the lines sent before. */
	public void send(String pLine) {
		mWriter.execute(() -> {
			System.out.println("coordinator -> " + pLine);
			byte[] tBytes = (pLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
			try {
				if (mOut != null) {
					mOut.write(tBytes);
					mOut.flush();
				} else {
					mLink.send(tBytes);
				}
			} catch (IOException tException) {
				tException.printStackTrace();
			}
		});
	}

	/** An unknown device asks to join. */
	public void associate(String pExtAddr) {
		send("$0102:0000," + pExtAddr + ",FFFF,0");
	}

	/** A device is reported active (online). */
	public void active(String pExtAddr, String pShortAddr) {
		send("$0C02:0000," + pExtAddr + "," + pShortAddr);
	}

	/** Data from a device with a short address: LQI as 2 hex, payload in hex. */
	public void data(String pShortAddr, String pLqi, String pPayload) {
		send("$0D02:0000,0," + pShortAddr + "," + pLqi + ",0," + String.format("%04X", pPayload.length()) + ","
				+ pPayload);
	}

	private void receive(String pText) {
		List<String> tLines = new java.util.ArrayList<String>();
		synchronized (mBuffer) {
			mBuffer.append(pText);
			int tPos;
			while ((tPos = mBuffer.indexOf("\r\n")) >= 0) {
				tLines.add(mBuffer.substring(0, tPos + 2));
				mBuffer.delete(0, tPos + 2);
			}
		}
		for (String tLine : tLines) {
			mReceived.add(tLine);
			System.out.println("coordinator <- " + tLine.trim());
			answer(tLine.trim());
		}
	}

	private void answer(String pLine) {
		if (pLine.startsWith("$InTrackOTA:")) {
			answerScanner(pLine);
			return;
		}
		if (pLine.length() < 11 || pLine.charAt(5) != ':') {
			return;
		}
		String tId = pLine.substring(1, 5);
		String tSeq = pLine.substring(6, 10);
		String[] tFields = pLine.substring(11).split(",");
		switch (tId) {
		case "0F00":
			send("$0F01:" + tSeq + ",00");
			send("$0032:0000");
			break;
		case "0020":
			send("$0021:" + tSeq + "," + mStartStatus);
			if (mDemoDevice != null && mDemoAsked == false && mStartStatus.equals("00")) {
				mDemoAsked = true;
				later(2000, () -> associate(mDemoDevice));
			}
			break;
		case "0010":
			StringBuilder tAnswer = new StringBuilder("$0011:" + tSeq + ",00");
			for (int i = 0; i < 16; i++)
				tAnswer.append(tFields[0].charAt(i) == '1' ? String.format(",%02X", ENERGIES[i]) : ",--");
			send(tAnswer.toString());
			break;
		case "0110":
			send("$0111:" + tSeq + ",00");
			if (tFields[0].equals(mDemoDevice)) {
				later(1000, () -> active(tFields[0], tFields[1]));
				later(2000, () -> data(tFields[1], "C8", "6202010100"));
			}
			break;
		case "0130":
			send("$0131:" + tSeq + ",00");
			break;
		case "0D00":
			send("$0D01:" + tSeq + ",00");
			break;
		default:
			break;
		}
	}

	private void answerScanner(String pLine) {
		String[] tParts = pLine.split(":");
		String tHead = tParts[0] + ":" + tParts[1] + ":";
		if (pLine.endsWith(":ScanChannels")) {
			// scanning takes its time: the view draws the devices while it lasts
			send(tHead + "ScanChannelsConfirm:Starting");
			later(500, () -> send("1:0017920099000001:FAC0,15,05,hello"));
			later(800, () -> send("2:0017920099000002:BEEF,20,03,abc"));
			later(1500, () -> send(tHead + "ScanChannelsConfirm:Finished"));
		} else if (pLine.contains(".Config.Set:")) {
			send(tHead + tParts[2] + "Confirm:Success");
		}
	}

	private void later(long pMillis, Runnable pRunnable) {
		Thread tThread = new Thread(() -> {
			try {
				Thread.sleep(pMillis);
				pRunnable.run();
			} catch (InterruptedException tException) {
			}
		});
		tThread.setDaemon(true);
		tThread.start();
	}

	/** Connects to a TCP server port of the workbench and answers there; stdin lines are sent as they are. */
	public void connect(String pHost, int pPort) throws IOException {
		Socket tSocket = new Socket(pHost, pPort);
		mOut = tSocket.getOutputStream();
		InputStream tIn = tSocket.getInputStream();
		Thread tReader = new Thread(() -> {
			byte[] tBytes = new byte[1024];
			try {
				int tCount;
				while ((tCount = tIn.read(tBytes)) > 0)
					receive(new String(tBytes, 0, tCount, StandardCharsets.ISO_8859_1));
			} catch (IOException tException) {
			}
			System.out.println("coordinator: connection closed");
			System.exit(0);
		});
		tReader.start();
	}

	/** Usage: FCoordinatorSim [host [port]], default localhost 8080. */
	public static void main(String[] pArgs) throws IOException {
		FCoordinatorSim tSim = new FCoordinatorSim();
		tSim.mDemoDevice = "0017920010000001";
		tSim.connect(pArgs.length > 0 ? pArgs[0] : "localhost", pArgs.length > 1 ? Integer.parseInt(pArgs[1]) : 8080);
		BufferedReader tIn = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
		String tLine;
		while ((tLine = tIn.readLine()) != null) {
			if (tLine.trim().length() > 0)
				tSim.send(tLine.trim());
		}
	}
}
