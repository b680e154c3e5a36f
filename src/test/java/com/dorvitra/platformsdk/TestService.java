package com.dorvitra.platformsdk;

import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.GetDataSetRequestDetails;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStatusRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStatusResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.TransferCancelDetails;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.util.concurrent.CountDownLatch;

/**
 * The callbacks of a test service. As replier it answers "sum" with the sum of the parameters a
 * and b. Run as a program, it is the replier peer: initialize and start with the settings given.
 */
public class TestService implements CIServiceInterface, CIDataAccessInterface {

	public static final String REPLIER = "com.dorvitra.test.replier";

	public static void main(String[] args) throws Exception {
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		TestService service = new TestService();
		sdk.initialize(args[0], args[1], service, service);
		sdk.start();
		System.out.println(args[0] + " started");
		new CountDownLatch(1).await();
	}

	@Override
	public void performOperation(OperationRequest request) {
		OperationResponse response = new OperationResponse(request);
		if ("sum".equals(request.getOperationID())) {
			long a = Long.parseLong(request.getOperationParametersMap().get("a").getValue());
			long b = Long.parseLong(request.getOperationParametersMap().get("b").getValue());
			response.setOperationResponseData(Long.toString(a + b));
		}
		try {
			PlatformSDKFactory.getPlatformChannelAdapter().sendOperationResponse(response);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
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
