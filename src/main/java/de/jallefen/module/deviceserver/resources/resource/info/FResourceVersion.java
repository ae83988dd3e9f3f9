/*
 * Holds a version as six values that never change after construction and prints them on one line.
 */
package de.jallefen.module.deviceserver.resources.resource.info;

/**
 * The version of a firmware: major.minor.micro.build and a state such as
 * "release" or "beta" with its number.
 */
public class FResourceVersion {

	private final int mMajor;
	private final int mMinor;
	private final int mMicro;
	private final int mBuild;
	private final String mState;
	private final int mStateNo;

	public FResourceVersion(int pMajor, int pMinor, int pMicro, int pBuild, String pState, int pStateNo) {
		mMajor = pMajor;
		mMinor = pMinor;
		mMicro = pMicro;
		mBuild = pBuild;
		mState = pState;
		mStateNo = pStateNo;
	}

	public int getMajor() {
		return mMajor;
	}

	public int getMinor() {
		return mMinor;
	}

	public int getMicro() {
		return mMicro;
	}

	public int getBuild() {
		return mBuild;
	}

	public String getState() {
		return mState;
	}

	public int getStateNo() {
		return mStateNo;
	}

	@Override
	public String toString() {
		return mMajor + "." + mMinor + "." + mMicro + "." + mBuild + " " + mState + " " + mStateNo;
	}
}
