package de.jallefen.plugins.port;

/**
 * Is told what happens on a port. The data counts are the totals since the
 * port was opened.
 */
public interface IPortListener {

	void dataReceived(long pCount);

	void dataSent(long pCount);

	void dataReceivedSpeed(double pSpeed);

	void dataSentSpeed(double pSpeed);

	/**
	 * Called only after a successful connect; a failed connect sends no event.
	 */
	void portConnected(FAbstractPort pPort);

	void portDisconnected(FAbstractPort pPort);

	void portException(FAbstractPort pPort, Throwable pCause);
}
