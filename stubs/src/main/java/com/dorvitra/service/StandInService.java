// Part of the stand-ins: what the service stand-ins built on this SDK share. Callbacks a stand-in
// does not serve answer nothing.
package com.dorvitra.service;

import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.GetDataSetRequestDetails;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStatusRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStatusResponse;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.TransferCancelDetails;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stand-in answers the operations sent to it; its other callbacks answer nothing.
 */
abstract class StandInService implements CIServiceInterface, CIDataAccessInterface {

	private static final Logger LOGGER = LoggerFactory.getLogger(StandInService.class);

	/**
	 * Serves until the process is ended: then runs onStop, stops and deinitializes the started
	 * SDK. Prints "NAME started", the line a starter waits for.
	 */
	static void serve(PlatformSDKInterface sdk, String name, Runnable onStop) throws InterruptedException {
		CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			onStop.run();
			sdk.stop();
			sdk.deInitialize();
			stopped.countDown();
		}));
		System.out.println(name + " started");
		stopped.await();
	}

	/**
	 * Sends the response of an operation; a failure to send it is logged.
	 */
	static void reply(PlatformSDKInterface sdk, OperationResponse response) {
		try {
			sdk.sendOperationResponse(response);
		} catch (Exception ex) {
			LOGGER.error("Failed to send the response of '{}'", response.getOperationID(), ex);
		}
	}

	@Override
	public void processOperationResponse(OperationResponse operationResponse) {
	}

	@Override
	public void processEvent(Event event) {
	}

	@Override
	public OperationStatusResponse getOperationStatus(OperationStatusRequest operationStatusRequest) {
		return null;
	}

	@Override
	public OperationStateChangeResponse changeOperationState(OperationStateChangeRequest operationStateChangeRequest) {
		return null;
	}

	@Override
	public DSTSchemaResponse getDSTSchema(DSTSchemaRequest dstSchemaRequest) {
		return null;
	}

	@Override
	public DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest dataSetStatsRequest) {
		return null;
	}

	@Override
	public void transferDataSet(TransferDataSetDetails transferDataSetDetails) {
	}

	@Override
	public void cancelTransferDataSet(TransferCancelDetails transferCancelDetails) {
	}

	@Override
	public void processTransferDataSetResponse(StatusMessage transferDataSetResponse) {
	}

	@Override
	public void processTransferDataSetCancelResponse(StatusMessage transferDataSetCancelResponse) {
	}

	@Override
	public void getDataSet(GetDataSetRequestDetails getDataSetRequestDetails) {
	}

	@Override
	public void processGetDataSetResponse(StatusMessage sendDatasetResponse) {
	}

	@Override
	public StatusMessage processDataSetMetaData(ProcessDataSetMetaDataRequest datasetMetaDataRequest) {
		return null;
	}

	@Override
	public StatusMessage processDataSet(ProcessDataSetRequest datasetRequest) {
		return null;
	}

	@Override
	public DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest datasetMetaDataRequest) {
		return null;
	}
}
