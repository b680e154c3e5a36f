/*
 * Answers operation, transfer and data-set calls through the channel adapter that
 * PlatformSDKFactory returns, and appends each response, event, status and data set pushed to it
 * to a blocking queue that a test can read. The served map links the two roles. For "publish",
 * performOperation creates the latch for ds1 before raising DATA_AVAILABLE, and getDataSet counts
 * that latch down after its sends. So the reply to "publish" waits, up to 20 seconds, until the
 * peer has fetched ds1. dst() and records() supply the one schema and the two fixed rows used
 * across the replies. Checked failures from SDK calls are rethrown as IllegalStateException.
 */
package com.dorvitra.platformsdk;

import com.dorvitra.platformsdk.businesstypes.DSTDetails;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.DuplicateDSTPropertyExist;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.GetDataSetRequestDetails;
import com.dorvitra.platformsdk.businesstypes.OperationProgressUpdateEvent;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStatus;
import com.dorvitra.platformsdk.businesstypes.OperationStatusRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStatusResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.businesstypes.TransferCancelDetails;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.srbusinessdataobjects.DSDetails;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The callbacks of a test service. As replier it answers "sum" with the sum of the parameters a
 * and b, leaves "wait" unanswered, answers "raise" by raising the event named by "event" with the
 * identifier "color", answers "publish" once the data set it announces with DATA_AVAILABLE has
 * been fetched, answers "store" by sending the records of "records" (JSON) to the datastore as
 * data set "dsid", and answers "result" with those records as result data of the test DST. Given
 * the parameter "events", it first raises the lifecycle events up to a progress update at 50. As
 * requester it keeps what reaches it. Run as a program, it is the replier peer: initialize and
 * start with the settings given.
 */
public class TestService implements CIServiceInterface, CIDataAccessInterface {

	public static final String REPLIER = "com.dorvitra.test.replier";
	/** A DST whose schema this service serves beside dst1; it is never registered. */
	static final String OWN_DST = "own";

	/**
	 * The queues below collect, in arrival order, what the SDK hands this service as requester;
	 * because they are blocking queues, a test can wait on them with poll and a timeout instead of
	 * sleeping.
	 */
	final BlockingQueue<OperationResponse> responses = new LinkedBlockingQueue<>();
	final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
	final BlockingQueue<StatusMessage> getDataSetResponses = new LinkedBlockingQueue<>();
	final BlockingQueue<StatusMessage> transferResponses = new LinkedBlockingQueue<>();
	final BlockingQueue<StatusMessage> cancelResponses = new LinkedBlockingQueue<>();
	/**
	 * Filled by processDataSetMetaData and processDataSet, which also acknowledge each request
	 * with a StatusMessage built from it.
	 */
	final BlockingQueue<ProcessDataSetMetaDataRequest> metaDataRequests = new LinkedBlockingQueue<>();
	final BlockingQueue<ProcessDataSetRequest> dataSets = new LinkedBlockingQueue<>();
	/** Data sets served through getDataSet, by data set ID. */
	private final Map<String, CountDownLatch> served = new ConcurrentHashMap<>();

	/**
	 * args[0] and args[1] are passed to initialize, with this one object as both the operation and
	 * the data-access callback; the latch that nothing counts down keeps the main thread, and so
	 * the program, alive after start returns.
	 */
	public static void main(String[] args) throws Exception {
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		TestService service = new TestService();
		sdk.initialize(args[0], args[1], service, service);
		sdk.start();
		System.out.println(args[0] + " started");
		new CountDownLatch(1).await();
	}

	@Override
	public void performOperation(OperationRequest request) {
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		// Parameters by name; a missing one such as "a" gives null, so the following getValue
		// throws a NullPointerException, which the catch turns into an IllegalStateException, and
		// no response is sent.
		Map<String, OperationRequestParameters> parameters = request.getOperationParametersMap();
		// Built from the request; the cases only add data or a status to it, and "wait" returns
		// before it is sent.
		OperationResponse response = new OperationResponse(request);
		try {
			// With "events" present, three events go out before the operation's own work, in this
			// order: accepted, processing started, then a progress update carrying 50 and "Half".
			if (parameters.containsKey("events")) {
				for (String event : new String[] { "OPERATION_ACCEPTED", "OPERATION_PROCESSING_STARTED",
						OperationProgressUpdateEvent.NAME }) {
					sdk.raiseEvent(lifecycleEvent(request, event));
				}
			}
			switch (request.getOperationID()) {
			case "sum":
				// Example: a="2" and b="3" give response data "5"; a non-numeric value throws a
				// NumberFormatException, and a sum beyond the long range wraps silently.
				long a = Long.parseLong(parameters.get("a").getValue());
				long b = Long.parseLong(parameters.get("b").getValue());
				response.setOperationResponseData(Long.toString(a + b));
				break;
			case "wait":
				// Sends no response at all, so the request stays unanswered; getOperationStatus
				// reports PROCESSING for it.
				return;
			case "publish":
				// Whichever side calls computeIfAbsent first creates the single latch for ds1. If
				// the peer's getDataSet runs first, the latch is already at zero and await returns
				// at once. A second "publish" also finds that counted-down latch and does not
				// wait.
				CountDownLatch fetched = served.computeIfAbsent("ds1", id -> new CountDownLatch(1));
				sdk.raiseEvent(dataAvailable(request));
				// On timeout await returns false and the response is still sent as usual.
				fetched.await(20, TimeUnit.SECONDS);
				break;
			case "store":
				// Sends the records to the datastore under the given data set ID with dst1's
				// properties; the response takes the status of that send, so a FAILURE from the
				// datastore becomes the operation's status.
				ProcessDataSetRequest dataSet = new ProcessDataSetRequest(request);
				dataSet.setRequesterServiceID(sdk.getLinkedServiceId());
				dataSet.setReplierServiceID("com.dorvitra.datastore");
				dataSet.setDataSetID(parameters.get("dsid").getValue());
				dataSet.setDSTId("dst1");
				dataSet.setDataSetProperties(dst().getProperties());
				dataSet.setRecords(records(parameters));
				dataSet.setExpirationPeriod(30000);
				response.setStatus(sdk.sendDataSet(dataSet).getStatus());
				break;
			case "result":
				// Returns the records inline as result data instead of storing them, described by
				// dst1's id and name properties.
				DSDetails result = new DSDetails("dst1");
				result.setMetaData(dst().getProperties());
				result.setData(records(parameters));
				response.setResultData(List.of(result));
				break;
			case "raise":
				// Published under this service's linked ID with "color" as its only identifier,
				// unlike the lifecycle events, which also carry a correlation ID.
				Event event = new Event();
				event.setEventName(parameters.get("event").getValue());
				event.setEventPublisherServiceID(sdk.getLinkedServiceId());
				Map<String, String> identifiers = new HashMap<>();
				identifiers.put("color", parameters.get("color").getValue());
				event.setEventIdentifiers(identifiers);
				sdk.raiseEvent(event);
				break;
			default:
				// An unknown operation ID is still answered, with status FAILURE, so the requester
				// gets a reply.
				response.setStatus(Status.FAILURE);
			}
			// The "deprecated" parameter sends the same response through
			// sendAsyncOperationResponse instead of sendOperationResponse.
			if (parameters.containsKey("deprecated")) {
				sdk.sendAsyncOperationResponse(response);
			} else {
				sdk.sendOperationResponse(response);
			}
		} catch (Exception ex) {
			// performOperation declares no checked exceptions, so every failure, including a
			// failed send or an interrupted await, is rethrown unchecked.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Parses "records" as a JSON array of objects, for example [{"id":1,"name":"a"}] gives one map
	 * with two entries; a missing parameter throws a NullPointerException.
	 */
	private static List<Map<String, Object>> records(Map<String, OperationRequestParameters> parameters) throws Exception {
		return Serialize_JSON.getObject(parameters.get("records").getValue(), new TypeReference<List<Map<String, Object>>>() {
		});
	}

	/**
	 * Announces data set ds1 of dst1 under the request's lifecycle identifiers; the peer's
	 * getDataSet call for ds1 is what releases the latch that "publish" waits on.
	 */
	private static Event dataAvailable(OperationRequest request) {
		Event event = lifecycleEvent(request, "DATA_AVAILABLE");
		Map<String, String> data = new HashMap<>();
		data.put("DST", "dst1");
		data.put("DSID", "ds1");
		event.setEventData(data);
		return event;
	}

	/**
	 * Builds a new DSTDetails on each call, so getDSTSchema can change the ID without affecting
	 * other callers. The result is dst1, "Points", with an INT "id" and a STRING "name" in a
	 * mutable ArrayList. A DuplicateDSTPropertyExist is rethrown as IllegalStateException.
	 */
	static DSTDetails dst() {
		DSTDetails details = new DSTDetails();
		details.setId("dst1");
		details.setName("Points");
		try {
			details.setProperties(new ArrayList<>(List.of(new DSTProperty("id", "Id", SystemDataType.INT, true),
					new DSTProperty("name", "Name", SystemDataType.STRING, false))));
		} catch (DuplicateDSTPropertyExist ex) {
			throw new IllegalStateException(ex);
		}
		return details;
	}

	/**
	 * Two immutable rows, served by getDataSet and counted by getDataSetStatistics, which
	 * therefore always reports 2.
	 */
	static List<Map<String, Object>> records() {
		return List.of(Map.of("id", 1, "name", "a"), Map.of("id", 2, "name", "b"));
	}

	/**
	 * The invocation ID becomes the correlation ID, and the publisher is the request's replier, so
	 * the requester can match the event to its call; only the progress update carries event data.
	 */
	private static Event lifecycleEvent(OperationRequest request, String name) {
		Event event = new Event();
		event.setEventName(name);
		event.setCorrelationID(request.getInvocationID());
		event.setEventPublisherServiceID(request.getReplierServiceID());
		Map<String, String> identifiers = new HashMap<>();
		identifiers.put("OPERATION_ID", request.getOperationID());
		identifiers.put("OPERATION_REQUESTER_SERVICE_ID", request.getRequesterServiceID());
		event.setEventIdentifiers(identifiers);
		if (OperationProgressUpdateEvent.NAME.equals(name)) {
			Map<String, String> data = new HashMap<>();
			data.put(OperationProgressUpdateEvent.DataKeys.PROGRESS_VALUE.toString(), "50");
			data.put(OperationProgressUpdateEvent.DataKeys.OPERATION_PROGRESS_DETAIL.toString(), "Half");
			event.setEventData(data);
		}
		return event;
	}

	@Override
	public void processOperationResponse(OperationResponse operationResponse) {
		responses.add(operationResponse);
	}

	@Override
	public void processEvent(Event event) {
		events.add(event);
	}

	/**
	 * Reports PROCESSING for any invocation ID, known or not, and echoes that ID back.
	 */
	@Override
	public OperationStatusResponse getOperationStatus(OperationStatusRequest operationStatusRequest) {
		OperationStatusResponse response = new OperationStatusResponse(operationStatusRequest);
		response.setOperationInvocationID(operationStatusRequest.getOperationInvocationID());
		response.setOperationStatus(OperationStatus.PROCESSING);
		return response;
	}

	@Override
	public OperationStateChangeResponse changeOperationState(OperationStateChangeRequest operationStateChangeRequest) {
		OperationStateChangeResponse response = new OperationStateChangeResponse(operationStateChangeRequest);
		response.setCurrentOperationState(operationStateChangeRequest.getNewOperationState());
		return response;
	}

	@Override
	public DSTSchemaResponse getDSTSchema(DSTSchemaRequest dstSchemaRequest) {
		DSTSchemaResponse response = new DSTSchemaResponse(dstSchemaRequest);
		// Serves dst1 and OWN_DST with the same properties under the requested ID, so "own" comes
		// back with ID "own" and name "Points"; any other DST ID gets FAILURE and no schema.
		if ("dst1".equals(dstSchemaRequest.getDSTId()) || OWN_DST.equals(dstSchemaRequest.getDSTId())) {
			DSTDetails served = dst();
			served.setId(dstSchemaRequest.getDSTId());
			response.setDSTSchema(served);
		} else {
			response.setStatus(Status.FAILURE);
		}
		return response;
	}

	@Override
	public DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest dataSetStatsRequest) {
		DataSetStatisticsResponse response = new DataSetStatisticsResponse(dataSetStatsRequest);
		// The figures are fixed whatever data set is asked for: 2 records, last update 1000, and
		// dst1's schema.
		response.setTotalRecordsPresent(records().size());
		response.setLastUpdateTime(1000L);
		response.setDSTSchema(dst());
		return response;
	}

	@Override
	public void transferDataSet(TransferDataSetDetails transferDataSetDetails) {
		try {
			// Acknowledges the transfer with a StatusMessage built from the request, without
			// moving any data; the cancel below is answered the same way.
			PlatformSDKFactory.getPlatformChannelAdapter().sendTransferDataSetResponse(new StatusMessage(transferDataSetDetails));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public void cancelTransferDataSet(TransferCancelDetails transferCancelDetails) {
		try {
			PlatformSDKFactory.getPlatformChannelAdapter().sendTransferCancelResponse(new StatusMessage(transferCancelDetails));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public void processTransferDataSetResponse(StatusMessage transferDataSetResponse) {
		transferResponses.add(transferDataSetResponse);
	}

	@Override
	public void processTransferDataSetCancelResponse(StatusMessage transferDataSetCancelResponse) {
		cancelResponses.add(transferDataSetCancelResponse);
	}

	@Override
	public void getDataSet(GetDataSetRequestDetails details) {
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		try {
			// Answers a fetch with three sends in a fixed order: metadata, then records, then the
			// get-data-set response. The requester's data set ID and DST ID are echoed back, but
			// the properties and rows are always dst1's and those of records().
			ProcessDataSetMetaDataRequest metaData = new ProcessDataSetMetaDataRequest(details);
			metaData.setRequesterServiceID(sdk.getLinkedServiceId());
			metaData.setReplierServiceID(details.getRequesterServiceID());
			metaData.setDataSetID(details.getDataSetID());
			metaData.setDSTId(details.getDSTId());
			metaData.setDataSetProperties(dst().getProperties());
			metaData.setExpirationPeriod(30000);
			StatusMessage metaDataStatus = sdk.sendDataSetMetaData(metaData);
			ProcessDataSetRequest dataSet = new ProcessDataSetRequest(details);
			dataSet.setRequesterServiceID(sdk.getLinkedServiceId());
			dataSet.setReplierServiceID(details.getRequesterServiceID());
			dataSet.setDataSetID(details.getDataSetID());
			dataSet.setDSTId(details.getDSTId());
			dataSet.setDataSetProperties(dst().getProperties());
			dataSet.setRecords(records());
			dataSet.setExpirationPeriod(30000);
			StatusMessage dataSetStatus = sdk.sendDataSet(dataSet);
			// The response tells the requester whether it took the metadata and the records.
			StatusMessage response = new StatusMessage(details);
			if (Status.SUCCESS != metaDataStatus.getStatus() || Status.SUCCESS != dataSetStatus.getStatus()) {
				response.setStatus(Status.FAILURE);
			}
			sdk.sendGetDataSetResponse(response);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		// Reached only when no send threw, after the whole reply has gone out; creating the latch
		// here too means a fetch that comes before publish's computeIfAbsent still releases it.
		served.computeIfAbsent(details.getDataSetID(), id -> new CountDownLatch(1)).countDown();
	}

	@Override
	public void processGetDataSetResponse(StatusMessage sendDatasetResponse) {
		getDataSetResponses.add(sendDatasetResponse);
	}

	@Override
	public StatusMessage processDataSetMetaData(ProcessDataSetMetaDataRequest datasetMetaDataRequest) {
		metaDataRequests.add(datasetMetaDataRequest);
		return new StatusMessage(datasetMetaDataRequest);
	}

	@Override
	public StatusMessage processDataSet(ProcessDataSetRequest datasetRequest) {
		dataSets.add(datasetRequest);
		return new StatusMessage(datasetRequest);
	}

	@Override
	public DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest datasetMetaDataRequest) {
		// Any requested data set ID is described as a dst1 data set with dst1's properties.
		DataSetMetaDataResponse response = new DataSetMetaDataResponse(datasetMetaDataRequest);
		response.setDataSetID(datasetMetaDataRequest.getDataSetID());
		response.setDSTId("dst1");
		response.setDataSetProperties(dst().getProperties());
		return response;
	}
}
