/*
 * Holds one history entry as a mutable bean filled through setters; until set, user and comment
 * are null and the timestamp is 0.
 */
package de.jallefen.module.deviceserver.resources.resource.info.history;

/**
 * One change of a resource: who, when (ms since 1970) and what.
 */
public class FResoureHistoryEntry {

	private String mUser;
	private long mTimestamp;
	private String mComment;

	public String getUser() {
		return mUser;
	}

	public void setUser(String pUser) {
		mUser = pUser;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long pTimestamp) {
		mTimestamp = pTimestamp;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String pComment) {
		mComment = pComment;
	}
}
