package com.dorvitra.platformsdk.channel;

import com.dorvitra.platformsdk.businesstypes.Message;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;

/**
 * Provides a facility to support communication channel requirements
 *
 */
public interface ICommunicationManagerChannel {
	
	/**
	 * Process a received message
	 * 
	 * @param basedata Message to be processed
	 */
	void process(byte[] basedata);
	
	/**
	 * Process a received message
	 * @param basedata message to process
	 */
	void process(Message basedata);

	/**
	 * Forcefully shut down a DataChannel to a specific server.
	 * @param dataChannelEndpoint DataChannel Endpoint to forcefully shut down
	 * @throws Exception Exception
	 */
	void forcefullyCloseChannel(DataChannelEndpoint dataChannelEndpoint) throws Exception;
}
