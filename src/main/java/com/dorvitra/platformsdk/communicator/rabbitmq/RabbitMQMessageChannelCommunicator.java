/*
 * Carries IMessageChannel traffic over RabbitMQ. Constructing it starts a thread that configures
 * the direct exchange and waits for it to finish. startMessageListening checks the broker
 * settings, then starts listeners on the request, response and control queues and records them by
 * queue type. stopMessageListening stops those listeners. sendMessage picks a queue type from the
 * message's business type, sends through a new RabbitQueue, and on failure can first copy the
 * message to an error queue. deInitialize closes every pooled connection and stops the
 * configuration thread.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.BusinessTypes;
import com.dorvitra.platformsdk.businesstypes.NotSupportedException;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;
import com.dorvitra.platformsdk.channel.IMessageChannel;
import com.dorvitra.platformsdk.channel.MessageChannelProperties;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitExchange.exchangeType;
import com.dorvitra.platformsdk.communicator.rabbitmq.RabbitQueue.queueType;
import com.dorvitra.platformsdk.srbusinessdataobjects.MessageChannelEndpoint;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMQMessageChannelCommunicator implements IMessageChannel {
	// Initialization
	private PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig configuration = null;

	/**
	 * Holds at most one listening queue per queue type. startMessageListening fills it and
	 * stopMessageListening goes through it.
	 */
	private EnumMap<RabbitQueue.queueType, RabbitQueue> listeningQueues = null;

	/**
	 * Kept after the constructor's join so deInitialize can call stopIt on it.
	 */
	private RabbitMQServerConfigurationThread exchangeConfigurationThread = null;

	/**
	 * The serviceId, passed to each queue's startListening as the thread name.
	 */
	private String threadNameBasedOnServiceId = null;

	private final static Logger LOGGER = LoggerFactory.getLogger(RabbitMQMessageChannelCommunicator.class);
	private final static String CLASSNAME = "RabbitMQMessageChannelCommunicator";
	private static final String DIRECT_EXCHANGE_CONFIGURATION_THREAD_NAME = "RabbitMQDirectExchange";

	// Initialization
	public RabbitMQMessageChannelCommunicator(PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig configuration,
			String serviceId) {
		if (null == configuration) {
			throw new IllegalArgumentException("Configuration object cannot be null");
		}
		this.configuration = configuration;
		// Runs before listeningQueues and the service id are set, since exchange configuration
		// only needs the configuration; the constructor blocks until the thread ends.
		this.configureRabbitMQServer();
		this.listeningQueues = new EnumMap<>(queueType.class);
		this.threadNameBasedOnServiceId = serviceId;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException 
	 * @throws IllegalArgumentException
	 *             includes any one of the parameters is null or is empty/whitespace
	 * 
	 * @see com.dorvitra.platformsdk.channel.IMessageChannel#startMessageListening(com.dorvitra
	 *      .platformsdk.channel.ICommunicationManagerChannel)
	 */
	@Override
	public void startMessageListening(ICommunicationManagerChannel mm) throws InterruptedException, IOException, TimeOutException {
		String methodName = "startMessageListening";
		

		if (null == mm) {
			throw new IllegalArgumentException("Instance of messageProcessor cannot be null");
		}

		// The first failing check throws, so no queue starts while any broker setting is missing.
		// The port check rejects only negative values, so 0 passes.
		if (null == this.configuration.brokerip || this.configuration.brokerip.isEmpty()) {
			throw new IllegalArgumentException("Broker IP cannot be null or empty");

		} else if (0 > this.configuration.brokerport) {
			throw new IllegalArgumentException("Broker Port cannot be negative");

		} else if (null == this.configuration.brokerusername || this.configuration.brokerusername.isEmpty()) {
			throw new IllegalArgumentException("Broker User Name cannot be null or empty");

		} else if (null == this.configuration.brokerpass || this.configuration.brokerpass.isEmpty()) {
			throw new IllegalArgumentException("Broker Password cannot be null or empty");

		} else if (null == this.configuration.exchangeprefix || this.configuration.exchangeprefix.isEmpty()) {
			throw new IllegalArgumentException("Exchange Prefix cannot be null or empty");

		} else if (null == this.configuration.queueprefix || this.configuration.queueprefix.isEmpty()) {
			throw new IllegalArgumentException("Queue Prefix cannot be null or empty");

		} else {

			// Create and Stack Listening Request queue
			QueueDetails requestQueueDetails = new QueueDetails(this.configuration, queueType.REQUEST, exchangeType.DIRECT,
					ConnectionDetails.ConnectionType.RECEIVE);
			// Each queue starts listening before it is recorded. If a later queue fails to start,
			// the earlier ones keep listening and stay in listeningQueues.
			RabbitQueue requestQueue = new RabbitQueue(requestQueueDetails, this.configuration);
			requestQueue.startListening(mm, this.threadNameBasedOnServiceId);
			this.listeningQueues.put(queueType.REQUEST, requestQueue);
			LOGGER.info("Class Name : '{}', MethodName : '{}', Listening on Request Queue on : '{}'",
					new Object[] {CLASSNAME,methodName, requestQueueDetails });

			// Create and Stack Listening Response queue
			QueueDetails responseQueueDetails = new QueueDetails(this.configuration, queueType.RESPONSE, exchangeType.DIRECT,
					ConnectionDetails.ConnectionType.RECEIVE);
			RabbitQueue responseQueue = new RabbitQueue(responseQueueDetails, this.configuration);
			responseQueue.startListening(mm, this.threadNameBasedOnServiceId);
			this.listeningQueues.put(queueType.RESPONSE, responseQueue);
			LOGGER.info("Class Name : '{}', MethodName : '{}', Listening on Response Queue on : '{}'",
					new Object[] {CLASSNAME,methodName, responseQueueDetails });

			// Create and Stack Listening Control queue
			QueueDetails controlQueueDetails = new QueueDetails(this.configuration, queueType.CONTROL, exchangeType.DIRECT,
					ConnectionDetails.ConnectionType.RECEIVE);
			RabbitQueue controlQueue = new RabbitQueue(controlQueueDetails, this.configuration);
			controlQueue.startListening(mm, this.threadNameBasedOnServiceId);
			this.listeningQueues.put(queueType.CONTROL, controlQueue);
			LOGGER.info("Class Name : '{}', MethodName : '{}', Listening on Control Queue on : '{}'",
					new Object[] {CLASSNAME,methodName, controlQueueDetails });
		}

	}

	/**
	 * {@inheritDoc}
	 * @see com.dorvitra.platformsdk.channel.IMessageChannel#stopMessageListening()
	 */

	@Override
	public void stopMessageListening() {
		String methodName = "stopMessageListening";
		// Stop all the listening queues
		LOGGER.info("Class Name : '{}', MethodName : '{}', Stopping Service", CLASSNAME, methodName);

		// Each queue is stopped in its own try, so one failure is logged and the rest still stop;
		// entries stay in the map afterwards.
		for (Map.Entry<queueType, RabbitQueue> listeningQueue : this.listeningQueues.entrySet()) {
			try {
				listeningQueue.getValue().stopListening();
			} catch (Exception ex) {
				LOGGER.error("Exception occured", ex);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 * @see com.dorvitra.platformsdk.channel.IMessageChannel#deInitialize()
	 */
	@Override
	public void deInitialize() throws IOException {

		// Connections and channels are cached and kept open, so close all of them when the service goes down
		RabbitMQConnectionPool.destroyPooledChannels(this.configuration);

		// Clear the exchange configuration thread.
		this.exchangeConfigurationThread.stopIt();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IOException
	 * @throws TimeOutException 
	 * @throws NotSupportedException
	 *             includes type of message is not supported
	 * 
	 * @see com.dorvitra.platformsdk.channel.IMessageChannel#sendMessage(byte[],MessageChannelEndpoint,Map)
	 */
	@Override
	public void sendMessage(byte[] dataSetMessage, MessageChannelEndpoint queueDetailsObj,
			Map<MessageChannelProperties, Object> identifiers) throws InterruptedException, IOException, TimeOutException, NotSupportedException {
		// identifiers must hold a BusinessTypes under TYPE_OF_MESSAGE. A missing entry reaches the
		// switch as null, which throws NullPointerException.
		RabbitQueue.queueType typeOfQueue = mapQueueTypeToMessageType(((BusinessTypes) identifiers.get(MessageChannelProperties.TYPE_OF_MESSAGE)));	
		// Queue details come from the target endpoint, not from this instance's configuration, and
		// use a SEND connection; a new RabbitQueue is built for every message.
		QueueDetails queueDetails = new QueueDetails(queueDetailsObj, typeOfQueue, exchangeType.DIRECT,
				ConnectionDetails.ConnectionType.SEND);
		RabbitQueue queue = new RabbitQueue(queueDetails, this.configuration);
		try {
			queue.sendMessage(dataSetMessage);
	
		} catch (InterruptedException | IOException | TimeOutException e) {
			// Check to see if the error message need to be stored.
			if (this.configuration.saveerrormessage) {
				// Runs only when saveerrormessage is set. It goes to the same endpoint's ERROR
				// queue type, and a failure here is logged but does not replace the original
				// exception.
				QueueDetails errorQueueDetails = new QueueDetails(queueDetailsObj, RabbitQueue.queueType.ERROR,
						exchangeType.DIRECT, ConnectionDetails.ConnectionType.SEND);
				RabbitQueue errorQueue = new RabbitQueue(errorQueueDetails, this.configuration);
				try {
					errorQueue.sendMessage(dataSetMessage);
				} catch (InterruptedException | IOException | TimeOutException ex) {
					LOGGER.error("Error in saving event message to error queue, Exception : ", ex);
				}
			}
			// The original send failure is always rethrown, even after the message was saved to
			// the error queue.
			throw e;
		}

	}

	/**
	 * Maps message type to its queue type
	 * 
	 * @param typeOfMessage
	 * @return
	 * @throws NotSupportedException
	 */
	private RabbitQueue.queueType mapQueueTypeToMessageType(BusinessTypes typeOfMessage) throws NotSupportedException {

		queueType typeOfQueue;
		// Request and response messages for schema, statistics, state change and status all go to
		// CONTROL. For example, OPERATION_STATUS_REQUEST maps to CONTROL, while
		// GET_DATA_SET_REQUEST maps to REQUEST.
		switch (typeOfMessage) {
		// Event
		case EVENT:
			typeOfQueue = RabbitQueue.queueType.EVENT;
			break;

		// Request
		case OPERATION_REQUEST:
		case GET_DATA_SET_REQUEST:
		case TRANSFER_DATA_SET_REQUEST:
			typeOfQueue = RabbitQueue.queueType.REQUEST;
			break;

		// Control
		case DST_SCHEMA_RESPONSE:
		case DATA_SET_STATISTICS_RESPONSE:
		case OPERATION_STATE_CHANGE_RESPONSE:
		case OPERATION_STATUS_RESPONSE:
		case STATUS_MESSAGE:
		case DATA_SET_STATISTICS_REQUEST:
		case DST_SCHEMA_REQUEST:
		case OPERATION_STATE_CHANGE_REQUEST:
		case OPERATION_STATUS_REQUEST:
			typeOfQueue = RabbitQueue.queueType.CONTROL;
			break;

		// Response
		case OPERATION_RESPONSE:
		case TRANSFER_DATA_SET_RESPONSE:
		case GET_DATA_SET_RESPONSE:
			typeOfQueue = RabbitQueue.queueType.RESPONSE;
			break;

		default:
			// Any type not listed above, EVENT included only through its own case, is rejected
			// rather than sent to a default queue.
			throw new NotSupportedException("Unhandled message type " + typeOfMessage);
		}

		return typeOfQueue;
	}

	/**
	 * Configures the RabbitMQ Exchange on the RabbitMQ server
	 */
	private void configureRabbitMQServer() {

		try {
			this.exchangeConfigurationThread = new RabbitMQServerConfigurationThread(this.configuration,
					RabbitExchange.exchangeType.DIRECT);

			// The fixed name tells this thread apart from the queue listener threads, which are
			// named after the service id.
			this.exchangeConfigurationThread.setName(DIRECT_EXCHANGE_CONFIGURATION_THREAD_NAME);
			this.exchangeConfigurationThread.start();
			// Wait for this thread to complete
			this.exchangeConfigurationThread.join();
		} catch (InterruptedException ex) {
			// Restores the interrupt flag that join cleared. The constructor still returns
			// normally, with exchangeConfigurationThread assigned.
			Thread.currentThread().interrupt();
		}
	}

}
