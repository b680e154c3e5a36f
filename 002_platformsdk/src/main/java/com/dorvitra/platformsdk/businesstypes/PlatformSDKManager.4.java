package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.index.common.ICLConstants;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.datastore.DataStoreService;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the platform SDK interface. Each public call validates the message IDs, rejects or
 * logs a reuse of a message no longer in CREATED state, and sets the response type. It then
 * dispatches either to a remote endpoint or to the in-process data store service, and finally
 * marks the message PROCESSED.
 */
final class PlatformSDKManager implements PlatformSDKInterface {

    private CommunicationManager manager = null;
    private ServiceEndpointManager endpointManager = null;
    private RequestedOperationManager requestedOperationManager;

    private PlatformSDKConfig configuration = null;

    private final static Logger LOGGER = (Logger) LoggerFactory.getLogger(PlatformSDKManager.class);
    private OperationExecutionManager operationExecutionManager = null;
    private SRCommunicator srCommunicator = null;

    private DataStoreCommunicator datastoreCommunicator = null;
    private ThreadPoolExecutor requestExecutor = null;

    /**
     * Merges the Data Set Properties of the response with the customization held by the SR.
     * @param request
     * The {@link DataSetMetaDataRequest} object
     *
     * @param response
     * The {@link DataSetMetaDataResponse} object
     *
     * @param dstID
     * The Data Set Type ID
     *
     * @throws DuplicateDSTPropertyExist
     * @throws OperationExecutionException
     * @throws IOException
     */
    private void mergeCustomization(DataSetMetaDataRequest request,
                                    DataSetMetaDataResponse response,
                                    String dstID)
            throws DuplicateDSTPropertyExist,
            OperationExecutionException, IOException {

        // Get the properties from the response
        List<DSTProperty> properties = response.getDataSetProperties();

        // Return if the list is null or empty
        if (null == properties || properties.isEmpty()) {
            // With nothing to merge, the response keeps exactly what it had.
            return;
        }

        // Initialize the DSTDetails object
        DSTDetails details = new DSTDetails();
        // The SR receives the response's own properties under the data set type ID, and merges its
        // customization over them for the requesting service.
        details.setId(dstID);
        details.setProperties(properties);

        // Get the merged configuration from the SR
        details = this.srCommunicator.getMergedDSTDetails(details, request.getRequesterServiceID());

        // Return if the details is null OR the details properties is null or empty
        if (null == details
                || null == details.getProperties()
                || details.getProperties().isEmpty()) {
            // A null or empty merge result does not clear the response. The original properties
            // stay in place.
            return;
        }

        // Set the merged DST Properties
        response.setDataSetProperties(details.getProperties());
    }

    // Public Methods and APIs for performing Async Operation Request
    @Override
    public void performAsyncOperation(OperationRequest operationRequest)
            throws OperationExecutionException {

        // Throw if the Requester Service ID is null or empty
        if (null == operationRequest.getRequesterServiceID()
                || operationRequest.getRequesterServiceID().isEmpty()) {

            // Validation failures are unchecked and thrown before any state change or dispatch, so
            // a rejected request is left unmodified.
            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == operationRequest.getReplierServiceID()
                || operationRequest.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Operation ID is null or empty
        if (null == operationRequest.getOperationID()
                || operationRequest.getOperationID().isEmpty()) {

            throw new IllegalArgumentException("Operation ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (operationRequest.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                // The JSON serialization of the whole request sits inside the debug guard, so its
                // cost is paid only when debug logging is on.
                LOGGER.debug("Got duplicate request for performing Async Operation with invocation ID: '{}', complete request: '{}'",
                        operationRequest.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(operationRequest));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateOperationRequestStrictChecking) {
                // With strict checking off, a request that is not in CREATED state is only logged
                // and is then dispatched again, which sends the same invocation a second time.
                throw new OperationExecutionException("Got duplicate request for performing Async Operation with invocation ID: "
                        + operationRequest.getInvocationID());
            }
        }

        // The state becomes PROCESSED only after dispatch returns. If dispatch throws, the request
        // keeps its CREATED state, so a retry of the same object is not treated as a duplicate.
        try {

            // Set the Response Type
            operationRequest.setResponseType(Message.ResponseType.ASYNC);

            // Replier IDs are routed by suffix, not by exact match. Any ID ending in "datastore",
            // "tabularcache" or "cacheservice" is served in-process by DataStoreService. Every
            // other ID is resolved to a remote endpoint and sent through the CommunicationManager.
            // The same three suffixes are tested in the sync and plain operation paths and must
            // stay in step with them.
            if (!operationRequest.getReplierServiceID().endsWith("datastore")
                    && !operationRequest.getReplierServiceID().endsWith("tabularcache")
                    && !operationRequest.getReplierServiceID().endsWith("cacheservice")) {

                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationRequest.getReplierServiceID());

                // Perform the Async Operation Request
                this.manager.performAsyncOperationRequest(operationRequest, endpoint);
            } else {
                // This must run before DataStoreService is called. It attaches the DataQuery and
                // the transfer mode parameter that the in-process path reads from the request.
                updateRequestObject(operationRequest);
                // Only the async in-process path receives the CI service interface and the request
                // executor. The sync in-process calls do not take them.
                DataStoreService.performAsyncOperation(operationRequest, getLinkedServiceId(),
                        getCiServiceInterfaceInstance(), this, getDataAccessInterfaceInstance(),
                        this.datastoreCommunicator, requestExecutor);
            }
            // Change the Message state
            operationRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | NotSupportedException | IOException | TimeOutException |
                InterruptedException ex) {

            throw new OperationExecutionException(ex);
        }
    }

    // Public Methods and APIs for performing Sync Operation Request
    @Override
    public OperationResponse performSyncOperation(OperationRequest operationRequest)
            throws OperationExecutionException {

        // Throw if the Requester Service ID is null or empty
        validateNullOrEmpty(operationRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

        // Throw if the Replier Service ID is null or empty
        validateNullOrEmpty(operationRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");

        // Throw if the Operation ID is null or empty
        validateNullOrEmpty(operationRequest.getOperationID(), "Operation ID cannot be null or empty");

        // Throw if the expiration period is -1
        // Sync Operations cannot have expiration period as -1
        if (-1L == operationRequest.getExpirationPeriod()) {
            // -1 marks an infinite expiration. A sync caller waits for the reply, so it is
            // rejected here. performOperation does not apply this check.
            throw new IllegalArgumentException("Expiration Period cannot be -1 (Infinite)");
        }

        // Check if the request has been already made
        if (operationRequest.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing Sync Operation with invocation ID: '{}', complete request: '{}'",
                        operationRequest.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(operationRequest));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateOperationRequestStrictChecking) {
                throw new OperationExecutionException("Got duplicate request for performing Sync Operation with invocation ID: "
                        + operationRequest.getInvocationID());
            }
        }

        OperationResponse response = null;

        // Only endpoint lookup and unsupported operation failures are wrapped in
        // OperationExecutionException on this path.
        try {

            // Set the Response Type
            operationRequest.setResponseType(Message.ResponseType.SYNC);
            if (!operationRequest.getReplierServiceID().endsWith("datastore")
                    && !operationRequest.getReplierServiceID().endsWith("tabularcache")
                    && !operationRequest.getReplierServiceID().endsWith("cacheservice")) {

                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationRequest.getReplierServiceID());

                // Perform the Operation Requests

                // Manage Operation Request.
                this.requestedOperationManager.manageOperationRequest(operationRequest);

                // On the remote sync path, manageOperationRequest runs before the send. The
                // returned response then passes through manageOperationResponse, and its result
                // replaces the response. performOperation skips both steps.
                response = this.manager.performOperationRequest(operationRequest, endpoint);

                // Manage Operation Response.
                response = this.requestedOperationManager.manageOperationResponse(response);
            } else {
                updateRequestObject(operationRequest);
                response = DataStoreService.performSyncOperation(operationRequest, getLinkedServiceId(),
                        this, getDataAccessInterfaceInstance(), this.datastoreCommunicator);
            }
            // Change the Message state
            operationRequest.setCurrentMessageState(Message.MessageState.PROCESSED);

            return response;
        } catch (EndpointDetailsException | NotSupportedException ex) {

            throw new OperationExecutionException(ex);
        }
    }

    // Public Methods and APIs for performing Operation Request
    @Override
    public OperationResponse performOperation(OperationRequest operationRequest)
            throws OperationExecutionException {

        // Throw if the Requester Service ID is null or empty
        if (null == operationRequest.getRequesterServiceID()
                || operationRequest.getRequesterServiceID().isEmpty()) {

            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == operationRequest.getReplierServiceID()
                || operationRequest.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Operation ID is null or empty
        if (null == operationRequest.getOperationID()
                || operationRequest.getOperationID().isEmpty()) {

            throw new IllegalArgumentException("Operation ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (operationRequest.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing Operation with invocation ID: '{}', complete request: '{}'",
                        operationRequest.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(operationRequest));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateOperationRequestStrictChecking) {
                throw new OperationExecutionException("Got duplicate request for performing Operation with invocation ID: "
                        + operationRequest.getInvocationID());
            }
        }

        // Set the Response Type
        operationRequest.setResponseType(Message.ResponseType.SYNC);

        // The response type is set before the try block here. Everything after it follows the same
        // routing as performSyncOperation, but without the request and response management steps.
        OperationResponse response = null;

        try {
            if (!operationRequest.getReplierServiceID().endsWith("datastore")
                    && !operationRequest.getReplierServiceID().endsWith("tabularcache")
                    && !operationRequest.getReplierServiceID().endsWith("cacheservice")) {
                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationRequest.getReplierServiceID());

                // Perform the operation request
                response = this.manager.performOperationRequest(operationRequest, endpoint);
            } else {
                updateRequestObject(operationRequest);
                response = DataStoreService.performSyncOperation(operationRequest, getLinkedServiceId(), this,
                        getDataAccessInterfaceInstance(), this.datastoreCommunicator);
            }
            // Change the Message state
            operationRequest.setCurrentMessageState(Message.MessageState.PROCESSED);

            return response;
        } catch (EndpointDetailsException | NotSupportedException ex) {
            throw new OperationExecutionException(ex);
        }
    }

    /**
     * @param operationRequest
     * operation request object to update the with data query from operation request parameters if the operation is to
     * fetch data set data
     *
     */

    private void updateRequestObject(OperationRequest operationRequest) {
        // This reads the parameter map once. Both branches below look up "datasetid" in that same
        // map.
        Map<String, OperationRequestParameters> parameterMap = operationRequest.getOperationParametersMap();

        // A DataQuery is attached only for tabularcache or datastore repliers that carry a
        // "datasetid" parameter. The "cacheservice" suffix is routed in-process but gets no query
        // here.
        if ((operationRequest.getReplierServiceID().endsWith("tabularcache") ||
                operationRequest.getReplierServiceID().endsWith("datastore"))
                && parameterMap.get("datasetid") != null) {
            String dataQueryId = parameterMap.get("datasetid").getValue();
            // The list holds exactly one query and replaces any list already on the request. When
            // getDataStoreQuery returns null, the request's existing query is left untouched.
            List<DataQuery> dataQueryList = new ArrayList<>();
            DataQuery dataQuery = getDataStoreQuery(dataQueryId);
            if (dataQuery != null) {
                dataQueryList.add(dataQuery);
                operationRequest.setDataQuery(dataQueryList);
            }
        }

        // For delete dataset by criteria, add the transfer mode of the parent operation to the parameters
        if (DataStoreService.SupportedOperations.DELETEDATASETBYCRITERIA.name()
                .equalsIgnoreCase(operationRequest.getOperationID()) && parameterMap.get("datasetid") != null) {
            String parentOptInvocationId = operationRequest.getReferenceOperationInvocationId();

            LOGGER.debug("Inside updateRequestObject operation is delete data by criteria, invocation Id : {} and parent operation Invocation Id : {} "
                    , operationRequest.getInvocationID(), parentOptInvocationId);

            // The transfer mode is looked up only when a parent invocation ID is present. The
            // lookup is keyed by both the dataset ID and that parent ID. A null mode adds no
            // parameter.
            if (parentOptInvocationId != null && !parentOptInvocationId.isEmpty()) {
                String datasetId = parameterMap.get("datasetid").getValue();
                ICLConstants.TransferDataSetMode trsfrMode = this.operationExecutionManager.getOperationMode(datasetId,
                        parentOptInvocationId);

                LOGGER.debug("Inside updateRequestObject operation is delete data by criteria invocation Id : {}, " +
                                "parent operation Invocation Id : {}, datasetId : {} and tranfermode: {}",
                        operationRequest.getInvocationID(), parentOptInvocationId, datasetId,
                        trsfrMode);

                if (trsfrMode != null) {
                    OperationRequestParameters operationRequestParameters = new OperationRequestParameters();
                    operationRequestParameters.setName("operationTransferMode");
                    operationRequestParameters.setValue(trsfrMode.name());
                    // The mode is appended to the operation parameter list under the name
                    // "operationTransferMode". Nothing here removes an entry added by an earlier
                    // call on the same request.
                    operationRequest.getOperationParameters().add(operationRequestParameters);
                }
            }
        }
    }

    // Public Methods and APIs for performing Operation Response
    @Override
    public void sendOperationResponse(OperationResponse operationResponse)
            throws OperationResponseException {

        // Throw if the Operation Response is null
        if (null == operationResponse) {
            throw new IllegalArgumentException("OperationResponse cannot null");
        }

        // Throw if the Requester Service ID is null or empty
        if (null == operationResponse.getRequesterServiceID()
                || operationResponse.getRequesterServiceID().isEmpty()) {

            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == operationResponse.getReplierServiceID()
                || operationResponse.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Operation ID is null or empty
        if (null == operationResponse.getOperationID()
                || operationResponse.getOperationID().isEmpty()) {

            throw new IllegalArgumentException("Operation ID cannot be null or empty");
        }

        // Throw if the Correlation ID is null or empty
        if (null == operationResponse.getCorrelationID()
                || operationResponse.getCorrelationID().isEmpty()) {

            throw new IllegalArgumentException("Correlation id cannot be null or empty");
        }

        try {

            // The details are fetched by correlation ID before the multiple-response check. The
            // service instance ID is cast to String and is null when the map has no such key.
            Map<String, Object> details = this.operationExecutionManager.getDetailsFromOperationRequest(operationResponse.getCorrelationID(),
                    Arrays.asList("serviceinstanceid"));
            // Get the service instance id
            String serviceInstanceId = (String) details.get("serviceinstanceid");

            // Handle the code path for multiple responses.
            boolean isMultipleResponseDetected =
                    this.operationExecutionManager.validateAndRaiseOperationCompleted(operationResponse, false,
                            this.datastoreCommunicator);

            // Process the Operation Response, if no multiple response was detected
            if (!isMultipleResponseDetected) {
                // The check covers only the path that forwards the response. NullPointerException
                // is not in the catch list below, so it reaches the caller unwrapped rather than
                // as OperationResponseException.
                if (endpointManager == null) {
                    throw new NullPointerException("endpointManager is Null. 'sendAsyncOperationResponse'");
                }
                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationResponse.getRequesterServiceID());

                // Permission filters are built from the response, the service instance ID found
                // above and the routing info. They are handed to the manager together with the
                // response.
                Map<String, List<FilterQuery>> securityPermissionsMap = getSecurityPermissions(operationResponse, serviceInstanceId, operationResponse.getRoutingInfo());
                // Process the Operation Response
                this.manager.processOperationResponse(operationResponse, endpoint, securityPermissionsMap);
            }
            // Change the Message state
            operationResponse.setCurrentMessageState(Message.MessageState.PROCESSED);

        } catch (EndpointDetailsException | CommunicationException | RaiseEventException | InterruptedException
                | DataSizeLimitExceedException | NotSupportedException | IOException | TimeOutException |
                DSTPropertyMismatchException ex) {

            throw new OperationResponseException(ex);
        }
    }

    // Public Methods and APIs for performing Transfer Dataset cancel request
    @Override
    public void cancelTransferDataSet(TransferCancelDetails transferCancelDetails)
            throws TransferCancelRequestException {

        // Throw if the Requester Service ID is null or empty
        validateNullOrEmpty(transferCancelDetails.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

        // Throw if the Replier Service ID is null or empty
        validateNullOrEmpty(transferCancelDetails.getReplierServiceID(), "Replier Service ID cannot be null or empty");

        // Throw if the Data Set ID is null or empty
        validateNullOrEmpty(transferCancelDetails.getDataSetID(), "Data Set ID cannot be null or empty");

        // Check if the request has been already made
        if (transferCancelDetails.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing transfer cancel with invocation ID: '{}', complete request: '{}'",
                        transferCancelDetails.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(transferCancelDetails));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateTransferDatasetRequestStrictChecking) {
                // Cancel requests share the duplicate-checking flag with transfer dataset
                // requests. Turning it on affects both.
                throw new TransferCancelRequestException("Got duplicate request for performing transfer cancel with invocation ID: "
                        + transferCancelDetails.getInvocationID());
            }
        }

        try {

            // Set the Response Type
            transferCancelDetails.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferCancelDetails.getReplierServiceID());

            // Perform the transfer cancel requests
            this.manager.cancelTransferData(transferCancelDetails, endpoint);

            // Change the Message state
            transferCancelDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new TransferCancelRequestException(ex);
        }
    }

    // Public Methods and APIs for performing Transfer Dataset Request
    @Override
    public void transferDataSet(TransferDataSetDetails transferDataSetDetails)
            throws TransferDatasetRequestException {

        // Throw if the Requester Service ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

        // Throw if the Replier Service ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getReplierServiceID(), "Replier Service ID cannot be null or empty");

        // Throw if the Data Set ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getDataSetID(), "Data Set ID cannot be null or empty");

        // Throw if the Target Dataset ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getTargetDatasetID(), "Target Data Set ID cannot be null or empty");

        // Throw if the Target Service ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getTargetServiceID(), "Target Service ID cannot be null or empty");

        // Check if the request has been already made
        if (transferDataSetDetails.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing transfer dataset with invocation ID: '{}', complete request: '{}'",
                        transferDataSetDetails.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(transferDataSetDetails));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateTransferDatasetRequestStrictChecking) {
                throw new TransferDatasetRequestException("Got duplicate request for performing transfer dataset with invocation ID: "
                        + transferDataSetDetails.getInvocationID());
            }
        }

        // As with cancel, the transfer request always goes to the replier's remote endpoint. There
        // is no in-process route for it.
        try {
            // Set the Reponse type
            transferDataSetDetails.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferDataSetDetails.getReplierServiceID());

            // Transfer the dataset request
            this.manager.transferData(transferDataSetDetails, endpoint);

            // Change the Message state
            transferDataSetDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new TransferDatasetRequestException(ex);
        }
    }

    // Public Methods and APIs for performing Get Dataset Request
    @Override
    public void getDataSet(GetDataSetRequestDetails getDataSetDetails)
            throws GetDatasetRequestException {

        // Throw if the Requester Service ID is null or empty
        if (null == getDataSetDetails.getRequesterServiceID()
                || getDataSetDetails.getRequesterServiceID().isEmpty()) {

            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == getDataSetDetails.getReplierServiceID()
                || getDataSetDetails.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Data Set ID is null or empty
        if (null == getDataSetDetails.getDataSetID()
                || getDataSetDetails.getDataSetID().isEmpty()) {

            throw new IllegalArgumentException("Data Set ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (getDataSetDetails.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing get dataset with invocation ID: '{}', complete request: '{}'",
                        getDataSetDetails.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(getDataSetDetails));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateGetDatasetRequestStrictChecking) {
                throw new GetDatasetRequestException("Got duplicate request for performing get dataset with invocation ID: "
                        + getDataSetDetails.getInvocationID());
            }
        }

        // A get dataset request is always asynchronous and always goes to a remote endpoint,
        // whatever the replier ID suffix.
        try {
            // Set the Response type
            getDataSetDetails.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(getDataSetDetails.getReplierServiceID());

            // Make the Get Dataset Request
            this.manager.getDataSet(getDataSetDetails, endpoint);

            // Change the Message state
            getDataSetDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new GetDatasetRequestException(ex);
        }
    }

    // Public Methods and APIs for sending the Transfer Cancel Response
    @Override
    public void sendTransferCancelResponse(StatusMessage transferCancelStatus)
            throws SendTransferCancelResponseException {

        // Throw if the Requester Service ID is null or empty
        if (null == transferCancelStatus.getRequesterServiceID()
                || transferCancelStatus.getRequesterServiceID().isEmpty()) {

            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == transferCancelStatus.getReplierServiceID()
                || transferCancelStatus.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (transferCancelStatus.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for sending transfer cancel response with invocation ID: '{}', complete request: '{}'",
                        transferCancelStatus.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(transferCancelStatus));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateSendTransferDatasetResponseStrictChecking) {
                // Duplicate cancel responses are governed by the send-transfer-response flag, not
                // by the cancel request flag.
                throw new SendTransferCancelResponseException("Got duplicate request for sending transfer cancel response with invocation ID: "
                        + transferCancelStatus.getInvocationID());
            }
        }

        // The endpoint here is resolved from the requester service ID, because the cancel status
        // travels back to the requester. Requests in this class resolve the replier instead.
        try {

            // Set the response type
            transferCancelStatus.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferCancelStatus.getRequesterServiceID());

            // Send Transfer Data Set Response
            this.manager.sendTransferDataSetResponse(transferCancelStatus, endpoint);

            // Change the Message state
            transferCancelStatus.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new SendTransferCancelResponseException(ex);
        }
    }

}
