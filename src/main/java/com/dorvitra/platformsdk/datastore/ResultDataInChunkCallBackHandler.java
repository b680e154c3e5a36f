/*
 * Forwards query results that arrive in numbered parts to a data access interface. On part 1 it
 * first sends the dataset's metadata, built from the stored properties. Every part, the first
 * included, is then sent as a process request carrying the part number, the last-part flag and the
 * dataset id. A FAILURE status from either call throws DataStoreException, while a null status
 * counts as success. The other callbacks do nothing.
 */
package com.dorvitra.platformsdk.datastore;

import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.index.interfaces.ResultCallBackInterface;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;

import java.util.List;
import java.util.Map;

public class ResultDataInChunkCallBackHandler implements ResultCallBackInterface {

	private OperationRequest operationRequest;
	private String requesterServiceId;
	private CIDataAccessInterface dataAccessInterface;
	private List<DSTProperty> dstProperties;
	/**
	 * Sent as the requester id of every process request, while the caller's id goes in as the
	 * replier.
	 */
	private static final String CACHE_SERVICE_ID = "com.cleartrail.clearinsight.service.tabularcache";

	public ResultDataInChunkCallBackHandler(OperationRequest operationRequest, String requesterServiceId,
			CIDataAccessInterface dataAccessInterface, List<DSTProperty> dstProperties) {
		this.operationRequest = operationRequest;
		this.requesterServiceId = requesterServiceId;
		this.dataAccessInterface = dataAccessInterface;
		this.dstProperties = dstProperties;

	}

	@Override
	public boolean isAcceptResult() {
		return true;
	}

	@Override
	public void processResult(String srcDataSetId, List<Map<String, Object>> records, int partNumber, boolean isLastPart,
			DataStoreQuery dataStoreQuery, long recordsSent, long expectedTotalRecords) throws DataStoreException {
		// Only the records, query, part number and last-part flag are used, and the record
		// counters are ignored.
		processAsyncResponse(records, dataStoreQuery, partNumber, isLastPart);

	}

	@Override
	public void processDSStroageStatus(StorageStatus storageStatus) {
		// nothing to be done here

	}

	@Override
	public void setIsCompleteAggregationResult(boolean isCompleteAggregationResult) {
		// nothing to be done here

	}

	@Override
	public void setIsIncompleteResultDueToShardFailed(boolean isIncompleteResultDueToShardFailed) {
		// nothing to be done here

	}

	private void processAsyncResponse(List<Map<String, Object>> records, DataStoreQuery dataStoreQuery, int partNumber,
			boolean isLastPart) throws DataStoreException {

		StatusMessage status;

		// Metadata goes out only with part number 1, so a sequence of parts that does not start at
		// 1 never sends it.
		if (partNumber == 1) {
			ProcessDataSetMetaDataRequest dataSetMetaDataRequest = new ProcessDataSetMetaDataRequest(operationRequest);
			dataSetMetaDataRequest.setDataSetProperties(dstProperties);
			dataSetMetaDataRequest.setDataSetID(dataStoreQuery.getDatasetId());
			status = dataAccessInterface.processDataSetMetaData(dataSetMetaDataRequest);

			if (null != status && status.getStatus() == Status.FAILURE) {
				throw new DataStoreException(
						"Got failure response for processDataSetMetaData for datasetId " + dataStoreQuery.getDatasetId());
			}
		}

		ProcessDataSetRequest request = new ProcessDataSetRequest(operationRequest);
		// An empty chunk leaves the request's records unset, but the part is still sent so the
		// receiver gets its part number and last-part flag.
		if (!records.isEmpty()) {
			request.setRecords(records);
		}
		request.setIsLastPart(isLastPart);
		request.setPartNumber(partNumber);
		request.setDataSetID(dataStoreQuery.getDatasetId());
		request.setRequesterServiceID(CACHE_SERVICE_ID);
		request.setReplierServiceID(requesterServiceId);
		status = dataAccessInterface.processDataSet(request);

		if (null != status && status.getStatus() == Status.FAILURE) {
			throw new DataStoreException(
					"Got failure response for processDataSet for partNumber " + partNumber + " datasetId " + dataStoreQuery.getDatasetId());
		}	
	}
	
	/**
	 * Progress counts are ignored.
	 */
	@Override
	public void processUpdateCountInResultSet(long recordsSent, long totalRecords, Boolean isLastUpdate)
			throws DataStoreException {

	}
}
