package com.dorvitra.platformsdk.channel;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitMQPubSubChannelCommunicator;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.io.IOException;

/**
 * Factory to get a pubsub channel
 *
 */
public class PubsubChannelFactory {
	
	private PubsubChannelFactory() {
		
	}
	
	/**
	 * Returns an object to integrate with a pubsub channel
	 * 
	 * @param config configuration for the channel
	 * @param threadNameBasedOnServiceId name used to identify the channel
	 * 
	 * @return object to facilitate integration with the pubsub channel
	 * @throws InterruptedException Exception
	 * @throws IOException Exception
	 * @throws TimeOutException Exception
	 */
	public static IPubSubChannel getPubsubChannel(PlatformSDKConfig.PubsubChannelConfig config, String threadNameBasedOnServiceId) throws InterruptedException, IOException, TimeOutException {
		
		// The declared checked exceptions can only come from this constructor, the sole call here.
		// Each call creates a new communicator, and only the rabbitmqpubsubconfig part of the
		// config is passed on.
		return new RabbitMQPubSubChannelCommunicator(config.rabbitmqpubsubconfig, threadNameBasedOnServiceId);
	}
}
