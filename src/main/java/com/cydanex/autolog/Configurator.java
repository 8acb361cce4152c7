package com.cydanex.autolog;

public class Configurator {
	/**
	 * Logging is silent until a backend is set, so loggers obtained before init discard every
	 * message.
	 */
	protected static ILoggerFactory currentFactory = NullLogger.NULL.get(Level.OFF);

	public static String getBackendIdentifier() {
		return currentFactory.getBackendIdentifier();
	}

	/**
	 * A null backend, or a backend whose factory is null (for example when its library is absent),
	 * leaves the current factory in place.
	 */
	public static boolean setBackend(final Level level, final IBackend backend) {
		if (backend != null) {
			final ILoggerFactory factory = backend.get(level);
			if (factory != null) {
				currentFactory = factory;
				return true;
			}
		}

		return false;
	}

	/**
	 * If no backend succeeds, or none is given, the previous factory stays active.
	 */
	public static void init(final Level level, IBackend... backends) {
		// Try to set the backend logger in the order specified by backends args array.
		// We stop as soon as the first logging backend is correctly set up.
		for (IBackend b : backends) {
			if (setBackend(level, b)) {
				return;
			}
		}
	}
}
