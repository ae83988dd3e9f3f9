/*
 * Holds the state of one device and implements the IDevice accessors over it. Each field marked
 * APersistableField maps to a column; most of them name their column with a DEVICE_FIELD_
 * constant, and the IMEI serves as the key. The only setter with a side effect is setOnline, which
 * calls onChangeOnlineState when the flag actually flips. The class is abstract because it leaves
 * the IDevice callbacks (server login, online change, incoming transmissions and events) to
 * subclasses.
 */
package de.jallefen.module.deviceserver.device;

import de.jallefen.entity.persistence.extensible.FExtensibleEntity;
import de.jallefen.mapping.persistence.EKeyMode;
import de.jallefen.mapping.persistence.annotations.APersistableField;
import de.jallefen.mapping.persistence.annotations.APersistableKey;

public abstract class FAbstractDevice extends FExtensibleEntity implements IDevice {

	/**
	 * Column names used by the persistence annotations below, so changing a value here renames the
	 * mapped column.
	 */
	public static final String DEVICE_FIELD_IMEI 			= "imei";
	public static final String DEVICE_FIELD_ESN 				= "esn";
	public static final String DEVICE_FIELD_NAME 			= "name";
	public static final String DEVICE_FIELD_DESCRIPTION 	= "description";
	public static final String DEVICE_FIELD_CREATED 		= "created";
	public static final String DEVICE_FIELD_ENABLED 		= "enabled";
	public static final String DEVICE_FIELD_ONLINE 		= "online";
	public static final String DEVICE_FIELD_EXTVERSION 	= "extversion";
	public static final String DEVICE_FIELD_INSECURITYKEY = "inseckey";
	public static final String DEVICE_FIELD_OUTSECURITYKEY= "outseckey";
	
	public static final String DEVICE_FIELD_AGPSENABLED 	= "agpsenabled";
	public static final String DEVICE_FIELD_LASTAGPS 		= "lastagps";
	public static final String DEVICE_FIELD_AGPSTIMESTAMP = "agpstimestamp";
	public static final String DEVICE_FIELD_AGPSVALID		= "agpsvalid";

	/**
	 * The IMEI is the entity key with key mode MANUALLY, so the key is expected to be assigned
	 * through setImei rather than generated.
	 */
	@APersistableField(Column = DEVICE_FIELD_IMEI)
	@APersistableKey(KeyMode = EKeyMode.MANUALLY)
	private long mImei;
	
	@APersistableField(Column = DEVICE_FIELD_ESN)
	private String mEsn;
	
	@APersistableField(Column = DEVICE_FIELD_NAME)
	private String mName;
	
	@APersistableField(Column = DEVICE_FIELD_DESCRIPTION)
	private String mDescription;
	
	@APersistableField(Column = DEVICE_FIELD_ENABLED)
	private boolean mEnabled;
	
	@APersistableField(Column = DEVICE_FIELD_ONLINE)
	private boolean mOnline;
	
	@APersistableField(Column = DEVICE_FIELD_EXTVERSION)
	private boolean mExtVersion;
	
	@APersistableField(Column = DEVICE_FIELD_INSECURITYKEY)
	private String mInSecurityKey;
	
	@APersistableField(Column = DEVICE_FIELD_OUTSECURITYKEY)
	private String mOutSecurityKey;
	
	/**
	 * Unlike the other persisted fields, this one and mLastSync name no column in the annotation.
	 */
	@APersistableField
	private long mLastDataTransfer;
	
	@APersistableField(Column = DEVICE_FIELD_CREATED)
	private long mCreated;
	
	@APersistableField
	private long mLastSync;
	
	/**
	 * Both fields are transient and carry no persistence annotation, so they are excluded from
	 * Java serialization.
	 */
	private transient long mLastBadSync;
	private transient long mLastAccessed;

	@APersistableField(Column = DEVICE_FIELD_AGPSENABLED)
	private boolean mAgpsEnabled;
	
	@APersistableField(Column = DEVICE_FIELD_LASTAGPS)
	private long mLastAgps;
	
	@APersistableField(Column = DEVICE_FIELD_AGPSTIMESTAMP)
	private long mAgpsTimestamp;
	
	/**
	 * Carries no persistence annotation, unlike the other AGPS fields, though it is not declared
	 * transient.
	 */
	private long mLastBadAgps;
	
	@APersistableField(Column = DEVICE_FIELD_AGPSVALID)
	private long mAgpsValid;
	
	@Override
	public long getImei() {
		return mImei;
	}

	@Override
	public void setImei(long pImei) {
		mImei = pImei;
	}

	@Override
	public String getEsn() {
		return mEsn;
	}

	@Override
	public void setEsn(String pEsn) {
		mEsn = pEsn;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String pName) {
		mName = pName;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}
	
	@Override
	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}
	
	@Override
	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
	}

	@Override
	public boolean isOnline() {
		return mOnline;
	}

	@Override
	public synchronized void setOnline(boolean pOnline) {
		boolean tOldState = isOnline();
		mOnline = pOnline;
		
		if (pOnline != tOldState)
			onChangeOnlineState();
	}

	/**
	 * The accessors from here down to the AGPS validity pair are final, so subclasses cannot
	 * override them.
	 */
	@Override
	public final boolean isExtVersion() {
		return mExtVersion;
	}
	
	@Override
	public final void setExtVersion(boolean pExtVersion) {
		mExtVersion = pExtVersion;
	}
	
	@Override
	public String getInSecurityKey() {
		return mInSecurityKey;
	}
	
	@Override
	public void setInSecurityKey(String pInSecurityKey) {
		mInSecurityKey = pInSecurityKey;
	}

	@Override
	public String getOutSecurityKey() {
		return mOutSecurityKey;
	}
	
	@Override
	public void setOutSecurityKey(String pOutSecurityKey) {
		mOutSecurityKey = pOutSecurityKey;
	}
	
	@Override
	public long getCreated() {
		return mCreated;
	}

	@Override
	public void setCreated(long pCreated) {
		mCreated = pCreated;
	}
	
	@Override
	public long getLastDataTransfer() {
		return mLastDataTransfer;
	}

	@Override
	public void setLastDataTransfer(long pLastDataTransfer) {
		mLastDataTransfer = pLastDataTransfer;
	}
	
	@Override
	public long getLastSync() {
		return mLastSync;
	}

	@Override
	public void setLastSync(long pLastSync) {
		mLastSync = pLastSync;
	}
	
	@Override
	public final long getLastBadSync() {
		return mLastBadSync;
	}

	@Override
	public final void setLastBadSync(long pLastBadSync) {
		mLastBadSync = pLastBadSync;
	}
	
	@Override
	public final long getLastAccessed() {
		return mLastAccessed;
	}
	
	@Override
	public final void setLastAccessed(long pLastAccessed) {
		mLastAccessed = pLastAccessed;
	}
	
	@Override
	public final boolean isAgpsEnabled() {
		return mAgpsEnabled;
	}
	
	@Override
	public final void setAgpsEnabled(boolean pAgpsEnabled) {
		mAgpsEnabled = pAgpsEnabled;
	}
	
	@Override
	public final long getLastAgps() {
		return mLastAgps;
	}
	
	@Override
	public final void setLastAgps(long pLastAgps) {
		mLastAgps = pLastAgps;
	}
	
	@Override
	public final long getLastBadAgps() {
		return mLastBadAgps;
	}
	
	@Override
	public final void setLastBadAgps(long pLastBadAgps) {
		mLastBadAgps = pLastBadAgps;
	}
	
	@Override
	public final long getAgpsValid() {
		return mAgpsValid;
	}
	
	@Override
	public final void setAgpsValid(long pAgpsValid) {
		mAgpsValid = pAgpsValid;
	}
	
	@Override
	public long getAgpsTimestamp() {
		return mAgpsTimestamp;
	}
	
	@Override
	public void setAgpsTimestamp(long pAgpsTimestamp) {
		mAgpsTimestamp = pAgpsTimestamp;
	}
	
}
