/*
 * Wraps one RabbitMQ exchange, described by an ExchangeDetails that also serves as the connection
 * key for RabbitMQConnectionPool. Each instance operation borrows a pooled channel, makes a single
 * AMQP call, and hands the channel back in a finally block, so the pool gets it back even when the
 * call throws. createExchange declares the exchange as durable. publishEvent sends bytes whose
 * message headers carry the event identifiers. The bind and unbind methods attach or detach a
 * queue using header-match arguments. The static prepareExchangeName builds the "prefix_suffix"
 * names used for exchanges.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RabbitExchange {
	// Initialization
	private static final String CLASS_NAME_METHOD_NAME_EXITED = "Class Name : '{}', Method Name : '{}' - Exited";
	private static final String CLASS_NAME_METHOD_NAME_ENTERED = "Class Name : '{}', Method Name : '{}' - Entered";
	private static String className = "RabbitExchange";
	/**
	 * Passed to the pool as ConnectionDetails, so it chooses the cached connection as well as
	 * supplying the exchange name and type.
	 */
	private ExchangeDetails exchangeDetails = null;

	/** Identifies the xmatch criteria key string for header exchange **/
	private static final String HEADER_EXCHANGE_XMATCH_CRITERIA = "x-match";

	/** Matches all header values for the subscribing queue **/
	private static final String HEADER_EXCHANGE_XMATCH_VALUE_ALL = "all";
	/**
	 * Written under "x-match" when xmatchValue.ANY is requested; the other value is used for ALL.
	 */
	private static final String HEADER_EXCHANGE_XMATCH_VALUE_ANY = "any";
	private static final String HEADER_EXCHANGE_SUFFIX = "header";
	private static final String DIRECT_EXCHANGE_SUFFIX = "direct";
	/**
	 * Joins prefix and type suffix; for example, prefix "orders" with HEADERS gives
	 * "orders_header".
	 */
	private static final String EXCHANGE_PREFIX_SUFFIX_SEPERATOR = "_";

	private static final Logger LOGGER = LoggerFactory.getLogger(RabbitExchange.class);

	/**
	 * Handed to the pool on every channel request; the pool only uses it when it has to create a
	 * new connection.
	 */
	private PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig configuration = null;

	/**
	 * 
	 * Different types of supported Exchanges
	 *
	 */
	static enum exchangeType {
		/**
		 * Exchange Type is not defined
		 */
		NA("na"),
		/**
		 * Headers Exchange, routing is based on headers supplied with a message
		 */
		HEADERS("headers"),
		/**
		 * Exchange to distribute the message according to the routing key
		 */
		DIRECT("direct");

		/**
		 * toString returns this string, which createExchange passes to exchangeDeclare as the AMQP
		 * exchange type.
		 */
		private String type = "";

		exchangeType(String type) {
			this.type = type;
		}

		public String toString() {
			return this.type;
		}
	}

	/**
	 * Values for xmatch argument for {@link exchangeType#HEADERS} exchange
	 *
	 */
	static enum xmatchValue {
		/** All header identifiers must match **/
		ALL,
		/** Any one of the header identifier must match **/
		ANY
	}

	RabbitExchange(ExchangeDetails exchangeDetails, PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig configuration) {
		this.exchangeDetails = exchangeDetails;
		this.configuration = configuration;
	}

	/**
	 * Uses the pool's DEFAULT_CHANNEL_ID channel, not a per-event one, because declaring an
	 * exchange is a configuration step.
	 */
	void createExchange() throws InterruptedException, IOException, TimeOutException {
		// Get Connection Pool
		Channel channel = RabbitMQConnectionPool.getPooledChannel(exchangeDetails, this.configuration,
				RabbitMQConnectionPool.DEFAULT_CHANNEL_ID);
		try {
			// The third argument true makes the exchange durable, so it survives a broker restart.
			channel.exchangeDeclare(exchangeDetails.getExchangeName(), exchangeDetails.getExchangeType().toString(),
					true);

		} finally {
			RabbitMQConnectionPool.releasePooledChannel(exchangeDetails, channel);
		}

	}
	
	 void publishEvent(Map<String, String> eventIdentifiers, byte[] eventData, String eventContextId,boolean isPersistenceRequired) throws InterruptedException, IOException, TimeOutException {
		String methodName = "publishEvent";
		 
		LOGGER.debug(CLASS_NAME_METHOD_NAME_ENTERED, className, methodName);
		// Headers and delivery mode are built before a channel is borrowed, so a failure here
		// never holds a pooled channel.
		AMQP.BasicProperties properties = prepareHeaderIdentifiers(eventIdentifiers,isPersistenceRequired);
		long channelID = 0;
		// A non-empty context id is turned into a channel id through its hashCode, so publishes
		// that share a context id ask for the same channel id. For example, "abc" hashes to 96354.
		// Without a context id, the current thread id is used instead.
		if (null != eventContextId && !eventContextId.isEmpty()) {
			channelID = eventContextId.hashCode();
		} else {
			channelID = Thread.currentThread().getId();
		}

		// Get Connection Pool
		Channel channel = RabbitMQConnectionPool.getPooledChannel(exchangeDetails, this.configuration, channelID);
		 
		try {
			// The routing key is empty. Delivery depends on bindings that match it; the bindings
			// made in this class also use "".
			channel.basicPublish(exchangeDetails.getExchangeName(), "", properties, eventData);
		} catch (IOException e) {
			LOGGER.error("Exception occured : ", methodName, e);
			// Logged, then rethrown unchanged so the caller can see the publish failed; the
			// finally block still releases the channel.
			throw e;
		} finally {
			RabbitMQConnectionPool.releasePooledChannel(exchangeDetails, channel);
		}

		LOGGER.debug(CLASS_NAME_METHOD_NAME_EXITED, className, methodName);
	}

	/**
	 * 
	 * Binds specified subscription queue to the exchange
	 * 
	 * @param queue
	 * @param subscriptionIdentifiers
	 * @param xMatchValue
	 * @throws TimeOutException
	 */
	void bindSubscriptionQueue(QueueDetails queue, Map<String, String> subscriptionIdentifiers,
			xmatchValue xMatchValue) throws InterruptedException, IOException, TimeOutException {
		String methodName = "bindSubscriptionQueue";
		LOGGER.debug(CLASS_NAME_METHOD_NAME_ENTERED, className, methodName);

		// Get Connection Pool
		Channel channel = RabbitMQConnectionPool.getPooledChannel(exchangeDetails, this.configuration,
				RabbitMQConnectionPool.DEFAULT_CHANNEL_ID);
		// Combines the subscription identifiers with the x-match entry that a headers exchange
		// uses to compare message headers.
		Map<String, Object> arguments = prepareHeaderExchangeSubscriptionArguments(subscriptionIdentifiers, xMatchValue);
		try {
			// Binds with an empty routing key plus header arguments, the same form publishEvent
			// relies on.
			channel.queueBind(queue.getQueueName(),exchangeDetails.getExchangeName(),"",arguments);
			LOGGER.info(
					"Class Name : '{}', Method Name : '{}', Subscribed event Queue : '{}', Identifiers : '{}'",
					new Object[] { className, methodName, queue, subscriptionIdentifiers });
		} catch (IOException e) {
			LOGGER.error("Exception occured :", e);
			throw e;
		} finally {
			RabbitMQConnectionPool.releasePooledChannel(exchangeDetails, channel);
		}

		LOGGER.debug(CLASS_NAME_METHOD_NAME_EXITED, className, methodName);
	}

	void unbindSubscriptionQueue(QueueDetails queue, Map<String, String> subscriptionIdentifiers,
			xmatchValue xMatchValue) throws InterruptedException, IOException, TimeOutException {

		String methodName = "unbindSubscriptionQueue";
		LOGGER.debug(CLASS_NAME_METHOD_NAME_ENTERED, className, methodName);

		// Get Connection Pool
		Channel channel = RabbitMQConnectionPool.getPooledChannel(exchangeDetails, this.configuration,
				RabbitMQConnectionPool.DEFAULT_CHANNEL_ID);

		Map<String, Object> arguments = prepareHeaderExchangeSubscriptionArguments(subscriptionIdentifiers, xMatchValue);
		try {
			// The broker identifies a binding by its routing key and arguments. To remove a
			// binding made by bindSubscriptionQueue, the identifiers and xMatchValue must equal
			// the ones used to bind.
			channel.queueUnbind(queue.getQueueName(), exchangeDetails.getExchangeName(), "", arguments);
			LOGGER.info(
					"Class Name : '{}', Method Name : '{}', Unsubscribed event Queue : '{}', Identifiers : '{}'",
					new Object[] { className, methodName, queue, subscriptionIdentifiers });
		} catch (IOException e) {
			// The IOException is logged and rethrown, so callers can tell a failed unbind
			// from a successful one.
			LOGGER.error("Class Name : '" + className + "', Method Name : '" + methodName + "' - Exception occured",
					e);
			throw e;
		} finally {
			RabbitMQConnectionPool.releasePooledChannel(exchangeDetails, channel);
		}

		LOGGER.debug(CLASS_NAME_METHOD_NAME_EXITED, className, methodName);
	}

	/**
	 * Appends the separator before checking the type. For example, prefix "orders" gives
	 * "orders_direct" for DIRECT, and "orders_" with a warning for NA. A null prefix is appended
	 * as the text "null".
	 */
	static String prepareExchangeName(String exchangePrefix, exchangeType typeOfExchange) {
		String methodName = "unbindSubscriptionQueue";
		StringBuilder exchangeName = new StringBuilder();
		exchangeName.append(exchangePrefix);
		exchangeName.append(EXCHANGE_PREFIX_SUFFIX_SEPERATOR);
		switch (typeOfExchange) {
		case HEADERS:
			exchangeName.append(HEADER_EXCHANGE_SUFFIX);
			break;
		case DIRECT:
			exchangeName.append(DIRECT_EXCHANGE_SUFFIX);
			break;
		case NA:
			LOGGER.warn("NA exchange is not supported");
			break;
		default:
			break;

		}
		String exchangeNameString = exchangeName.toString();
		LOGGER.info(
				"Class Name : '{}', Method Name : '{}', Created Exchange : '{}'",
				new Object[] { className, methodName, exchangeNameString });

		return exchangeNameString;
	}

	/**
	 * eventIdentifiers must not be null, because its size is read and it is copied into the header
	 * map.
	 */
	private AMQP.BasicProperties prepareHeaderIdentifiers(Map<String, String> eventIdentifiers, boolean isPersistenceRequired) {

		AMQP.BasicProperties properties = null;
		// Non-persistent messages start from MessageProperties.BASIC. Persistent ones start from
		// PERSISTENT_BASIC, which sets delivery mode 2 so the broker stores the message on disk.
		if (Boolean.FALSE.booleanValue()==isPersistenceRequired) {
			properties = 	MessageProperties.BASIC;
		}else {
			properties = 	MessageProperties.PERSISTENT_BASIC;
		}
		 
		// builder() starts a new builder from the shared constant, so setting headers does not
		// change MessageProperties.BASIC or PERSISTENT_BASIC.
		AMQP.BasicProperties.Builder headerPropertyBuilder =	properties.builder();
		Map<String, Object> headers = new HashMap<>(eventIdentifiers.size());
		headers.putAll(eventIdentifiers);
		headerPropertyBuilder.headers(headers);
		return headerPropertyBuilder.build();

	}

	/**
	 * Prepares the subscription arguments for binding for {@link exchangeType#HEADERS} 
	 * 
	 * @param subscriptionIdentifiers
	 * @param xMatchValue
	 * @return
	 */
	private Map<String, Object> prepareHeaderExchangeSubscriptionArguments(Map<String, String> subscriptionIdentifiers,
			xmatchValue xMatchValue) {
		// Identifiers are copied first and x-match is put afterwards. An identifier keyed
		// "x-match" is therefore overwritten, for example {"x-match":"foo"} with ALL becomes
		// "all".
		Map<String, Object> headers = new HashMap<>();
		//TODO There should not be an option of ANY for Header Exchange
		headers.putAll(subscriptionIdentifiers);

		// xMatchValue must not be null, since equals is called on it; with neither ALL nor ANY, no
		// x-match entry is added.
		if (xMatchValue.equals(xmatchValue.ALL)) {
			headers.put(HEADER_EXCHANGE_XMATCH_CRITERIA, HEADER_EXCHANGE_XMATCH_VALUE_ALL);
		} else if (xMatchValue.equals(xmatchValue.ANY)) {
			headers.put(HEADER_EXCHANGE_XMATCH_CRITERIA, HEADER_EXCHANGE_XMATCH_VALUE_ANY);
		}

		return headers;
	}
}
