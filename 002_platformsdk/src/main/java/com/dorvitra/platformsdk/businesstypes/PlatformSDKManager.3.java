package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.datastore.DataStoreService;
import com.dorvitra.platformsdk.datastore.FilterUtility;
import com.dorvitra.platformsdk.filestore.RetrieveFileCallbackInterface;
import com.dorvitra.platformsdk.filestore.URLConnectionUtil;
import com.dorvitra.platformsdk.srbusinessdataobjects.DSDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*package*/ final class PlatformSDKManager implements PlatformSDKInterface {

	private CommunicationManager manager = null;
	private ServiceEndpointManager endpointManager = null;
	private PlatformSDKConfig configuration = null;
	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformSDKManager.class);

	private SRCommunicator srCommunicator = null;
	private DataStoreCommunicator datastoreCommunicator = null;

	@Override
	public OperationStateChangeResponse changeOperationState(OperationStateChangeRequest operationStateChangeRequest)
			throws OperationStateException {
		OperationStateChangeResponse response = null;

		// Validation runs before the duplicate check. A malformed request therefore always fails
		// with IllegalArgumentException, even when it is a resend.
		if (null == operationStateChangeRequest.getRequesterServiceID()
				|| operationStateChangeRequest.getRequesterServiceID().isEmpty())
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");

		if (null == operationStateChangeRequest.getReplierServiceID()
				|| operationStateChangeRequest.getReplierServiceID().isEmpty())
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");

		if (operationStateChangeRequest.getOperationInvocationID() == null)
			throw new IllegalArgumentException("Invocation ID of the target operation (whose status needs to be known) not set.");

		if (null == operationStateChangeRequest.getOperationID() 
				|| operationStateChangeRequest.getOperationID().isEmpty())
			throw new IllegalArgumentException("Operation ID cannot be null or empty");

		if (OperationStateEnum.NOT_SET == operationStateChangeRequest.getNewOperationState())
			throw new IllegalArgumentException("New Operation State cannot be NOT_SET");

		// A state other than CREATED means this request object was already sent once. It is only
		// logged at debug level, and rejected only when strict checking is configured, so by
		// default a resend goes through.
		if (operationStateChangeRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for operation state change with invocation ID: '{}', complete request: '{}'",
						operationStateChangeRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(operationStateChangeRequest));
			}
			if (configuration.duplicateOperationStatusRequestStrictChecking){
				throw new OperationStateException("Got duplicate request for operation state change with invocation ID: " + operationStateChangeRequest.getInvocationID());
			}
		}

		try {
			// The response type must be SYNC before the call, because this method returns the
			// reply directly instead of waiting for a callback.
			operationStateChangeRequest.setResponseType(Message.ResponseType.SYNC);
			EndPointDetails endpoint = this.endpointManager
					.getserviceEndpoint(operationStateChangeRequest.getReplierServiceID());
			response = manager.changeOperationState(operationStateChangeRequest, endpoint);
			// The request is marked PROCESSED only after the call returns. That is what lets a
			// second send of the same object be caught as a duplicate, while a call that threw
			// leaves it CREATED so a retry is not flagged.
			operationStateChangeRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException ex) {
			throw new OperationStateException(ex);
		}
		return response;
	}

	@Override
	public DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest dataSetStatisticsRequest)
			throws DatasetStatisticsException {
		DataSetStatisticsResponse response = null;

		if (null == dataSetStatisticsRequest.getRequesterServiceID()
				|| dataSetStatisticsRequest.getRequesterServiceID().isEmpty())
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");

		if (null == dataSetStatisticsRequest.getReplierServiceID()
				|| dataSetStatisticsRequest.getReplierServiceID().isEmpty())
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");

		if (null == dataSetStatisticsRequest.getDataSetID() 
				|| dataSetStatisticsRequest.getDataSetID().isEmpty())
			throw new IllegalArgumentException("Data Set ID cannot be null or empty");

		if (dataSetStatisticsRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for dataset statitistics with invocation ID: '{}', complete request: '{}'",
						dataSetStatisticsRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetStatisticsRequest));
			}
			if (configuration.duplicateDatasetStatisticsRequestStrictChecking){
				throw new DatasetStatisticsException("Got duplicate request for dataset statitistics with invocation ID: " + dataSetStatisticsRequest.getInvocationID());
			}
		}

		try {
			// Replier IDs ending in "datastore" or "cacheservice" are answered in-process through
			// the datastore communicator, without an endpoint lookup. The message state is left
			// unchanged on this path, so repeats are never seen as duplicates here.
			if (dataSetStatisticsRequest.getReplierServiceID().endsWith("datastore") ||
					dataSetStatisticsRequest.getReplierServiceID().endsWith("cacheservice"))
				response = DataStoreService.processDataSetStatisticsRequest(dataSetStatisticsRequest, datastoreCommunicator);
			else {
				dataSetStatisticsRequest.setResponseType(Message.ResponseType.SYNC);
				EndPointDetails endpoint = this.endpointManager
						.getserviceEndpoint(dataSetStatisticsRequest.getReplierServiceID());
				response = manager.getDataSetStatistics(dataSetStatisticsRequest, endpoint);
				dataSetStatisticsRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
			}
		} catch (EndpointDetailsException ex) {
			throw new DatasetStatisticsException(ex);
		}
		return response;
	}
	
	@Override
	public DSTSchemaResponse getDSTSchema(DSTSchemaRequest getDSTMetaDataRequest) throws DSTSchemaRequestException {
		DSTSchemaResponse response = null;

		String dstID = getDSTMetaDataRequest.getDSTId();

		// Each check throws IllegalArgumentException with the given message on a null or empty
		// value. The DST ID is read first so the same value is validated and later copied into the
		// response.
		validateNullOrEmpty(getDSTMetaDataRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

		validateNullOrEmpty(getDSTMetaDataRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
				
		validateNullOrEmpty(dstID, "Data Set Type cannot be null or empty");

		if (getDSTMetaDataRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for DST schema information with invocation ID: '{}', complete request: '{}'",
						getDSTMetaDataRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(getDSTMetaDataRequest));
			}
			if (configuration.duplicateDSTSchemaRequestStrictChecking){
				throw new DSTSchemaRequestException("Got duplicate request for DST schema information with invocation ID: " + getDSTMetaDataRequest.getInvocationID());
			}
		}

		try {
			getDSTMetaDataRequest.setResponseType(Message.ResponseType.SYNC);
			// When the requester is the service registry's own service ID, the replier endpoint is
			// asked directly. Any other requester gets the schema from the service registry
			// communicator.
			if (getDSTMetaDataRequest.getRequesterServiceID().equals(configuration.serviceRegsitryConfig.serviceid)) {
				EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(getDSTMetaDataRequest.getReplierServiceID());
				response = manager.getDSTMetaData(getDSTMetaDataRequest, endpoint);
			} else {
				DSTDetails dstDetails = srCommunicator.getDSTDetails(getDSTMetaDataRequest);
				// A missing DST comes back as a FAILURE response carrying an error description,
				// not as an exception. The request is still marked PROCESSED.
				if (null != dstDetails) {
					response = new DSTSchemaResponse(getDSTMetaDataRequest);
					response.setDSTId(dstID);
					response.setDSTSchema(dstDetails);
					response.setStatus(Status.SUCCESS);
				} else {
					LOGGER.debug("DST Details not found for dstID {} at '{}' service", dstID, getDSTMetaDataRequest.getReplierServiceID());
					response = new DSTSchemaResponse(getDSTMetaDataRequest);
					response.setDSTId(dstID);
					response.setErrorDesc("DST Details Not found");
					response.setStatus(Status.FAILURE);
				}
			}
			getDSTMetaDataRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException | IOException | OperationExecutionException ex) {
			throw new DSTSchemaRequestException(ex);
		}
		return response;
	}
	
	@Override
	public DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest request)
			throws DatasetMetaDataRequestException {
		DataSetMetaDataResponse response = null;

		validateNullOrEmpty(request.getRequesterServiceID(),
				"Requester Service ID cannot be empty or null");

		validateNullOrEmpty(request.getReplierServiceID(), "Replier Service ID cannot be null or empty");

		validateNullOrEmpty(request.getDataSetID(), "Data Set ID cannot be null or empty");

		if (request.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for Dataset meta data with invocation ID: '{}', complete request: '{}'",
						request.getInvocationID(), Serialize_JSON.getJSONStringForLogging(request));
			}
			if (configuration.duplicateDatasetMetaDataRequestStrictChecking){
				throw new DatasetMetaDataRequestException("Got duplicate request for Dataset meta data with invocation ID: " + request.getInvocationID());
			}
		}

		try {
			if (request.getReplierServiceID().endsWith("datastore") ||
					request.getReplierServiceID().endsWith("cacheservice")) {
				// The datastore path builds its own query for the data set and does not merge
				// customization. Merging happens only on the remote path below.
				DataQuery query = getDataStoreQuery(request.getDataSetID());
				response = DataStoreService.getDataSetMetaData(request, datastoreCommunicator, query, request.getDataSetID());
			} else {

				LOGGER.error(
						"Call recieved for fetching data set meta, requester service Id: {}, replier service Id: {}, dsId: {}, dstId: {}",
						request.getRequesterServiceID(), request.getReplierServiceID(), request.getDataSetID(),
						request.getDSTId());

				request.setResponseType(Message.ResponseType.SYNC);
				EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(request.getReplierServiceID());
				response = manager.getDataSetMetaData(request, endpoint);

				// Customization is merged only into successful responses. A null or failed
				// response is returned as the replier sent it.
				if (null != response && Status.SUCCESS == response.getStatus()) {
					String dstID = request.getDSTId();
					// A DST ID on the request takes precedence over the one in the response. Only
					// null falls back, so an empty request DST ID is not replaced, and
					// customization is then skipped.
					if (null == dstID) { 
						dstID = response.getDSTId(); 
					} 
					if (null != dstID && !dstID.isEmpty()) { 
						mergeCustomization(request, response, dstID); 
					} else {
						LOGGER.debug("DST ID not found so can't merge customization for dsID {}", request.getDataSetID());
					}
				}

				request.setCurrentMessageState(Message.MessageState.PROCESSED);
			}
		} catch (EndpointDetailsException | IOException | OperationExecutionException
				| DuplicateDSTPropertyExist | NotSupportedException ex) {
			throw new DatasetMetaDataRequestException(ex);
		}
		return response;
	}
	
	@Override
	public StoreFileResponse storeFile(StoreFileRequest request) throws StoreFileException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("storeFile request recieved for {}",Serialize_JSON.getJSONStringForLogging(request));
		}
		// The timing below is used only for the debug performance log line.
		long startTime = System.currentTimeMillis();

		StoreFileResponse response = null;

		validateNullOrEmpty(request.getRequesterServiceID(),
				"Requester Service ID cannot be empty or null");

		validateNullOrEmpty(request.getReplierServiceID(),
				"Replier Service ID cannot be null or empty");

		validateNullOrEmpty(request.getFileName(), "File Name can not be null or empty.");
		
		validateNullOrEmpty(request.getFilePath(), "File Path can not be null or empty.");

		String filePath = request.getFilePath();
		File file = new File(filePath);

		// The local file is checked before anything is sent. A missing path or a directory fails
		// fast with IllegalArgumentException rather than partway through the upload.
		if (!file.exists()) {
			throw new IllegalArgumentException("File does not exist at specified filePath");
		}
		if (file.isDirectory()) {
			throw new IllegalArgumentException("Directory can not be stored.");
		}

		// Only "datastore" repliers are accepted here; "cacheservice" is rejected, unlike the
		// statistics and metadata calls.
		if (request.getReplierServiceID().endsWith("datastore")) {
			response = URLConnectionUtil.writeFileToHostingService(request, this, configuration.commonConfig);
			response.setStatus(Status.SUCCESS);
		} else {
			throw new IllegalArgumentException("store File only supported from datastore. but found "
					+ request.getReplierServiceID() + " as replier service Id.");
		}

		request.setCurrentMessageState(Message.MessageState.PROCESSED);

		long endTime = System.currentTimeMillis();

		LOGGER.debug(
				"PERFORMANCE!! Time Taken in storeFile for filePath {} & invocationId {} is {} ms.",
				filePath, request.getInvocationID(), (endTime - startTime));

		return response;
	}

	@Override
	public RetrieveFileResponse retrieveFile(RetrieveFileRequest request,
			RetrieveFileCallbackInterface callBackInterface) throws RetrieveFileException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("retrieveFile request recieved for {}",Serialize_JSON.getJSONStringForLogging(request));
		}
		long startTime = System.currentTimeMillis();

		RetrieveFileResponse response = null;

		validateNullOrEmpty(request.getRequesterServiceID(),
				"Requester Service ID cannot be empty or null");

		validateNullOrEmpty(request.getReplierServiceID(),
				"Replier Service ID cannot be null or empty");

		validateNullOrEmpty(request.getFileIdentifier(), "File Identifier can not be null or empty.");

		if (null == callBackInterface) {
			throw new IllegalArgumentException("callBackInterface can not be null.");
		}

		if (request.getReplierServiceID().endsWith("datastore")) {
			// The chunk size comes from the common configuration. Data is handed to the callback
			// as it is read, and the response is returned only after the read completes.
			response = URLConnectionUtil.readFileFromHostingService(request, this, callBackInterface, configuration.commonConfig.uploadDataChunkSize);
			response.setStatus(Status.SUCCESS);
		} else {
			throw new IllegalArgumentException("store File only supported from datastore. but found "
					+ request.getReplierServiceID() + " as replier service Id.");
		}

		request.setCurrentMessageState(Message.MessageState.PROCESSED);

		long endTime = System.currentTimeMillis();

		LOGGER.debug(
				"PERFORMANCE!! Time Taken in storeFile for fileIdentifier {} & invocationId {} is {} ms.",
				  request.getFileIdentifier(), request.getInvocationID(), (endTime - startTime));

		return response;
	}
	
	/**
	 * Fetch security permissions for result data of operation response from 
	 * Role based access control service.
	 * 
	 * @param operationResponse - Operation response having result data list
	 * @param serviceInstanceId - service instance id
	 * @param routingInfo - routing info holding user id and exploration id
	 * 
	 */
	private Map<String, List<FilterQuery>> getSecurityPermissions(OperationResponse operationResponse, String serviceInstanceId, RoutingInfo routingInfo) {
		// Never returns null. The map is empty when routing info, user ID or exploration ID is
		// missing, or when no data set has filters.
		Map<String, List<FilterQuery>> securityPermissionsMap = new HashMap<>(); 
		if(null != routingInfo) {
			String userId = routingInfo.getRoutingValue(RoutingInfo.RoutingKey.ROUTING_KEY_USERID);
			String explorationId = routingInfo.getRoutingValue(RoutingInfo.RoutingKey.ROUTING_KEY_EXPLORATIONID);
			
			// Both IDs are needed for the access-control lookup. Without either one, no
			// permissions are fetched at all.
			if (null != userId && null != explorationId) {
				String requesterService = operationResponse.getReplierServiceID();
				Map<String, DataStoreQuery> dataQueryMap = getDataQueriesFromRBAC(operationResponse.getResultData(), 60000L, 
						explorationId, requesterService, userId, serviceInstanceId, operationResponse.getOperationID());
								
				// getDataQueriesFromRBAC returns null when the response has no result data, hence
				// the null check as well as the empty check.
				if(null != dataQueryMap && ! dataQueryMap.isEmpty()) {
					for(Map.Entry<String, DataStoreQuery> entry : dataQueryMap.entrySet()) {
						List<FilterQuery> securityPermissions = new ArrayList<>();
						FilterUtility.mergePostFilterQueries(entry.getValue(), securityPermissions);
						
						// Data sets whose queries carry no post filters are left out, so a key is
						// present only when there is something to apply.
						if (!securityPermissions.isEmpty()) {
							securityPermissionsMap.put(entry.getKey(), securityPermissions);
						}
					}
				}
			}		
		}
		return securityPermissionsMap;
	}
	
	/**
	 * Fetch data queries for result data from 
	 * Role based access control service.
	 * 
	 * @param resultData - result data list
	 * @param requesterService - Requester service id i.e. source/requester service on which operation need to be executed
	 * @param userId - user id 
	 * @param serviceInstanceId - service instance id
	 * @return data queries by data set, or null if there is no result data
	 */
	private Map<String, DataStoreQuery> getDataQueriesFromRBAC(List<DSDetails> resultData, 
			long expirationPeriod, String explorationId, String requesterService, String userId, String serviceInstanceId, String operationId) {			

		Map<String, DataStoreQuery> dataQueryMap = new HashMap<>();
		// Each result data set becomes its own one-entry map of DST to metadata. Two data sets
		// with the same DST therefore stay as separate list items rather than overwriting each
		// other.
		List<Map<String, List<DSTProperty>>> dstIdDstProperties = new ArrayList<>();

		if(null != resultData && ! resultData.isEmpty()) {
			for(DSDetails dsDetails : resultData) {
				Map<String, List<DSTProperty>> dstPropertiesMap = new HashMap<>();
				dstPropertiesMap.put(dsDetails.getDST(), dsDetails.getMetaData());
				dstIdDstProperties.add(dstPropertiesMap);
			}
			
			List<OperationRequestParameters> operationParameters = new ArrayList<>();
			// A JSON serialization failure or a failed sync call is logged and swallowed. The
			// caller then gets an empty map, which it treats the same as "no restrictions found".
			try {
				operationParameters.add(new OperationRequestParameters(
						"linkedexplorationid", OperationRequestParameters.RequestParameterSourceType.INLINE, explorationId));
				operationParameters.add(new OperationRequestParameters(
						"userid", OperationRequestParameters.RequestParameterSourceType.INLINE, userId));
				operationParameters.add(new OperationRequestParameters(
						"dstidpropertieslist", OperationRequestParameters.RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(dstIdDstProperties)));
				operationParameters.add(new OperationRequestParameters(
						"targetserviceid", OperationRequestParameters.RequestParameterSourceType.INLINE, requesterService));
				operationParameters.add(new OperationRequestParameters(
						"serviceinstanceid", OperationRequestParameters.RequestParameterSourceType.INLINE, serviceInstanceId));
				operationParameters.add(new OperationRequestParameters(
						"executedoperationid", OperationRequestParameters.RequestParameterSourceType.INLINE, operationId));

				OperationRequest operationRequest = new OperationRequest();

				// -1 means "use the default", which is the same 60000 that getSecurityPermissions
				// passes explicitly.
				if (expirationPeriod == -1L)
					expirationPeriod = 60000L;

				operationRequest.setExpirationPeriod(expirationPeriod);
				operationRequest.setReplierServiceID("com.dorvitra.service.rolebasedaccesscontrol");
				operationRequest.setOperationID("GETDATAQUERIESFORRESULTDATA");
				// The requester is the service that ran the original operation, the replier of
				// that operation's response, not this SDK's own service.
				operationRequest.setRequesterServiceID(requesterService);
				operationRequest.setOperationParameters(operationParameters);

				OperationResponse operationResponse = performSyncOperation(operationRequest);

				// Response data holds the data queries per source data set under "srcdsdataqueries"
				if (null != operationResponse && operationResponse.getStatus() == Status.SUCCESS) {
					String responseData = operationResponse.getOperationResponseData();
					if (! Strings.isNullOrEmpty(responseData)) {
						Map<String, Map<String, DataStoreQuery>> responseDataMap = null;
						// A response body that does not deserialize is logged and yields an empty
						// map rather than an exception.
						try {
							responseDataMap = Serialize_JSON.getObject(responseData, new TypeReference<Map<String, Map<String, DataStoreQuery>>>(){});
						} catch (IOException e) {
							LOGGER.error("getDataQueriesFromRBAC Error occured while deserializing dataqueries. sourceDsIds: {}, userid : '{}' explorationid : '{}' exception : ", dstIdDstProperties, userId, explorationId, e);
						}

						if (null != responseDataMap && ! responseDataMap.isEmpty() 
								&& responseDataMap.containsKey("srcdsdataqueries")) {
							Map<String, DataStoreQuery> dstDataQueries = responseDataMap.get("srcdsdataqueries");
							if (null != dstDataQueries && ! dstDataQueries.isEmpty()) {
								dataQueryMap.putAll(dstDataQueries);
							}
						}
					}
				}
			} catch (JsonProcessingException | OperationExecutionException e) {
				LOGGER.error("Exception while getting rules for dsid: {}, user id: {}, requester service :{}", 
						dstIdDstProperties, userId, requesterService);
			}
			return dataQueryMap;
		}
		return null;
	}
}
