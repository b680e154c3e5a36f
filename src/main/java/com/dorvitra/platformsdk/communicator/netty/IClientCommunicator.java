package com.dorvitra.platformsdk.communicator.netty;

import com.dorvitra.platformsdk.channel.DataChannelProperties;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.util.Map;

/**
 * Netty Client handler declaration
 */
public interface IClientCommunicator {

	/**
	 * send Message
	 * 
	 * @param data
	 *            the byte array of data to be send
	 * @param props
	 *            the deliver parameters
	 * @throws CommunicationException
	 *             Exception occurred due to communication failure like connection open failed or
	 *             connection closed
	 * @throws TimeOutException
	 *             Exception occurred due to message processing timeout
	 * @throws InterruptedException
	 *             thread interrupted while sending data
	 */
	public void sendMessage(byte[] data, Map<DataChannelProperties, Object> props) throws CommunicationException, TimeOutException, InterruptedException;

	/**
	 * deinitialization of client
	 */
	public void deInitialize();

	/**
	 * Initialization of NettyClient (data channel Connection adapter)
	 * 
	 * @param destinationEndpoint
	 *            the receiver address
	 */
	public void initialize(DataChannelEndpoint destinationEndpoint);
}
