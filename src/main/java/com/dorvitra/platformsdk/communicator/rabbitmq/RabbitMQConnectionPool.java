/*
 * Keeps one broker connection per connection key in a static, process-wide cache. getPooledChannel
 * creates a missing or closed connection under a lock and then asks that connection's
 * ConnectionInformation for a channel by id. releasePooledChannel returns a channel to the
 * ConnectionInformation found under the same key. Each get must be paired with a release for the
 * same ConnectionDetails. destroyPooledChannels closes every cached connection and empties the
 * cache.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *TODO : Set max channels
 */

class RabbitMQConnectionPool {
	// Initialization
	private static final String CLASS_NAME_METHOD_NAME_EXITED = "Class Name : '{}', Method Name : '{}' - Exited";
	private static final String CLASS_NAME_METHOD_NAME_ENTERED = "Class Name : '{}', Method Name : '{}' - Entered";

	/**
	 * The id that exchange declaration and queue binding use in place of a per-context or
	 * per-thread id.
	 */
	public static final long DEFAULT_CHANNEL_ID = -1;
	/**
	 * Keyed by ConnectionDetails.getConnectionKey(). Reads in getPooledChannel need no lock, while
	 * creating and tearing down connections synchronize on this map.
	 */
	private static final Map<String, ConnectionInformation> cachedConnection = new ConcurrentHashMap<>();

	private static String className = "RabbitMQConnectionPool";

	private static final Logger LOGGER = LoggerFactory.getLogger(RabbitMQConnectionPool.class);

	/**
	 * Only static members, so it is never instantiated.
	 */
	private RabbitMQConnectionPool() {

	}

	/**
	 * Only host, port, user name and password are set; every other connection setting keeps the
	 * client library default.
	 */
	private static Connection createNewConnection(ConnectionDetails connectionDetails) throws IOException, TimeOutException {
		String methodName = "createNewConnection";
		LOGGER.debug(CLASS_NAME_METHOD_NAME_ENTERED, className, methodName);
		Connection connection = null;
		ConnectionFactory connectionFactory = new ConnectionFactory();
		connectionFactory.setHost(connectionDetails.getBrokerIP());
		connectionFactory.setPort(connectionDetails.getBrokerPort());
		connectionFactory.setUsername(connectionDetails.getBrokerUserName());
		connectionFactory.setPassword(connectionDetails.getBrokerPassword());

		try {
			// Create a connection
			connection = connectionFactory.newConnection();
		} catch (TimeoutException e) {
			// Wraps the client's java.util.concurrent.TimeoutException into the SDK's
			// TimeOutException, so callers only deal with that one timeout type.
			throw new TimeOutException(e);
		}
		LOGGER.info("Creating New Connection for : '{}'", connectionDetails);
		LOGGER.debug(CLASS_NAME_METHOD_NAME_EXITED, className, methodName);
		return connection;
	}

	static Channel getPooledChannel(ConnectionDetails connectionDetails,
			PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig channelConfig, long eventId)
			throws InterruptedException, IOException, TimeOutException {
		Channel retVal = null;
		String methodName = "getPooledChannel";
		LOGGER.debug(CLASS_NAME_METHOD_NAME_ENTERED, className, methodName);
		Connection connection = null;

		String connectionKey = connectionDetails.getConnectionKey();
		ConnectionInformation connectionInformation = null;

		connectionInformation = cachedConnection.get(connectionKey);
		// The unlocked read is the fast path when an open connection is already cached.
		if (connectionInformation == null || !connectionInformation.getConnection().isOpen()) {
			// Creating new connection
			synchronized (cachedConnection) {
				// Reads again under the lock, so threads that all saw a missing or closed
				// connection create only one new connection; the rest reuse it.
				connectionInformation = cachedConnection.get(connectionKey);
				if (connectionInformation == null || !connectionInformation.getConnection().isOpen()) {
					connection = createNewConnection(connectionDetails);
					// channelConfig takes effect only here, when the connection is created; later
					// calls reuse the cached entry whatever config they pass.
					connectionInformation = new ConnectionInformation(connection, connectionDetails, channelConfig);
					cachedConnection.put(connectionKey, connectionInformation);
				}
			}
		}
		// Which channel comes back for an eventId is decided by ConnectionInformation, for example
		// DEFAULT_CHANNEL_ID or a hashed context id.
		retVal = connectionInformation.getChannel(eventId);

		LOGGER.debug(CLASS_NAME_METHOD_NAME_EXITED, className, methodName);

		return retVal;
	}

	static void destroyPooledChannels(PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig channelConfig)
			throws IOException {
		String methodName = "destroyPooledChannels";
		LOGGER.debug(CLASS_NAME_METHOD_NAME_ENTERED, className, methodName);
		Connection connection = null;
		ConnectionInformation connectionInformation = null;

		// Holding the map lock stops getPooledChannel from caching a new connection while entries
		// are closed and the map is cleared.
		synchronized (cachedConnection) {

			for (Map.Entry<String, ConnectionInformation> connectionInfo : cachedConnection.entrySet()) {
				connectionInformation = connectionInfo.getValue();
				connection = connectionInformation.getConnection();
				if (connection.isOpen()) {
					try {
						// Closes with AMQP reply code 200 (normal shutdown), waiting up to the
						// configured connectionclosewaittimeout.
						connection.close(200, "Service is getting down", channelConfig.connectionclosewaittimeout);
					} catch (IOException ex) {
						// The error is only logged, so the loop continues, the remaining
						// connections still get closed, and the cache is still cleared.
						LOGGER.error("Error occured in closing the connection, Exception : ", ex);
					}
				}
				// Runs for every entry, whether or not its connection was still open.
				connectionInformation.deInitialize();
			}
			cachedConnection.clear();
		}

		LOGGER.debug(CLASS_NAME_METHOD_NAME_EXITED, className, methodName);
	}

	static void releasePooledChannel(ConnectionDetails connectionDetails, Channel channel)
			throws InterruptedException, IOException {
		String methodName = "releasePooledChannel";
		LOGGER.debug(CLASS_NAME_METHOD_NAME_ENTERED, className, methodName);
		String connectionKey = connectionDetails.getConnectionKey();
		// Expects an entry under this key, which holds after getPooledChannel for the same details
		// unless destroyPooledChannels ran in between.
		ConnectionInformation connectionInformation = cachedConnection.get(connectionKey);

		connectionInformation.putChannel(channel);

		LOGGER.debug(CLASS_NAME_METHOD_NAME_EXITED, className, methodName);
	}

}
