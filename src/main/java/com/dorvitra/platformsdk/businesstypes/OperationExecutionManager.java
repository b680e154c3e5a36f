/*
 * Tracks every operation this service is running, keyed by its invocation id, from the incoming
 * request until the response completes it. It also checks the lifecycle, progress and data events
 * the business service raises against that tracked state. operationInitiated must run first,
 * because it creates the RunningOperationInfo entry and registers the request's data queries and
 * output filters. validateOperationEvent, the dataset-transfer methods and the lookup getters all
 * read that entry, and most of them return null, false or empty once it is gone.
 * validateAndRaiseOperationCompleted is the end of the path: it publishes OPERATION_COMPLETED and
 * removes the operation from every map. Lifecycle violations are reported as error events through
 * PlatformSDKManager, and flags in PlatformSDKConfig decide whether each check also throws.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.ICLConstants;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.datastore.DataStoreService;
import com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationExecutionManager {
    /**
     * Pairs a parent operation invocation id with the transfer mode for one dataset id. It is the
     * value type of datasetIdParentOperationInvocationId and lets dataset requests that carry no
     * parent id be traced back to a running operation.
     */
    private class DatasetTransferDetail {
        private String invocationId;
        private ICLConstants.TransferDataSetMode mode;

        public String getInvocationId() {
            return invocationId;
        }

        public void setInvocationId(String invocationId) {
            this.invocationId = invocationId;
        }

        public ICLConstants.TransferDataSetMode getMode() {
            return mode;
        }

        public void setMode(ICLConstants.TransferDataSetMode mode) {
            this.mode = mode;
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationExecutionManager.class);
    /**
     * Running operations keyed by invocation id, which is the same value a response carries as its
     * correlation id. Entries are added in operationInitiated and removed only in
     * removeRunningOperationData.
     */
    private ConcurrentHashMap<String,RunningOperationInfo> operationStateMap = null;
    /**
     * Data queries keyed by query id and shared across operations; each DsQueryInfo keeps the
     * invocation ids still using it. The entry is dropped only when that set becomes empty. Its
     * get-modify-put sequences run under lockObjectForDataQueryMap, because ConcurrentHashMap
     * makes single calls atomic but not sequences of calls.
     */
    private ConcurrentHashMap<String,DsQueryInfo> dataQueryMap = null;
    /**
     * Output filter queries keyed by invocation id, filled from the request and removed when the
     * operation completes. The create-if-absent step is guarded by lockObjectForOutputDataQuery.
     */
    private ConcurrentHashMap<String,DsFilterInfo> outputDataQueryMap = null;
    private PlatformSDKManager platformSDKmanager = null;
    private String linkedServiceId = null;
    private PlatformSDKConfig config = null;
    /**
     * Maps a dataset id to the operation that last registered a transfer for it, so dataset
     * requests without a parent id can still find that operation. A later registration of the same
     * dataset id replaces the earlier one.
     */
    private ConcurrentHashMap<String,DatasetTransferDetail> datasetIdParentOperationInvocationId = null;
    /**
     * Reverse of the previous map, from invocation id to dataset id. Each put replaces the earlier
     * value, so it holds only the most recently added dataset for an invocation, and that is the
     * one removeDatasetInfo clears at completion.
     */
    private ConcurrentHashMap<String,String> invocationIddatasetIdMapping = null;
    private Object lockObjectForDataQueryMap = new Object();
    private Object lockObjectForOutputDataQuery = new Object();
    /**
     * Lifecycle states checked by the validators: ACCEPTED is allowed only from INITIATED, and
     * PROCESSING_STARTED is allowed only from ACCEPTED when
     * config.acceptedOperationsLifeCycleEventsMandatory is set. Progress updates are refused once
     * the state is COMPLETED.
     */
    public static enum OperationLifeCycle {INITIATED,PROCESSING_STARTED,ACCEPTED,COMPLETED};

    //Event name constants
    private static final String EVENT_MULTIPLE_RESPONSE="PSDK_ERR_OPERATION_MULTIPLE_RESPONSE";
    private static final String EVENT_UNWANTED_DST="PSDK_ERR_OPERATION_UNWANTED_DST";
    private static final String EVENT_LIFECYCLE_ERROR="PSDK_ERR_OPERATION_LIFECYCLE";
    private static final String EVENT_DUPLICATE_OPERATION_REQUEST_ERROR="PSDK_ERR_DUPLICATE_OPERATION_REQUEST";
    
    //Event version constant
    private static final String EVENT_MULTIPLE_RESPONSE_VER="1.0";
    private static final String EVENT_UNWANTED_DST_VER="1.0";
    private static final String EVENT_LIFECYCLE_ERROR_VER="1.0";
    private static final String EVENT_DUPLICATE_OPERATION_REQUEST_ERROR_VER="1.0";
    
    private static final String EVENT_TYPE_OPERATION_LIFECYCLE = "operationlifecycle";
    
    //Event parameter constants
    private static final String OPERATION_REQUESTER_SERVICE_ID="OPERATION_REQUESTER_SERVICE_ID";
    /**
     * Keys of the eventData maps in the error events this class raises. Each error event carries
     * the requester service id, the serialized request or response, the access token and, where
     * relevant, the states or DSTs that did not match.
     */
    private static final String OPERATION_REQUEST="OPERATION_REQUEST";
    private static final String OPERATION_RESPONSE="OPERATION_RESPONSE";
    private static final String EVENT_INFO="EVENT_INFO";
    private static final String AUTHENTICATION_TOKEN="AUTHENTICATION_TOKEN";
    private static final String DATAAVAILABLE_DST="DATAAVAILABLE_DST";
    private static final String REQUESTED_DST="REQUESTED_DST";
    private static final String CURRENT_OPERATIONLIFECYCLE_STATE="CURRENT_OPERATIONLIFECYCLE_STATE";
    private static final String REQUESTED_OPERATIONLIFECYCLE_STATE="REQUESTED_OPERATIONLIFECYCLE_STATE";
    private static final String DUPLICATE_OPERATION_INVOCATION_ID="DUPLICATE_OPERATION_INVOCATION_ID";
    private static final String SERVICEINSTANCEID = "serviceinstanceid";


    /**
     * linkedServiceId becomes the publisher id on every error event raised here, and config
     * supplies the strict-checking flags read by each validator. All maps start empty.
     */
    public OperationExecutionManager(String linkedServiceId,PlatformSDKConfig config, PlatformSDKManager platformSDKmanager){
        this.linkedServiceId = linkedServiceId;
        this.config = config;
        this.platformSDKmanager = platformSDKmanager;
        this.operationStateMap = new ConcurrentHashMap<>();
        this.dataQueryMap = new ConcurrentHashMap<>();
        this.outputDataQueryMap = new ConcurrentHashMap<>();
        this.datasetIdParentOperationInvocationId = new ConcurrentHashMap<String,DatasetTransferDetail>();
        this.invocationIddatasetIdMapping = new ConcurrentHashMap<String,String>();
    }

    /**
     * Registers a new operation in the INITIATED state and SUBMITTING status. A repeated
     * invocation id raises PSDK_ERR_DUPLICATE_OPERATION_REQUEST and throws, and the catch below
     * rethrows only when config.duplicateOperationRequestStrictChecking is set. Otherwise the
     * error is only logged and the first request's entry stays in place. A RaiseEventException
     * from raising that event is not caught here and reaches the caller.
     */
    public void operationInitiated(OperationRequest operationRequest) throws OperationExecutionException, RaiseEventException {
        try {
            // Requests with these two operation ids are never tracked, and
            // validateAndRaiseOperationCompleted and removeRunningOperationData skip the same two
            // ids, so they get no entry and no completion handling.
            if(!"serviceheartbeatstatus".equalsIgnoreCase(operationRequest.getOperationID()) && !"GETDSSTORAGE".equalsIgnoreCase(operationRequest.getOperationID())) {
                RunningOperationInfo operationInfo = operationStateMap.get(operationRequest.getInvocationID());
                if(null != operationInfo){
                    //raise Invocation id already exist event 
                    Event duplicateOperationRequestEvent = new Event();
                    Map<String,String> duplicateOperationRequestEventData = new HashMap<>();
                    duplicateOperationRequestEvent.setEventContextId(null);
                    duplicateOperationRequestEvent.setCorrelationID(operationRequest.getInvocationID());
                    duplicateOperationRequestEvent.setEventName(EVENT_DUPLICATE_OPERATION_REQUEST_ERROR);
                    duplicateOperationRequestEvent.setIsPersistenceRequired(false);
                    duplicateOperationRequestEvent.setEventPublisherServiceID(linkedServiceId);
                    duplicateOperationRequestEvent.setEventVersion(EVENT_DUPLICATE_OPERATION_REQUEST_ERROR_VER);
                    // The requester id, request body and token come from the already stored
                    // request, while the duplicate id field repeats the invocation id both
                    // requests share.
                    duplicateOperationRequestEventData.put(OPERATION_REQUESTER_SERVICE_ID,operationInfo.getOperationRequest().getRequesterServiceID());
                    duplicateOperationRequestEventData.put(OPERATION_REQUEST,Serialize_JSON.getPrettyPrintJSONStringForLogging(operationInfo.getOperationRequest()));
                    duplicateOperationRequestEventData.put(AUTHENTICATION_TOKEN,operationInfo.getOperationRequest().getAccessToken());
                    duplicateOperationRequestEventData.put(DUPLICATE_OPERATION_INVOCATION_ID,operationRequest.getInvocationID());
                    duplicateOperationRequestEvent.setEventData(duplicateOperationRequestEventData);
                    platformSDKmanager.raiseEvent(duplicateOperationRequestEvent);
                    // Thrown to the catch at the end of this method, which decides from the config
                    // flag whether the caller sees it.
                    throw new OperationExecutionException("Duplicate Operation Requests got with same invocation id: "+operationRequest.getInvocationID());
                }
                operationInfo = new RunningOperationInfo();
                operationInfo.setOperationRequest(operationRequest);
                // INITIATED is the only state from which validateOperationAcceptedEvent allows the
                // move to ACCEPTED.
                operationInfo.setLifeCycleStatus(OperationLifeCycle.INITIATED);
                
                //Parse the requested DSTs and store them in the running operation info
                String requestedDSTsJSON = operationRequest.getOperationDst();
                // A null or empty DST string leaves the requested-DST list unset, and then
                // validateDataAvaliableEvent accepts a DATA_AVAILABLE event for any DST.
                if(null != requestedDSTsJSON && !requestedDSTsJSON.isEmpty()){
                    parseRequestedDST(operationInfo,requestedDSTsJSON);
                }

                // getOperationState returns this status while the operation is registered.
                operationInfo.setStatus(OperationStatus.SUBMITTING);    


                //Add to data Query map
                if(null != operationRequest.getDataQuery()){
                	// The query ids are stored on the operation so removeRunningOperationData can
                	// release exactly these entries later. For example, if invocations i1 and i2
                	// both send query q1, the q1 entry holds {i1, i2} and survives until both have
                	// completed.
                	List<String> queryIdList = new ArrayList<>();
                    for(DataQuery dataQuery : operationRequest.getDataQuery()){
                    	synchronized(lockObjectForDataQueryMap) {
	                        DsQueryInfo dsQueryInfoObj = dataQueryMap.get(dataQuery.getQueryid());
	                        if(dsQueryInfoObj == null) {
	                        	dsQueryInfoObj = new DsQueryInfo();
	                        }
	                        // For a query id that is already shared, the newer request's DataQuery
	                        // replaces the stored one, so getDataQuery returns the query from the
	                        // latest request that used the id.
	                        dsQueryInfoObj.setDataQuery(dataQuery);
	                        dsQueryInfoObj.addOpInvocationId(operationRequest.getInvocationID());
	                        dataQueryMap.put(dataQuery.getQueryid(), dsQueryInfoObj);
                    	}
                        queryIdList.add(dataQuery.getQueryid());
                    }
                    operationInfo.setQueryIdList(queryIdList);
                }
                
                // The filter queries are stored exactly as the business service sent them, per
                // dataset id. getOutputDataQuery and the selected-column getters read them back by
                // invocation id.
                synchronized(lockObjectForOutputDataQuery) {
                	//If output data query is not null, then maintain the mapping
                	// In the map the output data query for every dsId will come as sent by business service
                	if(operationRequest.getOutputDataQuery() != null) {
                		 DsFilterInfo  filterInfo = outputDataQueryMap.get(operationRequest.getInvocationID());
                		 if(filterInfo == null) {
                			 filterInfo = new DsFilterInfo ();
                			 outputDataQueryMap.put(operationRequest.getInvocationID(), filterInfo);
                		 }
                		 filterInfo.setFilterQueries(operationRequest.getOutputDataQuery());
                	}
                }
                // The operation is added last, so event validation and lookups find it only after
                // its query and filter maps are populated.
                operationStateMap.put(operationRequest.getInvocationID(), operationInfo);
            }
        } catch (OperationExecutionException ex) {
            LOGGER.error("",ex);
            if(config.duplicateOperationRequestStrictChecking)
            {
                throw ex;
            }
        }
        
    }

    /**
     * Returns the event name the running operation recorded for this DST. It returns null, with a
     * warning, when the parent id is null or the operation is no longer running.
     */
    public String getRaisedEventName(String dstId,String parentInvocationId)
    {
    	LOGGER.debug("getRaisedEventName for dstId {}, parentInvocationId {}",dstId,parentInvocationId);
    	String eventName = null;
    	RunningOperationInfo runningInfo = null;
    	if(parentInvocationId != null)
    	{
    		runningInfo = operationStateMap.get(parentInvocationId); 
    	}
    	else
    	{
    		LOGGER.warn("parentInvocationId found null in update dataset request for dstId {} ",dstId);
    	}
    	
    	if(runningInfo != null)
    	{
        	eventName = runningInfo.getRaisedEventName(dstId);
    	}
    	else
    	{
    		LOGGER.warn("runningInfo found null for dstId {} ",dstId);
    	}
    	return eventName;
    
    }
    
    /**
     * Returns the DataQuery stored under this query id, or null when no running operation
     * references the id.
     */
    DataQuery getDataQuery(String dataQueryId) {
    	DataQuery dataQueryObj = null;
    	if(dataQueryMap.get(dataQueryId) != null) {
    		dataQueryObj = dataQueryMap.get(dataQueryId).getDataQuery();	
    	}
		return dataQueryObj;
	}

	/**
	 * Returns a new list holding the filter queries for one dataset id of the operation. When the
	 * invocation id is null, unknown or has no filters for that dataset, it returns an empty list,
	 * never null.
	 */
	public List<FilterQuery> getOutputDataQuery(String invocationId,String dsId) {
    	List<FilterQuery> filterQueries = new ArrayList<>(1);
    		if(invocationId != null && outputDataQueryMap.get(invocationId) != null) {
    		DsFilterInfo  dataQueryObj = outputDataQueryMap.get(invocationId);
    		if(dataQueryObj.getFilterQueryForDsId(dsId) != null) {
    			filterQueries = new ArrayList<FilterQuery>(dataQueryObj.getFilterQueryForDsId(dsId));
    		}
    	}
		return filterQueries;
	}
	
	/**
	 * Resolves the DST to its dataset id through the stored DsFilterInfo, then copies that
	 * dataset's selected columns into a new set. It returns an empty set unless a dataset id, its
	 * filter queries and its selected columns all exist.
	 */
	public Set<String> getOutputDataQuerySelectedColumns(String invocationId,String dstId) {
    	Set<String> selectedColumns = new HashSet<>(1);
    		if(invocationId != null && outputDataQueryMap.get(invocationId) != null) {
    		DsFilterInfo  dataQueryObj = outputDataQueryMap.get(invocationId);
    		String dsId = dataQueryObj.getDsIdForDST(dstId);
    		if(dsId!=null && dataQueryObj.getFilterQueryForDsId(dsId) != null  && dataQueryObj.getSelectedColumnsForDsId(dsId) != null){
    			selectedColumns.addAll(dataQueryObj.getSelectedColumnsForDsId(dsId));
    		}
    	}
		return selectedColumns;
	}
	
	/**
	 * Unlike getOutputDataQuerySelectedColumns, this method takes a dataset id directly, returns
	 * whatever DsFilterInfo holds without copying it, and returns null when nothing is found.
	 */
	public Set<String> getSelectedColumns(String invocationId,String dsId) {
		Set<String> selectedCol = null;
		if(invocationId != null && outputDataQueryMap.get(invocationId) != null) {
			DsFilterInfo  dataQueryObj = outputDataQueryMap.get(invocationId);
			selectedCol = dataQueryObj.getSelectedColumnsForDsId(dsId);
		}
		return selectedCol;
	}
	/**
	 * Expects a JSON array of strings, such as ["dstA","dstB"]. If parsing fails, the error is
	 * logged and the operation keeps no requested-DST list, so no DST mismatch can be detected for
	 * it.
	 */
	private void parseRequestedDST(RunningOperationInfo operationInfo, String requestedDSTsJSON) {
        try {
            List<String> requestedDSTs = (List<String>)Serialize_JSON.getObject(requestedDSTsJSON, new TypeReference<List<String>>(){});
            operationInfo.setOperationRequestedDSTs(requestedDSTs);
        } catch (IOException ex) {
            LOGGER.error("Error occured while deserialization of requested DST list : "+requestedDSTsJSON+" , exception: ",ex);
        }
    }

    /**
     * Handles a response: it removes the operation's generated dataset data, publishes
     * OPERATION_COMPLETED and drops the running state. It returns true when the response counts as
     * a multiple response. That happens when no running entry exists for the correlation id,
     * because an earlier response already removed it, or when the platform has already sent an
     * abort response for the operation.
     */
    public boolean validateAndRaiseOperationCompleted(OperationResponse response,boolean isAbortReponseFromPlatform, DataStoreCommunicator dataStoreCommunicator) throws OperationResponseException, RaiseEventException {
        boolean isMultipleResponseDetected = false;
    	if(!"serviceheartbeatstatus".equalsIgnoreCase(response.getOperationID()) && !"GETDSSTORAGE".equalsIgnoreCase(response.getOperationID())) {	
        	RunningOperationInfo operationInfo = operationStateMap.get(response.getCorrelationID());
	        if(null == operationInfo){
	        	isMultipleResponseDetected = true;
	            // Raises PSDK_ERR_OPERATION_MULTIPLE_RESPONSE; the call throws
	            // OperationResponseException only when config.multipleResponseStrictChecking is
	            // set.
	            raiseOperationMultipleResponseEvent(response,config.multipleResponseStrictChecking); 
	        }
	        else{
	             //Eliminate Data on correlation id
	             
	             String invocationId = operationInfo.getOperationRequest().getInvocationID();
	             // The map holds the record counts reported through
	             // updateRecordGeneratedByOperation, and only datasets listed there are cleaned
	             // up. The cleanup runs before the state is removed, while the invocation id is
	             // still known.
	             Map<String,Long> tempMap = operationInfo.getRecordGeneratedByDSMap();
	             for (Map.Entry<String,Long> entry : tempMap.entrySet()) {
	            	 String dsId = entry.getKey();
	            	 DataStoreService.eliminateDsDataBasedOnTTL(dsId, dataStoreCommunicator, invocationId,response.getReplierServiceID(),platformSDKmanager);
	        		}     
	             isMultipleResponseDetected = raiseOperationCompletedEvent(response,isAbortReponseFromPlatform,operationInfo);
	        }
    	}
    	return isMultipleResponseDetected;
    }
    
    /**
     * API to get operation request details from correlation id
     * @param correlationId
     * @param detailsToFetch
     * @return Map
     */
    public Map<String,Object> getDetailsFromOperationRequest(String correlationId, List<String> detailsToFetch){
    	// Only the SERVICEINSTANCEID key is recognised, and any other requested name is ignored.
    	// When the operation is not running, the returned map is empty.
    	Map<String,Object> details = new HashMap<String,Object>();
        RunningOperationInfo runningOperation = operationStateMap.get(correlationId);
        if(null != runningOperation){
        	OperationRequest request = runningOperation.getOperationRequest();
        	if(null != request){
        		for(String detail : detailsToFetch){
        			if(detail.equals(SERVICEINSTANCEID))
        			details.put(SERVICEINSTANCEID, request.getServiceInstanceId());
        		}
        	}
        }
    	return details;
    }

    /**
     * Publishes OPERATION_COMPLETED unless the operation is SYNC and
     * config.dropSyncOperationsLifeCycleEvents is set, or the platform has already sent an abort
     * response. Failures while building or raising the event are only logged. Removal is skipped
     * for the platform's own abort response, so the business service's later response still finds
     * the entry. When that later response arrives after setAbotrResponseSendByPlatform, it sends
     * no event, removes the state and returns true.
     */
    private boolean raiseOperationCompletedEvent(OperationResponse response,boolean isAbortReponseFromPlatform,RunningOperationInfo operationInfo){
        
        if(!((Message.ResponseType.SYNC == operationInfo.getOperationRequest().getResponseType()) && config.dropSyncOperationsLifeCycleEvents)){
            //Raise Operation Completed Event
        	
        	if(!operationInfo.isAbortResponseSendByPlatform()){
        	try {
                Event operationCompletedEvent = populateOperationCompleteEventObject(response,operationInfo);
                platformSDKmanager.raiseEvent(operationCompletedEvent);
            } catch (Exception ex) {
            	LOGGER.error("Error occured in raising the Operation Completed Event, Exception:",ex);
            }
        	}
        }
        boolean isMultipleResponseDetected = false;
        if(!isAbortReponseFromPlatform){
        	removeRunningOperationData(response);
        	if(operationInfo.isAbortResponseSendByPlatform())
        	{
        		isMultipleResponseDetected = true;
        	}
        }
        return isMultipleResponseDetected;
    }




    /**
     * Returns whether the event should be published. DATA_UPDATE, DATA_AVAILABLE, ACCEPTED,
     * PROCESSING_STARTED and PROGRESS_UPDATE are validated, and their validators may throw when
     * the matching config flag is strict. OPERATION_PAUSED and OPERATION_COMPLETED pass unchecked,
     * and other names pass with raiseEvent still true. A publishable event without an access
     * token, whose correlation id belongs to a running operation, then receives that request's
     * token. Lifecycle and progress events are also tagged with the event type, the exploration
     * ids, the operation id and the replier service id.
     */
    public boolean validateOperationEvent(Event eventInfo)
            throws DataAvailableEventException, OperationLifeCycleEventException, RaiseEventException, DataUpdateEventException {
        String eventName = eventInfo.getEventName();
        boolean raiseEvent = true;
        boolean isProgressEvent = false;
        boolean isOperationLifeCycleEvent = false;
        if(null != eventName && !eventName.isEmpty()){

            switch(eventName){
                case "DATA_UPDATE":
                    raiseEvent = validateDataUpdateEvent(eventInfo,config.requestedDSTMismatchStrictChecking);
                    isOperationLifeCycleEvent = true;
                    break;
                case "DATA_AVAILABLE":
                    raiseEvent = validateDataAvaliableEvent(eventInfo,config.requestedDSTMismatchStrictChecking);
                    isOperationLifeCycleEvent = true;
                    break;
                case "OPERATION_ACCEPTED":
                    raiseEvent = validateOperationAcceptedEvent(eventInfo,config.operationLifeCycleStrictChecking);
                    isOperationLifeCycleEvent = true;
                    break;
                case "OPERATION_PROCESSING_STARTED":
                    raiseEvent = validateOperationProcessingStartedEvent(eventInfo,config.operationLifeCycleStrictChecking);
                    isOperationLifeCycleEvent = true;
                    break;
                case "OPERATION_PAUSED":
                    isOperationLifeCycleEvent = true;
                    break;
                case "OPERATION_COMPLETED":
                    //NOOP here as the business creates completed event , but operation completed will be raised from the operation response only
                    isOperationLifeCycleEvent = true;
                    break;
                case "OPERATION_PROGRESS_UPDATE":
                    raiseEvent = validateOperationProgressUpdateEvent(eventInfo,config.operationLifeCycleStrictChecking);
                    isProgressEvent = true;
                    break;
            }
            if(raiseEvent)
            {
            	// Events that already carry an access token are returned unchanged, and so are
            	// events whose operation is not running.
            	if(eventInfo.getAccessToken() == null && (eventInfo.getCorrelationID() != null) && (operationStateMap != null))
            	{
                    RunningOperationInfo operationInfo = operationStateMap.get(eventInfo.getCorrelationID());
                    if(operationInfo != null && operationInfo.getOperationRequest() != null){
                    	
                    	if(isOperationLifeCycleEvent || isProgressEvent){
                    		// Lifecycle and progress events are marked as not needing persistence,
                    		// whatever the business service set.
                    		eventInfo.setIsPersistenceRequired(false);
                    		Map<String,String> eventIdentifier = eventInfo.getEventIdentifiers();
                    		Map<String,String> eventData = eventInfo.getEventData();
                    		// Missing maps are created and attached to the event first, so the
                    		// puts below always have a target.
                    		if(eventData == null)
                    		{
                    			eventData = new HashMap<String,String>();
                    			eventInfo.setEventData(eventData);
                    		}
                    		if(eventIdentifier == null)
                    		{
                    			eventIdentifier = new HashMap<String,String>();
                    			eventInfo.setEventIdentifiers(eventIdentifier);
                    		}
                    		
                    		// Progress events get the type operationprogressupdate; every other
                    		// lifecycle event gets operationlifecycle, in both the identifiers and
                    		// the data map.
                    		if(isProgressEvent){
                    			eventIdentifier.put(Event.Identifiers.EVENT_TYPE_KEY.toString(), "operationprogressupdate");
                                eventData.put(Event.DataKeys.EVENT_TYPE_KEY.toString(), "operationprogressupdate");
                    		}
                    		else
                    		{
                    			eventIdentifier.put(Event.Identifiers.EVENT_TYPE_KEY.toString(), EVENT_TYPE_OPERATION_LIFECYCLE);
                                eventData.put(Event.DataKeys.EVENT_TYPE_KEY.toString(),EVENT_TYPE_OPERATION_LIFECYCLE);
                    		}
                    		if(null != operationInfo.getOperationRequest().getExplorationId()) {
                    			eventIdentifier.put(Event.Identifiers.EVENT_KEY_EXPLORATION_ID.toString(), operationInfo.getOperationRequest().getExplorationId());
                                eventData.put(Event.DataKeys.EVENT_KEY_EXPLORATION_ID.toString(), operationInfo.getOperationRequest().getExplorationId());
                        	}
                        	if(null != operationInfo.getOperationRequest().getExplorationClientSessionId()) {
                        		eventIdentifier.put(Event.Identifiers.EVENT_KEY_EXPLORATION_CLIENT_SESSION_ID.toString(), operationInfo.getOperationRequest().getExplorationClientSessionId());
                                eventData.put(Event.DataKeys.EVENT_KEY_EXPLORATION_CLIENT_SESSION_ID.toString(), operationInfo.getOperationRequest().getExplorationClientSessionId());
                        	}
                            eventData.put(Event.DataKeys.EVENT_KEY_OPERATION_ID.toString(),operationInfo.getOperationRequest().getOperationID());
                            eventData.put(Event.DataKeys.EVENT_KEY_SERVICE_ID.toString(),operationInfo.getOperationRequest().getReplierServiceID());
                            eventInfo.setEventIdentifiers(eventIdentifier);
                    	}
                        eventInfo.setAccessToken(operationInfo.getOperationRequest().getAccessToken());
                    }
            	}
            }
        }
        return raiseEvent;
    }
    
    /**
     * Returns NOT_SET for an id that is not running, for example one that already completed. It
     * throws IllegalArgumentException for a null or empty id.
     */
    public OperationStatus getOperationState(String operationInvocationId){
    	OperationStatus status = OperationStatus.NOT_SET;
    	if(null != operationInvocationId && !operationInvocationId.isEmpty()){
    		RunningOperationInfo operationInfo = operationStateMap.get(operationInvocationId);
    		if(null != operationInfo){
    			status = operationInfo.getStatus();
    		}
    	}else{
    		throw new IllegalArgumentException("Operation Invocation Id can not be null.");
    	}
		return status;
    	
    }
    
    /**
     * Records who started the abort and sets the abort flag that isOperationAborted reports. The
     * initiator is written into OPERATION_COMPLETED when the response status is ABORTED. Unknown
     * ids are ignored, and null or empty ids throw.
     */
    public void setAbotrInitiatorInfo(String operationInvocationId, AbortInitiatorEnum abortInitiator){
    	if(null != operationInvocationId && !operationInvocationId.isEmpty()){
    		RunningOperationInfo operationInfo = operationStateMap.get(operationInvocationId);
    		if(null != operationInfo){
    			operationInfo.setAbortInitiator(abortInitiator);
    			operationInfo.setAbortInitiated(true);
    		}
    	}else{
    		throw new IllegalArgumentException("Operation Invocation Id can not be null.");
    	}
    	
    }
    
/**
 * Returns the user id from the request's routing info, or null for a null id, an operation that is
 * not running or a request without routing info.
 */
public String getRequesterUserId(String operationInvocationId){
	String userId = null;
	if(operationInvocationId == null){
		return userId;
	}
	RunningOperationInfo operationInfo = operationStateMap.get(operationInvocationId);
	// A request without routing info names no user.
	if(null != operationInfo && null != operationInfo.getOperationRequest().getRoutingInfo()){
		OperationRequest request = operationInfo.getOperationRequest();
		userId = request.getRoutingInfo().getRoutingValue(RoutingInfo.RoutingKey.ROUTING_KEY_USERID);
	}
	return userId;
}

/**
 * Marks that the platform sent the abort response. raiseOperationCompletedEvent then suppresses
 * the completed event and reports the business service's later response as a multiple response.
 */
public void setAbotrResponseSendByPlatform(String operationInvocationId){
	if(null != operationInvocationId && !operationInvocationId.isEmpty()){
		RunningOperationInfo operationInfo = operationStateMap.get(operationInvocationId);
		if(null != operationInfo){
			operationInfo.setAbortResponseSendByPlatform(true);
		}
	}else{
		throw new IllegalArgumentException("Operation Invocation Id can not be null.");
	}
	
}
    
    /**
     * Checks a progress update against the running operation. An unknown correlation id or a
     * COMPLETED lifecycle state leads to an exception, and the COMPLETED case also raises
     * PSDK_ERR_OPERATION_LIFECYCLE first. When throwException is false, both cases are only
     * logged, the method returns true and the event is still published. Only an accepted event's
     * data is kept as the last progress data, which getProgressEventDataForAbort returns.
     */
    private boolean validateOperationProgressUpdateEvent(Event progressUpdateEvent,boolean throwException) throws OperationLifeCycleEventException, RaiseEventException {
        boolean raiseEvent=true;
        try{
            RunningOperationInfo operationInfo = operationStateMap.get(progressUpdateEvent.getCorrelationID());
            if(null == operationInfo){
                throw new OperationLifeCycleEventException("No operation exist for which operation progress update event is raised , Operation progress update Event:  "+Serialize_JSON.getJSONStringForLogging(progressUpdateEvent));
            }
            // The context id is stored before any check, so populateOperationCompleteEventObject
            // reuses the context of the latest lifecycle event.
            operationInfo.setEventContextId(progressUpdateEvent.getEventContextId());
            // SYNC operations with the drop flag set return false, so the event is not published,
            // and its data is not stored.
            if((Message.ResponseType.SYNC == operationInfo.getOperationRequest().getResponseType()) && config.dropSyncOperationsLifeCycleEvents){
                raiseEvent = false;
            }
            else if(OperationLifeCycle.COMPLETED == operationInfo.getLifeCycleStatus()){
                Event operationLifeCycleErrorEvent = new Event();
                Map<String,String> operationLifeCycleErrorEventData = new HashMap<>();
                operationLifeCycleErrorEvent.setEventContextId(progressUpdateEvent.getEventContextId());
                operationLifeCycleErrorEvent.setCorrelationID(progressUpdateEvent.getCorrelationID());
                operationLifeCycleErrorEvent.setEventName(EVENT_LIFECYCLE_ERROR);
                operationLifeCycleErrorEvent.setIsPersistenceRequired(false);
                operationLifeCycleErrorEvent.setEventPublisherServiceID(linkedServiceId);
                operationLifeCycleErrorEvent.setEventVersion(EVENT_LIFECYCLE_ERROR_VER);
                operationLifeCycleErrorEventData.put(OPERATION_REQUESTER_SERVICE_ID,operationInfo.getOperationRequest().getRequesterServiceID());
                operationLifeCycleErrorEventData.put(OPERATION_REQUEST,Serialize_JSON.getPrettyPrintJSONStringForLogging(operationInfo.getOperationRequest()));
                operationLifeCycleErrorEventData.put(EVENT_INFO,Serialize_JSON.getPrettyPrintJSONStringForLogging(progressUpdateEvent));
                operationLifeCycleErrorEventData.put(AUTHENTICATION_TOKEN,operationInfo.getOperationRequest().getAccessToken());
                operationLifeCycleErrorEventData.put(CURRENT_OPERATIONLIFECYCLE_STATE,operationInfo.getLifeCycleStatus().name());
                operationLifeCycleErrorEventData.put(REQUESTED_OPERATIONLIFECYCLE_STATE,OperationLifeCycle.PROCESSING_STARTED.name());
                operationLifeCycleErrorEvent.setEventData(operationLifeCycleErrorEventData);
                platformSDKmanager.raiseEvent(operationLifeCycleErrorEvent);
                throw new OperationLifeCycleEventException("Invalid Operation Progress update State : "+OperationLifeCycle.PROCESSING_STARTED.name()+" , current lifecycle state : "+operationInfo.getLifeCycleStatus()+" , Detials : "+Serialize_JSON.getJSONStringForLogging(operationLifeCycleErrorEvent));
            }
            if(raiseEvent){
                operationInfo.setLastProgressEventData(progressUpdateEvent.getEventData());
            }
        }
        catch(OperationLifeCycleEventException | RaiseEventException ex) {
            LOGGER.error("",ex);
            if(throwException)
            {
                throw ex;
            }
        }
        return raiseEvent;
    }

    /**
     * Moves the operation to PROCESSING_STARTED. The previous state must be ACCEPTED only when
     * config.acceptedOperationsLifeCycleEventsMandatory is set; otherwise any state, INITIATED
     * included, is allowed. A SYNC operation with dropped events still changes state but returns
     * false. When a check fails and throwException is false, the state stays unchanged and the
     * method returns true.
     */
    private boolean validateOperationProcessingStartedEvent(Event processingStartedEvent,boolean throwException) throws OperationLifeCycleEventException, RaiseEventException{
        boolean raiseEvent = true;
        try{
            RunningOperationInfo operationInfo = operationStateMap.get(processingStartedEvent.getCorrelationID());
            if(null == operationInfo){
                throw new OperationLifeCycleEventException("No operation exist for which operation processing started event is raised , Operation Processing Started Event:  "+Serialize_JSON.getJSONStringForLogging(processingStartedEvent));
            }
            operationInfo.setEventContextId(processingStartedEvent.getEventContextId());
            if((Message.ResponseType.SYNC == operationInfo.getOperationRequest().getResponseType()) && config.dropSyncOperationsLifeCycleEvents){
                raiseEvent = false;
            }
            else if((OperationLifeCycle.ACCEPTED != operationInfo.getLifeCycleStatus()) && config.acceptedOperationsLifeCycleEventsMandatory){
                Event operationLifeCycleErrorEvent = new Event();
                Map<String,String> operationLifeCycleErrorEventData = new HashMap<>();
                operationLifeCycleErrorEvent.setEventContextId(processingStartedEvent.getEventContextId());
                operationLifeCycleErrorEvent.setCorrelationID(processingStartedEvent.getCorrelationID());
                operationLifeCycleErrorEvent.setEventName(EVENT_LIFECYCLE_ERROR);
                operationLifeCycleErrorEvent.setIsPersistenceRequired(false);
                operationLifeCycleErrorEvent.setEventPublisherServiceID(linkedServiceId);
                operationLifeCycleErrorEvent.setEventVersion(EVENT_LIFECYCLE_ERROR_VER);
                operationLifeCycleErrorEventData.put(OPERATION_REQUESTER_SERVICE_ID,operationInfo.getOperationRequest().getRequesterServiceID());
                operationLifeCycleErrorEventData.put(OPERATION_REQUEST,Serialize_JSON.getPrettyPrintJSONStringForLogging(operationInfo.getOperationRequest()));
                operationLifeCycleErrorEventData.put(EVENT_INFO,Serialize_JSON.getPrettyPrintJSONStringForLogging(processingStartedEvent));
                operationLifeCycleErrorEventData.put(AUTHENTICATION_TOKEN,operationInfo.getOperationRequest().getAccessToken());
                operationLifeCycleErrorEventData.put(CURRENT_OPERATIONLIFECYCLE_STATE,operationInfo.getLifeCycleStatus().name());
                operationLifeCycleErrorEventData.put(REQUESTED_OPERATIONLIFECYCLE_STATE,OperationLifeCycle.PROCESSING_STARTED.name());
                operationLifeCycleErrorEvent.setEventData(operationLifeCycleErrorEventData);
                platformSDKmanager.raiseEvent(operationLifeCycleErrorEvent);
                throw new OperationLifeCycleEventException("Invalid Operation LifeCycle State : "+OperationLifeCycle.PROCESSING_STARTED.name()+" , current lifecycle state : "+operationInfo.getLifeCycleStatus()+" , Detials : "+Serialize_JSON.getJSONStringForLogging(operationLifeCycleErrorEvent));
            }
            //Set the state to processing started
            operationInfo.setLifeCycleStatus(OperationLifeCycle.PROCESSING_STARTED);
        }
        catch(OperationLifeCycleEventException | RaiseEventException ex) {
            LOGGER.error("",ex);
            if(throwException)
            {
                throw ex;
            }
        }
        return raiseEvent;
    }

    /**
     * Moves the operation from INITIATED to ACCEPTED, so a second ACCEPTED event, or one after
     * PROCESSING_STARTED, raises the lifecycle error event and fails. The catch handles only
     * OperationLifeCycleEventException, so a RaiseEventException from raising the error event
     * reaches the caller whatever throwException is.
     */
    private boolean validateOperationAcceptedEvent(Event acceptedEvent,boolean throwException) throws OperationLifeCycleEventException, RaiseEventException {
        boolean raiseEvent = true;
        try{
            RunningOperationInfo operationInfo = operationStateMap.get(acceptedEvent.getCorrelationID());
            if(null == operationInfo){
                throw new OperationLifeCycleEventException("No operation exist for which operation processing started event is raised , Operation Processing Started Event: "+Serialize_JSON.getJSONStringForLogging(acceptedEvent));
            }
            operationInfo.setEventContextId(acceptedEvent.getEventContextId());
            if((Message.ResponseType.SYNC == operationInfo.getOperationRequest().getResponseType()) && config.dropSyncOperationsLifeCycleEvents){
                raiseEvent = false;
            }
            else if(OperationLifeCycle.INITIATED != operationInfo.getLifeCycleStatus()){
                Event operationLifeCycleErrorEvent = new Event();
                Map<String,String> operationLifeCycleErrorEventData = new HashMap<>();
                operationLifeCycleErrorEvent.setEventContextId(acceptedEvent.getEventContextId());
                operationLifeCycleErrorEvent.setCorrelationID(acceptedEvent.getCorrelationID());
                operationLifeCycleErrorEvent.setEventName(EVENT_LIFECYCLE_ERROR);
                operationLifeCycleErrorEvent.setIsPersistenceRequired(false);
                operationLifeCycleErrorEvent.setEventPublisherServiceID(linkedServiceId);
                operationLifeCycleErrorEvent.setEventVersion(EVENT_LIFECYCLE_ERROR_VER);
                operationLifeCycleErrorEventData.put(OPERATION_REQUESTER_SERVICE_ID,operationInfo.getOperationRequest().getRequesterServiceID());
                operationLifeCycleErrorEventData.put(OPERATION_REQUEST,Serialize_JSON.getPrettyPrintJSONStringForLogging(operationInfo.getOperationRequest()));
                operationLifeCycleErrorEventData.put(EVENT_INFO,Serialize_JSON.getPrettyPrintJSONStringForLogging(acceptedEvent));
                operationLifeCycleErrorEventData.put(AUTHENTICATION_TOKEN,operationInfo.getOperationRequest().getAccessToken());
                operationLifeCycleErrorEventData.put(CURRENT_OPERATIONLIFECYCLE_STATE,operationInfo.getLifeCycleStatus().name());
                operationLifeCycleErrorEventData.put(REQUESTED_OPERATIONLIFECYCLE_STATE,OperationLifeCycle.ACCEPTED.name());
                operationLifeCycleErrorEvent.setEventData(operationLifeCycleErrorEventData);
                platformSDKmanager.raiseEvent(operationLifeCycleErrorEvent);
                throw new OperationLifeCycleEventException("Invalid Operation LifeCycle State : "+OperationLifeCycle.ACCEPTED.name()+" , current lifecycle state : "+operationInfo.getLifeCycleStatus().name()+" , Detials : "+Serialize_JSON.getJSONStringForLogging(operationLifeCycleErrorEvent));
            }
            //Set the state to accepted
            operationInfo.setLifeCycleStatus(OperationLifeCycle.ACCEPTED);
        }
        catch(OperationLifeCycleEventException ex) {
            LOGGER.error("",ex);
            if(throwException)
            {
                throw ex;
            }
        }
        return raiseEvent;
    }

    /**
     * Requires a running operation, event data and a non-empty DST value. A DST seen before is
     * refused only when config.isUniqueDataEvent() is set. When the request listed DSTs, the
     * event's DST must be one of them. For example, with requested ["A","B"] and event DST "C",
     * PSDK_ERR_OPERATION_UNWANTED_DST is raised and the event fails. In non-strict mode every
     * failure is logged and the method still returns true.
     */
    private boolean validateDataAvaliableEvent(Event dataAvailableEvent,boolean throwException) throws DataAvailableEventException, RaiseEventException{
        boolean raiseEvent = true;
        try{
            RunningOperationInfo operationInfo = operationStateMap.get(dataAvailableEvent.getCorrelationID());
            if(null == operationInfo){
                throw new DataAvailableEventException("No operation exist for which data available event is raised , DataAvailable Event: "+Serialize_JSON.getJSONStringForLogging(dataAvailableEvent));
            }
            operationInfo.setEventContextId(dataAvailableEvent.getEventContextId());
            Map<String,String> eventData = dataAvailableEvent.getEventData();
            if(null == eventData){
                throw new DataAvailableEventException("No event Data exist in data available event , DataAvailable Event: "+Serialize_JSON.getJSONStringForLogging(dataAvailableEvent));
            }
            String dstOfDataAvailable = eventData.get(DataAvailableEvent.DataKeys.DST.name());
            if(null == dstOfDataAvailable || dstOfDataAvailable.isEmpty()){
                throw new DataAvailableEventException("No DST exist for which data available event is raised, DataAvailable Event: "+Serialize_JSON.getJSONStringForLogging(dataAvailableEvent));
            }
            // checkAndAddDataAvailableEventRaised is evaluated first, so the DST is recorded even
            // when the uniqueness flag is off.
            if(operationInfo.checkAndAddDataAvailableEventRaised(dstOfDataAvailable) && config.isUniqueDataEvent())
            {
            	LOGGER.error("Multiple {} Event cannot be called for same DST Id {}",dataAvailableEvent.getEventName(),dstOfDataAvailable);
            	throw new DataAvailableEventException("Multiple"+" "+dataAvailableEvent.getEventName()+" "+"Event cannot be called for same DST Id "+" "+dstOfDataAvailable, "ERR_MDA_1");
            }
            List<String> requestedOperationDSTs = operationInfo.getOperationRequestedDSTs();
            // An empty or missing requested-DST list turns this check off completely.
            if(null != requestedOperationDSTs && !requestedOperationDSTs.isEmpty()){
                if(!requestedOperationDSTs.contains(dstOfDataAvailable)){
                    Event unwantedDSTEvent = new Event();
                    Map<String,String> unwantedDSTEventData = new HashMap<>();
                    unwantedDSTEvent.setEventContextId(dataAvailableEvent.getEventContextId());
                    unwantedDSTEvent.setCorrelationID(dataAvailableEvent.getCorrelationID());
                    unwantedDSTEvent.setEventName(EVENT_UNWANTED_DST);
                    unwantedDSTEvent.setIsPersistenceRequired(false);
                    unwantedDSTEvent.setEventPublisherServiceID(linkedServiceId);
                    unwantedDSTEvent.setEventVersion(EVENT_UNWANTED_DST_VER);
                    unwantedDSTEventData.put(OPERATION_REQUESTER_SERVICE_ID,operationInfo.getOperationRequest().getRequesterServiceID());
                    unwantedDSTEventData.put(OPERATION_REQUEST,Serialize_JSON.getPrettyPrintJSONStringForLogging(operationInfo.getOperationRequest()));
                    unwantedDSTEventData.put(EVENT_INFO,Serialize_JSON.getPrettyPrintJSONStringForLogging(dataAvailableEvent));
                    unwantedDSTEventData.put(AUTHENTICATION_TOKEN,operationInfo.getOperationRequest().getAccessToken());
                    unwantedDSTEventData.put(DATAAVAILABLE_DST,dstOfDataAvailable);
                    unwantedDSTEventData.put(REQUESTED_DST,Serialize_JSON.getPrettyPrintJSONStringForLogging(requestedOperationDSTs));
                    unwantedDSTEvent.setEventData(unwantedDSTEventData);
                    platformSDKmanager.raiseEvent(unwantedDSTEvent);
                    throw new DataAvailableEventException("DST doesnot match with the requested DSTs in the operation, Details: "+Serialize_JSON.getJSONStringForLogging(unwantedDSTEventData));
                }
            }
        }
        catch(DataAvailableEventException | RaiseEventException ex) {
            LOGGER.error("Error while validating data Available Event with exception ",ex);
            if(throwException)
            {
                throw ex;
            }
        }
        return raiseEvent;
    }

    /**
     * Makes the same presence and uniqueness checks as validateDataAvaliableEvent but with no
     * requested-DST check. It returns true unless the exception is rethrown.
     */
    private boolean validateDataUpdateEvent(Event dataUpdateEvent,boolean throwException) throws RaiseEventException, DataUpdateEventException{

        boolean raiseEvent = true;
        try{
            RunningOperationInfo operationInfo = operationStateMap.get(dataUpdateEvent.getCorrelationID());
            if(null == operationInfo){
                throw new DataUpdateEventException("No operation exist for which data update event is raised , DataUpdate Event: "+Serialize_JSON.getJSONStringForLogging(dataUpdateEvent));
            }
            operationInfo.setEventContextId(dataUpdateEvent.getEventContextId());
            Map<String,String> eventData = dataUpdateEvent.getEventData();
            if(null == eventData){
                throw new DataUpdateEventException("No event Data exist in data update event , DataUpdate Event: "+Serialize_JSON.getJSONStringForLogging(dataUpdateEvent));
            }
            String dstOfDataUpdate = eventData.get(DataUpdateEvent.DataKeys.DST.name());            
            if(null == dstOfDataUpdate || dstOfDataUpdate.isEmpty()){
                throw new DataUpdateEventException("No DST exist for which data update event is raised, DataUpdate Event: "+Serialize_JSON.getJSONStringForLogging(dataUpdateEvent));
            }
            // As for DATA_AVAILABLE, the DST is recorded on the operation before the config flag
            // is read, whatever that flag's value.
            if(operationInfo.checkAndAddDataUpdateEventRaised(dstOfDataUpdate) && config.isUniqueDataEvent())
            {
            	LOGGER.error("Multiple {} Event cannot be raised for same DST Id {}",dataUpdateEvent.getEventName(),dstOfDataUpdate);
            	throw new DataUpdateEventException("Multiple"+" "+dataUpdateEvent.getEventName()+" "+"Event cannot be raised for same DST Id "+" "+dstOfDataUpdate, "ERR_MDU_1");      	
            }
        }
        catch(DataUpdateEventException ex) {
            LOGGER.error("Error while validating data Update Event with exception ",ex);
            if(throwException)
            {
                throw ex;
            }
        }
        return raiseEvent;
    }

    /**
     * Always raises PSDK_ERR_OPERATION_MULTIPLE_RESPONSE and then throws. The catch passes the
     * exception on only when throwException is true, so in non-strict mode the caller sees just
     * the log entry.
     */
    private void raiseOperationMultipleResponseEvent(OperationResponse response,boolean throwException) throws OperationResponseException, RaiseEventException{
        try{
            Event multipleResponseEvent = new Event();
            Map<String,String> eventData = new HashMap<>();
            multipleResponseEvent.setEventContextId(null);
            multipleResponseEvent.setCorrelationID(response.getCorrelationID());
            multipleResponseEvent.setEventName(EVENT_MULTIPLE_RESPONSE);
            multipleResponseEvent.setIsPersistenceRequired(false);
            multipleResponseEvent.setEventPublisherServiceID(linkedServiceId);
            multipleResponseEvent.setEventVersion(EVENT_MULTIPLE_RESPONSE_VER);
            eventData.put(OPERATION_REQUESTER_SERVICE_ID,response.getRequesterServiceID());
            eventData.put(OPERATION_RESPONSE,Serialize_JSON.getPrettyPrintJSONStringForLogging(response));
            eventData.put(AUTHENTICATION_TOKEN,response.getAccessToken());
            multipleResponseEvent.setEventData(eventData);
            platformSDKmanager.raiseEvent(multipleResponseEvent);
            throw new OperationResponseException("Multiple Responses got for the operation, Details : "+Serialize_JSON.getJSONStringForLogging(multipleResponseEvent));
        }
        catch(OperationResponseException | RaiseEventException ex) {
            LOGGER.error("",ex);
            if(throwException)
            {
                throw ex;
            }
        }
    }

    /**
     * Builds OPERATION_COMPLETED with the replier service as publisher and the context id of the
     * last lifecycle event. A system-identified error recorded through setErrorInfo takes
     * precedence: the passed response itself is changed to FAILURE with the system error code. Its
     * description is combined with the business one; for example, system text "X" and business
     * text "Y" become "X Business Service Error : Y".
     */
    private Event populateOperationCompleteEventObject(OperationResponse operationResponse,RunningOperationInfo operationInfo) throws Exception {
        Event operationCompletedEvent = new Event();
        operationCompletedEvent.setAccessToken(operationResponse.getAccessToken());
        operationCompletedEvent.setCorrelationID(operationResponse.getCorrelationID());
        operationCompletedEvent.setEventContextId(operationInfo.getEventContextId());
        operationCompletedEvent.setEventName("OPERATION_COMPLETED");
        operationCompletedEvent.setIsPersistenceRequired(false);
        operationCompletedEvent.setEventPublisherServiceID(operationResponse.getReplierServiceID());
        operationCompletedEvent.setEventVersion("1.0");
       //Added Identifiers
        Map<String,String> eventInfo = new HashMap<>(5);
        eventInfo.put(OperationCompletedEvent.Identifiers.OPERATION_ID.name(), operationResponse.getOperationID());
        eventInfo.put(OperationCompletedEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID.name(), operationResponse.getRequesterServiceID());
        operationCompletedEvent.setEventIdentifiers(eventInfo);
		// With no system error code, the event simply mirrors the response's own status, error
		// code and description.
		if (null != operationInfo.getSystemIdentifiedErrorCode()
				&& !operationInfo.getSystemIdentifiedErrorCode().isEmpty()) {
			if (null != operationResponse.getErrorCode() && !operationResponse.getErrorCode().isEmpty()) {
				LOGGER.error(
						"System identified an error, System identified error code: '{}', System identified error description: '{}', Business service error code : '{}', Business service error description: '{}'",
						operationInfo.getSystemIdentifiedErrorCode(), operationInfo.getSystemIdentifiedErrorDesc(),
						operationResponse.getErrorCode(), operationResponse.getErrorDesc());
			}
			String errorDescription = operationInfo.getSystemIdentifiedErrorDesc();
			if (null != operationResponse.getErrorDesc() && !operationResponse.getErrorDesc().isEmpty()) {
				errorDescription = errorDescription + " Business Service Error : "
						+ operationResponse.getErrorDesc();
			}
			eventInfo.put(OperationCompletedEvent.Data.ERROR_DESCRIPTION.name(), errorDescription);
			operationResponse.setErrorDesc(errorDescription);
			eventInfo.put(OperationCompletedEvent.Data.STATUS.name(),
					Status.FAILURE.name());
			operationResponse.setErrorCode(operationInfo.getSystemIdentifiedErrorCode());
			eventInfo.put(OperationCompletedEvent.Data.ERROR_CODE.name(),
					operationInfo.getSystemIdentifiedErrorCode());
			operationResponse.setStatus(Status.FAILURE);
		} else {
			eventInfo.put(OperationCompletedEvent.Data.ERROR_CODE.name(), operationResponse.getErrorCode());
			eventInfo.put(OperationCompletedEvent.Data.STATUS.name(), operationResponse.getStatus().name());
			eventInfo.put(OperationCompletedEvent.Data.ERROR_DESCRIPTION.name(),
					operationResponse.getErrorDesc());
		}
		// The abort initiator comes from setAbotrInitiatorInfo.
		if (Status.ABORTED.equals(operationResponse.getStatus()))
		{
			eventInfo.put(OperationCompletedEvent.Data.ABORT_INITIATED_BY.name(),
					operationInfo.getAbortInitiator().name());
		}
		// The per-dataset record counts are serialized as a JSON object of dataset id to count,
		// and the field is left out when no counts were reported.
		if (!operationInfo.getRecordGeneratedByDSMap().isEmpty()) {
			eventInfo.put(OperationCompletedEvent.Data.RECORD_GENERATED_COUNT.name(),
					Serialize_JSON.getJSONString(operationInfo.getRecordGeneratedByDSMap()));
		}
		operationCompletedEvent.setEventData(eventInfo);
        return operationCompletedEvent;
    }

    /**
     * Releases everything tied to the response's correlation id: the running entry, its dataset
     * fallback mapping, its share of every data query and its output filters. A query entry is
     * deleted only when no other running operation still uses it.
     */
    private void removeRunningOperationData(OperationResponse response) {
    	if(!"serviceheartbeatstatus".equalsIgnoreCase(response.getOperationID()) && !"GETDSSTORAGE".equalsIgnoreCase(response.getOperationID())) {
	    	LOGGER.debug("removeRunningOperationData for invocationId {}",response.getCorrelationID());
	        RunningOperationInfo runningOperation = operationStateMap.remove(response.getCorrelationID());
	        removeDatasetInfo(response.getCorrelationID());
	        if (runningOperation != null && runningOperation.getQueryIdList() != null) {
		        for(String dataQueryId : runningOperation.getQueryIdList()){
		        	synchronized(lockObjectForDataQueryMap) {
			            DsQueryInfo dsQueryInfoObj = dataQueryMap.get(dataQueryId);
			            if(dsQueryInfoObj != null) {
			            	dsQueryInfoObj.removeOpInvocationId(response.getCorrelationID());
			            	if(dsQueryInfoObj.isOpInvocationIdListEmpty()) {
				            	dataQueryMap.remove(dataQueryId);
			            	}
			            }
		        	}
		        }
	    	}
	        synchronized(lockObjectForOutputDataQuery) {
	        	outputDataQueryMap.remove(response.getCorrelationID());
	        } 
    	}
    }

	/**
	 * Records a dataset transfer under its parent operation. The mode defaults to APPENDUNIQUE
	 * when none is given. The parent must still be running; a null parent id, or a parent that has
	 * already completed, throws IllegalArgumentException. The dataset is also mapped back to its
	 * parent for requests that arrive without one.
	 */
	public void addDataSetInfo(String transferInvocationId, String datasetId, String parentOpeartionInvocationId,
			String mode) {
		LOGGER.debug("addDataSetInfo for datasetId {}, parentOpeartionInvocationId {} & mode {}",datasetId,parentOpeartionInvocationId,mode);
		if(null != parentOpeartionInvocationId )
		{
			ICLConstants.TransferDataSetMode transferMode = ICLConstants.TransferDataSetMode.APPENDUNIQUE;
			if(null != mode && !mode.isEmpty())
			{
				transferMode = ICLConstants.TransferDataSetMode.getEnum(mode);
			}
			RunningOperationInfo operationInfo = operationStateMap.get(parentOpeartionInvocationId);
			if(null != operationInfo)
			{
				operationInfo.addTransferDetails(transferInvocationId, transferMode ,datasetId );
				addDatasetFallBack(datasetId,parentOpeartionInvocationId,transferMode);
			}
			else
			{
				LOGGER.error("Transfer request comes after operation completed for transferInvocationId {}, datasetId {}, mode {}, parentOpeartionInvocationId",transferInvocationId,datasetId,mode,parentOpeartionInvocationId);
				throw new IllegalArgumentException("Transfer request comes after operation completed ");
			}
		}
		else
		{
			LOGGER.error("parentOpeartionInvocationId found null for transferInvocationId {}, datasetId {}, mode {}",transferInvocationId,datasetId,mode);
			throw new  IllegalArgumentException("parentOpeartionInvocationId found null for transferInvocationId "+transferInvocationId+" datasetId "+datasetId);
		}
	}

	/**
	 * Returns true when the dataset id had no parent before. Otherwise the newer parent and mode
	 * replace the old ones and a warning is logged.
	 */
	private boolean addDatasetFallBack(String datasetId, String parentOpeartionInvocationId,
			ICLConstants.TransferDataSetMode transferMode) {
		boolean isAdded = false;
		DatasetTransferDetail detail = new DatasetTransferDetail();
		detail.setInvocationId(parentOpeartionInvocationId);
		detail.setMode(transferMode);
		DatasetTransferDetail previousValue = datasetIdParentOperationInvocationId.put(datasetId,detail);
		invocationIddatasetIdMapping.put(parentOpeartionInvocationId, datasetId);
		if(null == previousValue)
		{
			isAdded = true;
		}
		else
		{
			LOGGER.warn("addDataSetInfo parentOperation already exist for dsId {} so replace it. old invocation id {}, new Id {}",datasetId,previousValue.getInvocationId(),parentOpeartionInvocationId);
		}
		return isAdded;
	}

	/**
	 * Builds the insert context for a dataset request. With correlation type "operation", it reads
	 * the parent operation directly, and the mode is found by the transfer invocation id. Any
	 * other type falls back to the dataset-id mapping from addDataSetInfo. It returns null when
	 * neither path finds a running operation.
	 */
	public DataSetInsertOtherInfo getDataSetInsertInfo(ProcessDataSetRequest dataSetRequest)
	{
		String datasetId = dataSetRequest.getDataSetID();
		String transferInvocationId = dataSetRequest.getCorrelationID();
		String parentInvocationId = dataSetRequest.getParentInvocationId();
		String type = dataSetRequest.getCorrelationType();
		LOGGER.debug("getDataSetInsertInfo for datasetId {}, transferId {}, parentInvocationId {}, type {}",dataSetRequest.getDataSetID(),transferInvocationId,parentInvocationId,type);
		DataSetInsertOtherInfo otherInfo = null;
		if(type != null && type.equals("operation"))
		{
			RunningOperationInfo runningInfo = operationStateMap.get(parentInvocationId);
			if(runningInfo != null)
			{
				OperationRequest request = runningInfo.getOperationRequest();
				otherInfo = new DataSetInsertOtherInfo();
				ICLConstants.TransferDataSetMode mode = runningInfo.getTransferDatasetMode(transferInvocationId);
				otherInfo.setMode(mode);
				otherInfo.setOperationInstanceId(request.getInvocationID());
				otherInfo.setOperationStartTime(runningInfo.getOperationStartTime());
				otherInfo.setParentOperationId(request.getOperationID());
			}
			else
			{
				LOGGER.warn("getDataSetInsertInfo RunningOperationInfo found null for datasetId {}, transferId {}, parentInvocationId {}, type {}",dataSetRequest.getDataSetID(),transferInvocationId,parentInvocationId,type);
			}
		}
		else if(datasetId != null)
		{
			otherInfo = getDataSetInsertInfoFallBack(datasetId);
			// Dataset ids starting with viewpanelds_, in any case, take this fallback path without
			// the warning.
			if(!datasetId.toLowerCase().startsWith("viewpanelds_"))
			{
				LOGGER.warn("ProcessDataSetRequest request created with deprecated constructer for datasetId {}, transferId {}, parentInvocationId {}, type {}",dataSetRequest.getDataSetID(),transferInvocationId,parentInvocationId,type);
			}
		}
		else
		{
			LOGGER.warn("ProcessDataSetRequest datasetId found null, transferId {}, parentInvocationId {}, type {}",transferInvocationId,parentInvocationId,type);
		}
		return otherInfo;
	}

	/**
	 * Finds the operation by parent id first and then through the dataset fallback mapping. It
	 * returns false when neither finds a running operation, including after completion.
	 */
	public boolean isOperationAborted(String datasetId,String parentInvocationId) {
		LOGGER.debug("isOperationAborted for datasetId {}, parentInvocationId {}",datasetId,parentInvocationId);
		boolean isOperationAborted = false;
		RunningOperationInfo runningInfo = null;
		if(parentInvocationId != null)
		{
			runningInfo = operationStateMap.get(parentInvocationId);
		}
		if(runningInfo != null)
		{
			isOperationAborted = runningInfo.isAbortInitiated();
		}
		else if(datasetId != null)
		{
			DatasetTransferDetail transferDetail = datasetIdParentOperationInvocationId.get(datasetId);
			if(null != transferDetail && null != transferDetail.getInvocationId())
			{
				runningInfo = operationStateMap.get(transferDetail.getInvocationId());
				if(runningInfo != null)
				{
					isOperationAborted = runningInfo.isAbortInitiated();
				}
			}
		}
		return isOperationAborted;
	}
	
	/**
	 * Stores the record count per dataset on the running operation. At completion these counts
	 * select the datasets to clean up and fill RECORD_GENERATED_COUNT. Counts for an operation
	 * that is not running are dropped with a warning.
	 */
	public void updateRecordGeneratedByOperation(String datasetId,String parentInvocationId,long recordCount)
	{
		LOGGER.debug("updateRecordGeneratedByOperation for datasetId {}, recordCount {}, parentInvocationId {}",datasetId,recordCount,parentInvocationId);
		RunningOperationInfo runningInfo = null;
		if(parentInvocationId != null)
		{
			runningInfo = operationStateMap.get(parentInvocationId);
		}
		if(runningInfo != null)
		{
			runningInfo.updateRecordCountGeneratedByDS(datasetId, recordCount);
		}
		else
		{
			LOGGER.warn("Operation running info not found for parentInvocationId {}, datasetId {}, recordCount {}",parentInvocationId,datasetId,recordCount);
		}
	}
	
	/**
	 * Returns the transfer mode recorded for the dataset under this operation, or null when the
	 * operation is not running.
	 */
	public ICLConstants.TransferDataSetMode getOperationMode(String datasetId, String operationInvocationId) {
		ICLConstants.TransferDataSetMode mode = null;
		RunningOperationInfo runningInfo = operationStateMap.get(operationInvocationId);
		if(runningInfo != null)
		{
			mode = runningInfo.getTransferDatasetModeByDSId(datasetId);
		}
		else
		{
			LOGGER.warn("getOperationInfo RunningOperationInfo found null for datasetId {}",datasetId);
		}
		return mode;
	}
	
	/**
	 * Returns the service instance id from the stored request, or null when the id is null or not
	 * running.
	 */
	public String getServiceInstanceId(String operationInvocationId){
		String instanceId = null;
		if(operationInvocationId == null)
			return instanceId;
		RunningOperationInfo operationInfo = operationStateMap.get(operationInvocationId);
		if(null != operationInfo){
			OperationRequest request = operationInfo.getOperationRequest();
			instanceId = request.getServiceInstanceId();
		}
		return instanceId; 
	}
	
	/**
	 * Returns the replier service id from the stored request, or null when the operation is
	 * unknown.
	 */
	public String getReplierServiceId(String operationInvocationId){
		String instanceId = null;
		if(operationInvocationId == null)
			return instanceId;
		RunningOperationInfo operationInfo = operationStateMap.get(operationInvocationId);
		if(null != operationInfo){
			OperationRequest request = operationInfo.getOperationRequest();
			instanceId = request.getReplierServiceID();
		}
		return instanceId; 
	}
	
	/**
	 * Returns the operation id from the stored request, or null when the invocation id is null or
	 * not running.
	 */
	public String getOperationId(String operationInvocationId){
		String operationId = null;
		if(operationInvocationId == null)
			return operationId;
		RunningOperationInfo operationInfo = operationStateMap.get(operationInvocationId);
		if(null != operationInfo){
			OperationRequest request = operationInfo.getOperationRequest();
			operationId = request.getOperationID();
		}
		return operationId; 
	}

	/**
	 * Uses the parent and mode stored by addDatasetFallBack rather than the operation's
	 * per-transfer record. It returns null when the dataset was never registered or its parent is
	 * no longer running.
	 */
	private DataSetInsertOtherInfo getDataSetInsertInfoFallBack(String datasetId) {
		DataSetInsertOtherInfo otherInfo = null;
		DatasetTransferDetail transferDetail = datasetIdParentOperationInvocationId.get(datasetId);
		if(null != transferDetail)
		{
			RunningOperationInfo runningInfo = operationStateMap.get(transferDetail.getInvocationId());
			if(runningInfo != null)
			{
				OperationRequest request = runningInfo.getOperationRequest();
				otherInfo = new DataSetInsertOtherInfo();
				otherInfo.setMode(transferDetail.getMode());
				otherInfo.setOperationInstanceId(request.getInvocationID());
				otherInfo.setOperationStartTime(runningInfo.getOperationStartTime());
				otherInfo.setParentOperationId(request.getOperationID());
			}
			else
			{
				LOGGER.debug("getDataSetInsertInfo RunningOperationInfo found null for datasetId {}",datasetId);
			}
		}
		else
		{
			LOGGER.debug("getDataSetInsertInfo transferDetail found null for datasetId {}",datasetId);
		}
		return otherInfo;
	}
	/**
	 * Called during completion to remove the dataset mapped to this invocation from both fallback
	 * maps.
	 */
	private void removeDatasetInfo(String invocationId) {
		String datasetId = invocationIddatasetIdMapping.remove(invocationId);
		LOGGER.debug("removeDatasetInfo for invocationId {} & datasetId {}",invocationId,datasetId);
		if(datasetId != null)
		{
			datasetIdParentOperationInvocationId.remove(datasetId);
		}		
	}
	
	/**
	 * Records a system-identified error on the operation that owns the dataset.
	 * populateOperationCompleteEventObject later uses it to turn the completed event into FAILURE.
	 * Unknown datasets or completed parents are ignored.
	 */
	public void setErrorInfo(String datasetId,String errorCode,String errorDesc)
	{
		DatasetTransferDetail transferDetail = datasetIdParentOperationInvocationId.get(datasetId);
		if(null != transferDetail)
		{
			RunningOperationInfo runningInfo = operationStateMap.get(transferDetail.getInvocationId());
			if(runningInfo != null)
			{
				runningInfo.setSystemIdentifiedErrorCode(errorCode);
				runningInfo.setSystemIdentifiedErrorDesc(errorDesc);
			}
		}
	}

	/**
	 * Builds an ABORTED response from the running request without removing the operation's state.
	 * It returns null when the operation is not running.
	 */
	public OperationResponse getOperationResponseForAbort(String invocationId) {
		OperationResponse response = null;
		RunningOperationInfo runningInfo = operationStateMap.get(invocationId);
		if(runningInfo != null)
		{
			response = new OperationResponse(runningInfo.getOperationRequest());
			response.setStatus(Status.ABORTED);
		}
		else
		{
			LOGGER.warn("getOperationResponseForAbort Running info not found for inovationId {}",invocationId);
		}
		return response;
	}

	/**
	 * Returns the data of the last progress update accepted by
	 * validateOperationProgressUpdateEvent, or null when there was none or the operation is not
	 * running.
	 */
	public Map<String, String> getProgressEventDataForAbort(String invocationId) {
		Map<String, String> response = null;
		RunningOperationInfo runningInfo = operationStateMap.get(invocationId);
		if(runningInfo != null)
		{
			response = runningInfo.getLastProgressEventData();
		}
		else
		{
			LOGGER.warn("getProgressEventDataForAbort Running info not found for inovationId {}",invocationId);
		}
		return response;
	}
}
