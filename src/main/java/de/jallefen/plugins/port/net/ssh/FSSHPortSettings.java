package de.jallefen.plugins.port.net.ssh;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.net.FNetPortSettings;

/**
 * The settings of an SSH port: host and port (22 by default) as for the net
 * ports, plus the user and the password, kept in the port's node.
 */
public class FSSHPortSettings extends FNetPortSettings {

	public FSSHPortSettings(FNode pConfig) {
		// The default must be in the node before the superclass constructor reads it, hence the
		// static helper inside the super() call.
		super(withDefaultPort(pConfig));
	}

	/** The net settings would default to 8080. */
	private static FNode withDefaultPort(FNode pConfig) {
		// Only an empty port number is replaced; a saved one is kept.
		if (pConfig.property("portnumber").isEmpty())
			pConfig.putProperty("portnumber", 22);
		return pConfig;
	}

	public String getUser() {
		return mConfig.property("user");
	}

	public void setUser(String pUser) {
		mConfig.putProperty("user", pUser);
	}

	public String getPassword() {
		return mConfig.property("password");
	}

	public void setPassword(String pPassword) {
		mConfig.putProperty("password", pPassword);
	}
}
