package com.dorvitra.platformsdk.communicator.netty;

import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;

/**
 * Declaration of Netty Server Communicator 
 *
 */
public interface IServerCommunicator {

	/**
	 * Starts the server communicator listening for messages
	 * @param serverHost the listening host
	 * @param serverPort the listening port
	 * @param requestProcessor the message processor
	 * @throws InterruptedException thrown if server bootstrap gets interrupted
	 */
	public void startMessageListening(String serverHost, int serverPort , ICommunicationManagerChannel requestProcessor) throws InterruptedException;
	
	/**
	 * Stops the ServerCommunicator from listening to the message
	 */
	public void stopMessageListening();
}
