package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataSetPreprocessorUtil;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This is the implementation of the PlatformSDKInterface.
 * 
 */
final class PlatformSDKManager implements PlatformSDKInterface {
	
	/**
	* private variable to store reference to CommunicationManager
	*/
	private CommunicationManager manager = null;
	
	/**
	 * Resolves a service ID to the EndPointDetails that a message is sent to.
	 */
	private ServiceEndpointManager endpointManager = null;
	
	/**
	* private variable to store reference to PlatformSDKConfig
	*/
	private PlatformSDKConfig configuration = null;
	
	/**
	* Logger initialization 
	*/
	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformSDKManager.class);
	
	/**
	* private variable to store reference to LinkedServiceID
	*/
	private String linkedServiceID = null;
	
	/**
	 * Answers whether the parent operation of a data set has been aborted, and supplies the raised
	 * event name for update requests.
	 */
	private OperationExecutionManager operationExecutionManager = null;
	
	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendTransferDataSetResponse(com.dorvitra.platformsdk.businesstypes.StatusMessage)
	 */
	@Override
	public void sendTransferDataSetResponse(StatusMessage transferDataSetStatus) throws SendTransferDatasetResponseException {
		// Blank IDs fail with an unchecked IllegalArgumentException, not the declared checked
		// exception.
		if (null == transferDataSetStatus.getRequesterServiceID() || transferDataSetStatus.getRequesterServiceID().isEmpty()) {
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
		}
		if (null == transferDataSetStatus.getReplierServiceID() || transferDataSetStatus.getReplierServiceID().isEmpty()) {
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
		}
		// Any state other than CREATED counts as a repeat send. The debug guard keeps the whole
		// request from being serialized to JSON when debug logging is off. Without strict
		// checking, the duplicate is only logged and then sent again.
		if(transferDataSetStatus.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending transfer dataset response with invocation ID: '{}', complete request: '{}'", transferDataSetStatus.getInvocationID(), Serialize_JSON.getJSONStringForLogging(transferDataSetStatus));
			}
			if(configuration.duplicateSendTransferDatasetResponseStrictChecking) {
				throw new SendTransferDatasetResponseException("Got duplicate request for sending transfer dataset response with invocation ID: " + transferDataSetStatus.getInvocationID());
			}
		}
		try {
			transferDataSetStatus.setResponseType(Message.ResponseType.ASYNC);
			// Responses go back to the requester's endpoint, while requests go to the replier's.
			EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferDataSetStatus.getRequesterServiceID());
			manager.sendTransferDataSetResponse(transferDataSetStatus,endpoint);
			// The state becomes PROCESSED only after a successful send. If the send throws, the
			// message stays CREATED, so a retry is not flagged as a duplicate.
			transferDataSetStatus.setCurrentMessageState(Message.MessageState.PROCESSED);
		}  catch (EndpointDetailsException  | InterruptedException | NotSupportedException |  IOException |  TimeOutException ex) {
			throw new SendTransferDatasetResponseException(ex);
		} 
	}

	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendGetDataSetResponse(com.dorvitra.platformsdk.businesstypes.StatusMessage)
	 */
	@Override
	public void sendGetDataSetResponse(StatusMessage getDataSetStatus) throws GetDatasetResponseException {
		if (null == getDataSetStatus.getRequesterServiceID() || getDataSetStatus.getRequesterServiceID().isEmpty()) {
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
		}
		if (null == getDataSetStatus.getReplierServiceID() || getDataSetStatus.getReplierServiceID().isEmpty()) {
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
		}
		if(getDataSetStatus.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending get dataset response with invocation ID: '{}', complete request: '{}'", getDataSetStatus.getInvocationID(), Serialize_JSON.getJSONStringForLogging(getDataSetStatus));
			}
			if(configuration.duplicateGetDatasetResponseStrictChecking) {
				throw new GetDatasetResponseException("Got duplicate request for sending get dataset response with invocation ID: " + getDataSetStatus.getInvocationID());
			}
		}
		try {
			getDataSetStatus.setResponseType(Message.ResponseType.ASYNC);
			EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(getDataSetStatus.getRequesterServiceID());
			manager.sendGetDataSetResponse(getDataSetStatus, endpoint);
			getDataSetStatus.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException  | InterruptedException | NotSupportedException |  IOException |  TimeOutException ex) {
			throw new GetDatasetResponseException(ex);
		} 
	}

	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendDataSetMetaData(com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest)
	 */
	@Override
	public StatusMessage sendDataSetMetaData(
			ProcessDataSetMetaDataRequest dataSetMetaData)
					throws SendDatasetMetaDataRequestException {
		StatusMessage status = null;
		if (null == dataSetMetaData.getRequesterServiceID() || dataSetMetaData.getRequesterServiceID().isEmpty()) {
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
		}
		if (null == dataSetMetaData.getReplierServiceID() || dataSetMetaData.getReplierServiceID().isEmpty()) {
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
		}
		// A replier ID ending in "datastore" or "cacheservice" gets back a status built from the
		// request itself, with nothing sent. This check runs before the data set ID, properties
		// and duplicate checks, so such requests skip all three.
		if(dataSetMetaData.getReplierServiceID().endsWith("datastore") || dataSetMetaData.getReplierServiceID().endsWith("cacheservice")) {
			return new StatusMessage(dataSetMetaData);
		}
		// For all other repliers, the data set ID and at least one property are required before
		// sending.
		if (null == dataSetMetaData.getDataSetID() || dataSetMetaData.getDataSetID().isEmpty()) {
			throw new IllegalArgumentException("Data Set ID cannot be null or empty");
		}
		if (null == dataSetMetaData.getDataSetProperties() || dataSetMetaData.getDataSetProperties().isEmpty()) {
			throw new IllegalArgumentException("Data Set attributes cannot be null or empty");
		}	
		if(dataSetMetaData.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending get dataset metadata with invocation ID: '{}', complete request: '{}'", dataSetMetaData.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetMetaData));
			}
			if(configuration.duplicateSendDatasetMetaDataRequestStrictChecking) {
				throw new SendDatasetMetaDataRequestException("Got duplicate request for sending get dataset metadata with invocation ID: " + dataSetMetaData.getInvocationID());
			}
		}
		try {
			// Unlike the two response methods, this is a synchronous request routed to the
			// replier's endpoint. The status it returns comes from the replier, not from the
			// request.
			dataSetMetaData.setResponseType(Message.ResponseType.SYNC);
			EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(dataSetMetaData.getReplierServiceID());
			status = manager.processDataSetMetaData(dataSetMetaData, endpoint);
			dataSetMetaData.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException   | NotSupportedException ex) {
				throw new SendDatasetMetaDataRequestException(ex);
		} 
		return status;
	}


	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendDataSet(com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest)
	 */
	@Override
	public StatusMessage sendDataSet(ProcessDataSetRequest dataSetRequest) throws SendDatasetRequestException {
		StatusMessage statusMessage = null;
		validateDataSetRequest(dataSetRequest);
		// An aborted parent operation is reported as a FAILURE status with error code "-1" rather
		// than thrown, so the caller drops the data without an exception. Validation still runs
		// first and can throw.
		if (this.operationExecutionManager.isOperationAborted(dataSetRequest.getDataSetID(), 
				dataSetRequest.getParentInvocationId())) {
			statusMessage = new StatusMessage(dataSetRequest);
			statusMessage.setStatus(Status.FAILURE);
			statusMessage.setErrorCode("-1");
			statusMessage.setErrorDesc("Drop the data for datasetId "+dataSetRequest.getDataSetID()+" as operation was aborted for invocationId "+dataSetRequest.getParentInvocationId());
			return statusMessage;
		}
		// Store-bound data is handed to the data store path. No endpoint lookup or record
		// conversion happens there, and the message state is not set here.
		if(dataSetRequest.getReplierServiceID().endsWith("datastore") || dataSetRequest.getReplierServiceID().endsWith("cacheservice")) {
			try {
				statusMessage = sendDataToDataStore(dataSetRequest);
			} catch (DSTPropertyMismatchException ex) {
				LOGGER.error("Exception in sendDataSet for dsId {}, dst {}, co-relationId {}, invocationId {}, requesterService {}, replierService {}. Exception : ",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getCorrelationID(),dataSetRequest.getInvocationID(),dataSetRequest.getRequesterServiceID(),dataSetRequest.getReplierServiceID(),ex);
				throw new SendDatasetRequestException(ex);
			}
		} else {
			try {
				// Slot 0 holds the records and slot 1 holds their metadata map. When conversion is
				// required, the whole array is replaced by the converted result.
				Object[] processedData= new Object[2];
				if(dataSetRequest.getDataConversionRequired()) {
					processedData = DataSetPreprocessorUtil.convertDataSetForMessage(dataSetRequest.getRecords(),dataSetRequest.getDataSetProperties(),false,null);
				} else {
					processedData[0] = dataSetRequest.getRecords();
					processedData[1] = DataSetPreprocessorUtil.getMetaDataMapForRecords(dataSetRequest.getDataSetProperties());
				}
				dataSetRequest.setResponseType(Message.ResponseType.SYNC);			
				EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(dataSetRequest.getReplierServiceID());
				statusMessage = manager.processDataSet(dataSetRequest,endpoint,processedData);
				dataSetRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
			} catch (EndpointDetailsException | NotSupportedException | DSTPropertyMismatchException ex) {
				LOGGER.error("Exception in sendDataSet for dsId {}, dst {}, co-relationId {}, invocationId {}, requesterService {}, replierService {}. Exception : ",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getCorrelationID(),dataSetRequest.getInvocationID(),dataSetRequest.getRequesterServiceID(),dataSetRequest.getReplierServiceID(),ex);
				throw new SendDatasetRequestException(ex);
			}
		}	
		return statusMessage;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#deleteDataSetRecord
	 * (com.dorvitra.platformsdk.businesstypes.DeleteDataSetRequest)
	 */
	
	@Override
	public StatusMessage deleteDataSetRecord(DeleteDataSetRequest dataSetRequest) throws DeleteDatasetRequestException {
		LOGGER.debug("Entry deleteDataSetRecord");
		StatusMessage statusMessage = null;
		validateDataSetRequest(dataSetRequest);
		if (this.operationExecutionManager.isOperationAborted(dataSetRequest.getDataSetID(),
				dataSetRequest.getParentInvocationId())) {
			statusMessage = new StatusMessage(dataSetRequest);
			statusMessage.setStatus(Status.FAILURE);
			statusMessage.setErrorCode("-1");
			statusMessage.setErrorDesc("Drop the data for datasetId " + dataSetRequest.getDataSetID()
					+ " as operation was aborted for invocationId " + dataSetRequest.getParentInvocationId());
			return statusMessage;
		}
		// Deletion is supported only for "datastore" and "cacheservice" repliers. Any other
		// replier is rejected with NotSupportedException, which is wrapped as
		// DeleteDatasetRequestException.
		try {
			if (dataSetRequest.getReplierServiceID().endsWith("datastore")
					|| dataSetRequest.getReplierServiceID().endsWith("cacheservice")) {
				statusMessage = deleteDataFromStore(dataSetRequest);
			} else {
				throw new NotSupportedException("Data Delete is not supported by provided replier service"
						+ dataSetRequest.getReplierServiceID() + ", requester service: "
						+ dataSetRequest.getRequesterServiceID());
			}
		} catch (NotSupportedException ex) {
			LOGGER.error("Unable to process delete request for dsId: {}, dstId: {}, requester service: {}, Exception:{}",
					dataSetRequest.getDataSetID(), dataSetRequest.getDSTId(), dataSetRequest.getRequesterServiceID(),
					ex);
			throw new DeleteDatasetRequestException(ex);
		}
		return statusMessage;
	}
	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#updateDataSet(com.dorvitra.platformsdk.businesstypes.UpdateDataSetRequest)
	 */
	@Override
	public StatusMessage updateDataSet(UpdateDataSetRequest dataSetRequest) throws UpdateDatasetRequestException {
		StatusMessage statusMessage = null;
		try {
			validateUpdateDataSetRequest(dataSetRequest);
		} catch (SendDatasetRequestException e1) {
			throw new UpdateDatasetRequestException(e1);
		}
		if (this.operationExecutionManager.isOperationAborted(dataSetRequest.getDataSetID(), 
				dataSetRequest.getParentInvocationId())) {
			statusMessage = new StatusMessage(dataSetRequest);
			statusMessage.setStatus(Status.FAILURE);
			statusMessage.setErrorCode("-1");
			statusMessage.setErrorDesc("Drop the data for datasetId "+dataSetRequest.getDataSetID()+" as operation was aborted for invocationId "+dataSetRequest.getParentInvocationId());
			return statusMessage;
		}
		try {	
			if(dataSetRequest.getReplierServiceID().endsWith("datastore") || dataSetRequest.getReplierServiceID().endsWith("cacheservice")) {
				// The raised event name must be on the request before it is sent for update, so it
				// is filled in first when the caller left it empty.
				updateEventDetailsInRequest(dataSetRequest);
				statusMessage = sendDataForUpdateToDataStore(dataSetRequest);
			} else {
				throw new NotSupportedException("Data update is not supported by provided replier service"+dataSetRequest.getReplierServiceID()+", requester service: "+dataSetRequest.getRequesterServiceID());
			}
		} catch (DSTPropertyMismatchException ex) {
			// A type mismatch against the DST properties is published as a non-persisted event
			// under this invocation ID, and the update then fails with the mismatch as the cause.
			// If raising the event fails, that failure is thrown instead and the mismatch is not
			// wrapped.
			Event dstPropertyDataTypeMismatchExceptionEvent = new Event();
			Map<String,String> dstPropertyDataTypeMismatchExceptionEventData = new HashMap<String, String>();
			dstPropertyDataTypeMismatchExceptionEvent.setEventContextId(dataSetRequest.getInvocationID());
			dstPropertyDataTypeMismatchExceptionEvent.setCorrelationID(dataSetRequest.getInvocationID());
			dstPropertyDataTypeMismatchExceptionEvent.setEventName("PSDK_ERR_DST_PROPERTIES_DATATYPE_MISMATCH");
			dstPropertyDataTypeMismatchExceptionEvent.setEventPublisherServiceID(this.linkedServiceID);
			dstPropertyDataTypeMismatchExceptionEvent.setEventVersion("1.0");
			dstPropertyDataTypeMismatchExceptionEventData.put("DATATYPE_MISMATCH_RECORD", ex.getMessage());
			dstPropertyDataTypeMismatchExceptionEvent.setIsPersistenceRequired(false);
			dstPropertyDataTypeMismatchExceptionEvent.setEventData(dstPropertyDataTypeMismatchExceptionEventData);
			try {
				raiseEvent(dstPropertyDataTypeMismatchExceptionEvent);
			} catch (RaiseEventException e) {
				LOGGER.error("Unable to raise update event for dsId: {}, dstId: {}, requester service: {}, Exception:{}",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getRequesterServiceID(),e);
				throw new UpdateDatasetRequestException(e);
			}
			throw new UpdateDatasetRequestException(ex);
		} catch (NotSupportedException ex) {
			LOGGER.error("Unable to process update request for dsId: {}, dstId: {}, requester service: {}, Exception:{}",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getRequesterServiceID(),ex);
			throw new UpdateDatasetRequestException(ex);
		} catch (DataStoreException e) {
			LOGGER.error("Unable to get storage information in update request for dsId: {}, dstId: {}, requester service: {}, Exception:{}",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getRequesterServiceID(),e);
			throw new UpdateDatasetRequestException(e);
		}
		return statusMessage;
	}
	
	/**
	 * Fills in the raised event name from the running operation keyed by DST ID and parent
	 * invocation ID, but only when the request has none. If no name is found, that is logged and
	 * the update still proceeds without one.
	 */
	private void updateEventDetailsInRequest(UpdateDataSetRequest datasetRequest) {
		if(null == datasetRequest.getRaisedEventName() || datasetRequest.getRaisedEventName().isEmpty()) {
			String dstId = datasetRequest.getDSTId();
			String parentInvocationId = datasetRequest.getParentInvocationId();
			String eventName = this.operationExecutionManager.getRaisedEventName(dstId, parentInvocationId);
			if(null != eventName) {
				datasetRequest.setRaisedEventName(eventName);
			} else {
				LOGGER.error("eventName found null in RunningOperationInfo of UpdateDataSetRequest for dstId {} ", dstId);
			}
		} else {
			LOGGER.info("RaisedEventName in UpdateDataSetRequest for dstId {} ",datasetRequest.getDSTId());
		}
	}

	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendAsyncOperationResponse(com.dorvitra.platformsdk.businesstypes.OperationResponse)
	 */
	@Override
	public void sendAsyncOperationResponse (OperationResponse operationResponse) throws OperationResponseException {
		// Shares its validation and sending with synchronous operation responses.
		sendOperationResponse(operationResponse);
	}
	
	private void validateDataSetRequest(ProcessDataSetRequest dataSetRequest) throws SendDatasetRequestException {
		validateNullOrEmpty(dataSetRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");
		validateNullOrEmpty(dataSetRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
		validateNullOrEmpty(dataSetRequest.getDataSetID(), "Data set ID cannot be null or empty");
		// Data set properties are required only when a DST ID is present and strict DST type
		// checking is on. Without a DST ID, empty properties pass.
		if (null != dataSetRequest.getDSTId() && !dataSetRequest.getDSTId().isEmpty()) {
			if (configuration.dstPropertiesDataTypeMismatchStrictChecking) {
				if (null == dataSetRequest.getDataSetProperties() || dataSetRequest.getDataSetProperties().isEmpty()) {
					throw new IllegalArgumentException("Data set Properties cannot be null or empty");
				}
			}
		}
		if(dataSetRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending dataset with invocation ID: '{}', complete request: '{}'", dataSetRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetRequest));
			}
			if(configuration.duplicateSendDatasetRequestStrictChecking) {
				throw new SendDatasetRequestException("Got duplicate request for sending dataset with invocation ID: " + dataSetRequest.getInvocationID());
			}
		}
	}
	
	/**
	 * Deletes share the send-dataset duplicate flag, so turning on strict duplicate checking for
	 * sends also rejects repeated deletes.
	 */
	private void validateDataSetRequest(DeleteDataSetRequest dataSetRequest) throws DeleteDatasetRequestException {
		validateNullOrEmpty(dataSetRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");
		validateNullOrEmpty(dataSetRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
		validateNullOrEmpty(dataSetRequest.getDataSetID(), "Data set ID cannot be null or empty");

		if (dataSetRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending dataset with invocation ID: '{}', complete request: '{}'",
						dataSetRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetRequest));
			}
			if (configuration.duplicateSendDatasetRequestStrictChecking) {
				throw new DeleteDatasetRequestException(
						"Got duplicate request for sending dataset with invocation ID: "
								+ dataSetRequest.getInvocationID());
			}
		}
		
	}
	
	/**
	 * Failures here are raised as SendDatasetRequestException, and updateDataSet rewraps them as
	 * UpdateDatasetRequestException. Updates also share the send-dataset duplicate flag.
	 */
	private void validateUpdateDataSetRequest(UpdateDataSetRequest dataSetRequest) throws SendDatasetRequestException {
		validateNullOrEmpty(dataSetRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");
		validateNullOrEmpty(dataSetRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
		validateNullOrEmpty(dataSetRequest.getDataSetID(), "Data set ID cannot be null or empty");
		if (null != dataSetRequest.getDSTId() && !dataSetRequest.getDSTId().isEmpty()) {
			if (configuration.dstPropertiesDataTypeMismatchStrictChecking) {
				if (null == dataSetRequest.getDataSetProperties() || dataSetRequest.getDataSetProperties().isEmpty()) {
					throw new IllegalArgumentException("Data set Properties cannot be null or empty");
				}
			}
		}
		if(dataSetRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending dataset with invocation ID: '{}', complete request: '{}'", dataSetRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetRequest));
			}
			if(configuration.duplicateSendDatasetRequestStrictChecking) {
				throw new SendDatasetRequestException("Got duplicate request for sending dataset with invocation ID: " + dataSetRequest.getInvocationID());
			}
		}
	}

}
