package de.jallefen.plugins.ieee802154pan;

/**
 * This Class is a Singleton which holds the current Network-Configuration by
 * the means of supplying a Getter- and Setter-Mehod. It has Methods for
 * accessing the Channel, PAN ID, BO/SO- as well as Scan-settings
 */
public class NetworkConfigData {
	/**
	 * Reference to the sole instance of the NetworkConfigData
	 */
	private static NetworkConfigData pNetworkConfigData;
	/**
	 * Channel that the Network will operate in
	 */
	private byte pChannel = 0x0B;
	/**
	 * PAN ID of the Network
	 */
	private byte[] pPANID = { (byte) 0xfa, (byte) 0xc0 };
	/**
	 * Beacon Order of the Network
	 */
	private byte pBO = 0x0F;
	/**
	 * Superframe-Order of the Network
	 */
	private byte pSO = 0x0F;
	/**
	 * Setting to use security or not
	 */
	private boolean pUseSecurity = false;
	/**
	 * Indicates whether or not the Network is already started.
	 */
	private boolean pNWstarted = false;
	/**
	 * Array of booleans indicating which of the channels to choose when
	 * performing a Net-Scan
	 */
	private final boolean[] pScanCh = { true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true };
	/**
	 * Indicates how many symbols the Channel should be scanned when using an
	 * Active-Scan
	 */
	private byte pScanSD = 5;

	/**
	 * Returns the channel setting of the config-data
	 * 
	 * @return the channel-setting
	 */
	public byte getChannel() {
		return pChannel;
	}

	/**
	 * Returns the PAN-ID setting of the config-data
	 * 
	 * @return the PAN-ID
	 */
	public byte[] getPANID() {
		// The stored array itself is returned, not a copy, so writing into it changes the
		// configuration every other holder of the singleton sees.
		return pPANID;
	}

	/**
	 * Returns the Beacon-Order-Setting of the config-data
	 * 
	 * @return the Beacon-Order-Setting.
	 */
	public byte getBO() {
		return pBO;
	}

	/**
	 * Returns the Superframe-Order-Setting of the config-data.
	 * 
	 * @return Superframe-Order-Setting.
	 */
	public byte getSO() {
		return pSO;
	}

	/**
	 * Returns the boolean indicating whether security should be used.
	 * 
	 * @return Indicates whether security should be used.
	 */
	public boolean getSecuritySetting() {
		return pUseSecurity;
	}

	/**
	 * Returns an Array of boolean indicating which of the Channels shall be
	 * used when performing a Net-Scan.
	 * 
	 * @return Array of booleans indicating which Channels to scan
	 */
	public boolean[] getScanChannels() {
		// Returns the live array. setScanChannels writes into this same final array, so a caller's
		// reference reflects later changes.
		return pScanCh;
	}

	/**
	 * returns a String representation of the channels to use when performing a
	 * Net-Scan
	 * 
	 * @return a string representing the Channels to scan
	 */
	public String getScanChannelsString() {
		// Index 0 is channel 11 and index 15 is channel 26, so the string reads left to right from
		// 11 to 26. With the defaults it is "1111111111111111"; with only channel 11 off it is
		// "0111111111111111".
		String ts = "";
		for (int i = 0; i < 16; i++) {
			if (pScanCh[i]) {
				ts += '1';
			} else {
				ts += '0';
			}
		}
		return ts;
	}

	/**
	 * Method returns the Scan-Duration supplied by the Configuration
	 * 
	 * @return current configuration of Scan-Duration
	 */
	public byte getScanSD() {
		return pScanSD;
	}

	/**
	 * Method sets the Channel that the Network will operate in
	 * 
	 * @param tbchannel
	 *            Channel that the Network will operate in
	 */
	public void setChannel(byte tbchannel) {
		// Stored unchanged. This class applies no range check.
		this.pChannel = tbchannel;
	}

	/**
	 * Method sets the PAN-ID of the network.
	 * 
	 * @param tbpanid
	 *            PAN-ID that the Network shall have
	 */
	public void setPANID(byte[] tbpanid) {
		// Keeps the caller's array reference, so later changes by the caller show through
		// getPANID. The length is not checked; the default holds two bytes.
		this.pPANID = tbpanid;
	}

	/**
	 * Method sets the Beacon-Order of the network.-
	 * 
	 * @param tbbo
	 *            Beacon-Order (BO) for the Network
	 */
	public void setBO(byte tbbo) {
		this.pBO = tbbo;
	}

	/**
	 * Method sets the Superframe-Order of the network.
	 * 
	 * @param tbso
	 *            Superframe-order (SO) for the Network
	 */
	public void setSO(byte tbso) {
		this.pSO = tbso;
	}

	/**
	 * Method sets whether or not the dongle should use security.
	 * 
	 * @param tsec
	 *            The setting whether or not security shall be used
	 */
	public void setSecuritySetting(boolean tsec) {
		this.pUseSecurity = tsec;
	}

	/**
	 * Set the Channels as Array of Boolean
	 * 
	 * @param ch11
	 *            Channel 11 (2.405GHz), Channels are to be used (TRUE) or not
	 *            (FALSE) when doing a Net-Scan
	 * @param ch12
	 *            Channel 12 (2.410GHz)
	 * @param ch13
	 *            Channel 13 (2.415GHz)
	 * @param ch14
	 *            Channel 14 (2.420GHz)
	 * @param ch15
	 *            Channel 15 (2.425GHz)
	 * @param ch16
	 *            Channel 16 (2.430GHz)
	 * @param ch17
	 *            Channel 17 (2.435GHz)
	 * @param ch18
	 *            Channel 18 (2.440GHz)
	 * @param ch19
	 *            Channel 19 (2.445GHz)
	 * @param ch20
	 *            Channel 20 (2.450GHz)
	 * @param ch21
	 *            Channel 21 (2.455GHz)
	 * @param ch22
	 *            Channel 22 (2.460GHz)
	 * @param ch23
	 *            Channel 23 (2.465GHz)
	 * @param ch24
	 *            Channel 24 (2.470GHz)
	 * @param ch25
	 *            Channel 25 (2.475GHz)
	 * @param ch26
	 *            Channel 26 (2.480GHz)
	 */
	public void setScanChannels(boolean ch11, boolean ch12, boolean ch13,
			boolean ch14, boolean ch15, boolean ch16, boolean ch17,
			boolean ch18, boolean ch19, boolean ch20, boolean ch21,
			boolean ch22, boolean ch23, boolean ch24, boolean ch25,
			boolean ch26) {
		// Array index i holds the flag for channel i + 11.
		pScanCh[0] = ch11;
		pScanCh[1] = ch12;
		pScanCh[2] = ch13;
		pScanCh[3] = ch14;
		pScanCh[4] = ch15;
		pScanCh[5] = ch16;
		pScanCh[6] = ch17;
		pScanCh[7] = ch18;
		pScanCh[8] = ch19;
		pScanCh[9] = ch20;
		pScanCh[10] = ch21;
		pScanCh[11] = ch22;
		pScanCh[12] = ch23;
		pScanCh[13] = ch24;
		pScanCh[14] = ch25;
		pScanCh[15] = ch26;
	}

	/**
	 * Sets the Scan-Duration as defined by the IEEE-Standard
	 * 
	 * @param tScanSD
	 *            new Scan-Duration setting to use when performing Net-scans
	 */
	public void setScanSD(byte tScanSD) {
		pScanSD = tScanSD;
	}

	/**
	 * Indicates whether or not the Network has already been created.
	 * 
	 * @return whether or not the network is created already
	 */
	public boolean NWisstarted() {
		// This flag starts false, and setNWstarted only ever sets it to true. Nothing in this
		// class clears it again.
		return pNWstarted;
	}

	/**
	 * Marks the network as having been started already.
	 */
	public void setNWstarted() {
		pNWstarted = true;
	}

	/**
	 * Method used and needed by the singleton architecture and instantiates the
	 * class if necessary.
	 * 
	 * @return Returns a reference to the instantiated singleton class
	 */
	public static NetworkConfigData getRef() {
		// The instance is created on the first call, and later calls return that same object.
		if (pNetworkConfigData != null)
			return pNetworkConfigData;

		pNetworkConfigData = new NetworkConfigData();

		return pNetworkConfigData;
	}
}
