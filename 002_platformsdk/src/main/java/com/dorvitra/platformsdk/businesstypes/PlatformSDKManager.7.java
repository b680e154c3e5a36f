package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes incoming platform messages to the service's CIServiceInterface or CIDataAccessInterface
 * and sends exactly one reply per request to the requester's endpoint. Handler exceptions and null
 * results become FAILURE replies. Endpoint lookup and send errors are not caught and reach the
 * caller.
 */
final class PlatformSDKManager implements PlatformSDKInterface {  

    private CommunicationManager manager = null;
    private ServiceEndpointManager endpointManager = null;

    private CIServiceInterface serviceInterface;
    private CIDataAccessInterface dataAccessInterface;
    private RequestedOperationManager requestedOperationManager;

    private static final Logger LOGGER =  LoggerFactory.getLogger(PlatformSDKManager.class);
    private OperationExecutionManager operationExecutionManager = null;
    private DataStoreCommunicator datastoreCommunicator = null;
      

    /**
     * This handles a response from the service, so nothing is sent back. Any failure is only
     * logged, including one while building the StatusMessage; in that case the logged status is
     * null.
     */
    private void cancelTransferDataSetResponse(Message message) {
        StatusMessage cancelTransferDataSetResponseStatus = null;
        try {
        	cancelTransferDataSetResponseStatus = new StatusMessage(message);
            dataAccessInterface.processTransferDataSetCancelResponse(cancelTransferDataSetResponseStatus);            
        } catch (Exception ex) {
            LOGGER.error("Error occured in Cancel Transfer data set response processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', status '{}', Error : ", message.getInvocationID(), message.getCorrelationID(), cancelTransferDataSetResponseStatus, ex);         
        }
    }
    
    /**
     * The request is built outside the try, so a malformed message propagates instead of producing
     * a FAILURE reply. Service exceptions and null results both become FAILURE responses, so the
     * requester always gets an answer.
     */
    private void operationStatusRequest(Message message) throws EndpointDetailsException, IOException, InterruptedException, TimeOutException, NotSupportedException {

        OperationStatusResponse operationStatusResponse = null;
        OperationStatusRequest operationStatusRequest = new OperationStatusRequest(message);
        try {           
            operationStatusResponse = serviceInterface.getOperationStatus(operationStatusRequest);            
        } catch (Exception ex) {
            operationStatusResponse = new OperationStatusResponse(operationStatusRequest);
            operationStatusResponse.setStatus(Status.FAILURE);
            operationStatusResponse.setErrorDesc("Error occured in Operation status request processing by service, Error : " + ex.toString());
            LOGGER.error("Error occured in Operation status  request processing by service, request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}', Error : ", 
            		operationStatusRequest.getInvocationID(), operationStatusRequest.getCorrelationID(), operationStatusRequest.getOperationID(), operationStatusRequest.getReplierServiceID(), ex);            
        }

        if (null == operationStatusResponse) {
            operationStatusResponse = new OperationStatusResponse(operationStatusRequest);
            operationStatusResponse.setStatus(Status.FAILURE);
            operationStatusResponse.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Operation status request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}'", 
            		operationStatusRequest.getInvocationID(), operationStatusRequest.getCorrelationID(), operationStatusRequest.getOperationID(), operationStatusRequest.getReplierServiceID());
        }
        // The reply is routed by the requester service ID on the response, and this includes
        // fallback FAILURE responses.
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationStatusResponse.getRequesterServiceID());
        manager.sendOperationStatusResponse(operationStatusResponse, endpoint);
    }

    /**
     * ABORT is resolved partly by the platform from the tracked operation state. PAUSE and RESUME
     * go straight to the service. Any other requested state leaves the response null, and the null
     * check below turns that into a FAILURE reply.
     */
    private void operationStateChangeRequest(Message message) throws EndpointDetailsException, IOException, InterruptedException, TimeOutException, NotSupportedException {

        OperationStateChangeResponse operationStateChangeResponse = null;
        OperationStateChangeRequest operationStateChangeRequest = null;
        OperationStatus state =  null;
        operationStateChangeRequest = new OperationStateChangeRequest(message);
        try {          
            switch (operationStateChangeRequest.getNewOperationState()) {
                case ABORT :
                	// The current state is read before anything else. The abort initiator is
                	// recorded for every ABORT, whatever that state is.
                	state = operationExecutionManager.getOperationState(operationStateChangeRequest.getOperationInvocationID());
                	operationExecutionManager.setAbotrInitiatorInfo(operationStateChangeRequest.getOperationInvocationID(), operationStateChangeRequest.getAbortInitiator());
                	// A SUCCESS reply is prepared up front. It is kept for terminal, NOT_SET and
                	// unlisted states. Only the active states below replace it with the service's
                	// own reply.
                	operationStateChangeResponse = new OperationStateChangeResponse(operationStateChangeRequest);
                    operationStateChangeResponse.setStatus(Status.SUCCESS);
                    switch(state) {
	                    case QUEUED:
	                    case SUBMITTING:
	                	case SUBMITTED:
	                	case ACCEPTED:
	                    case PROCESSING:
	                	case PAUSED:  
	                		// The platform sends the aborted operation response to the requester
	                		// before asking the service to change state. The requester therefore
	                		// sees the abort even if the service call fails. If that call throws,
	                		// this state change reply becomes FAILURE although the aborted
	                		// response has already gone out. A null from the service also ends as
	                		// FAILURE.
	                		sendOperationAbortedResponseFromPlatform(operationStateChangeRequest);
	                		operationStateChangeResponse = serviceInterface.changeOperationState(operationStateChangeRequest);
	                    break;
	                    case FAILED:
	                    case COMPLETED:
	                    	if(LOGGER.isDebugEnabled()) {
	                    		LOGGER.debug("Cannot Abort Operation, Target Operation Is Already Completed, request info: {}", 
	                    				Serialize_JSON.getJSONStringForLogging(operationStateChangeRequest));
	                    	}
	                    	 break;
	                    case ABORTED:
	                    	if(LOGGER.isDebugEnabled()) {
	                    		LOGGER.debug("Cannot Abort Operation, Target Operation Is Already Aborted,  request info: {}", 
	                    				Serialize_JSON.getJSONStringForLogging(operationStateChangeRequest));
	                    	}
	                    	 break;
	                    case NOT_SET:
	                		// The operation has no state yet. The abort is handed to
	                		// addAbortRequest, and the log notes it waits for the operation
	                		// request.
	                		addAbortRequest(operationStateChangeRequest);	                		
	                		LOGGER.debug("State not set for operation Id: '{}' Waiting for operation request.", operationStateChangeRequest.getOperationInvocationID());	                		 
	                    break;
	                    default:
	                    	// Any state not listed above is handled like NOT_SET.
	                    	addAbortRequest(operationStateChangeRequest);                		
	                		if(LOGGER.isDebugEnabled()) {
	                			LOGGER.debug("Invalid state found for operation: '{}'", operationStateChangeRequest.getOperationInvocationID());	                
	                		}
	                    break;
                    }
                	
                    break;
                case PAUSE :
                case RESUME:
					operationStateChangeResponse = serviceInterface.changeOperationState(operationStateChangeRequest);
                    break;
                default:
                    LOGGER.warn("Operation state is not set: operationInvocation Id {}, operation state: {}",
                    		operationStateChangeRequest.getOperationInvocationID(), operationStateChangeRequest.getNewOperationState());
                    break;
            }
        } catch (Exception ex) {
            // This catch covers the whole switch, including the platform-sent aborted response and
            // the service call.
            operationStateChangeResponse = new OperationStateChangeResponse(operationStateChangeRequest);
            operationStateChangeResponse.setStatus(Status.FAILURE);
            operationStateChangeResponse.setErrorDesc("Error occured in Operation state change request processing by service, Error : " + ex.toString());
            LOGGER.error("Error occured in Operation state change request processing by service, request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}', Error : ", 
            		operationStateChangeRequest.getInvocationID(), operationStateChangeRequest.getCorrelationID(), operationStateChangeRequest.getOperationID(), operationStateChangeRequest.getReplierServiceID(), ex);            
        }
        if (null == operationStateChangeResponse) {
            operationStateChangeResponse = new OperationStateChangeResponse(operationStateChangeRequest);
            operationStateChangeResponse.setStatus(Status.FAILURE);
            operationStateChangeResponse.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Operation state change request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}'", 
            		operationStateChangeRequest.getInvocationID(), operationStateChangeRequest.getCorrelationID(), operationStateChangeRequest.getOperationID(), operationStateChangeRequest.getReplierServiceID());
        }
     	EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationStateChangeResponse.getRequesterServiceID());
        manager.sendOperationStateChangeResponse(operationStateChangeResponse, endpoint);
    }
    
    /**
     * validateAndRaiseOperationCompleted runs first. When it reports a multiple response, nothing
     * is sent. Marking the response PROCESSED and recording the platform-sent abort still happen
     * on both paths.
     */
    private void  sendOperationAbortedResponseFromPlatform(OperationStateChangeRequest operationStateChangeRequest)
    throws OperationResponseException, RaiseEventException, EndpointDetailsException, IOException, NotSupportedException, 
    DataSizeLimitExceedException, InterruptedException, TimeOutException, CommunicationException, DSTPropertyMismatchException {

    	OperationResponse operationResponse = operationExecutionManager.getOperationResponseForAbort(operationStateChangeRequest.getOperationInvocationID());
    	boolean isMultipleResponseDetected = operationExecutionManager.validateAndRaiseOperationCompleted(operationResponse, true, datastoreCommunicator);
    	if(!isMultipleResponseDetected) {
    		// This check is made only on the sending path, after the completion has been raised.
    		if (endpointManager == null) {
            	throw new NullPointerException("endpointManager is Null. 'sendAsyncOperationResponse'");
            }
    		// The progress event is raised before the response is sent. It logs and swallows its
    		// own errors, so a failed event never blocks the aborted response.
    		raiseOperationProgressEventForAbort(operationStateChangeRequest.getOperationInvocationID(), operationResponse.getReplierServiceID(), operationResponse.getOperationID());
            EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationResponse.getRequesterServiceID());
            // The error code and description are set just before sending, so the requester
            // receives the aborted response with PESC_2001.
            operationResponse.setErrorCode("PESC_2001");
            operationResponse.setErrorDesc("Sending Abort received from service.");
    		manager.processOperationResponse(operationResponse, endpoint, null);
    	}
    	operationResponse.setCurrentMessageState(Message.MessageState.PROCESSED);
    	operationExecutionManager.setAbotrResponseSendByPlatform(operationStateChangeRequest.getOperationInvocationID());
    }
    
	/**
	 * Raises a final progress update at 100 with the detail "Operation Aborted". It does this only
	 * when earlier progress data exists for this invocation. Exceptions are logged and not
	 * rethrown.
	 */
	public void raiseOperationProgressEventForAbort(String invocationId, String publisherServiceId, String operaitonId) {
		try {
			Map<String, String> eventData = operationExecutionManager.getProgressEventDataForAbort(invocationId);
			if(null != eventData) {
				eventData.put(OperationProgressUpdateEvent.DataKeys.PROGRESS_VALUE.name(), String.valueOf(100));
				eventData.put(OperationProgressUpdateEvent.DataKeys.OPERATION_PROGRESS_DETAIL.toString(), "Operation Aborted");
				Map<String, String> eventIdentifiers = new HashMap<String, String>();
				// Identifiers come from the stored progress data, so they match the earlier
				// progress events. A missing key yields a null value.
				eventIdentifiers.put(OperationProgressUpdateEvent.Identifiers.OPERATION_ID.toString(), eventData.get(OperationProgressUpdateEvent.Identifiers.OPERATION_ID.toString()));
				eventIdentifiers.put(OperationProgressUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString(), eventData.get(OperationProgressUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString()));
				Event eventInfo = new Event();
				// The invocation ID doubles as correlation ID and event context ID. When it is
				// null or empty, neither is set.
				String correlationID = invocationId;
				if (null != correlationID && !correlationID.isEmpty()) {
					eventInfo.setCorrelationID(correlationID);
					eventInfo.setEventContextId(correlationID);
				}
				eventInfo.setEventData(eventData);
				// This abort progress event is not persisted.
				eventInfo.setIsPersistenceRequired(false);
				eventInfo.setEventName("OPERATION_PROGRESS_UPDATE");
				eventInfo.setEventIdentifiers(eventIdentifiers);
				eventInfo.setEventVersion("-1");
				eventInfo.setEventPublisherServiceID(publisherServiceId);
				raiseEvent(eventInfo);
			}else {
				LOGGER.debug("No Need to raise progress event as no progress event raised earlier for invocationId {}, operaitonId {}", invocationId, operaitonId);
			}
		} catch (Exception exc) {
			LOGGER.error("Exception while raising operation progress event in case of abort for Invocation Id {}, publisherServiceId {}, operationId {}. Exception", 
					invocationId, publisherServiceId, operaitonId, exc);
		}
	}
                        
    /**
     * requestedOperationManager gets the request first. When it returns true, dataAccessInterface
     * is not called and a StatusMessage built from the request is sent instead. Either way, one
     * status message reaches the requester.
     */
    private void processDataSetMetaDataRequest(Message message) throws EndpointDetailsException, InterruptedException, NotSupportedException, IOException, TimeOutException, CommunicationException, DataSizeLimitExceedException {   	
    	ProcessDataSetMetaDataRequest processDataSetMetaDataRequest = null; 
    	StatusMessage processDataSetMetaDataStatusMessage = null;        
        processDataSetMetaDataRequest = new ProcessDataSetMetaDataRequest(message);        
        try {
        	// Any exception here, from either manager, becomes a FAILURE status message rather
        	// than propagating.
        	boolean isRequestProcessed = requestedOperationManager.processDataSetMetaData(processDataSetMetaDataRequest);
            if(!isRequestProcessed) {
            	processDataSetMetaDataStatusMessage = dataAccessInterface.processDataSetMetaData(processDataSetMetaDataRequest);            
            } else {
            	processDataSetMetaDataStatusMessage = new StatusMessage(processDataSetMetaDataRequest);
            }
        } catch (Exception ex) {            
        	processDataSetMetaDataStatusMessage = new StatusMessage(processDataSetMetaDataRequest);            
        	processDataSetMetaDataStatusMessage.setStatus(Status.FAILURE);
        	processDataSetMetaDataStatusMessage.setErrorDesc("Error occured in Data set meta data request processing by service , Error : " + ex.toString());
            LOGGER.error("Error occured in Data set meta data request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}', Error : ", processDataSetMetaDataRequest.getInvocationID(), processDataSetMetaDataRequest.getCorrelationID(), processDataSetMetaDataRequest.getDSTId(), processDataSetMetaDataRequest.getDataSetID(), processDataSetMetaDataRequest.getReplierServiceID(), ex);            
        }

        if (null == processDataSetMetaDataStatusMessage) {
        	processDataSetMetaDataStatusMessage = new StatusMessage(processDataSetMetaDataRequest);
        	processDataSetMetaDataStatusMessage.setStatus(Status.FAILURE);
        	processDataSetMetaDataStatusMessage.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Data set meta data request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}'", processDataSetMetaDataRequest.getInvocationID(), processDataSetMetaDataRequest.getCorrelationID(), processDataSetMetaDataRequest.getDSTId(), processDataSetMetaDataRequest.getDataSetID(), processDataSetMetaDataRequest.getReplierServiceID());
        }        
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(processDataSetMetaDataStatusMessage.getRequesterServiceID());
        manager.sendStatusMessage(processDataSetMetaDataStatusMessage, endpoint);
    }         

    /**
     * This follows the same pattern as the operation status request. Service exceptions and null
     * schemas both become FAILURE DSTSchemaResponses built from the request.
     */
    private void dstSchemaRequest(Message message) throws EndpointDetailsException, IOException, NotSupportedException, TimeOutException, InterruptedException {
        DSTSchemaRequest dstSchemaRequest = null;
        DSTSchemaResponse dstMetaData = null;
        dstSchemaRequest = new DSTSchemaRequest(message);
        try {
            dstMetaData = serviceInterface.getDSTSchema(dstSchemaRequest);            
        } catch (Exception ex) {
            dstMetaData = new DSTSchemaResponse(dstSchemaRequest);
            dstMetaData.setStatus(Status.FAILURE);
            dstMetaData.setErrorDesc("Error occured in Data set type schema request processing by service, Error : " + ex.toString());
            LOGGER.error("Error occured in Data set type schema request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Replier Service: '{}', Error : ", dstSchemaRequest.getInvocationID(), dstSchemaRequest.getCorrelationID(), dstSchemaRequest.getDSTId(), dstSchemaRequest.getReplierServiceID(), ex);            
        }

        if (null == dstMetaData) {
            dstMetaData = new DSTSchemaResponse(dstSchemaRequest);
            dstMetaData.setStatus(Status.FAILURE);
            dstMetaData.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in DST Schema request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Replier Service: '{}'", dstSchemaRequest.getInvocationID(), dstSchemaRequest.getCorrelationID(), dstSchemaRequest.getDSTId(), dstSchemaRequest.getReplierServiceID());
        }
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(dstMetaData.getRequesterServiceID());        
        manager.sendDSTMetaData(dstMetaData, endpoint);
    }

    /**
     * This follows the same pattern as the data set metadata request: requestedOperationManager
     * first, then dataAccessInterface only when it did not process the request.
     */
    private void processDataSetRequest(Message message) throws EndpointDetailsException, InterruptedException, NotSupportedException, IOException, TimeOutException, CommunicationException, DataSizeLimitExceedException {
    	ProcessDataSetRequest processDataSetRequest = null; 
    	StatusMessage processDataSetRequestStatusMessage = null;
        processDataSetRequest = new ProcessDataSetRequest(message);
        try {
        	boolean isRequestProcessed = requestedOperationManager.processDataSet(processDataSetRequest);
            if(!isRequestProcessed) {
            	processDataSetRequestStatusMessage = dataAccessInterface.processDataSet(processDataSetRequest);
            } else {
            	processDataSetRequestStatusMessage = new StatusMessage(processDataSetRequest);
            }
        } catch (Exception ex) {
        	processDataSetRequestStatusMessage = new StatusMessage(processDataSetRequest);
        	processDataSetRequestStatusMessage.setStatus(Status.FAILURE);
        	processDataSetRequestStatusMessage.setErrorDesc("Error occured in Data set request processing by service , Error : " + ex.toString());
            LOGGER.error("Error occured in Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}', Error : ", processDataSetRequest.getInvocationID(), processDataSetRequest.getCorrelationID(), processDataSetRequest.getDSTId(), processDataSetRequest.getDataSetID(), processDataSetRequest.getReplierServiceID(), ex);            
        }

        // A null status message from dataAccessInterface is replaced, so sendStatusMessage always
        // gets a non-null message.
        if (null == processDataSetRequestStatusMessage) {
        	processDataSetRequestStatusMessage = new StatusMessage(processDataSetRequest);
        	processDataSetRequestStatusMessage.setStatus(Status.FAILURE);
        	processDataSetRequestStatusMessage.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}'", processDataSetRequest.getInvocationID(), processDataSetRequest.getCorrelationID(), processDataSetRequest.getDSTId(), processDataSetRequest.getDataSetID(), processDataSetRequest.getReplierServiceID());            
        }
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(processDataSetRequestStatusMessage.getRequesterServiceID());
        manager.sendStatusMessage(processDataSetRequestStatusMessage, endpoint);
    }          
        
}
