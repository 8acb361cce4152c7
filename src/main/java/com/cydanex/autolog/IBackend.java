/*
 * Logging backend that supplies an ILoggerFactory for a given Level.
 */
package com.cydanex.autolog;

public interface IBackend {
	ILoggerFactory get(Level level);
}
