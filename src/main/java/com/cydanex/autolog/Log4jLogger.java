/*
 * Adapts Log4j 1.x to this logging API entirely through reflection, so the code compiles without
 * Log4j on the class path. LOG4J.get loads the Log4j classes and configures Log4j, either from a
 * properties file or with a console appender. It then looks up each Logger method once and packs
 * the Method objects into a Log4jLoggerFactory. That factory fetches a Log4j logger for each name
 * and wraps it, with the same Method objects, in a Log4jAdapterLogger that invokes them on that
 * target. Any setup failure makes get return null, which Configurator.setBackend treats as an
 * unusable backend.
 */
package com.cydanex.autolog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Log4jLogger {
	/**
	 * Wraps one Log4j logger instance; the Method fields come from the factory and are shared by
	 * every adapter it creates. Every call swallows exceptions, so a failure in reflection or
	 * inside Log4j never reaches the caller.
	 */
	private static final class Log4jAdapterLogger extends Logger {
		private final Object target;
		private final Method traceWithThrowableMethod;
		private final Method debugWithThrowableMethod;
		private final Method infoWithThrowableMethod;
		private final Method warnWithThrowableMethod;
		private final Method errorWithThrowableMethod;
		private final Method fatalWithThrowableMethod;
		private final Method traceMethod;
		private final Method debugMethod;
		private final Method infoMethod;
		private final Method warnMethod;
		private final Method errorMethod;
		private final Method fatalMethod;
		private final Method isTraceEnabledMethod;
		private final Method isDebugEnabledMethod;
		private final Method isInfoEnabledMethod;

		private Log4jAdapterLogger(
				final Object target,
				final Method traceWithThrowableMethod,
				final Method debugWithThrowableMethod,
				final Method infoWithThrowableMethod,
				final Method warnWithThrowableMethod,
				final Method errorWithThrowableMethod,
				final Method fatalWithThrowableMethod,
				final Method traceMethod,
				final Method debugMethod,
				final Method infoMethod,
				final Method warnMethod,
				final Method errorMethod,
				final Method fatalMethod,
				final Method isTraceEnabledMethod,
				final Method isDebugEnabledMethod,
				final Method isInfoEnabledMethod)
		{
			this.target = target;
			this.traceWithThrowableMethod = traceWithThrowableMethod;
			this.debugWithThrowableMethod = debugWithThrowableMethod;
			this.infoWithThrowableMethod = infoWithThrowableMethod;
			this.warnWithThrowableMethod = warnWithThrowableMethod;
			this.errorWithThrowableMethod = errorWithThrowableMethod;
			this.fatalWithThrowableMethod = fatalWithThrowableMethod;
			this.traceMethod = traceMethod;
			this.debugMethod = debugMethod;
			this.infoMethod = infoMethod;
			this.warnMethod = warnMethod;
			this.errorMethod = errorMethod;
			this.fatalMethod = fatalMethod;
			this.isTraceEnabledMethod = isTraceEnabledMethod;
			this.isDebugEnabledMethod = isDebugEnabledMethod;
			this.isInfoEnabledMethod = isInfoEnabledMethod;
		}

		@Override
		public final boolean isTraceEnabled() {
			try {
				// The trace lookups are optional, so a null Method reports trace as disabled
				// instead of failing; a thrown exception also gives false.
				return isTraceEnabledMethod != null && ((Boolean)isTraceEnabledMethod.invoke(target)).booleanValue();
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public final boolean isDebugEnabled() {
			try {
				// No null check is needed: get returns null as a whole when this lookup fails, so
				// a factory never exists without it. Invocation errors still give false.
				return ((Boolean)isDebugEnabledMethod.invoke(target)).booleanValue();
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public final boolean isInfoEnabled() {
			try {
				return ((Boolean)isInfoEnabledMethod.invoke(target)).booleanValue();
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public final void trace(final Object message, final Throwable throwable) {
			// A null Method makes the call a no-op, so trace messages are dropped silently when
			// Log4j lacks trace support.
			if (traceWithThrowableMethod == null) return;
			try {
				traceWithThrowableMethod.invoke(target, message, throwable);
			} catch (Exception e) {}
		}

		@Override
		public final void trace(final Object message) {
			// Checked apart from traceWithThrowableMethod because the optional lookups can stop
			// between the two, leaving one set and the other null.
			if (traceMethod == null) return;
			try {
				traceMethod.invoke(target, message);
			} catch (Exception e) {}
		}

		@Override
		public final void debug(final Object message, final Throwable throwable) {
			try {
				// Exceptions thrown inside Log4j reach here wrapped in InvocationTargetException
				// and are discarded like reflection errors.
				debugWithThrowableMethod.invoke(target, message, throwable);
			} catch (Exception e) {}
		}

		@Override
		public final void debug(final Object message) {
			try {
				// Calls Log4j's own one-argument debug instead of the base class's delegation with
				// a null throwable.
				debugMethod.invoke(target, message);
			} catch (Exception e) {}
		}

		@Override
		public final void info(final Object message, final Throwable throwable) {
			try {
				infoWithThrowableMethod.invoke(target, message, throwable);
			} catch (Exception e) {}

		}

		@Override
		public final void info(final Object message) {
			try {
				infoMethod.invoke(target, message);
			} catch (Exception e) {}
		}

		@Override
		public final void warn(final Object message, final Throwable throwable) {
			try {
				warnWithThrowableMethod.invoke(target, message, throwable);
			} catch (Exception e) {}
		}

		@Override
		public final void warn(final Object message) {
			try {
				warnMethod.invoke(target, message);
			} catch (Exception e) {}
		}

		@Override
		public final void error(final Object message, final Throwable throwable) {
			try {
				errorWithThrowableMethod.invoke(target, message, throwable);
			} catch (Exception e) {}
		}

		@Override
		public final void error(final Object message) {
			try {
				errorMethod.invoke(target, message);
			} catch (Exception e) {}
		}

		@Override
		public final void fatal(final Object message, final Throwable throwable) {
			try {
				fatalWithThrowableMethod.invoke(target, message, throwable);
			} catch (Exception e) {}
		}

		@Override
		public final void fatal(final Object message) {
			try {
				fatalMethod.invoke(target, message);
			} catch (Exception e) {}
		}
	}

	/**
	 * Holds the Method objects resolved once by LOG4J.get, so each getLogger call only invokes
	 * Log4j's static factory method and wraps the result without repeating any lookup.
	 */
	private static final class Log4jLoggerFactory implements ILoggerFactory {
		private final Method getLoggerMethod;
		private final Method traceWithThrowableMethod;
		private final Method debugWithThrowableMethod;
		private final Method infoWithThrowableMethod;
		private final Method warnWithThrowableMethod;
		private final Method errorWithThrowableMethod;
		private final Method fatalWithThrowableMethod;
		private final Method traceMethod;
		private final Method debugMethod;
		private final Method infoMethod;
		private final Method warnMethod;
		private final Method errorMethod;
		private final Method fatalMethod;
		private final Method isTraceEnabledMethod;
		private final Method isDebugEnabledMethod;
		private final Method isInfoEnabledMethod;

		private Log4jLoggerFactory(
				final Method getLoggerMethod,
				final Method traceWithThrowableMethod,
				final Method debugWithThrowableMethod,
				final Method infoWithThrowableMethod,
				final Method warnWithThrowableMethod,
				final Method errorWithThrowableMethod,
				final Method fatalWithThrowableMethod,
				final Method traceMethod,
				final Method debugMethod,
				final Method infoMethod,
				final Method warnMethod,
				final Method errorMethod,
				final Method fatalMethod,
				final Method isTraceEnabledMethod,
				final Method isDebugEnabledMethod,
				final Method isInfoEnabledMethod) {
			this.getLoggerMethod = getLoggerMethod;
			this.traceWithThrowableMethod = traceWithThrowableMethod;
			this.debugWithThrowableMethod = debugWithThrowableMethod;
			this.infoWithThrowableMethod = infoWithThrowableMethod;
			this.warnWithThrowableMethod = warnWithThrowableMethod;
			this.errorWithThrowableMethod = errorWithThrowableMethod;
			this.fatalWithThrowableMethod = fatalWithThrowableMethod;
			this.traceMethod = traceMethod;
			this.debugMethod = debugMethod;
			this.infoMethod = infoMethod;
			this.warnMethod = warnMethod;
			this.errorMethod = errorMethod;
			this.fatalMethod = fatalMethod;
			this.isTraceEnabledMethod = isTraceEnabledMethod;
			this.isDebugEnabledMethod = isDebugEnabledMethod;
			this.isInfoEnabledMethod = isInfoEnabledMethod;
		}

		public final Logger getLogger(final String loggerName) {
			try {
				// getLogger is static in Log4j, so the receiver passed to invoke is null.
				final Object target = getLoggerMethod.invoke(null, loggerName);
				return new Log4jAdapterLogger(target,
						traceWithThrowableMethod, debugWithThrowableMethod,
						infoWithThrowableMethod, warnWithThrowableMethod,
						errorWithThrowableMethod, fatalWithThrowableMethod,
						traceMethod, debugMethod, infoMethod,
						warnMethod, errorMethod, fatalMethod,
						isTraceEnabledMethod, isDebugEnabledMethod, isInfoEnabledMethod);
			} catch (Exception e) {
				// Failure yields null rather than a logger, and Logger.getLogger passes that null
				// straight to its caller.
				return null;
			}
		}

		public final String getBackendIdentifier() {
			// Returned by Configurator.getBackendIdentifier while this backend is the current one.
			return "LOG4J";
		}
	}

        /**
	 * Backend for Log4j 1.x, accessed through reflection. Returns null if Log4j is not available.
	 */
	public static final IBackend LOG4J = new IBackend() {
		public final ILoggerFactory get(final Level level) {
			// Classes are resolved only through the system class loader; if Log4j is not visible
			// there, loadClass throws and get returns null.
			final ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			try {
				// Load Logger class
				final Class<?> loggerClass = classLoader.loadClass("org.apache.log4j.Logger");
				// Get method to create a Logger instance
				final Method getLoggerMethod = loggerClass.getMethod("getLogger", String.class);
				// A relative path, resolved against the process working directory. A missing file,
				// or a directory with that name, takes the console branch.
				final File config = new File("logging.conf");
				if (config.isFile()) {
					// Load log4j config file
					final Class<?> configClass = classLoader.loadClass("org.apache.log4j.PropertyConfigurator");
					final Method configMethod = configClass.getMethod("configure", String.class);
					// Uses the same relative name. The requested level is not applied on this
					// branch, so the file alone decides what is logged.
					configMethod.invoke(null, "logging.conf");
				}
				else {
					// No config file: set up the root logger with a ConsoleAppender using a PatternLayout
					final Class<?> layoutClass = classLoader.loadClass("org.apache.log4j.Layout");
					final Class<?> patternLayoutClass = classLoader.loadClass("org.apache.log4j.PatternLayout");
					final Constructor<?> constructor2 = patternLayoutClass.getConstructor(String.class);
					Object patternLayout = constructor2.newInstance("%d %-6t %-5p %-30c{1} %m%n");
					final Class<?> consoleAppenderClass = classLoader.loadClass("org.apache.log4j.ConsoleAppender");
					// getConstructor matches declared parameter types exactly, and
					// ConsoleAppender's constructor takes the abstract Layout, so the lookup uses
					// Layout rather than PatternLayout.
					final Constructor<?> constructor3 = consoleAppenderClass.getConstructor(layoutClass);
					final Object consoleAppender = constructor3.newInstance(patternLayout);
					final Class<?> levelClass = classLoader.loadClass("org.apache.log4j.Level");			// use log4j.Level, instead of ours.
					Field levelField = null;
					try {
						// Maps our level to Log4j's static Level field with the same name as the
						// label; for example, WARN reads Log4j's Level.WARN. A label with no such
						// field throws, and the exception is caught here.
						levelField = levelClass.getField(level.toString());
					} catch (Exception e) {
						levelField = null;
					}
					if (levelField == null) {
						// Unknown level name: fall back to DEBUG
						levelField = levelClass.getField("DEBUG");
					}
					final Class<?> appenderClass = classLoader.loadClass("org.apache.log4j.Appender");
					final Method getRootLoggerMethod = loggerClass.getMethod("getRootLogger");
					// Looked up with Log4j's own Level and Appender types for the same exact-match
					// reason as the appender constructor.
					final Method setLevelMethod = loggerClass.getMethod("setLevel", levelClass);
					final Method addAppenderMethod = loggerClass.getMethod("addAppender", appenderClass);
					final Object logRoot = getRootLoggerMethod.invoke(null);
					// Static field, so the receiver is null; the threshold and appender are set on
					// the root logger and therefore apply to every logger obtained later.
					setLevelMethod.invoke(logRoot, levelField.get(null));
					addAppenderMethod.invoke(logRoot, consoleAppender);
				}
				// Get the logger methods
				final Method debugWithThrowableMethod = loggerClass.getMethod("debug", Object.class, Throwable.class);
				final Method infoWithThrowableMethod = loggerClass.getMethod("info", Object.class, Throwable.class);
				final Method warnWithThrowableMethod = loggerClass.getMethod("warn", Object.class, Throwable.class);
				final Method errorWithThrowableMethod = loggerClass.getMethod("error", Object.class, Throwable.class);
				final Method fatalWithThrowableMethod = loggerClass.getMethod("fatal", Object.class, Throwable.class);
				final Method debugMethod = loggerClass.getMethod("debug", Object.class);
				final Method infoMethod = loggerClass.getMethod("info", Object.class);
				final Method warnMethod = loggerClass.getMethod("warn", Object.class);
				final Method errorMethod = loggerClass.getMethod("error", Object.class);
				final Method fatalMethod = loggerClass.getMethod("fatal", Object.class);
				Method traceWithThrowableMethod = null;
				Method traceMethod = null;
				final Method isDebugEnabledMethod = loggerClass.getMethod("isDebugEnabled");
				final Method isInfoEnabledMethod = loggerClass.getMethod("isInfoEnabled");
				Method isTraceEnabledMethod = null;
				// Trace methods are optional
				try {
					// The three optional lookups share one try block, so a failure leaves that
					// Method and the ones after it null while earlier ones keep their values.
					traceWithThrowableMethod = loggerClass.getMethod("trace", Object.class, Throwable.class);
					traceMethod = loggerClass.getMethod("trace", Object.class);
					isTraceEnabledMethod = loggerClass.getMethod("isTraceEnabled");
				} catch (Exception e) {}
				// Only the trace-related Methods can be null at this point; every other one was
				// found, or execution would not have reached here.
				return new Log4jLoggerFactory(getLoggerMethod,
						traceWithThrowableMethod, debugWithThrowableMethod,
						infoWithThrowableMethod, warnWithThrowableMethod,
						errorWithThrowableMethod, fatalWithThrowableMethod,
						traceMethod, debugMethod, infoMethod,
						warnMethod, errorMethod, fatalMethod,
						isTraceEnabledMethod, isDebugEnabledMethod, isInfoEnabledMethod);
			} catch (Exception e) {
				// Any failure, from a missing class to an exception inside Log4j configuration,
				// makes the backend unusable. Configuration steps already done before the failure
				// are not undone.
				return null;
			}
		}
	};
}
