package com.dorvitra.platformsdk.channel;

import com.dorvitra.platformsdk.businesstypes.EventSubscriptionException;
import com.dorvitra.platformsdk.businesstypes.EventUnsubscriptionException;
import com.dorvitra.platformsdk.businesstypes.RaiseEventException;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.io.IOException;
import java.util.Map;

/**
 * Provides functionality for processing events
 *
 */
public interface IPubSubChannel {
	
	/**
	 * Starts the thread and continues listening for incoming events.
	 * 
	 * @param obj2 ICommunicationManagerChannel object to refer to its process method
	 * @throws InterruptedException Exception
	 * @throws IOException Exception
	 * @throws TimeOutException Exception
	 */
	void startEventListening(ICommunicationManagerChannel obj2) throws InterruptedException, IOException, TimeOutException;
	
	/**
	 * Stops the thread and stops listening for incoming events
	 */
	void stopEventListening();
	
	/**
	 * This method is used to send message over RabbitMQ PubSubChannel
	 * 
	 * @param basedata Message to be published or sent over PubSub Channel
	 * @param pubSubEventIdentifiers Identifies which subscribers will get this message
	 * @param serviceName Service Name to whom this message is to be sent
	 * @param isMessagePersistent Whether the message should be persisted
	 * 
	 * @throws RaiseEventException Exception
	 * @throws TimeOutException Exception
	 */
	void publishEvent(byte[] basedata, Map<String, String> pubSubEventIdentifiers, String serviceName,
			boolean isMessagePersistent) throws RaiseEventException, TimeOutException;
	
	/**
	 * This method is used to subscribe to PubSub Channel over RabbitMQ
	 * 
	 * @param pubSubEventIdentifiers Identifiers of this subscription
	 * 
	 * @throws EventSubscriptionException Exception
	 */
	void subscribeEvent(Map<String, String> pubSubEventIdentifiers) throws EventSubscriptionException;
	
	/**
	 * This method is used to unsubscribe from PubSub Channel over RabbitMQ
	 * 
	 * @param pubSubEventIdentifiers Identifiers of this subscription
	 * 
	 * @throws EventUnsubscriptionException Exception
	 */
	void unsubscribeEvent(Map<String, String> pubSubEventIdentifiers) throws EventUnsubscriptionException;
	
	/**
	 * Cleans up any event information that is no longer used
	 * @throws IOException Exception
	 */
	void deInitialize() throws IOException;

}
