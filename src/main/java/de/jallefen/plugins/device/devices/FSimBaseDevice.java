/*
 * Simulates a tracking device that keeps a TCP session with a server, logs in and answers text
 * commands. Construction builds a key/value config from a default file and a per-IMEI file, then
 * starts three threads: the client loop in run() connects, logs in and dispatches every received
 * line, while DevicePingRunnable and DeviceDataRunnable periodically push a ping or a test event.
 * All writes to the shared output stream happen while holding the instance lock, so frames from
 * different threads do not interleave. Config changes received by command are written back to the
 * per-IMEI file and re-applied.
 */
package de.jallefen.plugins.device.devices;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.jallefen.util.FFileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public class FSimBaseDevice implements Runnable {

	public static final int NOT_CREATED = 0;

	public static final int CREATED = 1;

	public static final int NOT_CONNETCTED = 3;

	public static final int CONNETCTED = 1;

	public static final int LOGGEDIN = 4;

	public static final int TERMINATED = 3;

	public static final int SENTDATA = 2;

	/**
	 * Written by the client, ping and reconnect paths; the constants share values, so compare
	 * against them with care.
	 */
	private int mState = NOT_CREATED;

	private String mReadString = "";

	/**
	 * Pause of the data thread between test events, in milliseconds (30 s).
	 */
	private long mDelayData = 30000L;

	/**
	 * Pause of the ping thread between pings, in milliseconds (540000 ms is 9 minutes).
	 */
	private long mDelayPing = 540000L;

	/**
	 * Refreshed by connect(), login() and ping() only; plain sent_msg() calls leave it unchanged.
	 */
	private long mTimeLastTransmission = 0L;

	private Socket mClientSocket;

	private DataOutputStream mOutToServer;

	private BufferedReader mIinFromServer;

	private Thread mThread;

	private Thread mPingThread;

	private Thread mDataThread;

	private String mDeviceHW = "FOX3-V rev:21-NU";

	private String mDeviceHWrev = "rev:21-NU";

	private String mDeviceSW = "avl_3.2.0_rc1";

	private String mDeviceSWbase64 = "(YXZsXzIuOS42AHJjMTk=)";

	private String mIMSI = "";

	private String mICCID = "";

	private String mVIN = "";

	private String mIMEI = "";

	private long mID = 0L;

	private String mServer = "localhost";

	private int mServerPort = 4444;

	private int mEncryption = 0;

	private SimpleDateFormat sDFtime = new SimpleDateFormat("HHmmss");

	private SimpleDateFormat sDFdate = new SimpleDateFormat("ddMMyy");

	private HashMap<String, Object> mDevice;

	/**
	 * Keys are matched case-sensitively, so command handlers lower-case keys before put and get.
	 */
	private Hashtable<String, String> mConfig;

	private String mConfigPath = "";

	public FSimBaseDevice(String pServer, int port, long pID) {
		mServer = pServer;
		mServerPort = port;
		mID = pID;
		// Derives a 15-digit Luhn-valid IMEI from the numeric ID.
		mIMEI = createIMEI(mID);
		init();
	}

	public FSimBaseDevice(String pServer, int port, String pIMEI) {
		mServer = pServer;
		mServerPort = port;
		// The ID only feeds the device name here, so every device built this way reports a name
		// ending in 1.
		mID = 1l;
		mIMEI = pIMEI;
		init();
	}

	/**
	 * Joins the profile lines with CRLF and parses them as JSON into mDevice; on any failure
	 * mDevice stays null and construction continues.
	 */
	private void loadDefaultDevice() {
		try {
			String tLine;
			String tDeviceJson = "";
			Vector<String> tVec = FFileUtils
					.readFile(FFileUtils.createFile("data/simulator/default.device.json"));
			for (int i = 0; i < tVec.size(); i++) {
				tLine = tVec.elementAt(i);
				tDeviceJson += tLine + "\r\n";
			}
			ObjectMapper mapper = new ObjectMapper();
			mDevice = mapper.readValue(tDeviceJson, HashMap.class);
		} catch (Exception tE) {
			System.out.println(mIMEI + "no default Device loaded");
			tE.printStackTrace();
		}
	}

	/**
	 * Skips lines starting with "//" and lines without '='; splitting with limit 2 keeps later '='
	 * in the value, so "a=b=c" stores key "a" with value "b=c".
	 */
	private void loadDefaultConfig() {
		String tLine;
		Vector<String> tVec = FFileUtils.readFile(FFileUtils.createFile("data/simulator/default.conf"));
		for (int i = 0; i < tVec.size(); i++) {
			tLine = tVec.elementAt(i);
			if (!tLine.startsWith("//") && tLine.contains("=")) {
				String[] tToken = tLine.split("=", 2);
				mConfig.put(tToken[0], tToken[1]);
			}
		}
	}

	private void loadConfig() {
		// Uses the IMEI known before initConfig() runs, so a gsm.imei entry inside this file does
		// not change which file is read.
		mConfigPath = mConfigPath + "tmp/" + mIMEI + ".conf";
		mConfig.put("device.name", "FOX3_" + mID);
		String tLine;
		Vector<String> tVec = FFileUtils.readFile(FFileUtils.createFile(mConfigPath));
		for (int i = 0; i < tVec.size(); i++) {
			tLine = tVec.elementAt(i);
			if (!tLine.startsWith("//") && tLine.contains("=")) {
				String[] tToken = tLine.split("=", 2);
				mConfig.put(tToken[0], tToken[1]);
			}
		}
	}

	/**
	 * A tcp.client.connect value such as "0,host,4444" overrides the server and port; otherwise
	 * the current pair is stored back in that format. gsm.imei likewise wins over the
	 * constructor's IMEI when present.
	 */
	private void initConfig() {
		String tValue = mConfig.get("tcp.client.connect");
		if (tValue != null && tValue.startsWith("0,")) {
			String[] tToken = tValue.split(",");
			mServer = tToken[1];
			mServerPort = Integer.parseInt(tToken[2]);
		} else {
			mConfig.put("tcp.client.connect", "0," + mServer + "," + mServerPort);
		}
		tValue = mConfig.get("gsm.imei");
		if (tValue != null) {
			mIMEI = tValue;
		} else {
			mConfig.put("gsm.imei", mIMEI);
		}
	}

	/**
	 * The first key is written with append false, truncating the file, and later keys are
	 * appended; key order follows the Hashtable's iteration order.
	 */
	private void writeConfig() {
		Set<String> keys = mConfig.keySet();
		boolean tAppend = false;
		for (String key : keys) {
			FFileUtils.writeFile(mConfigPath, key + "=" + mConfig.get(key) + "\r\n", tAppend);
			tAppend = true;
		}
		// Re-applies the config so a newly set tcp.client.connect or gsm.imei takes effect on the
		// next connect.
		initConfig();
	}

	/**
	 * Builds 8 TAC digits plus a 6-digit zero-padded serial, then a Luhn check digit. For ID 3:
	 * digits 99900000000003, doubling odd positions gives 9+9+9+6=33, check (10-3)%10=7, result
	 * 999000000000037. IDs above 999999 widen the serial; only the first 14 characters feed the
	 * checksum.
	 */
	public static String createIMEI(long pID) {
		String tTAC = "99900000"; // TAC as prefix
		String tSNR = String.format("%06d", pID);
		String imei = tTAC + tSNR;
		int sum = 0;
		// Apply Luhn rule
		for (int i = 0; i < 14; i++) {
			int digit = (int) (imei.charAt(i) - '0');
			if (i % 2 == 1) {
				digit *= 2;
			}
			// A doubled digit above 9 contributes its digit sum, e.g. 18 becomes 9.
			sum += digit > 9 ? digit - 9 : digit;
		}
		// apply Luhn rule, calculate checksum (number 15. of IMEI)
		String tSUM = ((10 - (sum % 10)) % 10) + "";

		imei += tSUM.charAt(0);
		return "" + imei;
	}

	/**
	 * Closes the socket before interrupting the helper threads, so a blocked read in the client
	 * thread ends with an exception. The state is set to TERMINATED even when a step fails.
	 */
	public void close() {
		try {
			if (mClientSocket != null) {
				mClientSocket.close();
			} else {
				mClientSocket = null;
			}
			if (mPingThread != null) {
				mPingThread.interrupt();
				mPingThread = null;
			}
			if (mDataThread != null) {
				mDataThread.interrupt();
				mDataThread = null;
			}
			mThread.stop();
			mThread = null;
		} catch (Exception tE) {
			tE.printStackTrace();
			mThread = null;
		}
		mState = TERMINATED;
	}

	/**
	 * The order matters: defaults first, then the per-device file overrides them, then
	 * initConfig() resolves server and IMEI before reinit() starts threads that use them.
	 */
	public void init() {
		try {
			// try to load device profile
			loadDefaultDevice();
			// build basic config
			mConfig = new Hashtable<String, String>();
			loadDefaultConfig();
			mConfig.put("device.name", "FOX3_" + mID); // set the name in any case on conf
			loadConfig();
			initConfig();

			reinit();
			System.out.println(mIMEI + " Virtual Device created");
		} catch (Exception tE) {
			tE.printStackTrace();
		}
	}

	/**
	 * Starts only threads that are missing or dead, so calling it again after a disconnect never
	 * duplicates a running loop.
	 */
	private void reinit() {
		try {
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread(this, "CLIENT_" + mIMEI);
				mThread.start();
			}
			if (mPingThread == null || !mPingThread.isAlive()) {
				mPingThread = new Thread(new DevicePingRunnable(), "ping_" + mIMEI);
				mPingThread.start();
			}
			if (mDataThread == null || !mDataThread.isAlive()) {
				mDataThread = new Thread(new DeviceDataRunnable(), "data_" + mIMEI);
				mDataThread.start();
			}
			initConfig();

			mState = CREATED;
		} catch (Exception tE) {
			tE.printStackTrace();
		}
	}

	/**
	 * Marks the transmission time before opening the socket; any failure leaves the socket null
	 * and returns false so run() can retry.
	 */
	private boolean connect() {
		try {
			mTimeLastTransmission = System.currentTimeMillis();
			mClientSocket = new Socket(mServer, mServerPort);
			mOutToServer = new DataOutputStream(mClientSocket.getOutputStream());
			mIinFromServer = new BufferedReader(new InputStreamReader(mClientSocket.getInputStream()));
			System.out.println(mIMEI + " Virtual Device connected");
			mState = CONNETCTED;
			return true;
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception on connect()");
			mClientSocket = null;
			mState = TERMINATED;
			return false;
		}
	}

	private void disconnect() {
		try {
			mClientSocket.close();
			mClientSocket = null;
			mState = TERMINATED;
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception on disconnect()");
			mClientSocket = null;
			mState = TERMINATED;
		}
		System.out.println(mIMEI + " Virtual Device disconnected");
	}

	/**
	 * Waits 60 s between tearing down and reconnecting; any exception restarts the whole sequence.
	 */
	private void reconnect() {
		try {
			disconnect();
			reinit();
			Thread.sleep(60000);
			connect();
		} catch (Exception tE) {
			reconnect();
		}
	}

	/**
	 * Produces an NMEA RMC sentence with void status V, zeroed coordinates and the current UTC
	 * time and date, e.g. "$GPRMC,135558.000,V,...,031117,,".
	 */
	private String getGPRMC() {
		String tDate = "";
		String tTime = "";
		Date tDat = new Date();
		sDFtime.setTimeZone(TimeZone.getTimeZone("UTC"));
		sDFdate.setTimeZone(TimeZone.getTimeZone("UTC"));
		tTime = sDFtime.format(tDat);
		tDate = sDFdate.format(tDat);
		return "$GPRMC," + tTime + ".000,V,0000.0000,N,00000.0000,E,,," + tDate + ",,";
	}

	/**
	 * Builds one login frame of "$key=value" lines closed by $SUCCESS and $<end>; a write failure
	 * triggers reconnect().
	 */
	private void login() {
		String tSent = "";
		try {
			tSent = "$<MSG.Info.ServerLogin>\r\n";
			tSent += "$DeviceName=FOX3_" + mID + "\r\n";
			tSent += "$Security=" + mEncryption + "\r\n";
			tSent += "$Software=" + mDeviceSW + " " + mDeviceSWbase64 + "\r\n";
			tSent += "$Hardware=" + mDeviceHW + " " + mDeviceHWrev + "\r\n";
			tSent += "$LastValidPosition=" + getGPRMC() + "\r\n";
			tSent += "$IMEI=" + mIMEI + "\r\n";
			tSent += "$PhoneNumber=12345678900\r\n";
			tSent += "$LocalIP=1.1.1.1\r\n";
			tSent += "$CmdVersion=2\r\n";
			tSent += "$SUCCESS\r\n";
			tSent += "$<end>\r\n";
			mTimeLastTransmission = System.currentTimeMillis();
			// sent the data
			mState = LOGGEDIN;
			synchronized (this) {
				mOutToServer.writeBytes(tSent);
			}
			System.out.println(mIMEI + "< login : \r\n" + tSent);
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception on login()");
			reconnect();
		}
	}

	/**
	 * Synchronized so the ping cannot land inside a frame being written by another thread; a
	 * failed write marks the session TERMINATED and closes the socket.
	 */
	private synchronized void ping() {
		try {
			mOutToServer.writeBytes("ping\r\n");
			mOutToServer.flush();
			mTimeLastTransmission = System.currentTimeMillis();
			System.out.println(mIMEI + " ping");
			mState = SENTDATA;
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception on ping()");
			mState = TERMINATED;
			disconnect();
		}
	}

	/**
	 * Appends CRLF to the given text. Before the first connect the stream is null, the write
	 * throws and the method returns false.
	 */
	public synchronized boolean sent_msg(String pCMD) {
		try {
			mOutToServer.writeBytes(pCMD + '\r' + '\n');
			return true;
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception on sent_msg()");
			return false;
		}
	}

	/**
	 * Parses "$PFAL,ID<id>,<cmd>,<sub>=<value>" by fixed offsets. Example
	 * "$PFAL,ID42,Cnf.Set,DEV.NAME=x" yields id "42", command "Cnf.Set", sub "DEV.NAME" and value
	 * "x". Without "id" at offsets 6 to 8 all parts stay empty and the command falls to the final
	 * else branch.
	 */
	private void execPFAL(String pCMD) {
		System.out.println(mIMEI + " exec PFAL cmd : \r\n" + pCMD);
		String tResponse = "";
		String tPFAL_ID = "";
		String tPFAL_CMD = "";
		String tPFAL_DATA = "";
		String tPFAL_CMD_SUB = "";
		String tPFAL_CMD_SUB_DATA = "";
		// pfal id=12345,MSG.Info.ServerLogin
		if (pCMD.substring(1, 5).equalsIgnoreCase("pfal")) {
			// parse all PFAL stuff
			if (pCMD.substring(6, 8).equalsIgnoreCase("id")) {
				// Throws when no comma follows offset 8; get_msg() catches it since this parsing
				// is outside the try.
				tPFAL_ID = pCMD.substring(8, pCMD.indexOf(",", 8));
				tPFAL_CMD = pCMD.substring(pCMD.indexOf(",", 8) + 1, pCMD.length());
				// Starting the search at 1 and requiring a position above 2 ignores commas among
				// the first three characters.
				if (tPFAL_CMD.indexOf(",", 1) > 2) {
					tPFAL_DATA = tPFAL_CMD.substring(tPFAL_CMD.indexOf(",", 1) + 1, tPFAL_CMD.length());
					tPFAL_CMD = tPFAL_CMD.substring(0, tPFAL_CMD.indexOf(",", 1));
				}
				if (tPFAL_DATA.indexOf("=", 1) > 2) {
					tPFAL_CMD_SUB_DATA = tPFAL_DATA.substring(tPFAL_DATA.indexOf("=", 1) + 1, tPFAL_DATA.length());
					tPFAL_CMD_SUB = tPFAL_DATA.substring(0, tPFAL_DATA.indexOf("=", 1));
				} else {
					tPFAL_CMD_SUB = tPFAL_DATA;
				}
			}
		}
		try {
			// parse CMD
			if (tPFAL_CMD.toLowerCase().startsWith("msg.version.complete.ext")) {
				sentPFALreponse(tPFAL_CMD, tPFAL_ID,
						new String[] { "Hardware: " + mDeviceHW, "HardwareRev: " + mDeviceHWrev,
								"HardwareOptions: [BAT] [MOTION] [UBLOX]", "Software: " + mDeviceSW, "SoftwareID: AVL3",
								"Production ID: 3064110205200119", "ProductionCode: 0x19", "Bios: 2.1.3",
								"GSM SW: GE865 10.00.003 0", "GPS: UBLOX SW:7.03 (45969), HW:00040007",
								"IMSI: " + mIMSI, "ICCID: " + mICCID, "VIN: " + mVIN },
						true);
			}
			// answer cmd sys.device.reset
			else if (tPFAL_CMD.toLowerCase().startsWith("sys.device.reset")) {
				sentPFALreponse(tPFAL_CMD, tPFAL_ID, new String[] { "" }, true);
				// Sleeps the calling client thread for 10 s after the reply before dropping the
				// connection.
				Thread.sleep(10000); // wait 10seconds
				disconnect();
				reinit();
			}
			// answer event
			else if (tPFAL_CMD.toLowerCase().startsWith("msg.event")) {
				sentPFALreponse(tPFAL_CMD, tPFAL_ID, new String[] { "sending event for interface Serial0" }, true);
			}
			// answer send.rawserial
			else if (tPFAL_CMD.toLowerCase().startsWith("msg.send.rawserial")) {
				sentPFALreponse(tPFAL_CMD, tPFAL_ID, new String[] { "enqueued 546466 bytes to" }, true);
			}
			// answer io
			else if (tPFAL_CMD.toLowerCase().startsWith("io")) {
				sentPFALreponse(tPFAL_CMD, tPFAL_ID, new String[] {}, true);
			}
			// answer cmd cnf.set
			else if (tPFAL_CMD.toLowerCase().startsWith("cnf.set")
					|| tPFAL_CMD.toLowerCase().startsWith("config.set")) {
				// Stored under the lower-cased key so cnf.get finds it regardless of the case the
				// server sends.
				mConfig.put(tPFAL_CMD_SUB.toLowerCase(), tPFAL_CMD_SUB_DATA);
				writeConfig();
				sentPFALreponse(tPFAL_CMD, tPFAL_ID, new String[] { tPFAL_CMD_SUB + " written to flash" }, true);
			}
			// answer cmd cnf.get
			else if (tPFAL_CMD.toLowerCase().startsWith("cnf.get")
					|| tPFAL_CMD.toLowerCase().startsWith("config.get")) {
				// get the data for
				System.out.println(mIMEI + "Try get config for  : " + tPFAL_CMD_SUB);
				sentPFALreponse(tPFAL_CMD, tPFAL_ID,
						new String[] { "" + tPFAL_CMD_SUB + "=" + mConfig.get(tPFAL_CMD_SUB.toLowerCase()) }, true);
			}
			// answer cmd cnf.show
			else if (tPFAL_CMD.toLowerCase().startsWith("cnf.show")
					|| tPFAL_CMD.toLowerCase().startsWith("config.show")) {
				// Keys are shown upper-cased, in Hashtable iteration order.
				String[] tStrArry = new String[mConfig.size()];
				int i = 0;
				Set<String> keys = mConfig.keySet();
				for (String key : keys) {
					tStrArry[i] = key.toUpperCase() + "=" + mConfig.get(key);
					i++;
				}
				sentPFALreponse(tPFAL_CMD, tPFAL_ID, tStrArry, true);
			} else {
				sentPFALreponse(tPFAL_CMD, tPFAL_ID,
						new String[] { "not implemented on virtual device but correct syntax!" }, true);
			}
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception : ");
			tE.printStackTrace();
		}

	}

	/**
	 * Inputs starting with "hallo" are ignored here; "tsi.open" and "tsi.close" each get two event
	 * frames, and any other input gets no reply.
	 */
	private void execRAWcmd(String pCMD) {
		System.out.println("CLIENT_" + mIMEI + " exec RAW cmd : \r\n" + pCMD);
		try {
			if (!pCMD.toLowerCase().startsWith("hallo")) {
				if (pCMD.toLowerCase().startsWith("tsi.open")) {
					sentTCPClient(new String[] { "<sfal.event text='tsi.open'>" });
					sentTCPClient(new String[] { "<sfal.event text='ok'>" });
				} else if (pCMD.toLowerCase().startsWith("tsi.close")) {
					sentTCPClient(new String[] { "<sfal.event text='tsi.close'>" });
					sentTCPClient(new String[] { "<sfal.event text='ok'>" });
				}
			}
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception : ");
			tE.printStackTrace();
		}
	}

	/**
	 * Lines end in LF only, and each call always appends the same fixed RMC sentence and $<end>.
	 */
	private synchronized void sentTCPClient(String[] pPFALdata) {
		try {
			System.out.println(mIMEI + "< response : \r\n" + pPFALdata);
			for (String tLine : pPFALdata) {
				mOutToServer.writeBytes("$" + tLine + "\n");
			}
			mOutToServer.writeBytes("$GPRMC,135558.000,A,5040.3866,N,01058.8534,E,0.09,346.46,031117,,*0F\r\n");
			mOutToServer.writeBytes("$<end>\r\n");
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception : ");
			tE.printStackTrace();
		}
	}

	/**
	 * Frames a reply as "$<cmd>", one "$" line per entry, then $SUCCESS or $ERROR, then
	 * "$<end:id>" or "$<end>" when the id is null or empty. Example: command "Cnf.Set", id "42",
	 * data {"X written to flash"} gives four lines ending "$<end:42>".
	 */
	private synchronized void sentPFALreponse(String pPFAL, String pPFALid, String[] pPFALdata, boolean pSuccess) {
		try {
			String tSent = "$<" + pPFAL + ">\r\n";
			if (pSuccess) {
				for (String tLine : pPFALdata) {
					tSent += "$" + tLine + "\r\n";
				}
				tSent += "$SUCCESS\r\n";
			} else {
				tSent += "$ERROR\r\n";
			}
			if (pPFALid == null || pPFALid.equals("")) {
				tSent += "$<end>\r\n";
			} else {
				tSent += "$<end:" + pPFALid + ">\r\n";
			}
			mOutToServer.writeBytes(tSent);
			System.out.println(mIMEI + "< pfal response : \r\n" + tSent);
		} catch (Exception tE) {
			System.out.println(mIMEI + "Exception : ");
			tE.printStackTrace();
		}
	}

	/**
	 * Dispatches case-insensitively by prefix: greeting, PFAL command, or raw command.
	 */
	private void get_msg(String pCMD) {
		System.out.println(mIMEI + "> mgs received : \r\n" + pCMD);
		try {
			if (pCMD.toLowerCase().startsWith("hallo")) {
				synchronized (this) {
					mOutToServer.writeBytes("Hallo\r\n");
				}
			} else if (pCMD.toLowerCase().startsWith("$pfal")) {
				execPFAL(pCMD);
			} else {
				execRAWcmd(pCMD);
			}
		} catch (Exception tE) {
			System.out.println(mIMEI + " Exception : ");
			tE.printStackTrace();
		}
	}

	public long getLastTransmission() {
		return mTimeLastTransmission;
	}

	public int getState() {
		return mState;
	}

	/**
	 * The inner loop retries connect() every 10 s, then logs in, sends an initial event and reads
	 * lines until the stream ends, after which it reconnects. A SocketException closes the socket
	 * and the outer loop starts over.
	 */
	public void run() {
		try {
			while (true) {
				try {
					while (true) {
						if (!connect()) {
							mThread.yield();
							mThread.sleep(10000);
							continue;
						}
						login();
						String tStr = "$<sfal.event text='IMEI:357520072879006, RPM:&(ERR), Speed:&(ERR), ENG.Load:&(ERR)'>*4B\r\n";
						tStr += "$GPRMC,070631.000,A,2220.3799,N,11408.9837,E,0.03,192.33,090318,,*05\r\n";
						tStr += "$<end>\r\n";
						this.sent_msg(tStr);
						while ((mReadString = mIinFromServer.readLine()) != null) {
							this.get_msg(mReadString);
						}
					}
				} catch (SocketException tDisconnetE) {
					System.out.println(mIMEI + " Disconnected by Server! ");
					this.disconnect();
				} catch (Exception tE) {
					System.out.println(mIMEI + " Exception : ");
					tE.printStackTrace();
				}
			}
		} catch (Exception tE) {
			System.out.println(mIMEI + " Exception : ");
			tE.printStackTrace();
		}
	}

	public String getmIMEI() {
		return mIMEI;
	}

	/**
	 * Sleeps mDelayPing then pings, forever; an interrupt from close() ends the loop through the
	 * catch.
	 */
	public class DevicePingRunnable implements Runnable {

		public void run() {
			try {
				while (true) {
					mPingThread.yield();
					mPingThread.sleep(mDelayPing);
					ping();
				}
			} catch (Exception tE) {
				System.out.println(mIMEI + " Exception : ");
				tE.printStackTrace();
			}
		}
	}

	/**
	 * Every mDelayData sends a test event; sends before a connection exists fail and only print a
	 * message.
	 */
	public class DeviceDataRunnable implements Runnable {

		public void run() {
			try {
				while (true) {
					mDataThread.yield();
					mDataThread.sleep(mDelayData);
					String tStr = "$<sfal.event.info text='TEST'>\r\n";
					tStr += "$GPRMC,070631.000,A,2220.3799,N,11408.9837,E,0.03,192.33,090318,,*05\r\n";
					tStr += "$<end>\r\n";
					sent_msg(tStr);
				}
			} catch (Exception tE) {
				System.out.println(mIMEI + " Exception : ");
				tE.printStackTrace();
			}
		}
	}

	/**
	 * Optional arguments are host and port; the port defaults to 4444.
	 */
	public static void main(String[] args) {
		String tHost = args.length > 0 ? args[0] : "stage.simulator.example";
		int tPort = args.length > 1 ? Integer.parseInt(args[1]) : 4444;
		new FSimBaseDevice(tHost, tPort, "999000000000003");
	}
}
