package de.jallefen.plugins.port.net.api;

import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetPortException;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * A port to the D2Sphere cloud API. The tree holds nothing of that API's protocol,
 * so the port cannot be opened.
 */
public class FD2SphereClientPort extends FNetPort {

	@Override
	public boolean openPort() throws Exception {
		throw new FNetPortException("D2Sphere API not available");
	}

	/** The port is never open: nothing is written. */
	@Override
	public void consume(IoBuffer pBytes) {
	}

	@Override
	public void setAddress(SocketAddress pAddress) {
	}

	@Override
	public SocketAddress getAddress() {
		return null;
	}

	@Override
	public String getProtocolType() {
		return "D2Sphere";
	}

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.API_D2SPHERE;
	}
}
