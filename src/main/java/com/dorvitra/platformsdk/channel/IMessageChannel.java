package com.dorvitra.platformsdk.channel;

import com.dorvitra.platformsdk.businesstypes.NotSupportedException;
import com.dorvitra.platformsdk.srbusinessdataobjects.MessageChannelEndpoint;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.io.IOException;
import java.util.Map;

/**
 * Provides functionality to use messaging channel for processing request and response messages
 *
 */
public interface IMessageChannel {

	/**
	 * Starts the thread and continues listening for incoming messages. Since this is a point-to-point channel, the same instance of the
	 * channel is being used to exchange packets.
	 * 
	 * @param obj2 ICommunicationManagerChannel object to refer to its process method
	 * @throws InterruptedException Exception
	 * @throws IOException Exception
	 * @throws TimeOutException Exception
	 */
	void startMessageListening(ICommunicationManagerChannel obj2) throws InterruptedException, IOException, TimeOutException;

	/**
	 * Stops the thread and stops listening for incoming messages
	 */
	void stopMessageListening();

	/**
	 * This method is used to send message over RabbitMQ IMessageChannel
	 * 
	 * @param basedata Message to be sent over RabbitMQ IMessageChannel
	 * @param messageChannelEndpoint MessageChannel to which to send this message
	 * @param props all the RabbitMQ IMessageChannel Props
	 * 
	 * @throws InterruptedException Exception
	 * @throws IOException Exception
	 * @throws TimeOutException Exception
	 * @throws NotSupportedException Exception
	 */
	void sendMessage(byte[] basedata, MessageChannelEndpoint messageChannelEndpoint, Map<MessageChannelProperties, Object> props)
			throws InterruptedException, IOException, TimeOutException, NotSupportedException;
	
	/**
	 * Cleans up any message channel information that is no longer used
	 * @throws IOException Exception
	 */
	void deInitialize() throws IOException;
}
