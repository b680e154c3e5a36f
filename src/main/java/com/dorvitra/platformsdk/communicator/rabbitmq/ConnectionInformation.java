/*
 * Keeps one RabbitMQ connection and a pool of its channels, sized by connection type and read from
 * the base config. Callers borrow a channel with getChannel and must give it back with putChannel.
 * usedChannelNumbers records the channels on loan, so only those are put back into the idle queue.
 * SEND and EVENT pools create more channels on demand up to their maximum. EVENT channels are also
 * pinned to a caller-supplied id in an expiring cache.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConnectionInformation {

	/**
	 * Marker value stored for each borrowed channel number; putChannel removes an entry only if it
	 * holds this value.
	 */
	private static final String USED_CHANNEL = "used";
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionInformation.class);
	private Connection connection = null;
	/**
	 * Number of channels created so far for this pool, not the number currently idle.
	 */
	private int numberOfChannels;
	private BlockingQueue<Channel> channelsQueue = null;
	/**
	 * EVENT only: maps a caller's id to the channel pinned to it; an entry is dropped after
	 * eventchannelevictiontimeout seconds without access.
	 */
	private Cache<Long, Channel> channelMap = null;
	private ConnectionDetails.ConnectionType connectionType = null;
	private ExecutorService channelClosingExecutor = null;
	private PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig config = null;
	/**
	 * Lock so that two threads cannot both create a channel when they each see an empty queue.
	 */
	private Object syncObject = new Object();
	private ConcurrentHashMap<Integer, String> usedChannelNumbers = null;
	
	ConnectionInformation(Connection connection, ConnectionDetails details,
			PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig baseConfig) throws IOException {
		this.connection = connection;
		this.config = baseConfig;
		this.connectionType = details.getConnectionType();
		
		// RECEIVE creates its maximum at once. SEND starts at its initial count, in a queue that
		// holds its maximum. EVENT uses an unbounded deque, since its growth is limited by the
		// counter instead.
		switch (this.connectionType) {
		case EVENT:
			this.channelMap = CacheBuilder.newBuilder()
					.expireAfterAccess(baseConfig.eventchannelevictiontimeout, TimeUnit.SECONDS).build();
			this.numberOfChannels = config.initialnumberofeventchannels;
			this.channelsQueue = new LinkedBlockingDeque<Channel>();
			break;
		case RECEIVE:
			this.numberOfChannels = config.maxnumberofreceivechannels;
			this.channelsQueue = new ArrayBlockingQueue<Channel>(config.maxnumberofreceivechannels);
			break;
		case SEND:
			this.numberOfChannels = config.initialnumberofsendchannels;
			this.channelsQueue = new ArrayBlockingQueue<Channel>(config.maxnumberofsendchannels);
			break;
		default:
			break;
		}

		this.usedChannelNumbers = new ConcurrentHashMap<Integer, String>(this.numberOfChannels);
		
		// For SEND, the initial count must not exceed the maximum; otherwise add throws
		// IllegalStateException once the bounded queue is full.
		if (this.numberOfChannels != 0) {
			for (int count = this.numberOfChannels; count > 0; count--) {
				Channel tempChannel = connection.createChannel();
				this.channelsQueue.add(tempChannel);
			}
		}
	}

	void deInitialize() {
		if (null != this.channelMap) {
			// cleanUp only runs the cache's pending eviction work; it closes no channels and not
			// the connection.
			this.channelMap.cleanUp();
		}

		if (null != this.channelClosingExecutor) {
			if (!this.channelClosingExecutor.isShutdown()) {
				this.channelClosingExecutor.shutdown();
			}
		}
	}

	/**
	 * True when at least one channel is on loan. For example, 5 created and 3 idle gives true,
	 * while 5 created and 5 idle gives false.
	 */
	boolean isConnectionActive() {
		boolean isConnectionActive = false;

		if (this.channelsQueue.size() < this.numberOfChannels)
			isConnectionActive = true;
		else
			isConnectionActive = false;

		return isConnectionActive;
	}

	Connection getConnection() {
		return this.connection;
	}

	/**
	 * Blocks in take until a channel is idle, except when a new one can be created first. For
	 * EVENT, a repeated id gets the same pinned channel back without taking from the queue.
	 */
	Channel getChannel(long channelID) throws InterruptedException, IOException {
		Channel retVal = null;

		switch (this.connectionType) {
		case EVENT:
		{
			synchronized(this.syncObject) {
				retVal = this.channelMap.getIfPresent(channelID);
				if (retVal == null) {
					// At the maximum with no idle channel, take below waits until another caller
					// returns one.
					if(this.config.maxnumberofeventchannels > this.numberOfChannels && this.channelsQueue.isEmpty()) {
						retVal = this.connection.createChannel();
						this.channelsQueue.put(retVal);
						this.numberOfChannels++;
					}
					
					retVal = this.channelsQueue.take();
					this.channelMap.put(channelID, retVal);
					// Recording the number lets putChannel accept this channel back exactly once.
					this.usedChannelNumbers.put(retVal.getChannelNumber(), USED_CHANNEL);
				}
			}
			
			break;
		}
		case RECEIVE:
		{
			LOGGER.debug("'{}', Before getChannel: Channel Pool Size:'{}'", this.connectionType, this.channelsQueue.size());
			// RECEIVE never grows, so this blocks while all its channels are on loan.
			retVal = this.channelsQueue.take();
			usedChannelNumbers.put(retVal.getChannelNumber(), USED_CHANNEL);
			break;
		}
		case SEND:
			LOGGER.debug("'{}', Before getChannel: Channel Pool Size:'{}'", this.connectionType, this.channelsQueue.size());
			
			// grow the pool lazily up to the configured maximum when no channel is free
			if(this.config.maxnumberofsendchannels > this.numberOfChannels && this.channelsQueue.isEmpty()) {
				synchronized (syncObject) {
					// The check is repeated under the lock because another thread may have grown
					// the pool or returned a channel meanwhile.
					if(this.config.maxnumberofsendchannels > this.numberOfChannels && this.channelsQueue.isEmpty()) {
						Channel tempChannel = this.connection.createChannel();
						channelsQueue.put(tempChannel);
						this.numberOfChannels++;
					}
				}
			}

			// This can still block if another thread takes the new channel first.
			retVal = this.channelsQueue.take();
			usedChannelNumbers.put(retVal.getChannelNumber(), USED_CHANNEL);
			break;
		default:
			break;
		}

		return retVal;
	}

	/**
	 * A channel that is not recorded as on loan, such as one already returned, is ignored, so the
	 * queue gets no duplicates.
	 */
	void putChannel(Channel channel) throws InterruptedException, IOException {

		switch (this.connectionType) {
		case EVENT:
		case RECEIVE:
		case SEND: {
			boolean isRemoved = false;
			isRemoved = usedChannelNumbers.remove(channel.getChannelNumber(), USED_CHANNEL);
			
			if (isRemoved) {

				if(!channel.isOpen()) {
					// A closed channel is replaced by a new one on the same connection, which
					// keeps the pool size the same; the new channel's number differs.
					channel =  this.connection.createChannel();
				}
				this.channelsQueue.put(channel);
			}

			// Only logs the mismatch; nothing is removed.
			if (this.channelsQueue.size() > this.numberOfChannels) {
				LOGGER.error("'{}', Queue Size Found Greater Then Created Channels Pool Size:'{}', QueueSize : '{}'",
						this.connectionType, this.numberOfChannels, this.channelsQueue.size());
			}

			LOGGER.debug("'{}', After putChannel: Channel Pool Size:'{}'", this.connectionType,
					this.channelsQueue.size());
			break;
		}
		default:
			break;
		}
	}
}
