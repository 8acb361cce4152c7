package com.cydanex.dataflow.livedata.tcp.server;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Pair;

/**
 * Permissions for servers open to everyone: every group may connect and subscribe to every type.
 */
public class ClientPermissionsAll implements IClientPermissionsProvider, IClientPermissions {

	@Override
	public IClientPermissions getPermissions(String group) {
		// The same instance serves every group name, null included, so all groups get identical
		// permissions.
		return this;
	}

	@Override
	public Pair<String, Short> mayConnect() {
		// Null for every client, the same answer maySubscribeTo gives for every type.
		return null;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String maySubscribeTo(TypeDescriptor typeDescriptor, int clientId) {
		return null;
	}
}
