package com.dorvitra.platformsdk.communicator.netty;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NettyServer receives message on a particular port and delegates the process of the received message
 * to NettyServerRequestHandler. 
 *
 */

public class NettyServer implements IServerCommunicator {

	/**
	 * Initializes the server by specifying netty event group that will be processed
	 */
	static void initializeServer(PlatformSDKConfig.Datachannelconfig.NettyDataConfig.Serverconfig serverConfig)
	{
		// Static: every NettyServer shares these groups and this config. Must run before
		// startMessageListening.
		configuration = serverConfig;
		if (workerGroup == null || workerGroup.isShuttingDown()) {
			workerGroup = new NioEventLoopGroup(configuration.maxworkerthreadcount);
		}
		// The boss group accepts connections; the worker group handles I/O on the accepted
		// channels.
		if (bossGroup == null || bossGroup.isShuttingDown()) {
			bossGroup = new NioEventLoopGroup(configuration.maxbossthreadcount);
		}
	}
	
	static void deInitializeServer()
	{
		try{			
			workerGroup.shutdownGracefully();
			// Both calls share one try, so if the worker shutdown throws, the boss shutdown is
			// skipped.
			bossGroup.shutdownGracefully();
		}
		catch(Exception ex)
		{
			logger.error(" Exception occured in deinitializing server Exception: {} " , ex.toString());
		}
	}

	
	/**
	 * EventLoop bossGroup
	 */
	private static EventLoopGroup bossGroup=null;

	/**
	 * EventLoopGroup worker thread
	 */
	private static EventLoopGroup workerGroup=null;
	
	/**Configuration for server*/
	private static PlatformSDKConfig.Datachannelconfig.NettyDataConfig.Serverconfig configuration = null;
	
	/**Logger*/
	private static final Logger logger = LoggerFactory.getLogger(NettyServer.class);
	
	/** Channel Future - Async process tracker */
	private ChannelFuture listeningChannelFuture =null;
	
	private String host =null;
	
	private int port=-1;
	
	/**
	 * Initialize the operation of listening/receiving messages from the connected clients
	 * Binds the server on the given host and port.
	 * @throws InterruptedException
	 */
	@Override
	public void startMessageListening(String host, int port ,ICommunicationManagerChannel requestProcessor) throws InterruptedException {
		
		ServerBootstrap bootstrap = new ServerBootstrap();
		this.host = host;
		this.port = port;
		try{
			// The child handler builds a fresh pipeline for each accepted connection.
			bootstrap.group(bossGroup, workerGroup)
					.channel(NioServerSocketChannel.class) 	
					.childHandler(new NettyServerPipelineInit(requestProcessor,configuration))
					.option(ChannelOption.SO_BACKLOG, 128) //queue length for pending incoming connections
					.childOption(ChannelOption.SO_KEEPALIVE, true);
			
			logger.info("Starting server on IP: {} Port: {}",host, port);
			// sync blocks until the bind completes and rethrows a bind failure, such as a port in
			// use, to the caller.
			listeningChannelFuture = bootstrap.bind(host,port).sync(); //server bootstrap start
		}catch(InterruptedException ex)
		{
			logger.error("Exception Occured : {}" , ex.toString());
			// The interrupt is rethrown, so the caller never records this server.
			stopMessageListening(); //close all the thread groups and deallocate the resources
			throw ex;
		}
	}
	
	/**
	 * Stops the operation of listening/receiving messages from the connected clients
	 * Closes the listening channel and shuts down the event loop groups.
	 */
	@Override
	public void stopMessageListening()
	{
		try
		{
			// Closes only this listening channel. deInitializeServer then stops the groups shared
			// by all servers.
			listeningChannelFuture.channel().close(); //close server
			deInitializeServer();
			logger.info("Server stopped listening on IP: {} Port: {} ", host, port);
		}catch(Exception ex)
		{
			logger.error("Exception Occured : {}" , ex.toString());
		}
	}
}
