/*
 * Single instance relaying between a CommunicationManager and the group service registry.
 * processMessage hands an incoming message to the manager. sendMessage asks the manager for the
 * registry and sends to the endpoint's service id. setCommunicationManager must be called first,
 * or both methods throw NullPointerException.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.groupcommunicator.GroupCommunicatorEndpoint;
import com.dorvitra.groupcommunicator.IGroupInVMChannel;
import com.dorvitra.groupcommunicator.IGroupServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation of IGroupInVMChannel provides communication between 
 * the local services (locally deployed services) running in the same JVM. 
 * This class is an entry point of Group Operation for Local services.
 */
class GroupInVMCommunicator implements IGroupInVMChannel{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GroupInVMCommunicator.class);
	
	/**
	 * The holder class is initialized on the first getVmCommunicator call, so JVM class
	 * initialization creates the instance exactly once.
	 */
	private static class SingletonHelper{

        private static final GroupInVMCommunicator vmCommunicator = new GroupInVMCommunicator();

    }
	
	private CommunicationManager communicationManager = null;
	
	public static GroupInVMCommunicator getVmCommunicator(){
        return SingletonHelper.vmCommunicator;
    }

    private GroupInVMCommunicator(){

    }

    public void setCommunicationManager(CommunicationManager manager){
        communicationManager = manager;
    }

    public void processMessage(Message messageObject) {
        communicationManager.process(messageObject);
    }

	@Override
	public void sendMessage(GroupCommunicatorEndpoint endPoint,
			Message message) {
		// A null registry means the service is not part of a group, and sending fails.
		IGroupServiceRegistry groupServiceRegistry = communicationManager.getGroupRegistryManager();
		if(null != groupServiceRegistry){
			try{
				groupServiceRegistry.sendMessage(endPoint.getServiceID(), message);
			}catch (Exception exc) {
				LOGGER.error("Error in sending message", exc);
				// Any failure is rethrown as IllegalArgumentException carrying only the cause's
				// message text, not the cause object.
				throw new IllegalArgumentException("Error in sending message "+exc.getMessage());				
			}
		}else{
			throw new IllegalArgumentException("Service not running in group.");
		}
		
		
	}
}
