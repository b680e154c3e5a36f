package com.dorvitra.groupcommunicator;

/**
 * The endpoint of a service that runs in the same group: its messages are delivered in the VM.
 */
public class GroupCommunicatorEndpoint {

	private String serviceID = null;

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
}
