package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.communicator.rabbitmq.ConnectionDetails.ConnectionType;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitExchange.exchangeType;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitQueue.queueType;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to create the exchanges and queues asynchronously
 *
 */
public class RabbitMQServerConfigurationThread extends Thread{

	/**
	 * Property to denote whether to continue/stop the thread
	 */
	private volatile boolean isStopSignalled = false;

	/**
	 * Variable to store the Object containing the configuration details
	 */
	private PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig configuration = null;

	/**
	 * Variable used for logging purpose to denote the class name
	 */
	private static final String CLASSNAME = "RabbitMQServerConfigurationThread";

	/**
	 * Variable to hold the instance of the Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(RabbitMQServerConfigurationThread.class);

	private RabbitExchange.exchangeType typeOfExchange = null;

	/**
	 * Constructor that takes the configuration data in the parameter
	 * 
	 * @param configuration
	 *            Object containing the configuration data
	 */
	RabbitMQServerConfigurationThread(PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig configuration,exchangeType typeOfExchange) {
		this.configuration = configuration;
		this.typeOfExchange=typeOfExchange;
	}

	/**
	 * Method runs as a thread and configures the exchange and queues of RabbitMQ
	 */
	@Override
	public void run() {
		try {
			// If stopIt was called before start, nothing is created and no retry happens.
			if (!isStopSignalled) {
				// Exchanges and Queues need to be created before Service can send
				// any messages
				createExchangeAndQueues();
			}
		} catch (Exception ex) {
			// The count starts at 0, so the first retry logs attempt 0.
			int retryAttempt = 0;
			// The loop ends only on success or stopIt. An interrupt during the sleep is caught
			// below, so it does not end the loop.
			while (!isStopSignalled) {
				try {
					LOGGER.warn(
							"Exception while creating exchange, Retrying to create exchanges , Class Name : '{}', Retry attempt : '{}' ",
							CLASSNAME, retryAttempt);

					Thread.sleep(configuration.exchangecreationretryinterval);

					// Exchanges and Queues need to be created before Service can send
					// any messages
					createExchangeAndQueues();

					// Any success ends retrying, since earlier partial work is simply redone on
					// the next try.
					break;
				} catch (Exception secondException) {
					retryAttempt++;
					LOGGER.warn("Exception while creating exchange , Exception : '{}'", secondException);
				}
			}
		}
	}

	private void createExchangeAndQueues() throws InterruptedException, IOException, TimeOutException {
		// Any type other than DIRECT, including null, gets the headers setup.
		if(exchangeType.DIRECT.equals(typeOfExchange)) {
			createDirectExchangeAndQueues();
		}else {
			createHeaderExchangeAndQueues();
		}
	}
	
	/**
	 * The exchange is created before the event queue. The queue is rebuilt unbound, and
	 * subscriptions bind it later.
	 */
	private void createHeaderExchangeAndQueues() throws InterruptedException, IOException, TimeOutException {
		ExchangeDetails exchangeDetails = new ExchangeDetails(configuration, exchangeType.HEADERS, ConnectionType.EVENT);
		RabbitExchange exchange = new RabbitExchange(exchangeDetails, configuration);
		exchange.createExchange();

		QueueDetails eventQueueDetails = new QueueDetails(configuration, queueType.EVENT, exchangeType.NA,
				ConnectionType.RECEIVE);
		RabbitQueue eventQueue = new RabbitQueue(eventQueueDetails, configuration);

		eventQueue.createEventQueue();
	}
	
	/**
	 * Each of the four queues is bound to the direct exchange with its own name as routing key.
	 */
	private void createDirectExchangeAndQueues() throws InterruptedException, IOException, TimeOutException {
		ExchangeDetails exchangeDetails = new ExchangeDetails(configuration, exchangeType.DIRECT, ConnectionType.SEND);
		RabbitExchange exchange = new RabbitExchange(exchangeDetails, configuration);
		exchange.createExchange();

		QueueDetails requestQueueDetails = new QueueDetails(configuration, queueType.REQUEST, exchangeType.DIRECT,
				ConnectionType.RECEIVE);
		RabbitQueue requestQueue = new RabbitQueue(requestQueueDetails, configuration);

		requestQueue.createQueueAndBind();

		QueueDetails responseQueueDetails = new QueueDetails(configuration, queueType.RESPONSE, exchangeType.DIRECT,
				ConnectionType.RECEIVE);
		RabbitQueue responseQueue = new RabbitQueue(responseQueueDetails, configuration);

		responseQueue.createQueueAndBind();

		QueueDetails controlQueueDetails = new QueueDetails(configuration, queueType.CONTROL, exchangeType.DIRECT,
				ConnectionType.RECEIVE);
		RabbitQueue controlQueue = new RabbitQueue(controlQueueDetails, configuration);

		controlQueue.createQueueAndBind();
		
		QueueDetails errorQueueDetails = new QueueDetails(configuration, queueType.ERROR, exchangeType.DIRECT,
				ConnectionType.RECEIVE);
		RabbitQueue errorQueue = new RabbitQueue(errorQueueDetails, configuration);

		errorQueue.createQueueAndBind();
	}

	/**
	 * Method to tell the thread to stop
	 */
	public void stopIt() {
		isStopSignalled = true;
	}
}
