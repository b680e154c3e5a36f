// Stand-in for the platform's file store: the HTTP server the SDK's storeFile and retrieveFile
// talk to, at the URL the service registry hands out. It keeps each file in a folder of its own.
package com.dorvitra.service;

import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one path of 127.0.0.1: a multipart POST (file part "resource", field "fileName") stores a
 * file under a new identifier and answers [{"uri":"identifier"}]; GET ?fileName=identifier answers
 * the file with the headers Uploaded_File and Content-Length in that case; GET with
 * persistSourceFile=false as well deletes the file. Netty writes header names as given, which the
 * SDK needs, since it looks them up case-sensitively.
 */
public class FileStoreServer {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileStoreServer.class);
	private static final int MAX_UPLOAD = 64 * 1024 * 1024;

	private final String path;
	private final Path folder;
	private final EventLoopGroup group = new NioEventLoopGroup(1);
	private Channel channel;

	private FileStoreServer(String path, Path folder) {
		this.path = path;
		this.folder = folder;
	}

	/**
	 * Starts serving the host, port and path of the given URI, keeping the files under folder.
	 */
	public static FileStoreServer start(String uri, String folder) throws Exception {
		URI address = URI.create(uri);
		FileStoreServer server = new FileStoreServer(address.getPath(), Path.of(folder).toAbsolutePath());
		Files.createDirectories(server.folder);
		server.channel = new ServerBootstrap().group(server.group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(MAX_UPLOAD),
								server.new Handler());
					}
				}).bind(address.getHost(), address.getPort()).sync().channel();
		LOGGER.info("File store listening on {}, files in {}", uri, server.folder);
		return server;
	}

	/**
	 * Stops listening and ends the server's threads.
	 */
	public void stop() {
		channel.close().syncUninterruptibly();
		group.shutdownGracefully().syncUninterruptibly();
	}

	private class Handler extends SimpleChannelInboundHandler<FullHttpRequest> {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
			FullHttpResponse response;
			try {
				response = answer(request);
			} catch (Exception ex) {
				LOGGER.error("Failed to answer {} {}", request.method(), request.uri(), ex);
				response = text(HttpResponseStatus.INTERNAL_SERVER_ERROR, String.valueOf(ex));
			}
			response.headers().set("Connection", "close");
			ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
		}

		private FullHttpResponse answer(FullHttpRequest request) throws IOException {
			QueryStringDecoder query = new QueryStringDecoder(request.uri());
			if (!path.equals(query.path())) {
				return text(HttpResponseStatus.NOT_FOUND, "No such path");
			}
			if (HttpMethod.POST.equals(request.method())) {
				return upload(request);
			}
			List<String> names = query.parameters().get("fileName");
			Path file = null == names ? null : stored(names.get(0));
			if (!HttpMethod.GET.equals(request.method()) || null == file) {
				return text(HttpResponseStatus.NOT_FOUND, "No such file");
			}
			List<String> persist = query.parameters().get("persistSourceFile");
			if (null != persist) {
				if ("false".equalsIgnoreCase(persist.get(0))) {
					Files.delete(file);
					Files.delete(file.getParent());
				}
				return text(HttpResponseStatus.OK, "OK");
			}
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
					Unpooled.wrappedBuffer(Files.readAllBytes(file)));
			response.headers().set("Content-Type", "application/octet-stream");
			response.headers().set("Uploaded_File",
					URLEncoder.encode(file.getFileName().toString(), StandardCharsets.UTF_8));
			response.headers().set("Content-Length", response.content().readableBytes());
			return response;
		}

		/**
		 * Stores the file part as folder/identifier/name, the name from the field fileName.
		 */
		private FullHttpResponse upload(FullHttpRequest request) throws IOException {
			HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
			try {
				FileUpload upload = null;
				String name = null;
				for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
					if (data instanceof FileUpload && "resource".equals(data.getName())) {
						upload = (FileUpload) data;
					} else if (data instanceof Attribute && "fileName".equals(data.getName())) {
						name = ((Attribute) data).getValue();
					}
				}
				if (null == upload) {
					return text(HttpResponseStatus.BAD_REQUEST, "File part 'resource' missing");
				}
				name = new File(null == name || name.isEmpty() ? upload.getFilename() : name).getName();
				String identifier = UUID.randomUUID().toString();
				Path file = Files.createDirectories(folder.resolve(identifier)).resolve(name);
				upload.renameTo(file.toFile());
				LOGGER.info("Stored {} as {}", name, identifier);
				return text(HttpResponseStatus.OK,
						Serialize_JSON.getJSONString(List.of(Map.of("uri", identifier))));
			} finally {
				decoder.destroy();
			}
		}

		/**
		 * The stored file of an identifier, or null when there is none.
		 */
		private Path stored(String identifier) throws IOException {
			try {
				UUID.fromString(identifier);
			} catch (IllegalArgumentException ex) {
				return null;
			}
			Path directory = folder.resolve(identifier);
			if (!Files.isDirectory(directory)) {
				return null;
			}
			try (Stream<Path> files = Files.list(directory)) {
				return files.findFirst().orElse(null);
			}
		}

		private FullHttpResponse text(HttpResponseStatus status, String body) {
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
					Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
			response.headers().set("Content-Type", "text/plain; charset=UTF-8");
			response.headers().set("Content-Length", response.content().readableBytes());
			return response;
		}
	}
}
