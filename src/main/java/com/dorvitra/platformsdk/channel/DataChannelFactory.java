package com.dorvitra.platformsdk.channel;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.communicator.netty.NettyDataChannelCommunicator;

/**
 * Factory to support integration with data channels
 *
 */
public class DataChannelFactory {
	
	/**
	 * The private constructor blocks instantiation; use the static method.
	 */
	private DataChannelFactory() {
		
	}
	
	/**
	 * Returns an object to integrate with the data channel
	 * 
	 * @param config configuration information required to integrate with the data channel
	 * @return object to facilitate integration with the data channel
	 */
	public static IDataChannel getDataChannel(PlatformSDKConfig.Datachannelconfig config)
	{
		// Each call builds a new communicator; nothing is cached or shared.
		return new NettyDataChannelCommunicator(config);
	}
}
