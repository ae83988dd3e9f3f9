package de.jallefen.logging;

/**
 * Hands out the loggers of the program.
 */
public final class FLoggerFactory {

	private FLoggerFactory() {
	}

	/** Gets a logger named after the given class. */
	public static FLogger getLogger(Class<?> pClass) {
		// Loggers for the same class share the java.util.logging logger of that name and its
		// level.
		return new FLogger(pClass.getName());
	}
}
