package com.dorvitra.platformsdk.communicator.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Netty reference implementation of client request handler. Handles client Send  operations
 */
public class NettyClientRequestHandler extends ChannelOutboundHandlerAdapter {

	/**Logger */
	private static final Logger logger = LoggerFactory.getLogger(NettyClientRequestHandler.class);
	
	/**
	 * Overridden method of channel outbound handler. 
	 * This method can pre-process the data or any meta information along with the data
	 */
	public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception
	{
		//write the data and flush
		ctx.writeAndFlush(msg,promise);
		// The caller's promise is passed on, so the write future awaited in NettyClient completes
		// when this forwarded write does.
		logger.info("Client Requested Handler pushed message");
	}

}
