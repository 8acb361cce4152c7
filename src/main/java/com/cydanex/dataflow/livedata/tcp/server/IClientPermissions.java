package com.cydanex.dataflow.livedata.tcp.server;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Pair;

/**
 * Manages permissions for a client.
 */
public interface IClientPermissions {
	
	/**
	 * Check if client may connect.
	 * @return <code>null</code> if allowed, or a brief reason as to why the client cannot connect
	 * and a short integer supplying a denial reason.
	 */
	Pair<String, Short> mayConnect();
	
	/** Return the priority for this client. **/
	int getPriority();
	
	/**
	 * Check if the client may subscribe to the supplied type descriptor
	 * @param typeDescriptor The descriptor
	 * @param clientId The client ID of the client that wishes to subscribe
	 * @return <code>null</code> if allowed, or a brief reason as to why the subscription is denied
	 */
	String maySubscribeTo(TypeDescriptor typeDescriptor, int clientId);
}
