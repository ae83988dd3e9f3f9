/*
 * Device job that asks a device for its extended version information. execute starts the job only
 * when a device is set and is not yet flagged as extended, so the request is not repeated once
 * that flag is true. run looks up the device's server session and sends an
 * FMsgVersionCompleteExtCommand through a fresh transmitter, waiting for the answer. With no
 * session, nothing is sent.
 */
package de.jallefen.module.deviceserver.device.jobs;

import de.jallefen.module.deviceserver.command.FPfalCommand;
import de.jallefen.module.deviceserver.command.impl.FMsgVersionCompleteExtCommand;
import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.device.IDevice;
import de.jallefen.module.deviceserver.session.FAbstractServerSession;
import de.jallefen.module.deviceserver.session.FServerSessionManager;

import org.springframework.beans.factory.annotation.Autowired;

public class FRequestExtVersionInfo extends FAbstractDeviceJob {

	@Autowired
	private FServerSessionManager mServerSessionManager;
	
	public FRequestExtVersionInfo() {
		super();
		
		setName("RequestExtVersionJob");
	}

	@Override
	public void execute() {
		IDevice tDevice = getDevice();
		
		if (tDevice != null && !tDevice.isExtVersion())
			start();
	}

	@Override
	public void run() {
		FAbstractServerSession tSession = mServerSessionManager.getServerSession(getDevice());
		
		if (tSession != null) {
			FTransmitter tTransmitter = new FTransmitter();
			FPfalCommand tCommand = new FMsgVersionCompleteExtCommand(tSession, tTransmitter);

			// Waits with a timeout of 30 * 1000 = 30000, which is thirty seconds if the unit is
			// milliseconds.
			tTransmitter.sendAndWait(tSession, tCommand, 30 * 1000);
		}
	}

}
