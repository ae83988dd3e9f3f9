package de.jallefen.object.pfal;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the PFAL commands that wait for their answer. A command sent with an ID
 * ("$PFAL:ID<n>,...") is answered by a block that ends with "$<end:n>"; a
 * command whose answer does not come within sKillTime ms is given up.
 */
public class FCmdHandler {

	/** ms after which an unanswered command is given up */
	public static int sKillTime = 35000;

	private static FCmdHandler sHandler;

	private final Map<Long, FCmdObject> mCommands = new ConcurrentHashMap<Long, FCmdObject>();
	/**
	 * A daemon timer, so pending kill tasks do not keep the JVM running.
	 */
	private final Timer mTimer = new Timer("pfal-kill", true);
	/**
	 * Only changed under the handler's lock, so ids start at 1 and are never reused.
	 */
	private long mLastId = 0;

	private FCmdHandler() {
	}

	public static synchronized FCmdHandler getHandler() {
		if (sHandler == null) {
			sHandler = new FCmdHandler();
		}
		return sHandler;
	}

	/**
	 * Registers a busy command. With pUseId "$PFAL,X" becomes "$PFAL:ID<n>,X";
	 * line ends are neither added nor removed.
	 */
	public synchronized FCmdObject writeCommand(String pCmd, boolean pUseId) {
		final FCmdObject tCmd = new FCmdObject();
		tCmd.mId = ++mLastId;
		// The prefix check ignores case: "$pfal,X" with id 3 is sent as "$PFAL:ID3,X".
		if (pUseId && pCmd.regionMatches(true, 0, "$PFAL,", 0, 6)) {
			tCmd.mSentCommand = "$PFAL:ID" + tCmd.mId + "," + pCmd.substring(6);
		} else {
			tCmd.mSentCommand = pCmd;
		}
		tCmd.mBusy = true;
		// On timeout the command is marked failed and not busy, but it stays registered. Only
		// deleteCommand removes it, and a late answer still fills it in.
		tCmd.mKill = new TimerTask() {
			@Override
			public void run() {
				tCmd.mSuccess = 0;
				tCmd.mBusy = false;
			}
		};
		mCommands.put(tCmd.mId, tCmd);
		// sKillTime is read here, so changing it affects only commands written later.
		mTimer.schedule(tCmd.mKill, sKillTime);
		return tCmd;
	}

	public void deleteCommand(FCmdObject pCmd) {
		if (pCmd != null) {
			mCommands.remove(pCmd.mId);
			pCmd.mKill.cancel();
		}
	}

	/** Hands the lines of the answer block "$<end:pId>" closed to its command. */
	public void notifyResponse(long pId, String pName, Vector<Object> pData) {
		// Answers for unknown or deleted ids are dropped.
		FCmdObject tCmd = mCommands.get(pId);
		if (tCmd == null) {
			return;
		}
		tCmd.mKill.cancel();
		StringBuilder tData = new StringBuilder();
		int tSuccess = 0;
		String tResult = "";
		// Non-string lines are ignored. Status lines are recognised after trimming, and the last
		// one wins. Data lines are appended untrimmed and without separators.
		for (Object tLine : pData) {
			if (tLine instanceof String) {
				String tText = ((String) tLine).trim();
				if (tText.startsWith("$SUCCESS")) {
					tSuccess = 1;
					tResult = tText;
				} else if (tText.startsWith("$ERROR")) {
					tResult = tText;
				} else {
					tData.append((String) tLine);
				}
			}
		}
		tCmd.mData = tData.toString();
		tCmd.mResult = tResult;
		tCmd.mSuccess = tSuccess;
		tCmd.mBusy = false;
	}
}
