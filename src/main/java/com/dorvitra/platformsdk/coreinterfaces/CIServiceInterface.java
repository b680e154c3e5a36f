package com.dorvitra.platformsdk.coreinterfaces;

import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStatusRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStatusResponse;

/**
 * The CIServiceInterface allows the Platform SDK library to interact with
 * the user defined code for each operation request using a set of defined
 * variables. For each operation request received from Peer a message is sent
 * from the Service to the Platform SDK library and it responds with the
 * processed data. Services implement this interface to
 * execute their request operations.
 */
public interface CIServiceInterface
{

    /**
     * The Platform SDK library will make this call into the user defined code to
     * start the execution of an operation on the Service. The Service will only
     * ever be the executor of defined operations and does not request the
     * Platform SDK library to start operation execution.
     *
     * @param operationRequest This parameter will provide the operation request
     * details use it to start the operation at the
     * Service itself.
     */
    public void performOperation(OperationRequest operationRequest);

    /**
     * The Platform SDK library will use this call to send the response for the
     * 'PerformOperation' request to the user defined code on the service.
     *
     * @param operationResponse This parameter will provide the response of the
     * PerformOperation operation that was initiated at
     * the Requestor service.
     */
    public void processOperationResponse(OperationResponse operationResponse);

    /**
     * This call is used to process an 'RaiseEvent' request received from the
     * Service, updating the service about the changes and executing the
     * registered callback for that event.
     *
     * @param event The parameter will provide the 'Event' structure used to
     * update the service about the changes and execute the
     * registered callback for that event.
     */
    public void processEvent(Event event);
    
    /**
     * The Platform SDK library will make this call into the user defined code to
     * get the status of an operation on the Service.
     *
     * @param operationStatusRequest This parameter will provide the operation status request
     * details.
     * 
     * @return Response will be returned by the user defined code to indicate the
     * status of the operation.
     */
    public OperationStatusResponse getOperationStatus(OperationStatusRequest operationStatusRequest);
        
    /**
     * The Platform SDK library will make this call into the user defined code to
     * change the state of an operation execution on the Service.
     *
     * @param operationStateChangeRequest This parameter will provide the state change request
     * details use it to change the operation state at the Service itself.
     * 
     * @return Response will be returned by the user defined code to indicate the
     * success/failure of the operation state change request processing request.
     */
    public OperationStateChangeResponse changeOperationState(OperationStateChangeRequest operationStateChangeRequest);

    /**
     * The Platform SDK library will use this call to get the dataStoreType schema
     * from user defined code on the service
     *
     * @param dstSchemaRequest This parameter will provide the DSTSchemaRequest
     * containing the required DataStoreType schema.
     * 
     * @return This will return the requested DataStore type schema.
     */
    public DSTSchemaResponse getDSTSchema(DSTSchemaRequest dstSchemaRequest);
    
    /**
     * The Platform SDK library will make this call into user defined code to
     * get statistics of the dataset.
     *
     * @param  dataSetStatsRequest This parameter will provide the 
     *  Statistics Request object to query the dataset.
     * @return This will return the response object containing the dataset statistics.
     */
    public DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest dataSetStatsRequest);
    
}
