package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.ICLConstants;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.datastore.DataStoreService;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.ExcecutorServiceHelperUtility;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches incoming platform messages to the service and data access interfaces and stores,
 * updates and deletes data set records through the data store communicator.
 */
final class PlatformSDKManager implements PlatformSDKInterface {
    private CommunicationManager manager = null;
    private ServiceEndpointManager endpointManager = null;
    private CIServiceInterface serviceInterface;
    private CIDataAccessInterface dataAccessInterface;
    private RequestedOperationManager requestedOperationManager;
    private PlatformSDKConfig configuration = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformSDKManager.class);
    private SubscriptionMap subscriptionMap = null;
    private ThreadPoolExecutor platformAsyncMessageExecutor = null;
    private String endpointDetailUpdateSubcriptionID = null;
    private String heartbeatRequestSubcriptionId = null;
    private Object heartbeatThreadStopObject = new Object();
    private OperationExecutionManager operationExecutionManager = null;

    private DataStoreCommunicator datastoreCommunicator = null;

    /**
     * Stores one incoming data set using the filters, selected columns and IDs recorded for the
     * parent invocation. Empty or null properties are rejected before any store call. SUCCESS is
     * set only when no exception is thrown.
     */
    private StatusMessage sendDataToDataStore(ProcessDataSetRequest dataSetRequest)
            throws SendDatasetRequestException, DSTPropertyMismatchException {
        StatusMessage statusMessage = new StatusMessage(dataSetRequest);
        if (null == dataSetRequest.getDataSetProperties()
                || dataSetRequest.getDataSetProperties().isEmpty()) {
            throw new IllegalArgumentException(
                    "DST Property can not be null or empty in send Data Request");
        }
        try {
            DataSetInsertOtherInfo otherInfo = operationExecutionManager
                    .getDataSetInsertInfo(dataSetRequest);
            List<FilterQuery> filters = operationExecutionManager.getOutputDataQuery(
                    dataSetRequest.getParentInvocationId(), dataSetRequest.getDataSetID());
            Set<String> selectedColumns = operationExecutionManager.getSelectedColumns(
                    dataSetRequest.getParentInvocationId(), dataSetRequest.getDataSetID());
            String userId = operationExecutionManager
                    .getRequesterUserId(dataSetRequest.getParentInvocationId());
            String serviceInstanceId = operationExecutionManager
                    .getServiceInstanceId(dataSetRequest.getParentInvocationId());
            String replierServiceId = operationExecutionManager
                    .getReplierServiceId(dataSetRequest.getParentInvocationId());
            String operationId = operationExecutionManager
                    .getOperationId(dataSetRequest.getParentInvocationId());
            long filteredRecordCount = DataStoreService.storeDataToStorageService(dataSetRequest,
                    dataSetRequest.getMessage(), datastoreCommunicator, this, otherInfo, filters,
                    selectedColumns, userId, replierServiceId, serviceInstanceId, operationId);
            // A count of zero or less leaves the operation's generated record total unchanged.
            if (filteredRecordCount > 0) {
                operationExecutionManager.updateRecordGeneratedByOperation(
                        dataSetRequest.getDataSetID(), dataSetRequest.getParentInvocationId(),
                        filteredRecordCount);
            }
        } catch (DataStoreException ex) {
            // Error codes starting with DS_RES_ mark a failed restore; only these are also
            // recorded against the data set through setErrorInfo, while other codes are just
            // logged. Both kinds are rethrown.
            if (ex.getErrorCode().startsWith("DS_RES_")) {
                LOGGER.error(
                        "Error occurred while ingesting data since restore failed for DataSetId: '{}', ErrorCode: '{}', ErrorDesc: '{}', Exception : ",
                        dataSetRequest.getDataSetID(), ex.getErrorCode(), ex.getMessage(), ex);
                operationExecutionManager.setErrorInfo(dataSetRequest.getDataSetID(),
                        ex.getErrorCode(), ex.getMessage());
            } else {
                LOGGER.error("Error occurred while ingesting data DataSetId: "
                        + dataSetRequest.getDataSetID() + " Exception:'{}'", ex);
            }
            // Only the message is carried into the new exception; the stack trace is kept only in
            // the log entry above.
            throw new SendDatasetRequestException(ex.getMessage());
        }
        statusMessage.setStatus(Status.SUCCESS);
        return statusMessage;
    }

    /**
     * Follows the same error handling as sendDataToDataStore, including the restore-failure
     * recording.
     */
    private StatusMessage deleteDataFromStore(DeleteDataSetRequest dataSetRequest)
            throws DeleteDatasetRequestException {
        StatusMessage statusMessage = new StatusMessage(dataSetRequest);

        try {
            DataStoreService.deleteDataFromStorageService(dataSetRequest,
                    datastoreCommunicator, this);
        } catch (DataStoreException ex) {
            if (ex.getErrorCode().startsWith("DS_RES_")) {
                LOGGER.error(
                        "Error occurred while deleting data since restore failed for DataSetId: '{}', ErrorCode: '{}', ErrorDesc: '{}', Exception : ",
                        dataSetRequest.getDataSetID(), ex.getErrorCode(), ex.getMessage(), ex);
                operationExecutionManager.setErrorInfo(dataSetRequest.getDataSetID(),
                        ex.getErrorCode(), ex.getMessage());
            } else {
                LOGGER.error("Error occurred while deleting data DataSetId: "
                        + dataSetRequest.getDataSetID() + " Exception:'{}'", ex);
            }
            throw new DeleteDatasetRequestException(ex.getMessage());

        }
        statusMessage.setStatus(Status.SUCCESS);
        return statusMessage;

    }

    /**
     * The transfer mode is looked up only when a parent invocation ID is present. Otherwise
     * sendDataForUpdate gets a null mode. Unlike the insert and delete paths, a DataStoreException
     * reaches the caller unwrapped.
     */
    private StatusMessage sendDataForUpdateToDataStore(UpdateDataSetRequest dataSetRequest)
            throws UpdateDatasetRequestException, DataStoreException, DSTPropertyMismatchException {
        String parentOptInvocationId = dataSetRequest.getParentInvocationId();
        ICLConstants.TransferDataSetMode trsfrMode = null;
        if (parentOptInvocationId != null && !parentOptInvocationId.isEmpty()) {
            trsfrMode = operationExecutionManager.getOperationMode(dataSetRequest.getDataSetID(),
                    parentOptInvocationId);
        }
        return DataStoreService.sendDataForUpdate(dataSetRequest, dataSetRequest.getMessage(),
                datastoreCommunicator, this, trsfrMode);
    }

    /**
     * Throws IllegalArgumentException carrying the caller's text when the value is null or empty.
     */
    private void validateNullOrEmpty(String value, String msg) {
        if ((null == value) || (value.isEmpty())) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Going over the thread threshold only logs a warning; the task is still submitted to the
     * executor.
     */
    void processAsyncIncomingMessage(final Message message) {
        if (ExcecutorServiceHelperUtility.returnActiveThreadPercentage(
                platformAsyncMessageExecutor) > configuration.maxThreasholdPercent) {
            LOGGER.warn(
                    "ThreadPool limit greater than {}% in:{},method:{}, Thread Name:{},Active thread count:{},Total thread count:{}",
                    configuration.maxThreasholdPercent, this.getClass(),
                    " processAsyncIncomingMessage ", platformAsyncMessageExecutor,
                    platformAsyncMessageExecutor.getActiveCount(),
                    platformAsyncMessageExecutor.getMaximumPoolSize());
        }
        Runnable asyncProcessMessageTask = () -> {
            long startTime = System.currentTimeMillis();
            try {
                processIncomingMessage(message);
            } catch (Exception e) {
                LOGGER.error("Error occured in Processing Message Error : ", e);
            } catch (ThreadDeath e) {
                LOGGER.error("Error occured in Processing Message Error : ", e);
                throw e;
            } finally {
                long endTime = System.currentTimeMillis();
                // A task is logged when its run time reaches the limit. With a limit of 5000, a
                // task taking 5000 ms is logged and one taking 4999 ms is not.
                if ((endTime - startTime) >= configuration.minTimeConsumedByThreadToLog) {
                    LOGGER.warn(
                            "Total Time Required to Process Incoming Message In Thread : '{}', Time Taken : '{}'",
                            Thread.currentThread().getName(), (endTime - startTime));
                }
            }
        };
        platformAsyncMessageExecutor.execute(asyncProcessMessageTask);
    }

    /**
     * Dispatches a message synchronously by its type. An unlisted type throws
     * NotSupportedException with the message serialized to JSON.
     */
    void processIncomingMessage(Message message)
            throws EndpointDetailsException, InterruptedException, TimeOutException,
            NotSupportedException, IOException, CommunicationException, DataSizeLimitExceedException {

        switch (message.getType()) {
            case TRANSFER_DATA_SET_REQUEST:
                transferDataSetRequest(message);
                break;
            case TRANSFER_CANCEL_REQUEST:
                cancelTransferRequest(message);
                break;
            case GET_DATA_SET_REQUEST:
                getDataSetRequest(message);
                break;
            case DATA_SET_STATISTICS_REQUEST:
                dataSetStatisticsRequest(message);
                break;
            case PROCESS_DATA_SET_REQUEST:
                processDataSetRequest(message);
                break;
            case DST_SCHEMA_REQUEST:
                dstSchemaRequest(message);
                break;
            case PROCESS_DATA_SET_META_DATA_REQUEST:
                processDataSetMetaDataRequest(message);
                break;
            case OPERATION_REQUEST:
                operationRequest(message);
                break;
            case OPERATION_RESPONSE:
                operationResponse(message);
                break;
            case OPERATION_STATE_CHANGE_REQUEST:
                operationStateChangeRequest(message);
                break;
            case OPERATION_STATUS_REQUEST:
                operationStatusRequest(message);
                break;
            case TRANSFER_DATA_SET_RESPONSE:
                transferDataSetResponse(message);
                break;
            case TRANSFER_CANCEL_RESPONSE:
                cancelTransferDataSetResponse(message);
                break;
            case GET_DATA_SET_RESPONSE:
                getDatasetResponse(message);
                break;
            case EVENT:
                processEvent(message);
                break;
            case DATA_SET_META_DATA_REQUEST:
                dataSetMetaDataRequest(message);
                break;
            default:
                throw new NotSupportedException("Unknown message type encountered: "
                        + message.getType() + " Message : " + Serialize_JSON.getJSONString(message));
        }
    }

    /**
     * A response is sent to the requester on every path that gets past the endpoint lookup.
     * Exceptions and a null reply from the service both become FAILURE responses. The endpoint is
     * looked up by the requester service ID taken from the response.
     */
    private void dataSetMetaDataRequest(Message message)
            throws EndpointDetailsException, NotSupportedException, DataSizeLimitExceedException,
            CommunicationException, TimeOutException, InterruptedException, IOException {
        DataSetMetaDataResponse dataSetMetaDataResponse = null;
        DataSetMetaDataRequest dataSetMetaDataRequest = null;
        try {
            dataSetMetaDataRequest = new DataSetMetaDataRequest(message);
            dataSetMetaDataResponse = dataAccessInterface
                    .getDataSetMetaData(new DataSetMetaDataRequest(message));

        } catch (Exception ex) {
            // The request is null here when its own construction failed, so the response is built
            // from a null request.
            dataSetMetaDataResponse = new DataSetMetaDataResponse(dataSetMetaDataRequest);
            dataSetMetaDataResponse.setStatus(Status.FAILURE);
            dataSetMetaDataResponse
                    .setErrorDesc("Error occured in Data set meta data request processing by service, Error : "
                            + ex.toString());
            if (dataSetMetaDataRequest != null) {
                LOGGER.error(
                        "Error occured in Data set meta data request processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data set ID: ''{}, Replier Service: '{}', Error : ",
                        dataSetMetaDataRequest.getInvocationID(),
                        dataSetMetaDataRequest.getCorrelationID(), dataSetMetaDataRequest.getDSTId(),
                        dataSetMetaDataRequest.getDataSetID(),
                        dataSetMetaDataRequest.getReplierServiceID(), ex);
            }
        }
        if (null == dataSetMetaDataResponse) {
            dataSetMetaDataResponse = new DataSetMetaDataResponse(dataSetMetaDataRequest);
            dataSetMetaDataResponse.setStatus(Status.FAILURE);
            dataSetMetaDataResponse
                    .setErrorDesc("Null response recieved from the replier service");
            LOGGER.error(
                    "Null response got in Data set meta data request processing by service, Request: Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data set ID: ''{}, Replier Service: '{}'",
                    dataSetMetaDataRequest.getInvocationID(),
                    dataSetMetaDataRequest.getCorrelationID(), dataSetMetaDataRequest.getDSTId(),
                    dataSetMetaDataRequest.getDataSetID(),
                    dataSetMetaDataRequest.getReplierServiceID());
        }
        // Empty data set properties on a SUCCESS reply are only logged; the response still goes
        // out as SUCCESS.
        if (Status.SUCCESS == dataSetMetaDataResponse.getStatus()) {
            if (dataSetMetaDataRequest != null) {
                if (null == dataSetMetaDataResponse.getDataSetProperties()
                        || dataSetMetaDataResponse.getDataSetProperties().isEmpty()) {
                    LOGGER.error(
                            "Null or empty data set attributes send by the service, Request: Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data set ID: ''{}, Replier Service: '{}'",
                            dataSetMetaDataRequest.getInvocationID(),
                            dataSetMetaDataRequest.getCorrelationID(),
                            dataSetMetaDataRequest.getDSTId(),
                            dataSetMetaDataRequest.getDataSetID(),
                            dataSetMetaDataRequest.getReplierServiceID());
                }
            }
        }
        EndPointDetails endpoint = endpointManager
                .getserviceEndpoint(dataSetMetaDataResponse.getRequesterServiceID());

        manager.sendDataSetMetaDataResponse(dataSetMetaDataResponse, endpoint);

    }

    /**
     * Routes an event to each matching subscription. Endpoint-update events mark the requester's
     * endpoint details dirty, and heartbeat events wake the threads waiting for them. Every other
     * event goes first to the requested operation manager, and to the service only if that manager
     * did not handle it.
     */
    private void processEvent(Message message) {
        Event eventInfo = new Event(message);
        List<String> subscriptionIDs = subscriptionMap
                .getMatchedSubscriptions(eventInfo.getEventIdentifiers());
        // With no match this only logs; the loop below then does nothing.
        if (subscriptionIDs.isEmpty()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                        "No subscription id found, Event Name: '{}', Correlation ID: '{}', Publisher service: '{}', idnetifiers: '{}'",
                        eventInfo.getEventName(), eventInfo.getCorrelationID(),
                        eventInfo.getEventPublisherServiceID(),
                        Serialize_JSON.getJSONStringForLogging(eventInfo.getEventIdentifiers()));
            }
        }
        for (String subscriptionID : subscriptionIDs) {
            // A fresh Event is built for each subscription so that setting the subscription ID on
            // one copy never shows up in the copy handed to another subscriber.
            Event eventInfoPerSubscription = new Event(message);
            // equalsIgnoreCase returns false for a null ID, so until these subscription IDs are
            // set every matched event falls through to the last branch.
            if (subscriptionID.equalsIgnoreCase(endpointDetailUpdateSubcriptionID)) {
                // The identifier key is looked up in lower case.
                endpointManager.setEndPointDetailDirty(
                        (String) eventInfoPerSubscription.getEventIdentifiers()
                                .get(EndpointDetailUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID
                                        .toString().toLowerCase()));
            } else if (subscriptionID.equalsIgnoreCase(heartbeatRequestSubcriptionId)) {
                // notifyAll needs the monitor of heartbeatThreadStopObject, otherwise it throws
                // IllegalMonitorStateException; it wakes every thread waiting on that object.
                synchronized (heartbeatThreadStopObject) {
                    heartbeatThreadStopObject.notifyAll();
                }
            } else {
                eventInfoPerSubscription.setSubscriptionID(subscriptionID);
                try {
                    boolean isRequestProcessed = requestedOperationManager
                            .processEvent(eventInfoPerSubscription);
                    if (!isRequestProcessed) {
                        serviceInterface.processEvent(eventInfoPerSubscription);
                    }
                } catch (Exception ex) {
                    LOGGER.error(
                            "Error occured in processing the event by the service, Event Info:, Event Name: '{}', Correlation ID: '{}', Publisher service: '{}', Error: ",
                            eventInfoPerSubscription.getEventName(),
                            eventInfoPerSubscription.getCorrelationID(),
                            eventInfoPerSubscription.getEventPublisherServiceID(), ex);
                }
            }
        }

    }

    /**
     * Errors from the service are logged and swallowed; nothing is sent back.
     */
    private void operationResponse(Message message) {
        OperationResponse response = null;
        try {
            response = new OperationResponse(message);
            serviceInterface.processOperationResponse(response);
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Operation response processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Error : ",
                    message.getInvocationID(), message.getCorrelationID(), ex);
        }
    }

    private void operationRequest(Message message) {
        OperationRequest operationRequest = null;
        // Built outside the try so the catch blocks can log its fields; an exception from this
        // constructor goes to the caller instead.
        operationRequest = new OperationRequest(message);
        try {
            operationExecutionManager.operationInitiated(operationRequest);
            updateMaxTimeForService(operationRequest.getSendTime().getTime(),
                    operationRequest.getResponseType(), operationRequest.getRequesterServiceID());
            // An abort recorded for this invocation ID before the request arrived makes it reply
            // ABORTED with PESC_2000 instead of running. The abort entry is removed only after
            // that response is sent.
            boolean isRequestExist = tryGetAbortRequest(operationRequest.getInvocationID());
            if (isRequestExist) {
                OperationResponse response = new OperationResponse(operationRequest);
                response.setStatus(Status.ABORTED);
                response.setErrorCode("PESC_2000");
                response.setErrorDesc("Operation aborted by plateformSDK");
                this.sendOperationResponse(response);
                removeAbortRequest(operationRequest.getInvocationID());
            } else {
                // The system context must be attached before the service sees the request in
                // performOperation.
                updateExplorationDSContextInRequest(operationRequest);
                serviceInterface.performOperation(operationRequest);
            }
        } catch (OperationExecutionException ex) {
            LOGGER.debug(
                    "Duplicate Operation detected in the system. Dropping the operation request. Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', DST ID: '{}', Replier Service: '{}', Error : ",
                    operationRequest.getInvocationID(), operationRequest.getCorrelationID(),
                    operationRequest.getOperationID(), operationRequest.getOperationDst(),
                    operationRequest.getReplierServiceID(), ex);
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Operation Request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', DST ID: '{}', Replier Service: '{}', Error : ",
                    operationRequest.getInvocationID(), operationRequest.getCorrelationID(),
                    operationRequest.getOperationID(), operationRequest.getOperationDst(),
                    operationRequest.getReplierServiceID(), ex);
        }
    }

    /**
     * Always attaches a SystemOperationContext, even when reading the routing info or the queries
     * fails. On failure, whatever IDs were collected up to that point are still used. Duplicate
     * data set IDs collapse in the HashSet, so the list order does not follow the query order.
     * Queries with a null definition are skipped.
     */
    private void updateExplorationDSContextInRequest(OperationRequest operationRequest) {
        String explorationId = null;
        Set<String> datasetIds = null;
        try {
            RoutingInfo routingInfo = operationRequest.getRoutingInfo();
            if (null != routingInfo) {
                explorationId = routingInfo
                        .getRoutingValue(RoutingInfo.RoutingKey.ROUTING_KEY_EXPLORATIONID);
            }
            List<DataQuery> dataQueries = operationRequest.getDataQuery();
            if (null != dataQueries && !dataQueries.isEmpty()) {
                datasetIds = new HashSet<>(dataQueries.size());
                for (DataQuery query : dataQueries) {
                    String dataStoreQueryString = query.getQuerydefination();
                    if (null != dataStoreQueryString) {
                        DataStoreQuery dataStoreQuery = DataStoreQuery
                                .createDataStoreQueryObject(dataStoreQueryString);
                        datasetIds.add(dataStoreQuery.getDatasetId());
                    }
                }
            }
        } catch (Exception exc) {
            LOGGER.error("Exception in updateExplorationDSContextInRequest ");
        }
        SystemOperationContext context = new SystemOperationContext();
        if (null != explorationId) {
            List<String> explorationIdList = new ArrayList<>(1);
            explorationIdList.add(explorationId);
            context.setExplorationIds(explorationIdList);
        }
        if (null != datasetIds) {
            context.setDatasetIds(new ArrayList<>(datasetIds));
        }
        operationRequest.setSystemOperationContext(context);
    }

    /**
     * The requested operation manager gets the first chance at the response; the data access
     * interface sees it only when that manager did not process it, and then receives a new
     * StatusMessage built from the message.
     */
    private void getDatasetResponse(Message message) {
        StatusMessage getDataSetResponseStatusMessage = null;
        try {
            getDataSetResponseStatusMessage = new StatusMessage(message);
            boolean isRequestProcessed = requestedOperationManager
                    .processGetDataSetResponse(getDataSetResponseStatusMessage);
            if (!isRequestProcessed) {
                dataAccessInterface.processGetDataSetResponse(new StatusMessage(message));
            }
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Get data set response processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', status '{}', Error : ",
                    message.getInvocationID(), message.getCorrelationID(),
                    getDataSetResponseStatusMessage, ex);
        }
    }

    /**
     * Errors from the data access interface are logged and swallowed; the status is null in the
     * log if parsing the message failed.
     */
    private void transferDataSetResponse(Message message) {
        StatusMessage transferDataSetResponseStatus = null;
        try {
            transferDataSetResponseStatus = new StatusMessage(message);
            dataAccessInterface.processTransferDataSetResponse(transferDataSetResponseStatus);
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Transfer data set response processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', status '{}', Error : ",
                    message.getInvocationID(), message.getCorrelationID(),
                    transferDataSetResponseStatus, ex);
        }
    }

}
