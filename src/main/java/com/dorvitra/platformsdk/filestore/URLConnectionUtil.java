/*
 * Moves files between this process and a hosting service over HTTP or HTTPS. Each public operation
 * first asks the platform, through a synchronous GETHOSTINGURLINFORMATION operation, for the
 * protocol, method and URI to use for a DOWNLOAD, UPLOAD or POSTPROCESSFILEHANDLE step. A download
 * streams the body to a caller callback in fixed-size chunks and then, in a finally block, sends a
 * post-processing request for the same file identifier. An upload sends a multipart form and takes
 * the stored file's identifier from the JSON reply. A static initializer replaces the process-wide
 * HTTPS defaults, so it affects every HttpsURLConnection opened afterwards.
 */
package com.dorvitra.platformsdk.filestore;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dorvitra.platformsdk.businesstypes.OperationExecutionException;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileException;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileRequest;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileResponse;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StoreFileException;
import com.dorvitra.platformsdk.businesstypes.StoreFileRequest;
import com.dorvitra.platformsdk.businesstypes.StoreFileResponse;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLConnectionUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(URLConnectionUtil.class);

	/**
	 * Parameter name that tells the platform which FileStoreOperation the URL is wanted for.
	 */
	private static final String PARAM_HOSTING_OPER_TYPE = "hostingOperationType";
	/**
	 * Response header that carries the URL-encoded name of the downloaded file; only its first
	 * value is read.
	 */
	private static final String UPLOADED_FILE = "Uploaded_File";
	/**
	 * Used to detect the last chunk; if the header is absent the length stays 0 and the download
	 * runs to end of stream.
	 */
	private static final String CONTENT_LENGTH = "Content-Length";

	/**
	 * Multipart part names: the file body goes under "resource", its name under "fileName".
	 */
	private static final String PARAM_RESOURCE = "resource";
	private static final String PARAM_FILENAME = "fileName";

	private static final boolean VALUE_TRUE = true;

	static{
		// install SSL certificate checking backed by the default trust store
		installSslVerification();
	}

	/**
	 * Each constant is sent verbatim through name() as the hostingOperationType value, so renaming
	 * one changes what the platform receives.
	 */
	private enum FileStoreOperation {
		DOWNLOAD, UPLOAD,POSTPROCESSFILEHANDLE
	};

	/**
	 * Replaces the JVM-wide default SSLSocketFactory and HostnameVerifier for HttpsURLConnection
	 * with versions that only delegate to the defaults. Both setters come after every call that
	 * can throw, so on a logged failure the earlier defaults stay in place.
	 */
	private static void installSslVerification() {
		try {
			// Create a trust manager that validates certificate chains against the default trust store
			final X509TrustManager defaultTrustManager = getDefaultTrustManager();
			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
					defaultTrustManager.checkServerTrusted(certs, authType);
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
					defaultTrustManager.checkClientTrusted(certs, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return defaultTrustManager.getAcceptedIssuers();
				}
			} };

			// The context gets no key managers (null), so no client certificate is presented;
			// trust decisions go through the delegating manager above.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// Create host name verifier backed by the default verifier
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HostnameVerifier hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return defaultVerifier.verify(hostname, session);
				}
			};
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.debug("Exception : ", e);
		} catch (KeyManagementException e) {
			LOGGER.debug("KeyManagementException : ", e);
		} catch (KeyStoreException e) {
			LOGGER.debug("KeyStoreException : ", e);
		}
	}

	/**
	 * Initialising the factory with a null KeyStore makes it use the JVM default trust store; the
	 * first X509TrustManager it yields is returned, and the exception thrown when there is none is
	 * caught and logged by installSslVerification.
	 */
	private static X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new NoSuchAlgorithmException("No default X509TrustManager available");
	}

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private URLConnectionUtil() {
	}

	/**
	 * Fetch file from Hosting service
	 *
	 * @throws RetrieveFileException
	 */
	public static RetrieveFileResponse readFileFromHostingService(RetrieveFileRequest request,
			PlatformSDKInterface platformSDKManager, RetrieveFileCallbackInterface callBackInterface, int dataChunckSize)
					throws RetrieveFileException {
		LOGGER.debug("readFileFromHostingService is called for fileIdentifier {}", request.getFileIdentifier());
		long startTime = System.currentTimeMillis();
		// The response holds only the length and name taken from the headers; the file content
		// itself goes only to the callback.
		RetrieveFileResponse response = new RetrieveFileResponse(request);
		HttpURLConnection conn = null;
		String fileName = null;
		InputStream inputStream = null;

		HostingURLResponse responseMap = null;
		URL url = null;
		String requestMethod = null;
		try {
			// Throws IllegalArgumentException when the platform gives no answer; the catch below
			// wraps it as RetrieveFileException.
			responseMap = getHostingURLInformation(platformSDKManager, FileStoreOperation.DOWNLOAD);
			// The identifier is URL-encoded into the fileName query parameter, e.g. "a b/c"
			// becomes fileName=a+b%2Fc.
			url = new URL(
					responseMap.getUri() + "?fileName=" + URLEncoder.encode(request.getFileIdentifier(), "UTF-8"));
			requestMethod = responseMap.getMethodtype();
			if ("https".equalsIgnoreCase(responseMap.getProtocol())) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			// The method from the platform is upper-cased, e.g. "get" becomes "GET"; a null method
			// type throws NullPointerException, which the catch wraps.
			conn.setRequestMethod(requestMethod.toUpperCase());
			conn.setRequestProperty("Accept", "application/octet-stream");
			// Any status other than 200 aborts before any header or body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RetrieveFileException("Failed : HTTP error code : " + conn.getResponseCode());
			}
			// Without this header the file name stays null and is passed to the callback as null.
			List<String> uploadedFileList = conn.getHeaderFields().get(UPLOADED_FILE);
			if (null != uploadedFileList && !uploadedFileList.isEmpty()) {
				fileName = uploadedFileList.get(0);
				fileName = URLDecoder.decode(fileName, "UTF-8");
			}
			long contentLength = 0;
			// The list variable is reused for Content-Length; a non-numeric value throws
			// NumberFormatException and fails the download.
			uploadedFileList = conn.getHeaderFields().get(CONTENT_LENGTH);
            if (null != uploadedFileList && !uploadedFileList.isEmpty()) {
                contentLength = Long.parseLong(uploadedFileList.get(0));
			}
			response.setFileLength(contentLength);
			response.setFileName(fileName);

			inputStream = conn.getInputStream();
			long totalByteRead = 0;
			int len = 0;
			// One buffer is reused for every chunk, so the callback has to use or copy bytes 0 to
			// len-1 before it returns.
			byte[] buffer = new byte[dataChunckSize];
			int partNumber = 1;
			boolean isLastPart = false;
			// Example: contentLength 10, chunk size 4 and reads of 4, 4 and 2 give totalByteRead
			// 4, 8, 10; the third call gets isLastPart true, the stream is closed before that
			// callback, and the loop breaks without reading again.
			while ((len = inputStream.read(buffer)) != -1) {
				totalByteRead = totalByteRead + len;
				// With contentLength 0 this never fires, and the loop ends only when read returns
				// -1.
				if (contentLength > 0 && totalByteRead >= contentLength) {
					isLastPart = VALUE_TRUE;
					closeConnection(inputStream, conn);
				}
				callBackInterface.processResult(buffer, partNumber, len, isLastPart, totalByteRead, contentLength,
						fileName);
				partNumber = partNumber + 1;
				if (isLastPart)
					break;
			}
			// With no known length the last-part flag was never set, so a final call with len 0
			// and isLastChunk true tells the callback the stream is done.
			if (contentLength == 0) {
				closeConnection(inputStream, conn);
				callBackInterface.processResult(buffer, partNumber, 0, VALUE_TRUE, totalByteRead, contentLength,
						fileName);
			}
		} catch (Exception exc) {
			// Every failure, including a RetrieveFileException from the callback, is wrapped in a
			// new RetrieveFileException after any error body is closed.
			closeErrorStream(conn);
			LOGGER.error("Error while downloading file from Hosting service for fileURI {} ",
					request.getFileIdentifier(), exc);
			throw new RetrieveFileException(exc);
		} finally {
			// Runs on success and on failure; the post-processing request logs its own failures
			// instead of throwing, so a download exception already in flight reaches the caller.
			closeConnection(inputStream, conn);
			postProcessFileHandle(request, platformSDKManager);
		}

		long endTime = System.currentTimeMillis();
		LOGGER.debug("PERFORMANCE!! Time Taken in readFileFromHostingService for fileIdentifier {} is {} ms.",
				request.getFileIdentifier(), (endTime - startTime));
		return response;
	}

	/**
	 * Sends the POSTPROCESSFILEHANDLE request with the identifier and the request's
	 * persistSourceFile flag as query parameters, e.g. ?fileName=x&persistSourceFile=false. No
	 * body is read.
	 */
	private static void postProcessFileHandle(RetrieveFileRequest request, PlatformSDKInterface platformSDKManager)
			throws RetrieveFileException {
		HttpURLConnection conn = null;
		try {
			HostingURLResponse responseMap = getHostingURLInformation(platformSDKManager,
					FileStoreOperation.POSTPROCESSFILEHANDLE);
			URL url = new URL(responseMap.getUri() + "?fileName=" + URLEncoder.encode(request.getFileIdentifier(), "UTF-8") + "&persistSourceFile=" + request.isPersistSourceFile());
			String requestMethod = responseMap.getMethodtype();
			if ("https".equalsIgnoreCase(responseMap.getProtocol())) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setRequestMethod(requestMethod.toUpperCase());
			conn.setRequestProperty("Accept", "text/plain");
			// Reading the response code sends the request; a non-200 status is only logged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LOGGER.error("Failed : HTTP error code : {} ", conn.getResponseCode());
			}
		} catch (Exception exc) {
			// Failures are logged and swallowed, so the caller's result or exception stays
			// unchanged; the finally block still disconnects after this return.
			closeErrorStream(conn);
			LOGGER.error("Error while deleting file from Hosting service for fileURI {} ",
					request.getFileIdentifier(), exc);
			// Let's not throw exception here.
			return;
		} finally {
			closeConnection(null, conn);
		}
	}

	/**
	 * getErrorStream returns null when the connection holds no error body; close failures are
	 * logged at debug level.
	 */
	private static void closeErrorStream(HttpURLConnection con) {
		if (null != con) {
			InputStream is = con.getErrorStream();
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					LOGGER.debug("exception ", e);
				}
			}
		}
	}

	/**
	 * Used on both success and error paths: closes the stream if one is given, then disconnects;
	 * either argument may be null.
	 */
	private static void closeConnection(InputStream inputStream, HttpURLConnection conn) {
		if (null != inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
				LOGGER.debug("Exception while closing stream", e);
			}
		}
		if (null != conn)
			conn.disconnect();
	}

	/**
	 * Uploads the file at the request's path to the URI returned for UPLOAD; the protocol and
	 * method fields of that answer are not read here. The reply must be a JSON array whose first
	 * object has a "uri" string, which becomes the file identifier; an empty array, malformed JSON
	 * or any other failure is rethrown as StoreFileException.
	 */
	public static StoreFileResponse writeFileToHostingService(StoreFileRequest request,
			PlatformSDKInterface platformSDKManager, PlatformSDKConfig.CommonConfig commonConfig) throws StoreFileException {
		LOGGER.debug("writeFileToHostingService is called for fileURI {}", request.getFilePath());
		long startTime = System.currentTimeMillis();
		StoreFileResponse response = new StoreFileResponse(request);
		try {
			HostingURLResponse hostingURLResp = getHostingURLInformation(platformSDKManager, FileStoreOperation.UPLOAD);
			File uploadFile = new File(request.getFilePath());
			String requestURL = hostingURLResp.getUri();
			// finish() sends the form and returns the reply body as a string, which is parsed
			// below.
			MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8", commonConfig);
			multipart.addHeaderField("User-Agent", "CodeJava");
			multipart.addFilePart(PARAM_RESOURCE, uploadFile);
			multipart.addFormField(PARAM_FILENAME, request.getFileName());
			String responseStr = multipart.finish();
			List<Map<String, Object>> responseList = (List<Map<String, Object>>) Serialize_JSON.getObject(responseStr,
					new TypeReference<List<Map<String, Object>>>() {
			});
			Map<String, Object> responseMap = responseList.get(0);
			// A missing "uri" key leaves the identifier null instead of failing; a non-string
			// value throws ClassCastException, which the catch wraps.
			response.setFileIdentifier((String) responseMap.get("uri"));
			LOGGER.debug("response from hosting service : {}", responseStr);
		} catch (Exception exc) {
			LOGGER.error("writeFileToHostingService for ", exc);
			throw new StoreFileException(exc);
		}

		long endTime = System.currentTimeMillis();
		LOGGER.debug("PERFORMANCE!! Time Taken in readFileFromHostingService for filePath {} is {} ms.",
				request.getFilePath(), (endTime - startTime));
		return response;
	}

	/**
	 * Sends GETHOSTINGURLINFORMATION from the linked service to the configured service-registry
	 * id, with the operation name as the single inline hostingOperationType parameter and the
	 * configured sync timeout as its expiry. Only a non-null SUCCESS response is deserialized; any
	 * other result, or JSON that maps to null, ends in IllegalArgumentException. Errors from the
	 * call itself or from JSON parsing propagate through the declared exceptions.
	 */
	private static HostingURLResponse getHostingURLInformation(PlatformSDKInterface platformSDKManager,
			FileStoreOperation operation) throws OperationExecutionException, IOException {
		long startTime = System.currentTimeMillis();
		OperationRequest request = new OperationRequest();
		request.setRequesterServiceID(platformSDKManager.getLinkedServiceId());
		request.setReplierServiceID(PlatformSDKConfig.getPlatformSDkConfig().serviceRegsitryConfig.serviceid);
		request.setOperationID("GETHOSTINGURLINFORMATION");
		List<OperationRequestParameters> parameters = new ArrayList<>();
		parameters.add(new OperationRequestParameters(PARAM_HOSTING_OPER_TYPE,
				OperationRequestParameters.RequestParameterSourceType.INLINE, operation.name()));
		request.setOperationParameters(parameters);
		request.setExpirationPeriod(PlatformSDKConfig.getPlatformSDkConfig().syncCallTimeoutEndPointDetails);

		HostingURLResponse hostingURLResp = null;
		OperationResponse response = platformSDKManager.performSyncOperation(request);
		if (null != response && response.getStatus() == Status.SUCCESS) {
			String operationResponseData = response.getOperationResponseData();
			hostingURLResp = Serialize_JSON.getObject(operationResponseData,
					HostingURLResponse.class);
		}

		long endTime = System.currentTimeMillis();
		LOGGER.debug("PERFORMANCE!! Time Taken in fetching Hosting URL information from SR is {} ms.",
				(endTime - startTime));
		if (null == hostingURLResp) {
			throw new IllegalArgumentException("URL response can not be null.");
		}
		return hostingURLResp;
	}
}
