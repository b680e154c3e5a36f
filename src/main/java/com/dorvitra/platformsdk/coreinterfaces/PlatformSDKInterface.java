package com.dorvitra.platformsdk.coreinterfaces;

import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequestException;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.DatasetMetaDataRequestException;
import com.dorvitra.platformsdk.businesstypes.DatasetStatisticsException;
import com.dorvitra.platformsdk.businesstypes.DeleteDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.DeleteDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.EventSubscriptionException;
import com.dorvitra.platformsdk.businesstypes.EventUnsubscriptionException;
import com.dorvitra.platformsdk.businesstypes.GetDataSetRequestDetails;
import com.dorvitra.platformsdk.businesstypes.GetDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.GetDatasetResponseException;
import com.dorvitra.platformsdk.businesstypes.OperationExecutionException;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.OperationResponseException;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStateException;
import com.dorvitra.platformsdk.businesstypes.OperationStatusException;
import com.dorvitra.platformsdk.businesstypes.OperationStatusRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStatusResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKInitializeException;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKStartException;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.RaiseEventException;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileException;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileRequest;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileResponse;
import com.dorvitra.platformsdk.businesstypes.SendDatasetMetaDataRequestException;
import com.dorvitra.platformsdk.businesstypes.SendDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.SendTransferCancelResponseException;
import com.dorvitra.platformsdk.businesstypes.SendTransferDatasetResponseException;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.StoreFileException;
import com.dorvitra.platformsdk.businesstypes.StoreFileRequest;
import com.dorvitra.platformsdk.businesstypes.StoreFileResponse;
import com.dorvitra.platformsdk.businesstypes.SubscriptionDetails;
import com.dorvitra.platformsdk.businesstypes.TransferCancelDetails;
import com.dorvitra.platformsdk.businesstypes.TransferCancelRequestException;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;
import com.dorvitra.platformsdk.businesstypes.TransferDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.UnsubscriptionDetails;
import com.dorvitra.platformsdk.businesstypes.UpdateDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.UpdateDatasetRequestException;
import com.dorvitra.platformsdk.filestore.RetrieveFileCallbackInterface;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;

/**
 * The PlatformSDKInterface is the entry point of the Platform SDK, used by the
 * service to initiate data exchange operations and also to
 * receive the CIServiceInterface object for Application Handler and CIDataAccessInterface for
 * Data Access Handler. It exposes the operations required by the service:
 * lifecycle management, events, operations, data set exchange and file storage.
 */
public interface PlatformSDKInterface
{

    /**
     * This call needs to be called by the service to pass the reference of the 
     * Application and DataAccess handlers.
     *
     * @param linkedServiceId The service ID the Platform SDK instance is configured with
     * @param linkedServiceInstanceId The instance ID of the linked service
     * @param _CIServiceInterface The application handler
     * @param _CIDataAccessInterface The data access handler
     * @throws PlatformSDKInitializeException
     */
    void initialize(String linkedServiceId, String linkedServiceInstanceId,
            CIServiceInterface _CIServiceInterface, CIDataAccessInterface _CIDataAccessInterface)
            throws PlatformSDKInitializeException;

    /**
     * This service will free all the resources occupied by the platform SDK.
     * This service need to be called from the service to free any occupied
     * resource.
     */
    void deInitialize();

    /**
     * The service calls this to start the Platform SDK.
     *
     * @throws PlatformSDKStartException
     */
    void start() throws PlatformSDKStartException;

    /**
     * To stop the Platform SDK library instance created by the the
     * application.
     */
    void stop();

    /**
     * This call returns the service ID the Platform SDK instance was
     * configured with.
     *
     * @return The service ID that Platform SDK has been configured for is
     * returned.
     */
    String getLinkedServiceId();

    /**
     * This call allows the service to subscribe to events with the platform.
     *
     * @param event The event details of the service which has to be subscribed
     * @param isCallBackHandlerRequired boolean parameter which if true subscribes
     * to event on a new thread else register the
     * event subscription on the same thread
     * @return A service defined unique request identifier that will be passed
     * back for each event raised will be returned.
     * @throws EventSubscriptionException
     */
    String subscribeEvent(SubscriptionDetails event, boolean isCallBackHandlerRequired) throws EventSubscriptionException;

    /**
     * This call allows the service to subscribe to events with the platform.
     *
     * @param event The event details of the service which has to be subscribed
     * @return A service defined unique request identifier that will be passed
     * back for each event raised will be returned.
     * @throws EventSubscriptionException
     */
    String subscribeEvent(SubscriptionDetails event) throws EventSubscriptionException;

    /**
     * This call allows the service to unsubscribe to events with the platform.
     *
     * @param unsubscriptionDetails The event details of the service which has to be
     * unsubscribed
     * @throws EventUnsubscriptionException
     */
    void unSubscribeEvent(UnsubscriptionDetails unsubscriptionDetails) throws EventUnsubscriptionException;

    /**
     * This call allows the service to unsubscribe to events with the platform.
     *
     * @param unsubscriptionDetails The event details of the service which has to be
     * unsubscribed
     * @param isCallbackHandlerRequired boolean parameter which is true for 
     * unsubscribing an event which was subscribed with a callback handler,
     * false otherwise
     * @throws EventUnsubscriptionException
     */
    void unSubscribeEvent(UnsubscriptionDetails unsubscriptionDetails, boolean isCallbackHandlerRequired) throws EventUnsubscriptionException;

    /**
     * This call allows the service to raise event for subscribed service by the
     * platform.
     *
     * @param event The event details of the service which has to be raised
     *
     * @throws RaiseEventException
     */
    void raiseEvent(Event event) throws RaiseEventException;

    /**
     * This call allows service to raise a message to perform an operation on a
     * producer. Service who executes must raise a message to 
     * CIServiceInterface.performOperation() interface to start the execution. 
     * Producer Service must subscribe execution handler to Platform SDK to 
     * receive message and process operation execution.
     *
     * @param asyncOperationRequest This is the Operation Request object which sends meta
     * data needed for the operation to the service
     *
     * @throws OperationExecutionException
     */
    void performAsyncOperation(OperationRequest asyncOperationRequest) throws OperationExecutionException;

    /**
     * This call allows service to raise a message to perform an operation on a
     * producer. Service who executes must raise a message to
     * CIServiceInterface.performOperation() interface to start the execution.
     * Producer Service must subscribe execution handler to Platform SDK to
     * receive message and process operation execution.
     *
     * @param operationRequest This is the Operation Request object which sends meta
     * data needed for the operation to the service
     *
     * @return This will return the response of the operation requested
     *
     * @throws OperationExecutionException
     */
    @Deprecated
    OperationResponse performOperation(OperationRequest operationRequest) throws OperationExecutionException;

    /**
     * This call performs the given operation synchronously
     *
     * @param operationRequest of type {@link OperationRequest}
     * @return response of type {@link OperationResponse}
     * @throws OperationExecutionException if there are any pre-executions
     * checks and exception occurs while executing operation.
     */
    OperationResponse performSyncOperation(OperationRequest operationRequest) throws OperationExecutionException;

    /**
     * This call allows application to send response for PeformOperation call
     *
     * @param operationResponse The response of the PeformOperation which needs to
     * be sent back to the operation service
     * @throws OperationResponseException
     */
    @Deprecated
    void sendAsyncOperationResponse(OperationResponse operationResponse) throws OperationResponseException;

     /**
     * This call allows application to send response for PeformOperation call
     *
     * @param operationResponse The response of the PeformOperation which needs to
     * be sent back to the operation service
     * @throws OperationResponseException
     */
    public void sendOperationResponse(OperationResponse operationResponse) throws OperationResponseException;
    
    /**
     * This API is used to get status of an operation by user
     *
     * @param operationStatusRequest The operation status request which contains operation id
     *
     * @throws OperationStatusException
     */
    public OperationStatusResponse getOperationStatus(OperationStatusRequest operationStatusRequest) throws OperationStatusException;
    
    /**
     * This API is used to change the state of an operation by user
     * @param operationStateChangeRequest The operation state change request
     * @throws OperationStateException
     */
    public OperationStateChangeResponse changeOperationState(OperationStateChangeRequest operationStateChangeRequest) throws OperationStateException;
    
    /**
     * This API is used to fetch the statistics of a given dataset::
     *
     * @param datasetStatisticsRequest Data Set Statistics Request for fetching
     * the statistics of a given dataset
     *
     * @return DataSetStatisticsResponse dataSetStatsResponse
     *
     * @throws DatasetStatisticsException
     */
    DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest datasetStatisticsRequest)throws DatasetStatisticsException;
        
    /**
     * This API is used to fetch the dataStoreType schema
     *
     * @param dstSchemaRequest Data Store Type Schema Request for fetching
     * the schema
     *
     * @return DSTSchemaResponse dstSchemaResponse
     *
     * @throws DSTSchemaRequestException
     */
    DSTSchemaResponse getDSTSchema(DSTSchemaRequest dstSchemaRequest)throws DSTSchemaRequestException;
    
    /**
     * To Transfer the data set request from Requestor service to Replier Service
     * 
     * @param transferDataSetRequest Transfer data set request from Requestor service. This contains the meta
     * data to uniquely identify the operation.
     * 
     * @throws TransferDatasetRequestException
     */
    public void transferDataSet(TransferDataSetDetails transferDataSetRequest) throws TransferDatasetRequestException;
    
    /**
     * To cancel the Transfer data set request from Requestor service to Replier Service
     *
     * @param transferDataSetRequest Transfer cancel data set request from Requestor service. This contains the meta
     * data to uniquely identify the operation.
     *
     * @throws TransferCancelRequestException
     */
    public void cancelTransferDataSet(TransferCancelDetails transferDataSetRequest) throws TransferCancelRequestException;
   
    /**
     * To get the Data Set from the Replier Service
     * 
     * @param getDataSetRequest The get data set request details
     * @throws GetDatasetRequestException
     */
    public void getDataSet(GetDataSetRequestDetails getDataSetRequest) throws GetDatasetRequestException;

    /**
     * This call will be used by service to send response for the 'TransferDataSet' request
     *
     * @param transferDataSetResponse This parameter will provide the response of the TransferDataSet
     * operation that was initiated at the Producer.
     * 
     * @throws SendTransferDatasetResponseException
     */
    public void sendTransferDataSetResponse(StatusMessage transferDataSetResponse) throws SendTransferDatasetResponseException;

    /**
     * This call will be used by service to send response for the 'cancel TransferDataSet' request
     * 
     * @param transferDataSetResponse This parameter will provide the response of the cancel TransferDataSet
     * operation that was initiated at the Producer.
     * 
     * @throws SendTransferCancelResponseException
     */
    public void sendTransferCancelResponse(StatusMessage transferDataSetResponse) throws SendTransferCancelResponseException;
    
    /**
     * This call will be used by service to send response for the requested Data Set
     * 
     * @param sendDatasetResponse This parameter will provide the response of the GetDataSet
     * operation that was initiated at the Producer.
     * 
     * @throws GetDatasetResponseException
     */
    public void sendGetDataSetResponse(StatusMessage sendDatasetResponse) throws GetDatasetResponseException;
    
    /**
     * This call will be used by service to send data set meta data to Requestor Service
     * 
     * @param datasetMetaDataRequest This parameter will provide the data set meta data request
     * details use it to start data set meta data learning operation.
     * 
     * @return This call returns the response for the 'Send' data set meta data request (Data set meta data learning) acknowledgement details having 
     * details like id of the method invoked.
     * 
     * @throws SendDatasetMetaDataRequestException
     */
    public StatusMessage sendDataSetMetaData(ProcessDataSetMetaDataRequest datasetMetaDataRequest) throws SendDatasetMetaDataRequestException;
        
    /**
     * This call will be used by service to send data to Requestor Service
     *
     * @param sendDatasetRequest This parameter will provide the response of the sendDataSet
     * 
     * @return This call returns the response for the 'Send' data set (Data set) operation that was initiated and has acknowledgement details having 
     * details like id of the method invoked.
     * 
     * @throws SendDatasetRequestException
     */
    public  StatusMessage sendDataSet(ProcessDataSetRequest sendDatasetRequest) throws SendDatasetRequestException;
    
    /**
     * This call will be used by service to update data to Requestor Service
     * 
     * @param updateDataSetRequest The update data set request details
     * @return StatusMessage
     * @throws UpdateDatasetRequestException
     */
    public StatusMessage updateDataSet(UpdateDataSetRequest updateDataSetRequest) throws UpdateDatasetRequestException;
    
    /**
     * Fetch the required Data Set Meta Data::
     *
     * @param datasetMetaDataRequest This parameter will provide the get data set meta data request
     * details use it to start a get dataset meta data operation.
     *
     * @return Response will be returned to fetch the required Data Set Meta
     * Data to the Requestor Service.
     *
     * @throws DatasetMetaDataRequestException
     */
    DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest datasetMetaDataRequest)throws DatasetMetaDataRequestException;
    
    /**
     * To store the file data as part of operation processing
     *
     * @param storeFileRequest The Store file request details having time out value, File information, etc.,
     * @return returns the File Reference and orchestration reference 
     * @throws StoreFileException
     */
    public StoreFileResponse storeFile(StoreFileRequest storeFileRequest) throws StoreFileException;
    
    /**
     * To retrieve the file data as part of operation processing
     *
     * @param retrieveFileRequest The retrieve file request details having time out value, File information, etc.,
     * @param callBackInterface This parameter is used to process the received file.
     * @return returns the response to identify whether the retrieve file operation has 
     * been initiated or not
     * @throws RetrieveFileException
     */
    public RetrieveFileResponse retrieveFile(RetrieveFileRequest retrieveFileRequest, final RetrieveFileCallbackInterface callBackInterface) throws RetrieveFileException;
    
    /**
     * This call will be used by service to stop the data transfer process
     * 
     * @param dataChannelEndPoint The endpoint of the channel to close
     */
    void forcefullyCloseChannel(DataChannelEndpoint dataChannelEndPoint);
    
    /**
     * deletes data set record from the specified data set .  
     * If the data set id identifies a data set that does not exist it will throw an error.
     * 
     * @param deleteDataSetRecord The delete data set request details
     * @throws DeleteDatasetRequestException
     */
    public StatusMessage deleteDataSetRecord(DeleteDataSetRequest deleteDataSetRecord) throws DeleteDatasetRequestException;

}
