package com.dorvitra.platformsdk.communicator.netty;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.businesstypes.RequestMessage;
import com.dorvitra.platformsdk.channel.DataChannelProperties;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *Interface implementation to handle the data channel Corresponding to Netty communicator
 *
 */
public class NettyClient implements IClientCommunicator {

	/**Global Resourece that needs to be initted  - Thread pools */
	private static EventLoopGroup workerGroup=null;
	
	/**Configuration of DataChannel*/
	private static PlatformSDKConfig.Datachannelconfig.NettyDataConfig.Clientconfig configuration =null;
	
	/**
	 * Initializes the global client resources shared by all client communicators
	 */
	static void initializeGlobalClient(PlatformSDKConfig.Datachannelconfig.NettyDataConfig.Clientconfig clientConfig)
	{
		// The config and worker group are static and shared by every NettyClient. This must run
		// before any openConnection, because the bootstrap uses workerGroup.
		configuration = clientConfig;
		workerGroup = new NioEventLoopGroup(configuration.maxworkerthreadcount);
		
	}
	
	static void deInitializeGlobalClient()
	{
		try{
			// Failures are only logged, so NettyDataChannelCommunicator.deInitialize still goes on
			// to shut down the server groups.
			workerGroup.shutdownGracefully();
		}catch(Exception ex)
		{
			logger.error("Exception Occured: {}", ex.toString());
		}
	}
	
	/**
	 * Constructs the Netty Client Implementation.
	 */
	NettyClient()
	{
		//do nothing
	}
	
	/**Logger */
	private static final Logger logger = LoggerFactory.getLogger(NettyClient.class);
	
	
	/**The reference to the open connection future*/
	private ChannelFuture openConnectionFuture = null;
	
	/**The destination address of the client */
	private DataChannelEndpoint address = null;
	
	/**The object for performing synchronous operations */
	private Object syncObject= new Object();
	
	/**
	 * initialize the Netty client. This method needs to be called to initialize netty and before using the NettyClient object for any operations
	 * @param destinationEndpoint the endpoint information which is the destination for this client communicator
	 */
	@Override
	public void initialize(DataChannelEndpoint destinationEndpoint)
	{
		// Only the endpoint is stored here. The connection is opened lazily on the first
		// sendMessage.
		address = destinationEndpoint;
	}

	/**
	 * Sends the message to the listening endpoint
	 * @param messageInfo the data to be sent
	 * @param props the deliver parameters
	 * @throws CommunicationException 
	 * @throws TimeOutException 
	 * @throws InterruptedException 
	 * 
	 */
	@Override
	public void sendMessage(final byte[] messageInfo , Map<DataChannelProperties, Object> props) throws CommunicationException,
	TimeOutException, InterruptedException {

		// Checked before props is read, so a null payload never triggers a connection attempt.
		if(null==messageInfo)
		{
			throw new IllegalArgumentException("The input message cannot be null");
		}
	
		try
		{
			
			//Open Connection
			long expirationTime =  (long) props.get(DataChannelProperties.EXPIRATION_TIME);
			// props must hold EXPIRATION_TIME as a Long. The unboxing above throws
			// NullPointerException for a missing entry or null props, before any connect is tried.
			openConnection(expirationTime);
			
			/*
			 * write and flush the data.
			 */
			ChannelFuture writeOperationFuture = openConnectionFuture.channel().writeAndFlush(messageInfo);
			
			//Time to complete the write successfully
			boolean isCompletedInTime = writeOperationFuture.await(configuration.maxwritetimeout);
			
			//Check whether operation is completed in the timeout limit or not
			if(!isCompletedInTime)
			{
				// await returned false, so the write is still pending. TimeOutException is not
				// caught by the catch below and reaches the caller unlogged there.
				String logMessage = new StringBuilder().append("Time out Occured in sending message to IP:").append(address.getIPAddress()).append(" Port: ").append(address.getPortNumber()).append(", current future state: ").append(getChannelFutureStateString(writeOperationFuture)).toString();
				logger.error(logMessage);
				throw new TimeOutException(logMessage);
			}
			// Reached only after await finished in time. This rejects failed or cancelled writes;
			// for a cancelled write, cause() may be null.
			if(!writeOperationFuture.isDone() || !writeOperationFuture.isSuccess())
			{
				String logMessage = new StringBuilder().append("Error Occured in sending message to IP:").append(address.getIPAddress()).append(" Port: ").append(address.getPortNumber()).append(", current future state: ").append(getChannelFutureStateString(writeOperationFuture)).toString();
				logger.error(logMessage);
				Throwable throwable = writeOperationFuture.cause();
				logger.error("Error occured while sending data.  Exception: ", throwable);
				throw new CommunicationException(address.getIPAddress(),address.getPortNumber());
			}
			logger.info("Successfully send and acknowledgement awaited for message:");
			
		}catch(CommunicationException cx)
		{
			// Only CommunicationException is logged here. TimeOutException, InterruptedException
			// and runtime exceptions pass straight through.
			logger.error("Exception Occured in sending to IP: {} Port: {} , Exception: {}", address.getIPAddress(), address.getPortNumber(), cx.toString());
			throw cx;
		}

	}

	/**
	 * Thrown when the call to send data fail
	 * @param cause the exception cause
	 */
	public void exceptionOccured(Throwable cause) {
		logger.error("Exception occured: ",cause);
	}

	/**
	 * Deinitializes the netty client/ cleans up all the resources held by client
	 */
	@Override
	public void deInitialize() {
		closeConnection();
	}
	
	/**
	 * Trigger open connection
	 * @param expirationTime the time allowed for opening the connection
	 * @throws CommunicationException
	 * @throws InterruptedException
	 */
	private void openConnection( long expirationTime) throws CommunicationException, InterruptedException
	{
		// Lock-free fast path: reuse the channel while it is active. A closed channel falls
		// through and reconnects.
		if(null!=openConnectionFuture && openConnectionFuture.channel().isActive())
		{
			return;
		}
		
		// Serialises connects so concurrent senders on one client create a single channel.
		synchronized(syncObject)
		{
			//in case of multithreaded environment, multiple threads find the value null and then new channel needs to be created So again do a null check
			if(null!=openConnectionFuture && openConnectionFuture.channel().isActive())
			{
				return;
			}
			
			//Construct connection parameters
			Bootstrap bootStrap = new Bootstrap();
			bootStrap.group(workerGroup);
			bootStrap.channel(NioSocketChannel.class); //nio socket channel is used
			bootStrap.option(ChannelOption.SO_KEEPALIVE, true); // keep the connection active
			bootStrap.handler(new NettyClientPipelineInit());

			// Runs while holding syncObject, so other senders on this client block for the whole
			// retry sequence.
			openConnectionLogic( bootStrap, expirationTime);
		}
	}

	private void openConnectionLogic( final Bootstrap bootStrap, long expirationTime) throws InterruptedException, CommunicationException
	{
		// Example: expirationTime 5000 ms at time 1,000,000 gives a deadline of 1,005,000. With
		// INFINITE_EXPIRATION the deadline is ignored and only the attempt cap applies.
		int retryAttempts = 0; //number of retry attempts 

		//until open connection is successfull, keep on trying it to do so
		//if below mentioned number of failures or specified expiration time is reached,the operation is considered  failed
		long maxTimeToComplete =System.currentTimeMillis() + expirationTime;
		while(retryAttempts <configuration.maxopenconnectionretryattempts)
		{
			try
			{
				//make the connect call. 
				logger.info("Opening Connection for IP: {} Port: {} ", address.getIPAddress(), address.getPortNumber());
				// The field is overwritten on every attempt. A failed future left here has an
				// inactive channel, so the next send reconnects.
				openConnectionFuture = bootStrap.connect(address.getIPAddress(), address.getPortNumber());

				//Time to complete the connect successfully
				//Using await rather than synch call for a guarantee of time out
				boolean isCompletedInTime = openConnectionFuture.await(configuration.openconnectiontimeout);
				logger.info("Open Connection state : {}",getChannelFutureStateString(openConnectionFuture));
				// A connect still pending after await fails this check first and is reported as a
				// connection error. Either exception is caught below and counts as one attempt.
				if(!openConnectionFuture.isDone() || !openConnectionFuture.isSuccess())
				{
					logger.error("Exception in open connection: '{}'",getChannelFutureStateString(openConnectionFuture));
					openConnectionFuture.channel().close();
					throw new CommunicationException(address.getIPAddress(), address.getPortNumber());
				} 
				if(!isCompletedInTime)
				{
					logger.error("TimeOut Occured in opening connection");
					throw new CommunicationException(address.getIPAddress(), address.getPortNumber());
				}


				// break skips the increment, so the logged count equals the number of failed
				// attempts before success.
				break; //success case
			}catch(InterruptedException ie)
			{
				openConnectionFuture.channel().close();
				throw ie;
			}catch(Exception ex)
			{
				logger.warn("Open Connection Failed for IP: {} Port: {}, RetryAttempts: {}, Exception: {}", address.getIPAddress(), address.getPortNumber(), retryAttempts, ex.toString());

				//the operation has failed . try to reopen connection 
				synchronized(syncObject)
				{
					// sleep keeps syncObject held during the pause, including the outer hold from
					// openConnection. Other senders on this client wait until the sequence ends.
					Thread.sleep(configuration.openconnectionretryinterval);
				}
				
				//if expiration time is not infinite and exceeds the current time, then break the loop
				if(expirationTime != RequestMessage.INFINITE_EXPIRATION && maxTimeToComplete < System.currentTimeMillis())
				{
					logger.error("Client provided expiration time reached in opening connection for IP: {} Port: {}, RetryAttempts: {}", address.getIPAddress(), address.getPortNumber(), retryAttempts);					
					// Forces the loop to end. After the increment the counter exceeds the cap,
					// which the >= check below still catches.
					retryAttempts = configuration.maxopenconnectionretryattempts;
				}
			}
			retryAttempts++;
		}


		// True only when all attempts failed or the deadline passed. If
		// maxopenconnectionretryattempts is 0 or less, the loop never runs and this throws without
		// connecting.
		if(retryAttempts >= configuration.maxopenconnectionretryattempts)
		{
			logger.error("Open Connection Failed for IP: {} Port:{} RetryAttempts: {}",address.getIPAddress(), address.getPortNumber(), retryAttempts );

			throw new CommunicationException(address.getIPAddress(), address.getPortNumber());
		}
		logger.info("Connection Opened Successfully for IP: {} Port:{} RetryAttempts: {}",address.getIPAddress(), address.getPortNumber(), retryAttempts );

	}


	/**
	 * Used only for log text. cause() is null while pending or on success and is appended as
	 * "null".
	 */
	private String getChannelFutureStateString(final ChannelFuture future)
	{
		StringBuilder state = new StringBuilder();
		state.append("isDone : ");
		state.append(future.isDone());
		state.append("isSuccessFull: ");
		state.append(future.isSuccess());
		state.append("isCancelled : ");
		state.append(future.isCancelled());
		state.append("error : ");
		state.append(future.cause());

		return (state.toString());
	}

	/**
	 * Closes the open connection of this client
	 */
	private void closeConnection()
	{
		// Declared outside the try so the catch can report the close future's state.
		ChannelFuture channelCloseFuture = null;
		try
		{
			synchronized(syncObject)
			{
				// Null if this client never sent anything. The future is not cleared after close,
				// so a later send sees an inactive channel and reconnects.
				if(openConnectionFuture != null)
				{
					channelCloseFuture = openConnectionFuture.channel().close();

					//Time to complete the close successfully
					boolean isCompletedInTime = channelCloseFuture.await(configuration.closeconnectiontimeout);
					// A close that times out is only logged; the caller gets no exception.
					if(!isCompletedInTime)
					{
						logger.warn("Connection timed out for IP: {} Port: {}", address.getIPAddress(), address.getPortNumber());
					}else{
						logger.info("Connection closed successfully for IP: {} Port: {}", address.getIPAddress(), address.getPortNumber());
					}
				}
			}
		}catch(Exception ex)
		{
			if(null!=channelCloseFuture)
			{
				logger.warn("Error Ocurred in closing connection, current state : {} , Expception: {}",getChannelFutureStateString(channelCloseFuture),ex.toString());

			}else
			{
				logger.warn("Error Ocurred in closing connection, current state : NULL , Expception: {}",ex.toString());
			}

		}
	}
}
