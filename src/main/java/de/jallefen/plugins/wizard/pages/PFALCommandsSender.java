package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.serial.FSerialPort;
import de.jallefen.serialport.ECommandState;
import de.jallefen.serialport.FCommandAnswer;
import de.jallefen.serialport.FCommandManager;

import java.util.concurrent.TimeUnit;

/**
 * Sends the PFAL commands of a command file to the device on the wizard's port,
 * one at a time, each waiting for its answer.
 */
public class PFALCommandsSender {

	/** Seconds to wait for the answer of a command */
	private static final long TIMEOUT = 5;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
	private final FSerialPort mPort;
	private final FCommandManager mManager;

	/**
	 * The port must already be in StorageObject's map under the selected name. The manager stays
	 * bound to it for this object's lifetime.
	 */
	public PFALCommandsSender(JsonNode pPageData, JsonNode pWizardData) {
		mPort = StorageObject.dictInst().get(pWizardData.path("selectedComPort").asText());
		mManager = new FCommandManager(mPort);
	}

	/**
	 * Sends one command line and waits for its answer.
	 * 
	 * @return "SUCCESS", "ERROR" if the device refused the command, "UNDEFINED" if it did not answer
	 */
	public String start(String pCommand) {
		FCommandAnswer tAnswer = mManager.send(pCommand, TIMEOUT, TimeUnit.SECONDS);
		mLogger.debug("{} : {}", pCommand, tAnswer);
		// A timeout is reported as "UNDEFINED". Every other state is returned by its enum name.
		return tAnswer.getState() == ECommandState.TIMEOUT ? "UNDEFINED" : tAnswer.getState().name();
	}

	/** Ends the sending: the port is released for other programs. */
	public void onConclusion() {
		// Consumers are detached before the port closes. A close failure is only logged, so this
		// never throws.
		mManager.getLink().detachAll();
		try {
			mPort.closePort();
		} catch (Exception tEx) {
			mLogger.error("cannot close the port", tEx);
		}
	}
}
