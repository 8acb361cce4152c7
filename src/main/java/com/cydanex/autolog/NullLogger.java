/*
 * Supplies a backend that discards everything: the requested level is ignored, and every name maps
 * to one shared logger that reports all levels disabled and writes nothing. Configurator starts
 * with this backend, so logging stays silent until another backend is set.
 */
package com.cydanex.autolog;

public class NullLogger {
	private NullLogger() {
	}

	private static final Logger silentLogger = new Logger() {
		@Override
		public final boolean isTraceEnabled() { return false; }
		@Override
		public final boolean isDebugEnabled() { return false; }
		@Override
		public final boolean isInfoEnabled() { return false; }
		@Override
		public final void trace(Object message, Throwable throwable) {}
		@Override
		public final void debug(Object message, Throwable throwable) {}
		@Override
		public final void info(Object message, Throwable throwable) {}
		@Override
		public final void warn(Object message, Throwable throwable) {}
		@Override
		public final void error(Object message, Throwable throwable) {}
		@Override
		public final void fatal(Object message, Throwable throwable) {}
	};

	private static final ILoggerFactory nullFactory = new ILoggerFactory() {
		public final Logger getLogger(final String name) {
			return silentLogger;
		}

		public final String getBackendIdentifier() {
			return "NULL";
		}
	};

	public static final IBackend NULL = new IBackend() {
		public final ILoggerFactory get(final Level level) {
			return nullFactory;
		}
	};
}
