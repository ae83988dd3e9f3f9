package de.jallefen.net.mina.filter;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Closes a new session when its service holds more than the given number of
 * sessions.
 */
public class ConnectionLimitFilter extends IoFilterAdapter {

	private final int mMaxSessions;

	public ConnectionLimitFilter(int pMaxSessions) {
		super();

		mMaxSessions = pMaxSessions;
	}

	@Override
	public void sessionOpened(NextFilter pNextFilter, IoSession pSession) throws Exception {
		// The count already includes this session, so a limit of 10 closes the eleventh. A closed
		// session is not passed on to the next filter's sessionOpened.
		if (pSession.getService().getManagedSessionCount() > mMaxSessions) {
			pSession.closeNow();
			return;
		}
		pNextFilter.sessionOpened(pSession);
	}
}
