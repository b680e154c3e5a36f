package com.dorvitra.platformsdk.channel;

import com.dorvitra.platformsdk.businesstypes.DataSizeLimitExceedException;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.util.Map;

/**
 * Provides functionality used to communicate with a data channel used for 
 * larger data transfers
 *
 */
public interface IDataChannel {

	/**
	 * Starts the thread and continues listening for incoming messages. Since this is a point-to-point channel, the same instance of the
	 * DataChannel is being used to exchange packets.
	 * 
	 * @param obj2 Communication Manager for DataChannel
	 * @throws InterruptedException Exception
	 */
	void startMessageListening(ICommunicationManagerChannel obj2) throws InterruptedException;

	/**
	 * This method is used to send message over data channel
	 * 
	 * @param basedata Message to be published or sent over data channel
	 * @param dataChannelEndpoint Data Channel to which to send this message
	 * @param dprops all the Data Channel Props
	 * 
	 * @throws DataSizeLimitExceedException Exception
	 * @throws CommunicationException Exception
	 * @throws TimeOutException Exception
	 * @throws InterruptedException Exception
	 */
	void sendMessage(byte[] basedata, DataChannelEndpoint dataChannelEndpoint,
			Map<DataChannelProperties, Object> dprops) throws DataSizeLimitExceedException, CommunicationException, TimeOutException, InterruptedException;

	/**
	 * Stops the thread and stops listening for incoming messages
	 */
	void stopMessageListening();

	/**
	 * Forcefully shut down a client DataChannel to a specific server.
	 * @param dataChannelEndpoint DataChannel Endpoint to forcefully shut down
	 */
	void forcefullyCloseClienDataChannel(DataChannelEndpoint dataChannelEndpoint);
	
	/**
	 * Cleans up any data channel information that is no longer used
	 */
	void deInitialize();
}
