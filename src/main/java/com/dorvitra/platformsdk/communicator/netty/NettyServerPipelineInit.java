package com.dorvitra.platformsdk.communicator.netty;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the pipeline for the data that is incoming to the server
 * Set the protocol to the channel pipeline. 
 *
 */
class NettyServerPipelineInit extends ChannelInitializer<SocketChannel> {

	/**Logger */
	private static final Logger logger = LoggerFactory.getLogger(NettyServerPipelineInit.class);
	
	private ICommunicationManagerChannel requestProcessor = null;
	
	private PlatformSDKConfig.Datachannelconfig.NettyDataConfig.Serverconfig configuration = null;
	
	/**
	 * The processor and config are shared by every channel this server accepts.
	 */
	NettyServerPipelineInit(ICommunicationManagerChannel requestProcessor, PlatformSDKConfig.Datachannelconfig.NettyDataConfig.Serverconfig config)
	{
		this.requestProcessor=requestProcessor;
		configuration = config;
	}
	
	/**
	 * initChannel sets the requestHandler to the server channel pipeline so that
	 *  the request message will be handled by the request handler
	 */
	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();		
		
		//frame decoder initialization - length,  followed by a byte array containing data
		pipeline.addLast("frameDecoder",new LengthFieldBasedFrameDecoder(configuration.getServermaximumdatasizeinbytes(),0,4, 0, 4));
		// The frame decoder above reads a 4-byte length at offset 0, strips it, and rejects frames
		// over the server maximum. For example, 00 00 00 05 followed by five bytes yields one
		// 5-byte frame, which this turns into a byte[].
		pipeline.addLast("Decoder", new ByteArrayDecoder() );
		// A new handler per channel, so handler state is not shared between connections.
		pipeline.addLast("Request Handler",new NettyServerRequestHandler(requestProcessor, configuration.minTimeConsumedByThreadToLog));
		
		logger.info("Server Pipeline Initialized");
	}
}
