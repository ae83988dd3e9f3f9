package de.jallefen.plugins.port.net.api;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

/**
 * The settings of a D2Sphere cloud port, kept in the port's node. The getters
 * give "" for an unset value.
 */
public class FD2SpherePortSettings extends FAbstractPortSettings {

	public FD2SpherePortSettings(FNode pConfig) {
		super(pConfig);
	}

	/** @return the API URL */
	public String getAddress() {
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
}
