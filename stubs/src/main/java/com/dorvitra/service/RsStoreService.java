// Stand-in for the platform's cache service: a small program built on this SDK, written from what
// the SDK's datastore code sends it. It keeps the data sets it receives in their cache storage.
package com.dorvitra.service;

import static com.dorvitra.service.ServiceRegistryService.value;

import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.SortQueryObject;
import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.ICLConstants.TransferDataSetMode;
import com.dorvitra.index.common.StorageInformation.PersistenceType;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.datastore.DataStoreService;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the records sent to it for each data set in the data set's cache storage until they are
 * persisted to its storage, and answers the cache operations of the SDK's datastore code. Other
 * operations forwarded to it are carried out on the datastore. Run with the path of its SDK
 * settings file.
 */
public class RsStoreService extends StandInService {

	public static final String SERVICE_ID = "com.dorvitra.service.rsstore";
	private static final Logger LOGGER = LoggerFactory.getLogger(RsStoreService.class);
	/** The code the SDK reads as "this data set is not cached". */
	private static final String NOT_CACHED = String.valueOf(DataStoreService.ERROR_CODE_RS_CACHE_DATASET_NOT_EXIST);
	private static final String DATASTORE = "com.dorvitra.datastore";
	private static final String CREATION_TIME = "sys_creationtime_c57d41f4";
	private static final String DORVITRA_ID = "_dorvitra_id_";

	private final PlatformSDKInterface sdk;
	private DataStoreCommunicator store;
	/** The data sets that have records in their cache storage. */
	private final Set<String> cached = ConcurrentHashMap.newKeySet();

	RsStoreService(PlatformSDKInterface sdk) {
		this.sdk = sdk;
	}

	public static void main(String[] args) throws Exception {
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		RsStoreService service = new RsStoreService(sdk);
		sdk.initialize(SERVICE_ID, Paths.get(args[0]).toAbsolutePath().toString(), service, service);
		service.store = DataStoreCommunicator.getInstance(null, sdk);
		sdk.start();
		serve(sdk, "RsStoreService", () -> {});
	}

	@Override
	public void performOperation(OperationRequest request) {
		OperationResponse response = new OperationResponse(request);
		Map<String, OperationRequestParameters> parameters = request.getOperationParametersMap();
		try {
			switch (request.getOperationID()) {
			case "GETDSPERSISTENCETYPE":
				if (cached.contains(value(parameters, DataStoreService.PARAM_DSID))) {
					response.setOperationResponseData("CACHE");
				} else {
					notCached(response);
				}
				break;
			case "NOTIFYREADCOMPLETION":
				if (!cached.contains(value(parameters, DataStoreService.PARAM_DSID))) {
					notCached(response);
				}
				break;
			case "PERSISTCACHEDDATA":
				persist(value(parameters, DataStoreService.PARAM_DATASET_ID), request.getRequesterServiceID());
				break;
			case "DELETEDATASETRECORDS":
			case "DELETEDATASETRECORDSFROMCAHEANDSTORE": {
				String dsId = value(parameters, DataStoreService.PARAM_DATASET_ID);
				List<String> keys = Serialize_JSON.getObject(value(parameters, DataStoreService.PARAM_RECORD_KEYS),
						new TypeReference<List<String>>() {
						});
				if (cached.contains(dsId)) {
					store.deleteRecordsFromDS(dsId, keys, PersistenceType.CACHE, true);
				}
				if (request.getOperationID().equals("DELETEDATASETRECORDSFROMCAHEANDSTORE")) {
					store.deleteRecordsFromDS(dsId, keys, true);
				} else if (!cached.contains(dsId)) {
					notCached(response);
				}
				break;
			}
			case "DELETEDATASETRECORDSFORDATALIMIT":
				trim(value(parameters, DataStoreService.PARAM_DSID), parameters);
				break;
			default:
				response = forward(request);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to answer '{}'", request.getOperationID(), ex);
			response.setStatus(Status.FAILURE);
			response.setErrorDesc(String.valueOf(ex));
		}
		reply(sdk, response);
	}

	/**
	 * Writes what is cached for the data set to the datastore and lets it go.
	 */
	private void persist(String dsId, String requester) throws Exception {
		if (cached.remove(dsId)) {
			List<Map<String, Object>> records = store.getDataSet(dsId, allColumns(), PersistenceType.CACHE);
			if (!records.isEmpty()) {
				DataSetInsertOtherInfo otherInfo = new DataSetInsertOtherInfo();
				otherInfo.setMode(TransferDataSetMode.APPENDUNIQUE);
				store.ingestRecordsInIndex(dsId, records, false, otherInfo, requester);
			}
			store.deletaAllRecords(dsId, PersistenceType.CACHE);
		}
	}

	/**
	 * Deletes the data set's oldest records: those created before "maxtimetodelete", and all but
	 * the newest "maxrecordlimittodelete".
	 */
	private void trim(String dsId, Map<String, OperationRequestParameters> parameters) throws Exception {
		persist(dsId, SERVICE_ID);
		DataStoreQuery newestFirst = new DataStoreQuery();
		newestFirst.setSortQueries(new ArrayList<>(List.of(new SortQueryObject(
				new ColumnInfo(CREATION_TIME, SystemDataType.LONG), Constants.SortDirection.DESCENDING))));
		newestFirst.setAddSystemColumns(true);
		List<Map<String, Object>> records = store.getDataSet(dsId, newestFirst);
		OperationRequestParameters endTime = parameters.get(DataStoreService.PARAM_RECORD_TIME_FOR_DELETE);
		OperationRequestParameters limit = parameters.get(DataStoreService.PARAM_RECORD_LIMIT_FOR_DELETE);
		List<String> old = new ArrayList<>();
		for (int i = 0; i < records.size(); i++) {
			Object created = records.get(i).get(CREATION_TIME);
			if ((null != limit && i >= Long.parseLong(limit.getValue())) || (null != endTime && created instanceof Number
					&& ((Number) created).longValue() < Long.parseLong(endTime.getValue()))) {
				old.add(String.valueOf(records.get(i).get(DORVITRA_ID)));
			}
		}
		if (!old.isEmpty()) {
			store.deleteRecordsFromDS(dsId, old, true);
		}
	}

	/**
	 * Carries out an operation forwarded by a cache service replier on the datastore, with what
	 * is cached for its data set persisted first.
	 */
	private OperationResponse forward(OperationRequest request) throws Exception {
		for (String dsId : List.copyOf(cached)) {
			persist(dsId, SERVICE_ID);
		}
		OperationRequest forwarded = new OperationRequest(request);
		forwarded.setRequesterServiceID(SERVICE_ID);
		forwarded.setReplierServiceID(DATASTORE);
		forwarded.setOperationID(request.getOperationID());
		forwarded.setExpirationPeriod(request.getExpirationPeriod());
		if (null != request.getOperationParameters() && !request.getOperationParameters().isEmpty()) {
			forwarded.setOperationParameters(request.getOperationParameters());
		}
		if (null != request.getDataQuery()) {
			forwarded.setDataQuery(request.getDataQuery());
		}
		OperationResponse answer = sdk.performSyncOperation(forwarded);
		OperationResponse response = new OperationResponse(request);
		response.setStatus(answer.getStatus());
		response.setErrorCode(answer.getErrorCode());
		response.setErrorDesc(answer.getErrorDesc());
		response.setOperationResponseData(answer.getOperationResponseData());
		response.setResultData(answer.getResultData());
		return response;
	}

	private static DataStoreQuery allColumns() {
		DataStoreQuery all = new DataStoreQuery();
		all.setAddSystemColumns(true);
		return all;
	}

	private static void notCached(OperationResponse response) {
		response.setStatus(Status.FAILURE);
		response.setErrorCode(NOT_CACHED);
		response.setErrorDesc("Data set is not cached");
	}

	@Override
	public StatusMessage processDataSet(ProcessDataSetRequest datasetRequest) {
		StatusMessage status = new StatusMessage(datasetRequest);
		try {
			String dsId = datasetRequest.getDataSetID();
			if (cached.add(dsId)) {
				// A data set's cache starts as a copy of what its storage holds.
				List<Map<String, Object>> stored = store.getDataSet(dsId, allColumns());
				if (!stored.isEmpty()) {
					store.ingestRecordsInIndex(dsId, stored, true, null, SERVICE_ID, PersistenceType.CACHE);
				}
			}
			if (Boolean.TRUE.equals(datasetRequest.isUpdateDataSetRequest())) {
				store.updateRecordsInIndex(dsId, datasetRequest.getRecords(), PersistenceType.CACHE);
			} else {
				store.ingestRecordsInIndex(dsId, datasetRequest.getRecords(), datasetRequest.getDataSetToReplace(),
						null, SERVICE_ID, PersistenceType.CACHE);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to cache the records of '{}'", datasetRequest.getDataSetID(), ex);
			status.setStatus(Status.FAILURE);
			status.setErrorDesc(String.valueOf(ex));
		}
		return status;
	}

	@Override
	public StatusMessage processDataSetMetaData(ProcessDataSetMetaDataRequest datasetMetaDataRequest) {
		return new StatusMessage(datasetMetaDataRequest);
	}
}
