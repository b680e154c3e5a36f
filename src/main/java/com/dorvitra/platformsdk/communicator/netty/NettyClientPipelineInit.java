package com.dorvitra.platformsdk.communicator.netty;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the pipeline for the data that is outgoing from the client: the frames the server's
 * pipeline reads, a 4-byte length followed by the byte array.
 */
class NettyClientPipelineInit extends ChannelInitializer<SocketChannel> {

	/**Logger */
	private static final Logger logger = LoggerFactory.getLogger(NettyClientPipelineInit.class);

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
		pipeline.addLast("Encoder", new ByteArrayEncoder());
		pipeline.addLast("Request Handler", new NettyClientRequestHandler());

		logger.info("Client Pipeline Initialized");
	}
}
