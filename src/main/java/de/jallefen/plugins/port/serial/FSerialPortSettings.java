/*
 * Typed access to a serial port's settings, stored as string properties of the port's node. Enum
 * settings are stored by constant name and read back through a lookup that falls back to a
 * default. DTR and RTS are stored as "1" or "0". Each nested enum pairs its ordinal, returned by
 * getValue, with a caption for the settings pane.
 */
package de.jallefen.plugins.port.serial;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

/**
 * The settings of a serial port. The values of the enums are the codes that
 * FSerialPort hands to the SerialConfig.
 */
public class FSerialPortSettings extends FAbstractPortSettings {

	/**
	 * Order matters: getValue is the ordinal, so BR_110 is 0 and BR_115200 is 11. Inserting or
	 * reordering constants changes every code after that point.
	 */
	public enum EBaudRate {
		BR_110("110"), BR_150("150"), BR_300("300"), BR_600("600"), BR_1200("1200"), BR_2400("2400"),
		BR_4800("4800"), BR_9600("9600"), BR_19200("19200"), BR_38400("38400"), BR_57600("57600"),
		BR_115200("115200"), BR_230400("230400"), BR_460800("460800");

		private final String mCaption;

		EBaudRate(String pCaption) {
			mCaption = pCaption;
		}

		public int getValue() {
			return ordinal();
		}

		public String getCaption() {
			return mCaption;
		}
	}

	/**
	 * The codes are ordinals, not bit counts: LN_5 is 0 and LN_8 is 3.
	 */
	public enum EDataBits {
		LN_5("5"), LN_6("6"), LN_7("7"), LN_8("8");

		private final String mCaption;

		EDataBits(String pCaption) {
			mCaption = pCaption;
		}

		public int getValue() {
			return ordinal();
		}

		public String getCaption() {
			return mCaption;
		}
	}

	public enum EStopBits {
		ST_1("1"), ST_2("2");

		private final String mCaption;

		EStopBits(String pCaption) {
			mCaption = pCaption;
		}

		public int getValue() {
			return ordinal();
		}

		public String getCaption() {
			return mCaption;
		}
	}

	public enum EParity {
		NONE("None"), ODD("Odd"), EVEN("Even"), MARK("Mark"), SPACE("Space");

		private final String mCaption;

		EParity(String pCaption) {
			mCaption = pCaption;
		}

		public int getValue() {
			return ordinal();
		}

		public String getCaption() {
			return mCaption;
		}
	}

	public enum EFlowControl {
		NONE("None"), XONXOFF("XON/XOFF"), CTSRTS("CTS/RTS"), DSRDTR("DSR/DTR");

		private final String mCaption;

		EFlowControl(String pCaption) {
			mCaption = pCaption;
		}

		public int getValue() {
			return ordinal();
		}

		public String getCaption() {
			return mCaption;
		}
	}

	public FSerialPortSettings(FNode pConfig) {
		super(pConfig);
	}

	public String getPortName() {
		return mConfig.property("portname");
	}

	public void setPortName(String pName) {
		mConfig.putProperty("portname", pName);
	}

	public EBaudRate getBaudRate() {
		// With no stored value, or a name that matches no constant, 115200 baud is used.
		return get("baudrate", EBaudRate.BR_115200);
	}

	public void setBaudRate(EBaudRate pBaudRate) {
		// Stored by name rather than by code, so a saved value still reads back correctly after
		// the constants are reordered.
		mConfig.putProperty("baudrate", pBaudRate.name());
	}

	public EDataBits getDataBits() {
		return get("databits", EDataBits.LN_8);
	}

	public void setDataBits(EDataBits pDataBits) {
		mConfig.putProperty("databits", pDataBits.name());
	}

	public EStopBits getStopBits() {
		return get("stopbits", EStopBits.ST_1);
	}

	public void setStopBits(EStopBits pStopBits) {
		mConfig.putProperty("stopbits", pStopBits.name());
	}

	public EParity getParity() {
		return get("parity", EParity.NONE);
	}

	public void setParity(EParity pParity) {
		mConfig.putProperty("parity", pParity.name());
	}

	public EFlowControl getFlowControl() {
		return get("flowcontrol", EFlowControl.NONE);
	}

	public void setFlowControl(EFlowControl pFlowControl) {
		mConfig.putProperty("flowcontrol", pFlowControl.name());
	}

	public boolean isDtr() {
		// Only an explicit "0" turns DTR off; any other value, including an empty one, reads as
		// on. RTS below follows the same rule.
		return !mConfig.property("dtr").equals("0");
	}

	public void setDtr(boolean pDtr) {
		mConfig.putProperty("dtr", pDtr ? "1" : "0");
	}

	public boolean isRts() {
		return !mConfig.property("rts").equals("0");
	}

	public void setRts(boolean pRts) {
		mConfig.putProperty("rts", pRts ? "1" : "0");
	}

	/** @return the stored value of the enum, or pDefault if none is stored */
	private <T extends Enum<T>> T get(String pName, T pDefault) {
		// Linear scan over the constants of pDefault's enum, compared with the stored string. A
		// stored name that matches none, such as "BR_100", falls through to pDefault.
		for (T tValue : pDefault.getDeclaringClass().getEnumConstants()) {
			if (tValue.name().equals(mConfig.property(pName)))
				return tValue;
		}
		return pDefault;
	}
}
