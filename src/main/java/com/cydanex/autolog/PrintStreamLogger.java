/*
 * Writes log lines to standard output, filtered by a threshold level fixed when the factory is
 * created. STDOUT builds a new factory per call, holding the level and stream. Each getLogger call
 * creates a new StreamLogger, which shortens its name once and then writes every accepted message
 * as timestamp, thread name, level, short name and message, followed by any stack trace.
 */
package com.cydanex.autolog;

import com.cydanex.utils.StringUtils;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PrintStreamLogger {
	private static final class StreamLoggerFactory implements ILoggerFactory {
		private final Level level;
		private final PrintStream stream;
		private final String identifier;

		private StreamLoggerFactory(final Level level, final PrintStream stream, final String identifier) {
			this.level = level;
			this.stream = stream;
			this.identifier = identifier;
		}

		public final Logger getLogger(final String name) {
			return new StreamLogger(level, stream, name);
		}

		public final String getBackendIdentifier() {
			return identifier;
		}
	}

	private static final class StreamLogger extends Logger {
		/**
		 * SimpleDateFormat is not thread-safe, so this one shared instance is used only inside a
		 * synchronized block in log. Timestamps are UTC, not the local zone.
		 */
		private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS ");
		static {
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		private final Level level;
		private final PrintStream stream;
		private final String loggerName;

		private StreamLogger(final Level level, final PrintStream stream, final String loggerName) {
			this.level = level;
			this.stream = stream;

			// Keeps only the text after the last dot. For example, "com.cydanex.Foo" becomes
			// "Foo", padded to 25 characters and followed by a space.
			final String[] names = loggerName.split("\\.");
			final String shortLoggerName = names.length > 1 ? names[names.length - 1] : loggerName;
			this.loggerName = StringUtils.rightPad(shortLoggerName, 25) + ' ';
		}

		private void log(final Level messageLevel, final Object message, final Throwable throwable) {
			// Passes when the message level's value is at least the threshold; with an INFO
			// threshold, warn prints and debug is dropped before any formatting work.
			if (messageLevel.isGreaterOrEqual(level)) {
				final String levelName = messageLevel.toString();
				final String timestamp;
				synchronized (dateFormat) {
					timestamp = dateFormat.format(new Date());
				}
				// The message is joined by string concatenation, so a null message prints as
				// "null".
				stream.println(
						timestamp +
						StringUtils.rightPad(Thread.currentThread().getName(), 9) +
						StringUtils.rightPad(levelName, 6) +
						loggerName + message);

				// The stack trace goes to the same stream, after the message line.
				if (throwable != null)
					throwable.printStackTrace(stream);
			}
		}

		@Override
		public final boolean isTraceEnabled() { return Level.TRACE.isGreaterOrEqual(level); }
		@Override
		public final boolean isDebugEnabled() { return Level.DEBUG.isGreaterOrEqual(level); }
		@Override
		public final boolean isInfoEnabled() { return Level.INFO.isGreaterOrEqual(level); }

		@Override
		public final void trace(final Object message, final Throwable throwable) {
			log(Level.TRACE, message, throwable);
		}

		@Override
		public final void debug(final Object message, final Throwable throwable) {
			log(Level.DEBUG, message, throwable);
		}

		@Override
		public final void info(final Object message, final Throwable throwable) {
			log(Level.INFO, message, throwable);
		}

		@Override
		public final void warn(final Object message, final Throwable throwable) {
			log(Level.WARN, message, throwable);
		}

		@Override
		public final void error(final Object message, final Throwable throwable) {
			log(Level.ERROR, message, throwable);
		}

		@Override
		public final void fatal(final Object message, final Throwable throwable) {
			log(Level.FATAL, message, throwable);
		}
	}
	/**
	 * Backend that prints messages at or above the specified level to standard output.
	 */
	public static final IBackend STDOUT = new IBackend() {
		public final ILoggerFactory get(final Level level) {
			// Each call creates a new factory for the given level; loggers built earlier keep the
			// level they were created with.
			return new StreamLoggerFactory(level, System.out, "STDOUT");
		}
	};
}
