// The example: a linked service using the SDK as a service would. It answers the operation "sum"
// and, given another service's ID, asks that service for the sum of 2 and 3.
package com.dorvitra.example;

import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.GetDataSetRequestDetails;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStatusRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStatusResponse;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.TransferCancelDetails;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters.RequestParameterSourceType;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Run with its own service ID, the path of its SDK settings file and, optionally, the service ID
 * of another service to ask for the sum of 2 and 3. Without the other ID it serves until killed.
 */
public class ExampleService implements CIServiceInterface, CIDataAccessInterface {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExampleService.class);

	/**
	 * The adapter is created along with the instance, so main and performOperation share it, and
	 * replies go out through the same adapter that main initialized.
	 */
	private final PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();

	public static void main(String[] args) throws Exception {
		ExampleService service = new ExampleService();
		PlatformSDKInterface sdk = service.sdk;
		// The service object is passed as both the service handle and the data access handle, so
		// incoming operations for this service arrive at performOperation below.
		sdk.initialize(args[0], args[1], service, service);
		sdk.start();
		// With a third argument the run is one-shot: it asks once, then stops and deinitializes in
		// the finally block, even when askSum throws.
		if (args.length > 2) {
			try {
				service.askSum(args[0], args[2]);
			} finally {
				// Stop runs before deInitialize here, the same order the shutdown hook uses.
				sdk.stop();
				sdk.deInitialize();
			}
			return;
		}
		// Server mode: the latch starts at 1 and drops to 0 only after the hook has stopped and
		// deinitialized the SDK.
		CountDownLatch stopped = new CountDownLatch(1);
		// The hook runs when the JVM shuts down, for example when the process is killed, and it is
		// the only place the count is lowered.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			sdk.stop();
			sdk.deInitialize();
			stopped.countDown();
		}));
		// The line a starter waits for.
		System.out.println(args[0] + " ready");
		// Main blocks here until the hook has finished its cleanup.
		stopped.await();
	}

	/**
	 * Asks the other service for the sum of 2 and 3 and prints the answer.
	 */
	private void askSum(String ownId, String otherId) throws Exception {
		OperationRequest request = new OperationRequest();
		// This service is the requester and the other is the replier, so the reply is addressed
		// back here.
		request.setRequesterServiceID(ownId);
		request.setReplierServiceID(otherId);
		// The numbers travel as inline text parameters "a" and "b", which performOperation on the
		// other side parses with Long.parseLong.
		request.setOperationID("sum");
		request.setOperationParameters(List.of(
				new OperationRequestParameters("a", RequestParameterSourceType.INLINE, "2"),
				new OperationRequestParameters("b", RequestParameterSourceType.INLINE, "3")));
		// A finite expiry bounds how long this blocking request stays valid.
		request.setExpirationPeriod(30000);
		// The reply is returned directly to this call. For 2 and 3 the response data is "5".
		OperationResponse response = sdk.performSyncOperation(request);
		// Any status other than SUCCESS prints the error code and description instead of the data.
		if (Status.SUCCESS == response.getStatus()) {
			System.out.println("sum of 2 and 3 from " + otherId + ": " + response.getOperationResponseData());
		} else {
			System.out.println("sum failed: " + response.getErrorCode() + " " + response.getErrorDesc());
		}
	}

	/**
	 * Answers "sum" with the sum of the inline parameters "a" and "b"; any other operation fails.
	 */
	@Override
	public void performOperation(OperationRequest request) {
		// The response is built from the request so that it carries the IDs needed to route it
		// back to the requester.
		OperationResponse response = new OperationResponse(request);
		try {
			// An unsupported operation is thrown into the catch below, so the requester still gets
			// a FAILURE reply rather than none.
			if (!"sum".equals(request.getOperationID())) {
				throw new IllegalArgumentException("Operation not supported: " + request.getOperationID());
			}
			Map<String, OperationRequestParameters> parameters = request.getOperationParametersMap();
			// A missing "a" or "b" throws NullPointerException and non-numeric text throws
			// NumberFormatException, and both end in the catch. The sum can overflow:
			// Long.MAX_VALUE plus 1 wraps to Long.MIN_VALUE with no error.
			long a = Long.parseLong(parameters.get("a").getValue());
			long b = Long.parseLong(parameters.get("b").getValue());
			response.setOperationResponseData(String.valueOf(a + b));
		} catch (Exception ex) {
			LOGGER.error("Failed to answer '{}'", request.getOperationID(), ex);
			// On any failure the reply carries FAILURE and the exception's toString as its
			// description.
			response.setStatus(Status.FAILURE);
			response.setErrorDesc(String.valueOf(ex));
		}
		// The send has its own try, so a failed send is only logged and never escapes this
		// handler.
		try {
			sdk.sendOperationResponse(response);
		} catch (Exception ex) {
			LOGGER.error("Failed to send the response of '{}'", request.getOperationID(), ex);
		}
	}

	// Not used by the example.
	@Override public void processOperationResponse(OperationResponse response) { }
	/**
	 * These handlers do nothing, and the methods that return a value return null.
	 */
	@Override public void processEvent(Event event) { }
	@Override public OperationStatusResponse getOperationStatus(OperationStatusRequest request) { return null; }
	@Override public OperationStateChangeResponse changeOperationState(OperationStateChangeRequest request) { return null; }
	@Override public DSTSchemaResponse getDSTSchema(DSTSchemaRequest request) { return null; }
	@Override public DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest request) { return null; }
	@Override public void transferDataSet(TransferDataSetDetails details) { }
	@Override public void cancelTransferDataSet(TransferCancelDetails details) { }
	@Override public void processTransferDataSetResponse(StatusMessage response) { }
	@Override public void processTransferDataSetCancelResponse(StatusMessage response) { }
	@Override public void getDataSet(GetDataSetRequestDetails details) { }
	@Override public void processGetDataSetResponse(StatusMessage response) { }
	@Override public StatusMessage processDataSetMetaData(ProcessDataSetMetaDataRequest request) { return null; }
	@Override public StatusMessage processDataSet(ProcessDataSetRequest request) { return null; }
	@Override public DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest request) { return null; }
}
