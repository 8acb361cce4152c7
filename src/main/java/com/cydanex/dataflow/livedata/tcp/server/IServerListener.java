package com.cydanex.dataflow.livedata.tcp.server;

/**
 * Listener for livedata server events.
 */
public interface IServerListener {
	
	/**
	 * Called when the server has accepted a new connection
	 * @param clientId Client ID
	 */
	public abstract void newConnection(int clientId);
	
	/**
	 * Called when client sign-in failed, the client is disconnected
	 * @param clientId The client
	 * @param reason Human readable
	 */
	public abstract void signinFailed(int clientId, String reason);
	
	/**
	 * Called when client added after successful sign-in
	 * @param clientId The client
	 */
	public abstract void addedClient(int clientId);
	
	/**
	 * Called when client disconnected
	 * @param clientId The client
	 */
	public abstract void removedClient(int clientId);
}
