/*
 * Unchecked exception used when a record's contents disagree with its header, as in SignIn's size
 * check.
 */
package com.cydanex.protocol;

public class ProtocolException extends RuntimeException {

	public ProtocolException(String msg) {
		super(msg);
	}

}
