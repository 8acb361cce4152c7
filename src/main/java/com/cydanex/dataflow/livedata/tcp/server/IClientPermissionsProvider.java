package com.cydanex.dataflow.livedata.tcp.server;

/**
 * Creates permissions for clients
 */
public interface IClientPermissionsProvider {
	
	/**
	 * Get new client permissions
	 * @param group Client group if client supplied it
	 * @return Client permissions
	 */
	IClientPermissions getPermissions(String group);
}
