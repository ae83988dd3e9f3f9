/*
 * Holds one network's coordinator settings and status flags, with defaults of channel 11, PAN ID
 * "FAC0", BO and SO of 15, security off, not started, all sixteen scan channels enabled and a scan
 * duration of 5. The getters hand out the stored values, and the setters store whatever they are
 * given without checking ranges. The started flag can only be set, never cleared, and the
 * coordinator-reset flag gates the configuration form's events.
 */
package de.jallefen.plugins.ieee802154pan;

public class FNetworkConfigData {

    private static FNetworkConfigData pNetworkConfigData;
    //Channel configuration
    private int mChannel = 0x0B; //channel 11
    private String mPANId = "FAC0"; //Hex string
    /**
     * BO and SO both default to 15, which the form shows as no beacons and which also satisfies
     * the rule that SO must not exceed BO.
     */
    private int mBO = 15; //beacon order, default is 15 -> no beacons
    private int mSO = 15; //default Value
    private boolean mSecurityUse = false;
    private boolean mNwStarted = false;
    /**
     * Index 0 stands for channel 11 and index 15 for channel 26, the same offset of 11 used for
     * the channel combo.
     */
    private final boolean[] mScanCh = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    private int mScanSD = 5;
    private boolean mCoordIsResetted = false;
    public boolean mProfConfigIsRed = false;
    public boolean mAclDifferProfConfig = false;

    /**
     * Returns the used 802.15.4 channel
     *
     * @return the channel
     */
    public int getChannel() {
        return mChannel;
    }

    /**
     * Returns the PAN ID
     *
     * @return the 4 digit hex string representation of the PAN ID
     */
    public String getPANID() {
        return mPANId;
    }

    /**
     * Returns the Beacon order
     *
     * @return value between 0 and 15
     */
    public int getBO() {
        return mBO;
    }

    /**
     * Returns the Beacon superframe order
     *
     * @return value between 0-15
     */
    public int getSO() {
        return mSO;
    }

    /**
     * Returns the security status
     *
     * @return on/off
     */
    public boolean getSecuritySetting() {
        return mSecurityUse;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this config directly.
     */
    public boolean[] getScanChannels() {
        return mScanCh;
    }

    /**
     * Builds a sixteen-character mask in channel order, '1' for enabled and '0' for disabled,
     * starting with channel 11. The default gives sixteen '1's; enabling only channels 11 and 26
     * gives "1000000000000001".
     */
    public String getScanChannelsString() {
        String ts = "";
        for (int i = 0; i < 16; i++) {
            if (mScanCh[i]) {
                ts += '1';
            } else {
                ts += '0';
            }
        }
        return ts;
    }

    public int getScanSD() {
        return mScanSD;
    }

    /**
     * Until this is true, the configuration form ignores all button and combo selections.
     */
    public boolean coordIsResetted() {
        return mCoordIsResetted;
    }

    public void setChannel(int tbchannel) {
        this.mChannel = tbchannel;
    }

    public void setPANID(String tbpanid) {
        this.mPANId = tbpanid;
    }

    public void setBO(int tbbo) {
        this.mBO = tbbo;
    }

    public void setSO(int tbso) {
        this.mSO = tbso;
    }

    public void setSecuritySetting(boolean tsec) {
        this.mSecurityUse = tsec;
    }

    public void setScanChannels(boolean ch11, boolean ch12, boolean ch13, boolean ch14, boolean ch15, boolean ch16, boolean ch17, boolean ch18, boolean ch19, boolean ch20, boolean ch21, boolean ch22, boolean ch23, boolean ch24, boolean ch25, boolean ch26) {
        // Index 0 holds channel 11, index 15 holds channel 26
        mScanCh[0] = ch11;
        mScanCh[1] = ch12;
        mScanCh[2] = ch13;
        mScanCh[3] = ch14;
        mScanCh[4] = ch15;
        mScanCh[5] = ch16;
        mScanCh[6] = ch17;
        mScanCh[7] = ch18;
        mScanCh[8] = ch19;
        mScanCh[9] = ch20;
        mScanCh[10] = ch21;
        mScanCh[11] = ch22;
        mScanCh[12] = ch23;
        mScanCh[13] = ch24;
        mScanCh[14] = ch25;
        mScanCh[15] = ch26;

    }

    public void setScanSD(int tScanSD) {
        mScanSD = tScanSD;
    }

    public boolean NWisstarted() {
        return mNwStarted;
    }

    /**
     * Sets the flag one way only; no method here clears it.
     */
    public void setNWstarted() {
        this.mNwStarted = true;
    }

    public void setCoordisResetted(boolean tvalue) {
        this.mCoordIsResetted = tvalue;
    }

    void setAclDiffersToProfileConfig(boolean pVal) {
        mAclDifferProfConfig = pVal;
    }

    boolean AclDiffersToProfileConfig() {
        return mAclDifferProfConfig;
    }

    void setProfileConfigIsRed(boolean pVal) {
        mProfConfigIsRed = pVal;
    }

    boolean ProfileConfigIsRed() {
        return mProfConfigIsRed;

    }
}//end network config data
