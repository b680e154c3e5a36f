/*
 * Contract that registers and removes service objects by name, sends a Message to a named service,
 * answers whether a service runs in the same group, and returns connection managers and an
 * organization id cache as plain Object.
 */
package com.dorvitra.groupcommunicator;

import com.dorvitra.platformsdk.businesstypes.Message;

public interface IGroupServiceRegistry {
	void registerService(String serviceName, Object serviceObject);
	void deRegisterService(String serviceName);
	boolean isRunningInSameGroup(String serviceName);
	void sendMessage(String serviceName, Message message) throws Exception;
	Object getDataNodeESConnectionManager() ;
	Object getMetaNodeESConnectionManager();
	Object getOrganizationIdCache();
	void deInitialize();
}
