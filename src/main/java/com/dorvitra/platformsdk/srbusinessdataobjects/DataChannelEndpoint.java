/*
 * Holds the IP address and port of a data channel endpoint; until set, they are null and 0.
 */
package com.dorvitra.platformsdk.srbusinessdataobjects;

public class DataChannelEndpoint {

	private String ipAddress = null;
	private int portNumber = 0;

	public String getIPAddress() {
		return ipAddress;
	}
	
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public int getPortNumber() {
		return portNumber;
	}
	
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}
	
}
