/*
 * A mutable holder for a message broker connection: address, port, login and the prefixes used for
 * queue and exchange names. Each field starts as null, or 0 for the port, until its setter runs.
 */
package com.dorvitra.platformsdk.srbusinessdataobjects;

/**
 * The message broker endpoint of a service: the broker and the prefixes of its queues and
 * exchange.
 */
public class MessageChannelEndpoint {

	private String ipAddress = null;
	/**
	 * Zero means no port has been set.
	 */
	private int portNumber = 0;
	private String userName = null;
	/**
	 * Kept and returned as given, with no encoding.
	 */
	private String password = null;
	/**
	 * Paired with exchangePrefix; both are returned exactly as set.
	 */
	private String queuePrifix = null;
	private String exchangePrefix = null;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getQueuePrifix() {
		return queuePrifix;
	}

	public void setQueuePrifix(String queuePrifix) {
		this.queuePrifix = queuePrifix;
	}

	public String getExchangePrefix() {
		return exchangePrefix;
	}

	public void setExchangePrefix(String exchangePrefix) {
		this.exchangePrefix = exchangePrefix;
	}

}
