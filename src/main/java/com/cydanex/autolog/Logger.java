/*
 * Abstract logging API whose static lookup asks whichever factory Configurator holds at that
 * moment. A logger already obtained keeps its backend even if setBackend later switches factories.
 */
package com.cydanex.autolog;

public abstract class Logger {
	public static Logger getLogger(final String name) {
		// May return null when the factory fails; the Log4j factory does this when its reflective
		// call throws.
		return Configurator.currentFactory.getLogger(name);
	}

	public static Logger getLogger(final Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public abstract boolean isTraceEnabled();
	public abstract boolean isDebugEnabled();
	public abstract boolean isInfoEnabled();
	public abstract void trace(final Object message, final Throwable throwable);
	public abstract void debug(final Object message, final Throwable throwable);
	public abstract void info(final Object message, final Throwable throwable);
	public abstract void warn(final Object message, final Throwable throwable);
	public abstract void error(final Object message, final Throwable throwable);
	public abstract void fatal(final Object message, final Throwable throwable);

	/**
	 * The one-argument forms pass a null throwable to the two-argument forms; subclasses may
	 * override them, as the Log4j adapter does.
	 */
	public void trace(final Object message) { trace(message, null); }
	public void debug(final Object message) { debug(message, null); }
	public void info(final Object message)  { info(message, null); }
	public void warn(final Object message)  { warn(message, null); }
	public void error(final Object message) { error(message, null); }
	public void fatal(final Object message) { fatal(message, null); }
}
