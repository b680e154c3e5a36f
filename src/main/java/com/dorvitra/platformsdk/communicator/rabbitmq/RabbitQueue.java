package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.GetResponse;
import com.rabbitmq.client.MessageProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object for the RabbitQueue Class
 *
 */
class RabbitQueue {

	/**
	 * Each constant maps to a name suffix in prepareQueueName.
	 */
	enum queueType { EVENT, REQUEST, RESPONSE, CONTROL, ERROR };
	/**
	 * Variable to store the channel used to send message over the queue
	 */
	
	protected Channel channel = null;

	/**
	 * Variable to store consumer for the message listener
	 */
	protected Consumer consumer = null;

	/**
	 * Variable to store the details of the queue
	 */
	protected QueueDetails details = null;

	/**
	 * Variable to store the listener thread
	 */
	protected MessageListnerThread listenerThread = null;

	/**
	 * Variable to store the configuration for the service
	 */
	protected PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig channelConfig = null;

	/**
	 * String used for storing the Event Queue Suffix
	 */
	private static final String EVENT_QUEUE_SUFFIX = "event";

	/**
	 * String used for storing the Control Queue Suffix
	 */
	private static final String CONTROL_QUEUE_SUFFIX = "control";
	
	/**
	 * String used for storing the Request Queue Suffix
	 */
	private static final String REQUEST_QUEUE_SUFFIX = "request";
	
	/**
	 * String used for storing the Response Queue Suffix
	 */
	private static final String RESPONSE_QUEUE_SUFFIX = "response";
	
	/**
	 * String used for storing the Error Queue Suffix
	 */
	private static final String ERROR_QUEUE_SUFFIX = "error";

	/**
	 * String used for storing the Seperator between Prefix and Suffix
	 */
	private static final String QUEUE_PREFIX_SUFFIX_SEPERATOR = "_";

	/**
	 * Variable to hold the instance of the Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(RabbitQueue.class);
	/**
	 * This lock is static, so rebinds on every queue instance run one at a time, not just rebinds
	 * on this queue.
	 */
	private static final Object syncRebindChannel = new Object();
	/**
	 * Filled by deleteEventQueueandRecoverMessages and emptied by recoverEventMessages. It is only
	 * meaningful between those two calls in createEventQueue.
	 */
	private List<byte[]> messagesToRecover =null;

	/**
	 * Constructor to initialize the details of the Queue
	 * 
	 * @param details
	 *            Instance containing the details of the Queue
	 */
	RabbitQueue(QueueDetails details, PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig channelConfig) {
		this.details = details;
		this.channelConfig = channelConfig;
	}

	/**
	 * Helper method to create a Queue and bind it with Exchange
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException 
	 */
	void createQueueAndBind() throws InterruptedException, IOException, TimeOutException {
		Channel localChannel=RabbitMQConnectionPool.getPooledChannel(details, channelConfig, -1);
		try {
			// Durable, not exclusive, not auto-deleted.
			localChannel.queueDeclare(details.getQueueName(), true, false, false, null);
			// The routing key equals the queue name, which is what sendMessage publishes with.
			localChannel.queueBind(details.getQueueName(), details.getExchangeName(), details.getQueueName());
		}finally {
			RabbitMQConnectionPool.releasePooledChannel(details, localChannel);
		}
	}

	/**
	 * Drains the event queue into memory and then deletes it, so that old header bindings are
	 * removed.
	 */
	void deleteEventQueueandRecoverMessages() throws InterruptedException, IOException, TimeOutException {
		
		// The count starts at 1, so at most maxeventmessagestorecover messages are read. With a
		// max of 3, three are read, and on the fourth pass 3 < 4 stops the loop. A value of -1
		// means no limit.
		int currentRecoveredMessagesCount = 1;
		boolean isMessagesExist = true;
		
		GetResponse messageResponse;
		Channel localChannel= RabbitMQConnectionPool.getPooledChannel(details, channelConfig, -1);
		try {
			messagesToRecover = new ArrayList<>();
			while(isMessagesExist) {	
				if(-1 != channelConfig.maxeventmessagestorecover && channelConfig.maxeventmessagestorecover < currentRecoveredMessagesCount) {
					// Messages left unread here are lost when the queue is deleted below.
					LOGGER.warn("Event Messages are getting dropped as queue has more than max messages to be recovered, MaxLimit: '{}' ", channelConfig.maxeventmessagestorecover);
					isMessagesExist = false;
				}else {
					// With auto-ack, each message is removed from the broker on read. From then on
					// it exists only in messagesToRecover.
					messageResponse=localChannel.basicGet(details.getQueueName(), true);
					
					if (null != messageResponse) {			
						messagesToRecover.add(messageResponse.getBody());
						currentRecoveredMessagesCount++;
					}else {
						isMessagesExist = false;
					}
				}

			}
			LOGGER.debug("Deleting the event queue :'{}' for removing old bindings",details.getQueueName());
			// The queue is deleted even if it is in use or not empty.
			localChannel.queueDelete(details.getQueueName(), false, false);
			LOGGER.debug("Deleted Successfully the event queue :'{}' for removing old bindings",details.getQueueName());
		} catch (Exception exception) {
			LOGGER.debug("Error occured in removing the old bindings and recovering the event messages for queue: '{}', number of event messages read : '{}', Exception: ", details.getQueueName(), (currentRecoveredMessagesCount-1), exception);
		}finally {
			RabbitMQConnectionPool.releasePooledChannel(details, localChannel);
		}
	}
	
	/* This Method is used to recover the event messages from temporary list to queue */
	private void recoverEventMessages() throws IOException, InterruptedException, TimeOutException {
		// The count starts at 1, so the log subtracts 1 to report the number actually pushed.
		int numberOfMessagesPushed = 1;
		Channel localChannel= RabbitMQConnectionPool.getPooledChannel(details, channelConfig, -1);
		try {
			if(null != messagesToRecover) {
				LOGGER.debug("Total Messages to be recovered from event queue :'{}', Message Count: '{}' ", details.getQueueName(), messagesToRecover.size());
				for(byte[] message : messagesToRecover) {
					// The default exchange with the queue name as routing key delivers straight to
					// this queue. The null properties mean the message is not marked persistent.
					localChannel.basicPublish("", details.getQueueName(), null, message);
					numberOfMessagesPushed++;
				}
				LOGGER.debug("Messages recovered successfully to event queue :'{}', Message Count: '{}' ", details.getQueueName(), messagesToRecover.size());
			}
		} catch (Exception exception) {
			LOGGER.error("Error occured in recovering the event messages for queue: '{}', number of event messages pushed : '{}', Exception: ", details.getQueueName(), (numberOfMessagesPushed-1), exception);
			throw new IOException("Error occured in recovering the event messages for queue: " + details.getQueueName(), exception);
		}finally {
			RabbitMQConnectionPool.releasePooledChannel(details, localChannel);
			// The buffer is cleared even after a failed republish, so messages not yet pushed are
			// dropped.
			if(null != messagesToRecover) {
				messagesToRecover.clear();
				messagesToRecover = null;
			}
		}
	}

	/**
	 * The order matters: drain and delete, redeclare without bindings, then republish.
	 * Republishing before the redeclare would have no queue to deliver to.
	 */
	void createEventQueue() throws InterruptedException, IOException, TimeOutException {
		deleteEventQueueandRecoverMessages();
		Channel localChannel=RabbitMQConnectionPool.getPooledChannel(details, channelConfig, -1);
		try {
			localChannel.queueDeclare(details.getQueueName(), true, false, false, null);
		}finally {
			RabbitMQConnectionPool.releasePooledChannel(details, localChannel);
		}	
		recoverEventMessages();
	}

	/**
	 * Method to start receiving messages on the Queue
	 * 
	 * @param messageProcessor
	 *            Instance of the class to process the messages
	 */
	void startListening(ICommunicationManagerChannel messageProcessor,String threadNameBasedOnServiceId) {
		listenerThread = new MessageListnerThread(this, messageProcessor,threadNameBasedOnServiceId);
		listenerThread.start();

		LOGGER.info("Started Listening on : '{}'", details);
	}

	void rebindChannel(BlockingQueue<DeliveryPacket> response) throws InterruptedException, IOException, TimeOutException {
		synchronized (syncRebindChannel) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Rebinding request processing for queue : '{}'", details.getQueueName());
			}
			// The pooled channel is kept in the field for the consumer and is not released here.
			channel = RabbitMQConnectionPool.getPooledChannel(details, channelConfig, -1);
			consumer = new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) throws IOException {
					DeliveryPacket deliveryPack = new DeliveryPacket();
					deliveryPack.setDelieveryTag(envelope.getDeliveryTag());
					deliveryPack.setDeliveryBody(body);
					// offer does not block. If the queue is full, the delivery is only logged, and
					// since it is never acked it stays unacknowledged on the broker.
					boolean isMessageAdded = response.offer(deliveryPack);
					if (!isMessageAdded) {
						LOGGER.error("Error in queuing the processing of the message : '{}'", envelope.getDeliveryTag());
					}
				}
			};
			// Auto-ack is off, so each message must be acked by delivery tag after processing.
			channel.basicConsume(details.getQueueName(), false, consumer);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Rebinding request processed without refreshing connections for queue : '{}'",
						details.getQueueName());
			}
		}
	}

	/**
	 * Method to stop receiving messages on the Queue
	 */
	void stopListening() {
		listenerThread.stopIt();
	}

	/**
	 * Method to send the message over the RabbitMQ queue
	 * 
	 * @param messageBody
	 *            Contains the messages to be sent over the queue
	 * @throws InterruptedException
	 * @throws IOException
	 */
	void sendMessage(byte[] messageBody) throws InterruptedException, IOException, TimeOutException {
		LOGGER.debug("Entered in sendMessage");
		Channel channelToSendMessage= RabbitMQConnectionPool.getPooledChannel(details, channelConfig, -1);
		try {
			LOGGER.info("Sending Message to Exchange : '{}', Queue : '{}'", details.getExchangeName(), details.getQueueName());
			// The routing key is the queue name, which matches the binding made in
			// createQueueAndBind. The message is marked persistent.
			channelToSendMessage.basicPublish(details.getExchangeName(), details.getQueueName(),
					MessageProperties.PERSISTENT_BASIC, messageBody);

		} catch (IOException e) {
			LOGGER.error("Exception occured : ", e);
			// Logged and rethrown; the finally block still returns the channel to the pool.
			throw e;

		}finally {
			RabbitMQConnectionPool.releasePooledChannel(details, channelToSendMessage);
		}
		LOGGER.debug("Exited from sendMessage");
	}

	/**
	 * Helper method to prepare the full length queue name
	 * 
	 * @param queuePrifix
	 *            String containing the Queue Prefix
	 * @return String containing the full queue name
	 */
	static String prepareQueueName(String queuePrifix, queueType typeOfQueue) {
		// For example, prefix "svc" with ERROR gives "svc_error". A null type throws a
		// NullPointerException at the switch.
		StringBuilder queueName = new StringBuilder();
		queueName.append(queuePrifix);
		queueName.append(QUEUE_PREFIX_SUFFIX_SEPERATOR);
		switch(typeOfQueue) {
			case EVENT:
				queueName.append(EVENT_QUEUE_SUFFIX);
				break;
			case CONTROL:
				queueName.append(CONTROL_QUEUE_SUFFIX);
				break;
			case REQUEST:
				queueName.append(REQUEST_QUEUE_SUFFIX);
				break;
			case RESPONSE:
				queueName.append(RESPONSE_QUEUE_SUFFIX);
				break;
			case ERROR:
				queueName.append(ERROR_QUEUE_SUFFIX);
				break;
		}
		return queueName.toString();
	}
}
