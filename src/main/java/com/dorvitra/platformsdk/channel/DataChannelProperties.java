package com.dorvitra.platformsdk.channel;

/**
 * Contains those properties that can associated with a data channel for every message 
 * while sending it over and are used to send additional information
 *
 */
public enum DataChannelProperties {

	/**
	 * Used as a key in the property map passed to IDataChannel.sendMessage.
	 */
	EXPIRATION_TIME
}
