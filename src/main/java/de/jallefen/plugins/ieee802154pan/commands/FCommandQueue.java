package de.jallefen.plugins.ieee802154pan.commands;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Queue manages the commands when sending/receiving stuff to/from the
 * Dongle, It is used to manage the counting up of Sequence-Numbers for the
 * Commands as well as assuring that all the incoming Command-Confirms are
 * associated with the correct Commands described in {@link FCommand} as well as
 * removing/de-queuing Commands that are responded to by incoming
 * Confirm-messages.
 * 
 * The commands are stored in a Hashtable keyed by their SequenceNumber.
 */
public class FCommandQueue implements Runnable {
	/**
	 * This represents the intervall in which the Thread checks timeouts in ms.
	 */
	private static final int CHECK_INTERVAL = 1000;
	/**
	 * List of commands that where sent to the Dongle, but not yet responded to.
	 */
	private final Hashtable<String, FCommand> mCmdList;
	/**
	 * First Position of the 4-pos Sequence-Number
	 */
	private int i;
	/**
	 * Second Position of the 4-pos Sequence-Number
	 */
	private int j;
	/**
	 * Third Position of the 4-pos Sequence-Number
	 */
	private int k;
	/**
	 * Fourth Position of the 4-pos Sequence-Number
	 */
	private int l;
	/**
	 * This Array represents the Pseudonums for all valid positions. This is a
	 * direct mapping of the Integers to the Array-Index used for counting.
	 */
	private final char[] mPseudo = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * {@link Thread}-Object for the {@link Runnable}, which periodically checks
	 * the queued commands for time-outs.
	 */
	private final Thread mThread;

	/**
	 * Constructor of the Command-Queue instantiates the HashTable and starts
	 * the Thread that checks for Timed out Commands in the Queue.
	 */
	public FCommandQueue() {
		mCmdList = new Hashtable<String, FCommand>();
		// The thread is assigned before start(), so run() already sees a non-null mThread. Timeout
		// checks begin as soon as the constructor returns.
		mThread = (new Thread(this));
		mThread.start();
	}

	/**
	 * This form of the Thread-Method is used to start a new Thread that checks
	 * for time-outs and decrements the clock-values.
	 */
	@Override
	public void run() {
		try {
			// mThread is final and never null here, so only an interrupt ends this loop. After the
			// stack trace is printed the thread exits, and no further timeouts are checked.
			while (mThread != null) {
				checkTimeOuts();
				Thread.sleep(CHECK_INTERVAL);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method used to generate new sequnce-numbers for indexing the Commands and
	 * their Responses.
	 * 
	 * @return the calculated sequence-number.
	 */
	public String generateSeqNr() {
		// Counts in hexadecimal, one character per position, and increments before returning, so
		// the first number is "0001". "00FF" is followed by "0100", and "FFFF" wraps to "0000".
		// After the wrap, put() replaces any command still queued under the same key.
		l++;
		if (l == mPseudo.length) {
			l = 0;
			k++;
			if (k == mPseudo.length) {
				k = 0;
				j++;
				if (j == mPseudo.length) {
					j = 0;
					i++;
					if (i == mPseudo.length)
						i = 0;
				}
			}
		}
		return "" + mPseudo[i] + mPseudo[j] + mPseudo[k] + mPseudo[l];
	}

	/**
	 * Method used to add Command to the internal list of commands.
	 * 
	 * @param pCmd
	 *            Added Command
	 */
	public void addCmd(FCommand pCmd) {
		// 45000 / 1000 = 45 cycles, about 45 s, for data requests, and 10 cycles for all other
		// commands. Integer division truncates, so a CHECK_INTERVAL that does not divide these
		// values evenly shortens the timeouts.
		if (pCmd.getCmdType() == FCommandHeader.CMD_Data_REQ)
			pCmd.setTimeLeft(45000 / CHECK_INTERVAL);
		else
			pCmd.setTimeLeft(10000 / CHECK_INTERVAL);
		// Keyed by sequence number. Hashtable rejects a null key with NullPointerException, and an
		// equal key replaces the earlier entry.
		mCmdList.put(pCmd.getSeqNr(), pCmd);
	}

	/**
	 * Method used to remove Command from the internal list of commands by
	 * providing the Sequence-Number corresponding to the command and removing
	 * the command with this sequence-number from the internal List
	 * 
	 * @param pCmdId
	 *            4-Digit Sequence-Number of the command
	 */
	public void removeCmd(String pCmdId) {
		mCmdList.remove(pCmdId);
	}

	/**
	 * Gets the corresponding Command from the Queues internal list of commands
	 * and removes the corresponding Command from that list. This is used for
	 * searching for asynchronous confirmation events
	 * 
	 * @param pCmdSeqNr
	 *            4-Digit Sequence-Number of the command
	 * @return the FCommand Object corresponding to the Sequence-Number or null
	 *         if no Command was found with the corresponding Sequence-Number
	 */
	public FCommand getAndRemoveCmd(String pCmdSeqNr) {
		System.out.print("Searching for SeqNr: " + pCmdSeqNr);
		FCommand tCmd = mCmdList.get(pCmdSeqNr);
		if (tCmd != null) {
			mCmdList.remove(pCmdSeqNr);
			System.out.println("...found and removed");
		} else
			System.out.println("...not found");
		return tCmd;
	}

	/**
	 * Checks all cycles-left matches of all elements in the Queue, decrements
	 * the cycles-left-value and removes the Command if there are no cycles left
	 * for this command by calling its Hashtable's remove-Method.
	 */
	public void checkTimeOuts() {
		// Hashtable's Enumeration is not fail-fast, so removing entries inside this loop does not
		// throw ConcurrentModificationException.
		Enumeration<FCommand> tE = mCmdList.elements();
		while (tE.hasMoreElements()) {
			FCommand tCmd = tE.nextElement();
			tCmd.decreaseTimeLeft();
			// The counter is decremented before the test. A command given 10 cycles is removed on
			// the 10th pass, and one left at 0 is removed on the first pass.
			if (tCmd.getTimeLeft() > 0)
				System.out.println("Left: " + tCmd.getSeqNr() + " t: "
						+ tCmd.getTimeLeft());
			else {
				System.out.println("Removed: " + tCmd.getSeqNr());
				removeCmd(tCmd.getSeqNr());
			}
		}
	}

	/**
	 * Method used to test the queue
	 */
	public static void main(String[] pArgs) {

		FCommandQueue tcmd = new FCommandQueue();

		System.out.println("Queue-Test");

		// Uses sequence numbers "0001" to "0014". Each command has type 0, not CMD_Data_REQ, so it
		// gets 10 cycles. The checker thread is not a daemon, so the program keeps running after
		// main returns.
		for (int i2 = 0; i2 < 20; i2++) {
			FCommand tc = new FCommand();
			tc.setSeqNr(tcmd.generateSeqNr());
			tcmd.addCmd(tc);
		}
	}
}
