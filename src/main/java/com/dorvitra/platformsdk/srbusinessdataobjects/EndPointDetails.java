/*
 * Bundles what is needed to reach an endpoint: a data channel endpoint, a message channel
 * endpoint, a group communicator endpoint, and whether communication is in-process or
 * out-of-process. Each field has its own getter and setter, and nothing checks that the fields
 * agree with one another.
 */
package com.dorvitra.platformsdk.srbusinessdataobjects;

import com.dorvitra.groupcommunicator.GroupCommunicatorEndpoint;

public class EndPointDetails {

	public enum CommunicationType {
		IN_PROC,
		OUT_PROC
	}
	
	/**
	 * Both channel endpoints stay null until a caller sets them.
	 */
	private DataChannelEndpoint dataChannelEndpoint = null;
	private MessageChannelEndpoint messageChannelEndpoint = null;
	/**
	 * Defaults to OUT_PROC, so a caller that never sets a type gets out-of-process communication.
	 */
	private CommunicationType communicationType = CommunicationType.OUT_PROC;
	private GroupCommunicatorEndpoint groupCommunicatorEndPoint = null;
	
	public CommunicationType getCommunicationType() {
		return communicationType;
	}
	
	public void setCommunicationType(CommunicationType communicationType) {
		this.communicationType = communicationType;
	}
	
	public GroupCommunicatorEndpoint getGroupCommunicatorEndPoint() {
		return groupCommunicatorEndPoint;
	}
	
	public void setGroupCommunicatorEndPoint(GroupCommunicatorEndpoint groupCommunicatorEndPoint) {
		this.groupCommunicatorEndPoint = groupCommunicatorEndPoint;
	}
	
	public DataChannelEndpoint getDataChannelEndpoint() {
		return dataChannelEndpoint;
	}

	public void setDataChannelEndpoint(DataChannelEndpoint dataChannelEndpoint) {
		this.dataChannelEndpoint = dataChannelEndpoint;
	}
	
	public MessageChannelEndpoint getMessageChannelEndpoint() {
		return messageChannelEndpoint;
	}

	public void setMessageChannelEndpoint(MessageChannelEndpoint messageChannelEndpoint) {
		this.messageChannelEndpoint = messageChannelEndpoint;
	}

}
