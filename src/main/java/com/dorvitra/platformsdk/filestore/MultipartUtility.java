/*
 * Builds one multipart/form-data POST on a single HttpURLConnection. The constructor sets the
 * method, chunked streaming and a random boundary; addHeaderField only works before the first
 * part, because write opens the output stream lazily and the request headers are then fixed.
 * addFormField and addFilePart append parts in call order, and finish writes the closing boundary,
 * closes the body and reads the reply, so it must come last.
 */
package com.dorvitra.platformsdk.filestore;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads files and form fields to an HTTP URL as one multipart/form-data POST. Header fields
 * are set before the first part is written; the body is streamed in chunks of the configured
 * upload chunk size.
 */
class MultipartUtility {

	private static final Logger LOGGER = LoggerFactory.getLogger(MultipartUtility.class);
	private static final String LINE_FEED = "\r\n";

	private final String boundary;
	private final Charset charset;
	private final HttpURLConnection httpConn;
	private OutputStream outputStream = null;

	MultipartUtility(String requestURL, String charset, PlatformSDKConfig.CommonConfig commonConfig)
			throws IOException {
		this.charset = Charset.forName(charset);
		// The boundary is "===", the 32 hex digits of a random UUID with dashes removed, then
		// "===", 38 characters in all, so it is unlikely to occur inside file content.
		boundary = "===" + UUID.randomUUID().toString().replace("-", "") + "===";
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		// Chunked streaming sends the body as it is written, so no Content-Length is needed and
		// large files are not held in memory.
		httpConn.setChunkedStreamingMode(commonConfig.uploadDataChunkSize);
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	void addHeaderField(String name, String value) {
		httpConn.setRequestProperty(name, value);
	}

	void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE_FEED + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
				+ "Content-Type: text/plain; charset=" + charset.name() + LINE_FEED + LINE_FEED + value + LINE_FEED);
	}

	void addFilePart(String fieldName, File uploadFile) throws IOException {
		write("--" + boundary + LINE_FEED + "Content-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
				+ "Content-Type: application/octet-stream" + LINE_FEED + LINE_FEED);
		// The part header written just before has opened outputStream, so the raw file bytes
		// follow it directly, unencoded.
		Files.copy(uploadFile.toPath(), outputStream);
		write(LINE_FEED);
	}

	/**
	 * Ends the body and returns the server's response body; a status other than 200 throws.
	 */
	String finish() throws IOException {
		// The final delimiter carries a trailing "--", which marks the end of all parts.
		write("--" + boundary + "--" + LINE_FEED);
		// Closing the stream ends the chunked body; only then does getResponseCode wait for the
		// server's answer.
		outputStream.close();
		int status = httpConn.getResponseCode();
		try {
			// Only 200 passes; 201 or 204 also throw here.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned non-OK status: " + status);
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			try (InputStream in = httpConn.getInputStream()) {
				in.transferTo(response);
			}
			LOGGER.debug("Multipart upload answered with status {}", status);
			return response.toString(charset);
		} finally {
			// Runs after a thrown status as well as after a read body, so the connection is
			// released on both paths.
			httpConn.disconnect();
		}
	}

	/**
	 * All boundaries, part headers and field values are encoded with the configured charset, not
	 * with the platform default.
	 */
	private void write(String text) throws IOException {
		if (null == outputStream) {
			outputStream = httpConn.getOutputStream();
		}
		outputStream.write(text.getBytes(charset));
	}
}
