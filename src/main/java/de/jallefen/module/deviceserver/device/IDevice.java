/*
 * Contract for a device on the device server. It covers the IMEI key, ESN, name and description,
 * the enabled, online and extended-version flags, the in and out security keys, and timestamps for
 * creation, data transfer, sync, AGPS and last access. It also declares four callbacks for server
 * login, online-state changes, incoming transmissions and incoming events. FAbstractDevice
 * implements every accessor and leaves the callbacks to concrete device classes.
 */
package de.jallefen.module.deviceserver.device;

import de.jallefen.entity.persistence.IExtensibleEntity;
import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FServerLoginTransmission;

public interface IDevice extends IExtensibleEntity {

	long getImei();

	void setImei(long pImei);

	String getEsn();

	void setEsn(String pEsn);

	String getName();

	void setName(String pName);

	String getDescription();

	void setDescription(String pDescription);

	boolean isEnabled();

	void setEnabled(boolean pEnabled);

	boolean isOnline();

	void setOnline(boolean pOnline);
	
	boolean isExtVersion();
	
	void setExtVersion(boolean pExtVersion);
	
	String getInSecurityKey();
	
	void setInSecurityKey(String pInSecurityKey);
	
	String getOutSecurityKey();
	
	void setOutSecurityKey(String pOutSecurityKey);

	long getLastDataTransfer();
	
	void setLastDataTransfer(long pLastDataTransfer);
	
	long getLastSync();
	
	void setLastSync(long pLastSync);
	
	long getLastBadSync();
	
	void setLastBadSync(long pLastBadSync);
	
	boolean isAgpsEnabled();
	
	void setAgpsEnabled(boolean pAgpsEnabled);
	
	long getAgpsValid();
	
	void setAgpsValid(long pAgpsValid);
	
	long getAgpsTimestamp();
	
	void setAgpsTimestamp(long pAgpsTimestamp);
	
	long getLastAgps();
	
	void setLastAgps(long pLastAgps);
	
	long getLastBadAgps();
	
	void setLastBadAgps(long pLastBadAgps);
	
	long getLastAccessed();
	
	void setLastAccessed(long pLastAccessed);
	
	long getCreated();

	void setCreated(long pCreated);

	/**
	 * Receives the login transmission when the device logs in to the server.
	 */
	void onServerLogin(FServerLoginTransmission pLoginTransmission);
	
	/**
	 * FAbstractDevice calls this from setOnline only when the online flag changes value.
	 */
	void onChangeOnlineState();
	
	void onIncomingTransmission(FTransmission pTransmission);
	
	void onIncomingEvent(FTransmission pEvent);
	
}
