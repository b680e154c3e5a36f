/*
 * Passes each inbound Netty message, which must already be a byte array, to the communication
 * channel's process method. It logs a warning when handling one message takes at least the
 * configured number of milliseconds. On a pipeline error it passes the error on and closes the
 * connection.
 */
package com.dorvitra.platformsdk.communicator.netty;

import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NettyServerRequestHandler extends ChannelInboundHandlerAdapter {

	private final static Logger logger = LoggerFactory.getLogger(NettyServerRequestHandler.class);
	private ICommunicationManagerChannel requestProcessor = null;
	/**
	 * A value of 0 makes every message log the timing warning, because any elapsed time is at
	 * least 0.
	 */
	private int minTimeConsumedByThreadToLog = 0;
	
	NettyServerRequestHandler(ICommunicationManagerChannel requestProcessor, int minTimeConsumedByThreadToLog) {
		this.requestProcessor = requestProcessor;
		this.minTimeConsumedByThreadToLog = minTimeConsumedByThreadToLog;
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		logger.debug("Exception Occurred Exception trace",  cause);

		// The superclass fires the exception on to the next handler before the close, so handlers
		// further down still see it.
		super.exceptionCaught(ctx, cause);
		ctx.close();
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		long startTime = System.currentTimeMillis();
		byte[] buf = null;
		
		try {
			// An earlier decoder must turn messages into byte arrays; any other type throws
			// ClassCastException, which the catch below logs.
			buf = (byte[]) msg;
			this.requestProcessor.process(buf);
		}
		catch(Exception ex) {
			logger.error("Error Occured in processing for Request "
					, ex);
		}
		finally {
			long endTime = System.currentTimeMillis();

			// With a threshold of 100, a message taking 120 ms is logged and one taking 99 ms is
			// not.
			if (endTime - startTime >= this.minTimeConsumedByThreadToLog) {
				logger.warn("Total Time Taken to Process Netty Incoming Message Thread : '{}', Time Taken : '{}'",
						Thread.currentThread().getName(), endTime - startTime);
			}
		}
	}
}
