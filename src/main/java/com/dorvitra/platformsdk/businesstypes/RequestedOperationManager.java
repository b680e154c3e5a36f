/*
 * Tracks operations this service has requested and gathers the data sets their repliers announce,
 * until each operation's response arrives. manageOperationRequest registers an invocation ID. A
 * matching DATA_AVAILABLE event, passed through processEvent to handleDataAvailableEvent, sends a
 * getDataSet request and records that request's ID against the operation. Later metadata and
 * records are routed back through that link, and manageOperationResponse attaches the gathered
 * result and drops both entries. init must come before subscribeDataAvailableEvent, and both
 * before events are processed.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.platformsdk.srbusinessdataobjects.RequestedOperationData;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestedOperationManager {	

	/** SLF4J Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(RequestedOperationManager.class);

	
	/**
	 * Event name subscribed to in subscribeDataAvailableEvent; only events under that subscription
	 * are handled.
	 */
	private static final String DATA_AVAILABLE_EVENT_NAME = "DATA_AVAILABLE";

	private PlatformSDKManager platformChannelAdapter = null;

	// subscription ID to unsubscribe the data available event
	private String dataAvailableSubscriptionId = null;
	
	/**
	 * Set by subscribeDataAvailableEvent, then reused as requester ID when unsubscribing and when
	 * issuing getDataSet requests.
	 */
	private String serviceId = null;
	
	// Map containing the getDataSet request id and the operation invocation id it belongs to
	private Map<String, String> getDataReqOperationIdMap = null;
	
	// Map containing the operation invocation id and requested operation data object
	private Map<String, RequestedOperationData> operationInvocationIdMap = null;
	
	/**
	 * Both maps are guarded by locking operationInvocationIdMap; every method below synchronizes
	 * on it, even when it only touches getDataReqOperationIdMap.
	 */
	public RequestedOperationManager() {
		operationInvocationIdMap = new HashMap<String, RequestedOperationData>();
		getDataReqOperationIdMap = new HashMap<String, String>();
	}

	/**
	 * Initialize the manager
	 * @param platformChannelAdapter The platform channel adapter
	 */
	public void init( PlatformSDKManager platformChannelAdapter) 
	{
		this.platformChannelAdapter = platformChannelAdapter;
	}

	public void deinit() {
		platformChannelAdapter = null;
	}

	/**
	 * The identifier filter limits the subscription to events whose operation requester is this
	 * service ID.
	 */
	public void subscribeDataAvailableEvent(String serviceId) throws EventSubscriptionException {		
		Map<String,String> identifiers= new HashMap<String,String>();
		identifiers.put(Event.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString(), serviceId);

		this.serviceId = serviceId;
		
		SubscriptionDetails subscriptionDetails = new SubscriptionDetails();
		subscriptionDetails.setRequesterServiceID(serviceId);
		subscriptionDetails.setEventIdentifiers(identifiers);
		subscriptionDetails.setEventName(DATA_AVAILABLE_EVENT_NAME);

		dataAvailableSubscriptionId = platformChannelAdapter.subscribeEvent(subscriptionDetails);
		
		// Print logs
		if (LOGGER.isDebugEnabled()) {
			LOGGER.info("Data Available Event Subscribed. SubscriptionID:'{}', Identifiers:'{}'",
					dataAvailableSubscriptionId, Serialize_JSON.getJSONStringForLogging(identifiers));
		}
	}

	/**
	 * Relies on serviceId and dataAvailableSubscriptionId stored by subscribeDataAvailableEvent,
	 * so it must follow a successful subscription.
	 */
	public void unsubscribeDataAvailableEvent() throws EventUnsubscriptionException {
		UnsubscriptionDetails unsubscriptionDetails = new UnsubscriptionDetails();
		unsubscriptionDetails.setRequesterServiceID(serviceId);
		unsubscriptionDetails.setSubscriptionID(dataAvailableSubscriptionId);

		platformChannelAdapter.unSubscribeEvent(unsubscriptionDetails, true);
		// Print logs
		LOGGER.info("Data Available Event UnSubscribed. SubscriptionID:'{}'", dataAvailableSubscriptionId);
		
	}

	/**
	 * Returns true whenever the event belongs to the DATA_AVAILABLE subscription, even if its
	 * correlation ID is not a tracked operation and nothing is done with it.
	 */
	public boolean processEvent(Event event) throws Exception {
		
		boolean isRequestProcessed = false;
		if (event.getSubscriptionID().equals(dataAvailableSubscriptionId)) {
			isRequestProcessed = true;
			synchronized (operationInvocationIdMap) {
			
				if (operationInvocationIdMap.containsKey(event.getCorrelationID())) {
					// The lock stays held here; since Java monitors are reentrant, the nested
					// synchronized block in handleDataAvailableEvent does not block, and its
					// getDataSet call then runs under this lock.
					this.handleDataAvailableEvent(event);
				}
			
			}
		}

		return isRequestProcessed;
	}
			
	public boolean processDataSetMetaData(ProcessDataSetMetaDataRequest request) {
		boolean isRequestProcessed = false;
		synchronized (operationInvocationIdMap) {

			// Two-step lookup: the request's correlation ID is a getDataSet request ID, mapped to
			// the owning operation's invocation ID, which keys the RequestedOperationData.
			if (operationInvocationIdMap.containsKey(getDataReqOperationIdMap.get(request.getCorrelationID()))) {
			
				LOGGER.info("Manage processDataSetMetaData for getDataSet Request : '{}'. Requested Operation Invocation ID : '{}'",request.getCorrelationID(),getDataReqOperationIdMap.get(request.getCorrelationID()  ));
				
				RequestedOperationData dataObj = operationInvocationIdMap.get(getDataReqOperationIdMap.get(request.getCorrelationID()));
				isRequestProcessed = dataObj.addDsMetaData(request.getCorrelationID(),request.getDataSetProperties());
			}
		}
		return isRequestProcessed;
	}

	public boolean processDataSet(ProcessDataSetRequest request) {
		boolean isRequestProcessed = false;
		synchronized (operationInvocationIdMap) {

			if (operationInvocationIdMap.containsKey(getDataReqOperationIdMap.get(request.getCorrelationID()))) {
				
				LOGGER.info("Manage processDataSet for getDataSet Request : '{}'. Requested Operation Invocation ID : '{}'",request.getCorrelationID(),getDataReqOperationIdMap.get(request.getCorrelationID()));
				
				RequestedOperationData dataObj = operationInvocationIdMap.get(getDataReqOperationIdMap.get(request.getCorrelationID()));
				// The result is whatever addDsData reports for this getDataSet request ID.
				isRequestProcessed = dataObj.addDsData(request.getCorrelationID(),request.getRecords());
			}

		}
		return isRequestProcessed;
	}

	public void manageOperationRequest(OperationRequest operationRequest) {
		
		LOGGER.info("Operation Request to be managed. Name : '{}', Invocation ID : '{}', Replier Service : '{}'",
				operationRequest.getOperationID(), operationRequest.getInvocationID(),
				operationRequest.getReplierServiceID());
		
		synchronized (operationInvocationIdMap) {
			operationInvocationIdMap.put(operationRequest.getInvocationID(),new RequestedOperationData());
		}
	}
	
	/**
	 * Expects the response's correlation ID to have been registered by manageOperationRequest,
	 * since the removed data object is used directly.
	 */
	public OperationResponse manageOperationResponse(OperationResponse operationResponse) {

		synchronized (operationInvocationIdMap) {
			
			LOGGER.info("Response for managed operation recieved. Correlation ID : '{}', Replier Service : '{}', Status : '{}'",operationResponse.getCorrelationID(), operationResponse.getReplierServiceID(), operationResponse.getStatus());
			
			RequestedOperationData dataObj = operationInvocationIdMap.remove(operationResponse.getCorrelationID());
			
			operationResponse.setResultData(dataObj.getOperationResult());
			
			// Removes every getDataSet request ID linked to this operation, so later data for them
			// no longer matches any operation.
			Set<String> getDataReqIds =  dataObj.getAllGetDataReqIds();
			for(String getDataId : getDataReqIds) {
				getDataReqOperationIdMap.remove(getDataId);
			}
		}
		return operationResponse;
	}

	/**
	 * The event's correlation ID is the operation invocation ID; the replier that published it
	 * becomes the replier of the new getDataSet request.
	 */
	public void handleDataAvailableEvent(Event event) throws Exception {
		
		boolean isRequestProcessed = false;
		Map<String, String> infoMap = event.getEventData();
		if (null != infoMap) {
			String replierServiceId = event.getEventPublisherServiceID();
	
			String dst = infoMap.get(DataAvailableEvent.DataKeys.DST.toString());
			String dsId = infoMap.get(DataAvailableEvent.DataKeys.DSID.toString());
	
			GetDataSetRequestDetails dataSetDetails = new GetDataSetRequestDetails();
			dataSetDetails.setRequesterServiceID(serviceId);
			dataSetDetails.setReplierServiceID(replierServiceId);
			dataSetDetails.setDataSetID(dsId);
			dataSetDetails.setDSTId(dst);
			dataSetDetails.setCorrelationID(event.getCorrelationID());
			

			LOGGER.info("DataAvailableEvent Received for managed operation : DST : '{}', Operation Invocation ID : '{}', getDataSet Request ID : '{}'",dst,event.getCorrelationID(),dataSetDetails.getInvocationID());
			
			
			synchronized (operationInvocationIdMap) {

				RequestedOperationData dataObj = operationInvocationIdMap.get(event.getCorrelationID());
				isRequestProcessed = dataObj.addDsDetails(dataSetDetails.getInvocationID(),dst);
				// The link is stored before getDataSet is sent, so the response and the data
				// arriving for this request ID can be matched to the operation.
				getDataReqOperationIdMap.put(dataSetDetails.getInvocationID(), event.getCorrelationID());
			
			}
			// The request is sent only when addDsDetails accepted the data set type for this
			// operation.
			if (isRequestProcessed) {
				platformChannelAdapter.getDataSet(dataSetDetails);
			}
			
		}

	}
	
	/**
	 * Only checks that the correlation ID is a known getDataSet request ID; the mapping is kept
	 * for the data that follows.
	 */
	public boolean processGetDataSetResponse(StatusMessage status) {
		
		boolean isRequestProcessed = false;
		synchronized(operationInvocationIdMap) {
			
			// The response answers a getDataSet request, so its correlation ID is that request's ID.
			if(getDataReqOperationIdMap.containsKey(status.getCorrelationID())) {
				
				LOGGER.info("Get DataSet Response recieved. Get DataSet Request ID : '{}', status : '{}'",status.getCorrelationID(),status.getStatus());
				
				isRequestProcessed = true;				
			}
		}
		return isRequestProcessed;	
	}

	
}
