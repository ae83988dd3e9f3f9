package de.jallefen.object.agps;

/**
 * The AGPS data of the workbench, one for the program.
 */
public class FAgps {

	private static FAgps sInstance;

	private FAgps() {
		super();
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static FAgps getInstance() {
		if (sInstance == null) {
			sInstance = new FAgps();
		}
		return sInstance;
	}
}
