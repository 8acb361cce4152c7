/*
 * Creates named Loggers and reports an identifier string for its backend.
 */
package com.cydanex.autolog;

public interface ILoggerFactory {
	Logger getLogger(String name);

	String getBackendIdentifier();
}
