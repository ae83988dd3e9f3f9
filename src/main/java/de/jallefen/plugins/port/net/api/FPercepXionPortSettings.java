package de.jallefen.plugins.port.net.api;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

/**
 * The settings of a PercepXion cloud port, kept in the port's node. The getters
 * give "" for an unset value.
 */
public class FPercepXionPortSettings extends FAbstractPortSettings {

	public FPercepXionPortSettings(FNode pConfig) {
		super(pConfig);
	}

	/** @return the API URL */
	public String getAddress() {
		// "url", "user", "password", "portal", "tenant" and "device" are the keys the values are
		// saved under in the node. Renaming one makes values already saved under the old key read
		// as "".
		return mConfig.property("url");
	}

	public void setAddress(String pUrl) {
		mConfig.putProperty("url", pUrl);
	}

	public String getUser() {
		return mConfig.property("user");
	}

	public void setUser(String pUser) {
		mConfig.putProperty("user", pUser);
	}

	public String getPass() {
		return mConfig.property("password");
	}

	public void setPass(String pPass) {
		mConfig.putProperty("password", pPass);
	}

	public String getPortal() {
		return mConfig.property("portal");
	}

	public void setPortal(String pPortal) {
		mConfig.putProperty("portal", pPortal);
	}

	public String getTenant() {
		return mConfig.property("tenant");
	}

	public void setTenant(String pTenant) {
		mConfig.putProperty("tenant", pTenant);
	}

	/** @return the id of the device the commands go to */
	public String getDevice() {
		return mConfig.property("device");
	}

	public void setDevice(String pDevice) {
		mConfig.putProperty("device", pDevice);
	}
}
