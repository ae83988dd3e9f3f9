package de.jallefen.plugins.port.net.api;

import de.jallefen.plugins.port.EPortTypes;

/**
 * A port to the D2Sphere cloud API. The tree holds no protocol of its own for it:
 * it speaks the cloud API of the PercepXion port.
 */
public class FD2SphereClientPort extends FPercepXionClientPort {

	@Override
	public String getProtocolType() {
		// openPort puts this before the port name, giving "D2SpherePerceptxion @ " plus the URL.
		return "D2Sphere";
	}

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.API_D2SPHERE;
	}
}
