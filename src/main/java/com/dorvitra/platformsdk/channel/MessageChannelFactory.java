package com.dorvitra.platformsdk.channel;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitMQMessageChannelCommunicator;

/**
 * Factory to support integration with message channels
 *
 */
public class MessageChannelFactory {
	
	private MessageChannelFactory() {
		
	}
	
	/**
	 * Returns an object to integrate with the message channel
	 * 
	 * @param config configuration information required to integrate with the message channel
	 * @param threadNameBasedOnServiceId unique name used to identify the message channel
	 * 
	 * @return object to facilitate integration with the message channel
	 */
	public static IMessageChannel getMessageChannel(PlatformSDKConfig.Messagechannelconfig config, String threadNameBasedOnServiceId) {

		// Only the rabbitmqmessageconfig part of the config is used. A null config throws
		// NullPointerException. Each call creates a new communicator.
		return new RabbitMQMessageChannelCommunicator(config.rabbitmqmessageconfig, threadNameBasedOnServiceId);
	}
}
