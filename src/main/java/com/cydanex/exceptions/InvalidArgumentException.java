package com.cydanex.exceptions;

/**
 * Custom exception for invalid input
 *
 */
public class InvalidArgumentException extends Exception {

	/**
	 * The message passed in gets " is invalid" appended, so callers pass only the name or value.
	 */
	public InvalidArgumentException(String message) {
		super(message += " is invalid");
	}

}
