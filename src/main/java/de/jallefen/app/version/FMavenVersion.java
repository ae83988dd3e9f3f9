package de.jallefen.app.version;

/**
 * Name of the application and the Maven artifact it is built as.
 */
public class FMavenVersion {

	private String mName;

	/** @param pArtifactId the Maven artifact id; it is also the name until setName is called */
	public FMavenVersion(String pArtifactId) {
		mName = pArtifactId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Only the name changes; the artifact id is not kept apart from it.
	 */
	public void setName(String pName) {
		mName = pName;
	}
}
