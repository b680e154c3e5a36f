package com.dorvitra.platformsdk.coreinterfaces;

import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.GetDataSetRequestDetails;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.TransferCancelDetails;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;

/**
 * The CIDataAccessInterface allows the service to interact with the platform. For
 * each Data Access request operation a message is sent from the service to the
 * Platform SDK and gets their reply from the Platform SDK Service
 */
public interface CIDataAccessInterface
{

    /**
     * The Platform SDK library will make this call into user defined code to start
     * a Transfer DataSet operation on the Service.
     *
     * @param transferDataSetDetails This parameter will provide the TransferDataSet request
     * details use it to start a transfer dataset operation at the
     * Service.
     */
    public void transferDataSet(TransferDataSetDetails transferDataSetDetails);

    /**
     * The Platform SDK library will make this call into user defined code to
     * cancel a Transfer DataSet operation on the Service.
     *
     * @param transferCancelDetails This parameter will provide the transfer cancel request
     * details use it to cancel ongoing transfer dataset operation
     * at the Service.
     */
    public void cancelTransferDataSet(TransferCancelDetails transferCancelDetails);

    /**
     * The Platform SDK library will use this call to send the response for the
     * 'TransferDataSet' request to the user defined code on the service.
     *
     * @param transferDataSetResponse This parameter will provide the response of the TransferDataSet
     * operation that was initiated at the Producer.
     */
    public void processTransferDataSetResponse(StatusMessage transferDataSetResponse);

    /**
     * The Platform SDK library will use this call to send the response for the
     * cancel Transfer DataSet request to the user defined code on the service
     * 
     * @param transferDataSetCancelResponse This parameter will provide the response of the cancel
     * TransferDataSet operation that was initiated at the Producer.
     */
    public void processTransferDataSetCancelResponse(StatusMessage transferDataSetCancelResponse);
    
    /**
     * The Platform SDK library will make this call into user defined code to start
     * a Get DataSet operation on the Service.
     *
     * @param getDataSetRequestDetails This parameter will provide the get dataset request
     * details use it to start a get dataset operation at the
     * Service.
     */
    public void getDataSet(GetDataSetRequestDetails getDataSetRequestDetails);

    /**
     * The Platform SDK library will use this call to send the response for the
     * 'GetDataSet' request to the user defined code on the service.
     *
     * @param sendDatasetResponse This parameter will provide the response of the GetDataSet
     * operation that was initiated at the Producer.
     */
    public void processGetDataSetResponse(StatusMessage sendDatasetResponse);
    
    /**
     * The Platform SDK library will use this call to send the data set meta data
     * to the user defined code on the service
     *
     * @param datasetMetaDataRequest This parameter will provide the data set meta data request
     * details.
     *
     * @return Response will be returned by the user defined code to indicate the
     * success/failure of the data set metadata processing request.
     */
    public StatusMessage processDataSetMetaData(ProcessDataSetMetaDataRequest datasetMetaDataRequest);
    
    /**
     * The Platform SDK library will use this call to send data set to the
     * user defined code on the service
     *
     * @param datasetRequest This parameter will provide the request details
     *
     * @return Response will be returned by the user defined code to indicate the
     * success/failure of the data set processing request.
     */
    public StatusMessage processDataSet(ProcessDataSetRequest datasetRequest);
    
    /**
     * The Platform SDK library will use this call to get the required data set meta data.
     * 
     * @param datasetMetaDataRequest This parameter will provide the get data set meta data request
     *  details use it to start a get dataset meta data operation at the    Service.
     *
     * @return Response will be returned to fetch the required Data Set Meta Data to the Requestor Service.
     */
    public DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest datasetMetaDataRequest);
  
}
