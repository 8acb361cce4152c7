/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.cydanex.asio;

public interface IHandleCustomCallback {
	void handle_custom_callback();
}
