package com.dorvitra.platformsdk.channel;

/**
 * Contains those properties that can associated with a message channel for every message 
 * while sending it over and are used to send additional properties
 *
 */
public enum MessageChannelProperties {

	/**
	 * Used as a key in the property map passed to IMessageChannel.sendMessage.
	 */
	TYPE_OF_MESSAGE
}
