/*
 * Static helpers that forward dataset and operation requests to one fixed replier service. Each
 * helper writes that service ID into the caller's request and then hands the request to the
 * PlatformSDKInterface instance the caller passes in. The class keeps no state apart from its
 * constants. The send and async paths let SDK exceptions reach the caller. The update path turns
 * any failure into a FAILURE status, and the sync operation path turns any failure into an
 * OperationExecutionException.
 */
package com.dorvitra.platformsdk.datastore;

import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.OperationExecutionException;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.SendDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.UpdateDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.UpdateDatasetRequestException;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheService.class);
    /**
     * Replier service ID that every helper here writes into the request before forwarding it, so
     * the SDK routes the request to that service and not to whatever the caller had set.
     */
    private static final String CACHESERVICEID = "com.dorvitra.service.rsstore";

    /**
     * Only the static methods are meant to be used, so the class is never instantiated.
     */
    private CacheService()
    {
    }

    /**
     * Changes the caller's request in place (replier ID, properties, conversion flag) before
     * sending it. Exceptions from sendDataSet reach the caller, and the StatusMessage the SDK
     * returns is dropped.
     */
    public static void sendDatasetToCacheService(ProcessDataSetRequest dataSetRequest, PlatformSDKInterface platformSDkInterface, List<DSTProperty> properties) throws SendDatasetRequestException
    {
        LOGGER.debug("Sending data to cache for dsid:{}", dataSetRequest.getDataSetID());
        dataSetRequest.setReplierServiceID(CACHESERVICEID);
        dataSetRequest.setDataSetProperties(properties);
        LOGGER.info("set cache service id as :{}, for dsid:{}", CACHESERVICEID, dataSetRequest.getDataSetID());
        // Conversion is switched off so the records reach the cache service in the shape the
        // caller built them.
        dataSetRequest.setDataConversionRequired(false);
        platformSDkInterface.sendDataSet(dataSetRequest);
        LOGGER.info("Sent data for dataseId:{}", dataSetRequest.getDataSetID());
    }
    
    /**
     * Unlike sendDatasetToCacheService, this never throws for bad input or a failed send. It
     * returns the SDK's StatusMessage on success, or a StatusMessage built from the request and
     * marked FAILURE otherwise.
     */
    public static StatusMessage updataDatasetToCacheService(UpdateDataSetRequest updateDataSetRequest, PlatformSDKInterface platformSDkInterface) throws UpdateDatasetRequestException
    {
        // Built before the try so the catch block always has a message to mark as failed, even
        // when validation throws before sendDataSet runs.
        StatusMessage statusMsg = new StatusMessage(updateDataSetRequest);
        LOGGER.debug("Updating data to cache for dsid:{}", updateDataSetRequest.getDataSetID());
        updateDataSetRequest.setReplierServiceID(CACHESERVICEID);
        LOGGER.info("set cache service id as :{}, for dsid:{}", CACHESERVICEID, updateDataSetRequest.getDataSetID());
        try
        {
            // These IllegalArgumentExceptions are caught below, so an empty record list or
            // property list reaches the caller as a FAILURE status, not as an exception.
            if (updateDataSetRequest.getRecords() == null || updateDataSetRequest.getRecords().isEmpty())
            {
                throw new IllegalArgumentException("Dataset records can not be null or empty.");
            }
            if (updateDataSetRequest.getDataSetProperties() == null || updateDataSetRequest.getDataSetProperties().isEmpty())
            {
                throw new IllegalArgumentException("Dataset properties can not be null or empty.");
            }
            // The update travels as an ordinary ProcessDataSetRequest. Each field is copied
            // across, and the update flag set at the end marks it as an update.
            ProcessDataSetRequest processDatasetRequest = new ProcessDataSetRequest(updateDataSetRequest);
            processDatasetRequest.setDSTId(updateDataSetRequest.getDSTId());
            processDatasetRequest.setDataSetID(updateDataSetRequest.getDataSetID());
            processDatasetRequest.setPartNumber(updateDataSetRequest.getPartNumber());
            processDatasetRequest.setDataSetProperties(updateDataSetRequest.getDataSetProperties());
            processDatasetRequest.setRecords(updateDataSetRequest.getRecords());
            processDatasetRequest.setIsLastPart(updateDataSetRequest.getIsLastPart());
            processDatasetRequest.setDataSetToReplace(updateDataSetRequest.getDataSetToReplace());
            processDatasetRequest.setRequesterServiceID(updateDataSetRequest.getRequesterServiceID());
            processDatasetRequest.setReplierServiceID(CACHESERVICEID);
            processDatasetRequest.setDataConversionRequired(false);
            processDatasetRequest.setUpdateDataSetRequest(true);
            statusMsg = platformSDkInterface.sendDataSet(processDatasetRequest);
        }
        catch (Exception e)
        {
            // Every exception, including the validation ones above, ends up here. The status is
            // set to FAILURE on the message built at the start.
            statusMsg.setStatus(Status.FAILURE);
            LOGGER.error("Unable to perform operation for cache service, Error: {}", e);
        }
        LOGGER.info("Update data for dataseId:{}", updateDataSetRequest.getDataSetID());
        return statusMsg;
    }

    /**
     * Only the replier ID is rewritten. requesterServiceId is used just for logging, and
     * OperationExecutionException from the SDK reaches the caller unchanged.
     */
    public static void performAsyncOperation(OperationRequest operationRequest, String requesterServiceId,
            PlatformSDKInterface platformSDKInterface) throws OperationExecutionException
    {
        operationRequest.setReplierServiceID(CACHESERVICEID);
        LOGGER.debug("Performing operation on behalf of requester service: {}, to rsstore", requesterServiceId);
        platformSDKInterface.performAsyncOperation(operationRequest);
    }

    /**
     * Runs the operation synchronously through performSyncOperation. Any exception, including
     * runtime ones, is replaced by an OperationExecutionException with a fixed message, so the
     * original cause appears only in the log.
     */
    public static OperationResponse performOperation(OperationRequest operationRequest, String requesterServiceId,
            PlatformSDKInterface platformSDKInterface) throws OperationExecutionException
    {
        LOGGER.debug("Received request for cache service from service: {}, operationID: {}", requesterServiceId, operationRequest.getOperationID());

        OperationResponse response = new OperationResponse(operationRequest);
        try
        {   
            operationRequest.setReplierServiceID(CACHESERVICEID);
            LOGGER.debug("Performing operation on behalf of requester service: {}, to rsstore", requesterServiceId);
            response = platformSDKInterface.performSyncOperation(operationRequest);
            LOGGER.debug("Sending response from cache service, operationID: {}, status: {}",
                    response.getOperationID(), response.getStatus());
            return response;
        }
        catch (Exception e)
        {
            LOGGER.error("Unable to perform operation for cache service, Error: {}", e);
            throw new OperationExecutionException("Unable to perform operation for cache service");
        }
    }
}
