/*
 * Adapts Netty to the IDataChannel contract: the constructor readies the static server and client
 * event-loop resources and marks the adapter INITIALIZED, then callers start a listener, send
 * messages or tear everything down. Servers are kept one per "host:port" key from configuration,
 * and clients are kept as a list of cached NettyClient connections per destination "IP:port" key,
 * built on the first send and rotated round robin afterwards. Both maps are guarded by a static
 * lock, and deInitialize closes every client, shuts down the shared event loop groups, empties
 * both maps and moves the state to DEINITIALIZED.
 */
package com.dorvitra.platformsdk.communicator.netty;

import com.dorvitra.platformsdk.businesstypes.DataSizeLimitExceedException;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.channel.DataChannelProperties;
import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;
import com.dorvitra.platformsdk.channel.IDataChannel;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyDataChannelCommunicator implements IDataChannel {
	
    /**
     * Maps address (IP and port) to corresponding communicators of type
     * netty.
     */
	private Map<String, IServerCommunicator> serverInstances = null;
	
	/**
	 * Maps destination address (IP and port) to its cached client connections, used to send messages.
	 */
	private  Map<String,LinkedList<IClientCommunicator>> clientInstances = null;

    private static final Logger logger = LoggerFactory.getLogger(NettyDataChannelCommunicator.class);
    
    /**
     * Static, so it is shared by every instance of this class and serialises map access and
     * teardown across all of them.
     */
    private static Object syncObject= new Object();
    
    /**
     * Set to INITIALIZED only by initialize, which runs from the constructor; once deInitialize
     * runs, start and send throw IllegalStateException for the rest of this object's life.
     */
    private CommunicatorState currentCommunicatorState = CommunicatorState.DEINITIALIZED;
    
    private static enum CommunicatorState { INITIALIZED, DEINITIALIZED }

	private PlatformSDKConfig.Datachannelconfig configuration = null;
    
    /**
     * Constructs the NettyDataChannelCommunicator object
     */
    public NettyDataChannelCommunicator(PlatformSDKConfig.Datachannelconfig channelConfig)
    {
        configuration = channelConfig; 
        // Must follow the configuration assignment, since initialize reads nettydataconfig from
        // it.
        initialize();
    }
    
	/**
	 * Initializes and starts listening for messages on the host name and port
	 * provided in the configuration file.
	 *
	 * @exception InterruptedException
	 */
	@Override
	public void startMessageListening(ICommunicationManagerChannel requestProcessor) throws InterruptedException {
		
		if(CommunicatorState.DEINITIALIZED==currentCommunicatorState)
		{
			throw new IllegalStateException("Can't start message listening as the current state of the Netty Data Channel adapter is : "+ currentCommunicatorState);
		}
	
		IServerCommunicator serverCommunicator =null;
		// A host of localhost and a port of 9000 give the key "localhost:9000", so a second call
		// with the same configuration finds the key and only logs a warning.
		String serverKey = new StringBuilder().append(configuration.nettydataconfig.serverconfig.host).append(":").append(configuration.nettydataconfig.serverconfig.port).toString();
		synchronized (syncObject) {
			if(!serverInstances.containsKey(serverKey))
			{
				serverCommunicator = new NettyServer();
				// If binding throws InterruptedException, the put below is skipped, so the key
				// stays absent and a later call tries again.
				serverCommunicator.startMessageListening(configuration.nettydataconfig.serverconfig.host,configuration.nettydataconfig.serverconfig.port, requestProcessor);
				
				serverInstances.put(serverKey, serverCommunicator);
				logger.info("Started Server for listening on URI: {}", serverKey);
			}else
			{
				logger.warn("Server already running on URI: {}", serverKey);
			}
		}
	}
	/* 
	 * Sends the message over one of the cached client connections of the destination
	 */
	@Override
	public void sendMessage(byte[] messageInfo, DataChannelEndpoint destination, Map<DataChannelProperties, Object> props)
			throws DataSizeLimitExceedException, CommunicationException, TimeOutException, InterruptedException {
		if(null==messageInfo)
			throw new IllegalArgumentException("Message Info to be send can't be null");
		
		if(null==destination)
			throw new IllegalArgumentException("Receiver URI cannot be null");				
		
		if(null==destination.getIPAddress() || destination.getIPAddress().isEmpty())
		{
			throw new IllegalArgumentException("Receiver URI host address cannot be null or empty");				
		}
		
		if(CommunicatorState.DEINITIALIZED==currentCommunicatorState)
		{
			throw new IllegalStateException("Can't send message as the current state of the Netty Data Channel adapter is : "+ currentCommunicatorState);
		}
		
		// A message exactly as long as the limit is accepted; only longer ones are rejected.
		if(messageInfo.length> configuration.nettydataconfig.clientconfig.clientmaximumdatasizeinbytes)
		{
			throw new DataSizeLimitExceedException("Cannot send message, message size limit exceeded. Maximum data size allowed on channel in bytes: " + configuration.nettydataconfig.clientconfig.clientmaximumdatasizeinbytes +  " sent message size in bytes: "+ messageInfo.length);
		}
		
		IClientCommunicator clientCommunicator =null;
		// Including the port keeps two destinations on the same IP in separate connection lists.
		String clientKey = new StringBuilder().append(destination.getIPAddress()).append(":").append(destination.getPortNumber()).toString();
		
		synchronized (syncObject) {
			if(!clientInstances.containsKey(clientKey))
			{
				//create, Initialize and add n number of connections
				LinkedList<IClientCommunicator> clientConnectionList = new LinkedList<>();
				
				// On this first send, clientCommunicator is left holding the last client created,
				// so that one carries the message and the list is not rotated; a cachedconnection
				// of zero leaves the list empty and clientCommunicator null.
				for(int i=0; i<configuration.nettydataconfig.clientconfig.cachedconnection; ++i)
				{
					clientCommunicator = new NettyClient();
					clientCommunicator.initialize(destination);
					clientConnectionList.add(clientCommunicator);
				}
				
				clientInstances.put(clientKey, clientConnectionList);
			}
			else
			{
				LinkedList<IClientCommunicator> clientConnectionList = clientInstances.get(clientKey);
				
				//round robin the queue by removing first and adding it to last
				if(!clientConnectionList.isEmpty())
				{
					// With the list [A, B, C], this send uses A and leaves [B, C, A], so the next
					// send uses B.
					clientCommunicator = clientConnectionList.removeFirst();		
					clientConnectionList.addLast(clientCommunicator);
				}
			}
		}
		
		logger.info("Sending Message to URI: {}", clientKey);
		// Null only when the destination's list is empty; the message is then not sent, no
		// exception is thrown, and the success line is still logged.
		if(null!=clientCommunicator)
		{
			// Runs outside the lock, so sends over different cached clients can proceed at once;
			// NettyClient opens its connection lazily inside this call.
			clientCommunicator.sendMessage(messageInfo, props);
		}
		logger.info("Message send successfully to URI: {}", clientKey);
	}
	
	/**
	 * Stops the operation of listening/receiving messages from the connected clients
	 * on all the started servers.
	 */
	@Override
	public void stopMessageListening()
	{
		// Only warns; the loop below still runs over whatever servers remain in the map.
		if(currentCommunicatorState== CommunicatorState.DEINITIALIZED)
		{
			logger.warn("Duplicate stop message listening call encountered ");
		}
		synchronized (syncObject) {
			for (Map.Entry<String,IServerCommunicator> currentCommunicator : serverInstances.entrySet())
			{
				try{
					// Each server's stop also shuts down the static server event loop groups, and
					// serverInstances is not cleared here, so a later start with the same key only
					// logs that the server is already running.
					currentCommunicator.getValue().stopMessageListening();
				}catch(Exception ex)
				{
					logger.error("Exception Occured while stopping server: {}, Exception : {}",currentCommunicator, ex.toString());
				}
			}
		}
	}
	/**
	 * Forcefully close client connections
	*/	
	@Override
	public void forcefullyCloseClienDataChannel(DataChannelEndpoint destination) {
		if(null==destination)
		{
			throw new IllegalArgumentException("Receiver URI cannot be null");				
		}
		
		if(null==destination.getIPAddress() || destination.getIPAddress().isEmpty())
		{
			throw new IllegalArgumentException("Receiver URI host address cannot be null or empty");				
		}
		
		String clientKey = new StringBuilder().append(destination.getIPAddress()).append(":").append(destination.getPortNumber()).toString();
		
		synchronized (syncObject) {
			if(clientInstances.containsKey(clientKey))
			{
				try
				{
					LinkedList<IClientCommunicator> clientConnectionList = clientInstances.get(clientKey);
					for(IClientCommunicator client : clientConnectionList)
					{
						// An exception from one client skips the remaining clients in this list,
						// yet the entry is still removed below.
						client.deInitialize();
					}
					
				}catch(Exception ex)
				{
					logger.error("Exception Occured while deinitializing client: {} , Exception: ",clientInstances.get(clientKey) ,ex.toString());
					logger.error("Exception : ", ex);
				}				
				clientInstances.remove(clientKey);
			}
		}						
	}
	
	@Override
	public void deInitialize()
	{
			synchronized (syncObject){
				// The try sits inside the loop, so a failure for one destination does not stop the
				// others from being closed.
				for (Map.Entry<String, LinkedList<IClientCommunicator>> currentCommunicator : clientInstances.entrySet())
				{
					try{
						LinkedList<IClientCommunicator> clientConnectionList = currentCommunicator.getValue();
						for(IClientCommunicator client : clientConnectionList)
						{
							client.deInitialize();
						}
					}catch(Exception ex)
					{
						logger.error("Exception Occured while deinitializing client: {} , Exception: ",currentCommunicator ,ex.toString());
						logger.error("Exception : ", ex);
					}
				}
				// Runs after every client has closed its channel, so those close awaits complete
				// while the client event loops are still alive.
				NettyClient.deInitializeGlobalClient();
				
				// Shuts down the boss and worker groups without closing any server's listening
				// channel first; that happens only through stopMessageListening.
				NettyServer.deInitializeServer();
	
				serverInstances.clear();
				clientInstances.clear();

				currentCommunicatorState = CommunicatorState.DEINITIALIZED;
				
			}
	

	}

	private void initialize() {
		serverInstances= new HashMap<>();
		clientInstances = new HashMap<String,LinkedList<IClientCommunicator>>();
		
		// initializeServer builds new groups only when the current ones are null or shutting down,
		// while initializeGlobalClient below always builds a new client worker group.
		NettyServer.initializeServer(configuration.nettydataconfig.serverconfig);
		
		NettyClient.initializeGlobalClient(configuration.nettydataconfig.clientconfig);		
		currentCommunicatorState = CommunicatorState.INITIALIZED;
	
	}


}
