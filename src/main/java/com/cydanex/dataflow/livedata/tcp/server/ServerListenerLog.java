/*
 * Writes one INFO line for each client event a live data server reports, keyed by client id:
 * connect, failed sign-in with its reason, sign-in and departure.
 */
package com.cydanex.dataflow.livedata.tcp.server;

import com.cydanex.autolog.Logger;

/**
 * Logs the client events of a live data server.
 */
public class ServerListenerLog implements IServerListener {

	private final static Logger log = Logger.getLogger(ServerListenerLog.class);

	@Override
	public void newConnection(int clientId) {
		log.info("Client " + clientId + " connected");
	}

	@Override
	public void signinFailed(int clientId, String reason) {
		// The reason follows a " | " separator.
		log.info("Client " + clientId + " sign-in failed | " + reason);
	}

	@Override
	public void addedClient(int clientId) {
		log.info("Client " + clientId + " signed in");
	}

	@Override
	public void removedClient(int clientId) {
		log.info("Client " + clientId + " left");
	}
}
