/*
 * Holds the broker address, port, credentials and connection type for one RabbitMQ connection, and
 * is the base class of QueueDetails and ExchangeDetails. getConnectionKey joins these values into
 * one string to serve as a cache key. toString shows the same values but masks the password, so it
 * can be logged.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

/**
 * parent class for QueueDetails and Exchange Details will store connection
 * information wrt RabbitMQ
 *
 */
class ConnectionDetails {

	private String brokerIP = null;
	private int brokerPort = -1;
	private String brokerUserName = null;
	private String brokerPassword = null;
	/**
	 * The constructor always overwrites this default.
	 */
	private ConnectionType connectionType = ConnectionType.SEND;

	/**
	 * The type is part of the connection key, so SEND and RECEIVE details for the same broker give
	 * different keys.
	 */
	enum ConnectionType {
		SEND, RECEIVE, EVENT
	}

	ConnectionDetails(String brokerIP, int brokerPort, String brokerUserName,
			String brokerPassword, ConnectionType connectionType) {
		super();
		this.brokerIP = brokerIP;
		this.brokerPort = brokerPort;
		this.brokerUserName = brokerUserName;
		this.brokerPassword = brokerPassword;
		this.connectionType = connectionType;
	}

	String getBrokerIP() { return brokerIP; }

	int getBrokerPort() { return brokerPort; }

	String getBrokerUserName() { return brokerUserName; }

	String getBrokerPassword() { return brokerPassword; }

	ConnectionType getConnectionType() { return connectionType; }
	
	/**
	 * return connection key based on Connection Details that will be used as key
	 * in connection cache mapping
	 * 
	 * @return the connection key
	 */
	
	String getConnectionKey(){
		// The fields are appended with no separators, and a null field is appended as "null". For
		// example host "h", port 5672, user "u", password "p" and SEND give "h5672upSEND".
		StringBuilder builder = new StringBuilder();
		
		builder.append(brokerIP);
		builder.append(brokerPort);
		builder.append(brokerUserName);
		builder.append(brokerPassword);
		builder.append(connectionType.name());
		
		return builder.toString();
	}
	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("BrokerIP : ").append(brokerIP);
		builder.append(", BrokerPort : ").append(brokerPort);
		builder.append(", BrokerUserName : ").append(brokerUserName);
		// The password is shown only as a fixed mask, unlike in getConnectionKey, so this output
		// can go to logs.
		builder.append(", BrokerPassword : ").append("****");
		builder.append(", ConnectionType : ").append(connectionType.name());
		
		return builder.toString();
	}
}
