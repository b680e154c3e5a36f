/*
 * Publishes, subscribes and listens for events over a RabbitMQ headers exchange. Construction
 * blocks until a helper thread has declared the headers exchange and the event queue. After that,
 * publishEvent sends to the exchange, subscribeEvent and unsubscribeEvent bind or unbind the event
 * queue by header values, and startEventListening starts consuming it. Each operation builds new
 * exchange or queue detail objects from the shared configuration; only the event queue and its
 * listening flag are kept between calls.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.EventSubscriptionException;
import com.dorvitra.platformsdk.businesstypes.EventUnsubscriptionException;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.businesstypes.RaiseEventException;
import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;
import com.dorvitra.platformsdk.channel.IPubSubChannel;
import com.dorvitra.platformsdk.communicator.rabbitmq.ConnectionDetails.ConnectionType;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitExchange.exchangeType;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitExchange.xmatchValue;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitQueue.queueType;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMQPubSubChannelCommunicator implements IPubSubChannel {

	/**
	 * Set once by the constructor, which rejects null, and read by every operation to build
	 * connection, exchange and queue details.
	 */
	private PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig configuration = null;

	private static final Logger LOGGER = LoggerFactory.getLogger(RabbitMQPubSubChannelCommunicator.class);
	private static final String CLASSNAME = "RabbitMQPubSubChannelCommunicator";

	private RabbitQueue eventQueue=null;
	/**
	 * Set only after startListening returns, so stopEventListening skips the event queue, which is
	 * still null, when listening never started.
	 */
	private boolean eventQueueListeningStarted = false;
	private String threadNameBasedOnServiceId=null;

	/**
	 * Created and joined in configureRabbitMQServer; deInitialize later uses it only to signal a
	 * stop.
	 */
	RabbitMQServerConfigurationThread exchangeConfigurationThread = null;
	private static final String HEADER_EXCHANGE_CONFIGURATION_THREAD_NAME = "RabbitMQHeaderExchange";
	
	public RabbitMQPubSubChannelCommunicator (PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig config,String threadNameBasedOnServiceId) {
		if(null == config) {
			throw new IllegalArgumentException("Configuration object cannot be null");
		}
		configuration = config;
		this.threadNameBasedOnServiceId=threadNameBasedOnServiceId;
		// Runs inside the constructor so the exchange and event queue exist before any publish or
		// subscribe. The thread retries after each failure, sleeping exchangecreationretryinterval
		// between attempts, so construction can wait as long as the broker stays unreachable.
		configureRabbitMQServer();
	}

	/**
	 * Method provides feature to publish Event.
	 * Message will be published to HeaderExchange
	 */
	@Override
	public void publishEvent(byte[] eventData, Map<String, String> eventIdentifiers, String eventContextId,boolean isPersistenceRequired)
			throws RaiseEventException, TimeOutException {

		// Publishing uses the EVENT connection type, while subscribing and unsubscribing use SEND.
		ExchangeDetails exchangeDetails = new ExchangeDetails(configuration, exchangeType.HEADERS, ConnectionType.EVENT);
		RabbitExchange exchange = new RabbitExchange(exchangeDetails, configuration);

		try {
			exchange.publishEvent(eventIdentifiers, eventData, eventContextId,isPersistenceRequired);
		} catch (InterruptedException | IOException ex) {
			// When saveerrormessage is on, the payload is also sent through the error queue. A
			// failure there is only logged, and the original publish failure is still thrown
			// below.
			if(configuration.saveerrormessage) {
				QueueDetails errorQueueDetails=new QueueDetails(configuration, queueType.ERROR, exchangeType.DIRECT, ConnectionType.SEND);
				RabbitQueue errorQueue=new RabbitQueue(errorQueueDetails,configuration);
				try {
					errorQueue.sendMessage(eventData);
				}catch (InterruptedException | IOException | TimeOutException e) {
					LOGGER.error("Error in saving event message to error queue ");
				}
			}
			// Wraps the publish failure whether or not the payload reached the error queue.
			throw new RaiseEventException(ex);
		}
	}

	/**
	 * Method provides feature to subscribe Event.
	 * Queue will be subscribed to
	 * HeaderExchange
	 */
	@Override
	public void subscribeEvent(Map<String, String> subscriptionIdentifiers) throws EventSubscriptionException {
		try {
			ExchangeDetails exchangeDetails = new ExchangeDetails(configuration, exchangeType.HEADERS,
					ConnectionType.SEND);

			// Get Details about the Queue
			QueueDetails queueDetails = new QueueDetails(configuration, queueType.EVENT, exchangeType.HEADERS, ConnectionType.SEND);

			// The binding uses xmatchValue.ALL, so the event queue receives a message only if its
			// headers match every subscription identifier.
			RabbitExchange exchange = new RabbitExchange(exchangeDetails, configuration);
			
			// Subscribe to exchange
			exchange.bindSubscriptionQueue(queueDetails, subscriptionIdentifiers, xmatchValue.ALL);
		} catch (InterruptedException | IOException | TimeOutException ex) {
			throw new EventSubscriptionException(ex);
		}
	}

	/**
	 * Method provides feature to un-subscribe
	 * Event. Queue will be unbind from
	 * HeaderExchange
	 */
	@Override
	public void unsubscribeEvent(Map<String, String> subscriptionIdentifiers) throws EventUnsubscriptionException {
		try {
			ExchangeDetails exchangeDetails = new ExchangeDetails(configuration, exchangeType.HEADERS,
					ConnectionType.SEND);
			// Get Details about the Queue
			QueueDetails queueDetails = new QueueDetails(configuration, queueType.EVENT, exchangeType.HEADERS, ConnectionType.SEND);
			RabbitExchange exchange = new RabbitExchange(exchangeDetails, configuration);
			// Unbinding passes the same ALL match value, so the identifiers must match those used
			// in subscribeEvent for the binding to be removed.
			exchange.unbindSubscriptionQueue(queueDetails,  subscriptionIdentifiers, xmatchValue.ALL);
		}catch (InterruptedException ex) {
			// An interrupt restores the interrupt flag and is reported to the caller, because the
			// queue may still be bound.
			Thread.currentThread().interrupt();
			throw new EventUnsubscriptionException(ex);
		}catch (IOException | TimeOutException ex) {
			throw new EventUnsubscriptionException(ex);
		} 
	}

	@Override
	public void startEventListening(ICommunicationManagerChannel eventProcessor)
			throws InterruptedException, IOException, TimeOutException {

		if (null == eventProcessor) {
			throw new IllegalArgumentException("Instance of eventProcessor cannot be null");
		}
		// These checks run before any queue object is built. A port of zero passes; only negative
		// ports are rejected.
		if (null == configuration.brokerip || configuration.brokerip.isEmpty()) {
			throw new IllegalArgumentException("Broker IP cannot be null or empty");
		}
		if (0 > configuration.brokerport) {
			throw new IllegalArgumentException("Broker Port cannot be negative");
		}
		if (null == configuration.brokerusername || configuration.brokerusername.isEmpty()) {
			throw new IllegalArgumentException("Broker User Name cannot be null or empty");
		}
		if (null == configuration.brokerpass || configuration.brokerpass.isEmpty()) {
			throw new IllegalArgumentException("Broker Password cannot be null or empty");
		}

		if (null == configuration.exchangeprefix || configuration.exchangeprefix.isEmpty()) {
			throw new IllegalArgumentException("Exchange Prefix cannot be null or empty");
		}
		if (null == configuration.queueprefix || configuration.queueprefix.isEmpty()) {
			throw new IllegalArgumentException("Queue Prefix cannot be null or empty");
		}
		// Configure the Queue Event
		QueueDetails eventQueueDetails = new QueueDetails(configuration, queueType.EVENT, exchangeType.NA, ConnectionType.RECEIVE);
		// Uses a RECEIVE connection. The queue itself was already declared by the configuration
		// thread during construction.
		eventQueue=new RabbitQueue(eventQueueDetails, configuration);
		// Hands the processor to a listener thread whose name includes the service id.
		eventQueue.startListening(eventProcessor,threadNameBasedOnServiceId);
		eventQueueListeningStarted=true;
	}

	@Override
	public void stopEventListening() {
		String methodName = "stopMessageListening";
		LOGGER.info("Class Name : '{}', MethodName : '{}', Stopping Service", CLASSNAME, methodName);
		try {
			// Without this guard, eventQueue would be null here when listening was never started.
			if (eventQueueListeningStarted) {
				eventQueue.stopListening();
				eventQueueListeningStarted = false;
			}
		} catch (Exception ex) {
			// Errors are logged, not thrown. If stopListening throws, the flag stays true.
			LOGGER.error("Exception occured", ex);
		}
	}

	@Override
	public void deInitialize() throws IOException{
		
		// Only sets the thread's stop flag. If the constructor's join was interrupted while the
		// thread was still retrying, this ends the retry loop after its current attempt or sleep.
		exchangeConfigurationThread.stopIt();

	}
	
	private void configureRabbitMQServer() {
		try {
			exchangeConfigurationThread = new RabbitMQServerConfigurationThread(configuration,
					exchangeType.HEADERS);
			exchangeConfigurationThread
					.setName(HEADER_EXCHANGE_CONFIGURATION_THREAD_NAME+"_"+threadNameBasedOnServiceId);
			exchangeConfigurationThread.start();
			// Waits for the thread to finish, so the constructor returns only once creation has
			// succeeded or the thread was stopped.
			exchangeConfigurationThread.join();
		}catch (InterruptedException ex) {
			// Restores the interrupt flag. The constructor then returns even though the exchange
			// may not exist yet.
			Thread.currentThread().interrupt();
		}
	}
}
