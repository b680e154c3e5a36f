/*
 * Checked exception for a failed call to a remote service. It can carry the service's IP, port and
 * name, and toString combines them into one message.
 */
package com.dorvitra.platformsdk.utilities;

public class CommunicationException extends Exception {

	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private String serviceIP = null;
	@SuppressWarnings("unused")
	private int servicePort = -1;
	private String serviceName = null;

	public CommunicationException() {
		super();
	}

	public CommunicationException(String ip, int port) {
		this.serviceIP = ip;
		this.servicePort = port;
	}

	public CommunicationException(String ip, int port, String serviceName) {
		this.serviceIP = ip;
		this.servicePort = port;
		this.serviceName = serviceName;
	}

	@Override
	public String toString() {
		// Fields that the chosen constructor does not set print as their defaults. The no-arg form
		// yields null for name and IP and -1 for port. No constructor passes a message to super,
		// so getMessage returns null and only toString describes the failure.
		return "Communication to the service : " + this.serviceName + " on IP: " + this.serviceIP + " and Port: " + this.servicePort
				+ " is borken.";
	}
}
