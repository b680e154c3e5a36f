/*
 * Routes dataset reads, writes, updates and deletes between a storage index reached through
 * DataStoreCommunicator, a cache reached through CacheService, and a result-set cache service (the
 * RS store) that is called with synchronous operations through PlatformSDKInterface. Operation
 * requests enter through performSyncOperation or performAsyncOperation, performOperation
 * dispatches them to retrieve or delete handlers, and each ends as an OperationResponse that is
 * either returned or handed to CIServiceInterface. Ingests, updates and record deletions made
 * through DataStoreCommunicator raise dataset lifecycle events, and a storage failure with code
 * DS_STO_105 raises a system health event, gated by the static alreadyRaisedEvent flag that a
 * successful write clears. Reads of a dataset the RS store reports as CACHE must be followed by a
 * read-completion notice, and the append-all update and the criteria delete ask the RS store to
 * persist or drop cached records before they touch storage.
 */
package com.dorvitra.platformsdk.datastore;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.exceptions.DataStoreQueryParsingException;
import com.dorvitra.datastorequery.exceptions.InvalidFilterException;
import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.datastorequery.queries.FilterQueryObject;
import com.dorvitra.datastorequery.queries.OuterFilterObject;
import com.dorvitra.datastorequery.queries.SortQueryObject;
import com.dorvitra.datastorequery.queries.TransformationQueryObject;
import com.dorvitra.datastorequery.queries.transformation.AggregationTransform;
import com.dorvitra.datastorequery.queries.transformation.Dimension;
import com.dorvitra.datastorequery.queries.transformation.Measure;
import com.dorvitra.datastorequery.queries.transformation.ReductionAlgorithm;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.DataSetStatistics;
import com.dorvitra.index.common.ICLConstants;
import com.dorvitra.index.common.StorageInformation;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.businesstypes.DSTDetails;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.DSTPropertyMismatchException;
import com.dorvitra.platformsdk.businesstypes.DataQuery;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.DeleteDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.Message;
import com.dorvitra.platformsdk.businesstypes.OperationExecutionException;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.RaiseEventException;
import com.dorvitra.platformsdk.businesstypes.SendDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.businesstypes.UpdateDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.UpdateDatasetRequestException;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.srbusinessdataobjects.DSDetails;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.elasticsearch.index.IndexNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field, method and nested type here is static, so callers pass the communicator and SDK
 * interfaces in on each call. The only mutable state shared between calls and threads is
 * alreadyRaisedEvent.
 */
public class DataStoreService {

	private static final String ROLEBASEDACCESSCONTROL_SERVICE = "com.dorvitra.service.rolebasedaccesscontrol";
	private final static String GET_DATA_QUERIES_FORAPP = "GETDATAQUERIESFORAPP";
	/**
	 * Compared as the string "4" against RS store error codes in getDSPersistenceTypeFromRSStore,
	 * notifyReadCompletion and both cache-delete helpers, where a response with this code is
	 * tolerated and only logged at debug level instead of being turned into an exception.
	 */
	public static final int ERROR_CODE_RS_CACHE_DATASET_NOT_EXIST = 4;
	private static final String DATA_SET_ID_CANNOT_BE_NULL = "Data set id cannot be null";
	/**
	 * Operation ids sent to the RS store service (RS_STORE_CACHE_SERVICE_ID): persist cached data
	 * from flushDataFromCache, delete by keys, delete from cache and store, persistence-type
	 * lookup and read-completion notice.
	 */
	private static final String OPERATION_PERSIST_CACHED_DATA = "PERSISTCACHEDDATA";
	private static final String OPERATION_DELETE_DATASET_RECORDS = "DELETEDATASETRECORDS";
	private static final String OPERATION_DELETE_DATASET_RECORDS_FROM_CACHE_AND_DATASTORE = "DELETEDATASETRECORDSFROMCAHEANDSTORE";
	private static final String OPERATION_GET_DS_PERSISTENCE_TYPE = "GETDSPERSISTENCETYPE";
	private static final String OPERATION_NOTIFY_READ_COMPLETION = "NOTIFYREADCOMPLETION";
	/**
	 * Parameter keys read from the incoming request in getDataSet. Each is honoured only when its
	 * value equals "true" ignoring case; any other value or an absent key means false.
	 */
	private static final String INCLUDE_SYSTEM_COLUMNS = "includesystemcolumns";
	private static final String RETRIEVE_DATA_IN_CHUNK = "retrievedatainchunk";
	private static final String EXPLRATION_ID_CANNOT_BE_NULL_IN_EVENT_IDENTIFIER = "Explration ID cannot be null in event Identifier";

	/**
	 * Operation ids that performOperation can dispatch. The incoming id is upper-cased before
	 * lookup, so a mixed-case id still matches.
	 */
	public enum SupportedOperations {
		RETRIEVEDATASET, DELETEDATASET, DELETEDATASETBYCRITERIA, CLEANDATASET;
		/**
		 * Null is rejected with an explicit IllegalArgumentException; any other name is
		 * upper-cased, so "retrieveDataSet" resolves to RETRIEVEDATASET, while an unknown name
		 * makes valueOf throw IllegalArgumentException as well.
		 */
		public static SupportedOperations getEnum(String operationName) {
			if (null == operationName) {
				throw new IllegalArgumentException(
						"No Enum specified for Operation Name : "
								+ operationName);
			}
			return SupportedOperations.valueOf(operationName.toUpperCase());
		}
	}
	
	/**
	 * Only the ES constant is put into event data, by the DS_STO_105 handlers in
	 * sendDataToDatastore and sendUpdateDataToDatastore; DISK is used as the event identifier in
	 * raiseSystemHealthStateEventForEs.
	 */
	public enum SystemHealthStateType {
		DISK,ES;
		
		public static SystemHealthStateType getEnum(String name) {
			if (null == name) {
				throw new IllegalArgumentException(" "+ name + " : is not a valid type name");
			}
			return SystemHealthStateType.valueOf(name.toUpperCase());
		}
	}
	
	/**
	 * Units accepted for time-based data limits. getTtlTimeValueInMilis has a case for MINUTES,
	 * HOURS, DAYS and MONTHS only, so NA reaches its default branch and throws.
	 */
	public enum TTLTimeValueUnit {
		NA,MINUTES, HOURS, DAYS, MONTHS;
		
		/**
		 * Null throws before valueOf runs; other names are upper-cased, so "hours" resolves to
		 * HOURS.
		 */
		public static TTLTimeValueUnit getEnum(String name) {
			if (null == name) {
				throw new IllegalArgumentException(" "+ name + " : is not a TTLTimeValueUnit");
			}
			return TTLTimeValueUnit.valueOf(name.toUpperCase());
		}
	}

	/**
	 * Suffixes matched with endsWith against replier service ids. CACHESTORE sends work to
	 * CacheService, while performOperation accepts only TABULARCACHE or DATASTORE and rejects
	 * every other replier.
	 */
	private static final String TABULARCACHE = "tabularcache";
	private static final String DATASTORE = "datastore";
	private static final String CACHESTORE = "cacheservice";

	public static final String TTL_TYPE_RECORDS = "RECORDS";

	public static final String ACTIVE_STATUS = "ACTIVE";
	public static final String TTL_TYPE_TIME = "TIME";

	private static final String EXPLORATIONFORMULASERVICE = "explorationformulaservice";

	private static final Logger LOGGER = LoggerFactory.getLogger(DataStoreService.class);

	/**
	 * The string passed to each constant is what getName returns and what is set as the event name
	 * when a lifecycle event is raised.
	 */
	public enum SupportedDataSetEvents {
		DATASETCREATED("datasetCreated"),
		DATASETRECORDSINSERTED("datasetRecordsInserted"),
		DATASETRECORDSUPDATED("datasetRecordsUpdated"),
		DATASETDELETED("datasetDeleted"),
		DATASETCLEANED("datasetCleaned"),
		DATASETRECORDSDELETED("datasetRecordsDeleted");

		private String eventName = null;

		private SupportedDataSetEvents(String eventName) {
			this.eventName = eventName;
		}

		public String getName() {
			return eventName;
		}
	}

	// DS Lifecyle Event Name
	public static final String EVENT_TYPE_DS_LIFECYCLE = "dslifecycle";
	// Event identifier and data keys
	public static final String EVENT_DATASET_ID = "dsId";
	public static final String EVENT_DATASET_TYPE = "dst";

	// Event data Parameters with event name DATASETRECORDSINSERTED
	public static final String EVENT_TOTAL_RECORDS = "totalRecords";
	/**
	 * Both this key and EVENT_TOTAL_RECORDS carry the same getTotalRecordsPresent value in the
	 * delete event.
	 */
	public static final String EVENT_TOTAL_DATASET_RECORDS = "totalDatasetRecords";
	public static final String EVENT_TOTAL_NEW_RECORDS = "totalNewRecords";
	public static final String EVENT_NEW_RECORDS_IDS = "newRecordIds";

	// Event data Parameters with event name DATASETRECORDSUPDATED
	public static final String EVENT_TOTAL_UPDATED_RECORDS = "totalUpdatedRecords";
	public static final String EVENT_UPDATED_COLUMN_IDS = "updatedColumnIds";
	public static final String EVENT_UPDATED_RECORDS_IDS = "updatedRecordIds";
	public static final String EVENT_DELETED_RECORD_IDS = "deletedRecordIds";
	public static final String EVENT_TOTAL_DELETED_RECORDS = "totalDeletedRecords";
	public static final String EVENT_LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String EVENT_SYSTEM_HEALTH_STATE = "SYSTEMHEALTHSTATE";
	public static final String PARAM_SYSTEM_HEALTH_STATE_TYPE = "statetype";

	// Map Parameter name
	public static final String PARAM_LINKEDEXPLORATIONID = "linkedexplorationid";
	public static final String SRCDSDATAQUERIES = "srcdsdataqueries";
	public static final String PARAM_USER_ID = "userid";
	public static final String PARAM_SOURCEDSIDS = "sourcedsids";
	public static final String PARAM_TARGETSERVICEID = "targetserviceid";
	public static final String PARAM_SERVICEINSTANCEID = "serviceinstanceid";
	public static final String PARAM_EXECUTEDOPERATIONID = "executedoperationid";
	public static final String PARAM_ES_STATUS = "esstatus";

	/**
	 * Set as the requester service id on the ProcessDataSetRequest that processAsyncResponse sends
	 * back to the original requester.
	 */
	public static final String CACHE_SERVICE_ID = "com.cleartrail.clearinsight.service.tabularcache";
	/**
	 * Replier id for every call to the RS store: flush, persistence-type lookup, read-completion
	 * notice, both record deletes and the data-limit delete.
	 */
	public static final String RS_STORE_CACHE_SERVICE_ID = "com.dorvitra.service.rsstore";
	public static final String DATA_STORE_SERVICE_ID = "com.dorvitra.datastore";
	public static final String PARAM_SELECTED_ATTRIBUTES = "selectedattributes";
	public static final String PARAM_RECORDS_LIMIT = "recordslimit";
	public static final String PARAM_DATASET_ID = "datasetid";
	public static final String PARAM_DSID = "dsid";
	public static final String PARAM_REQUEST_ID = "requestid";
	public static final String PARAM_DATASET_TYPE = "datasettype";
	/**
	 * The value under this key is a JSON array of strings. performDeleteDataSetRecordsOperation
	 * parses it, and both cache-delete helpers write it.
	 */
	public static final String PARAM_RECORD_KEYS = "recordids";
	public static final String PARAM_RECORD_TIME_FOR_DELETE = "maxtimetodelete";
	public static final String PARAM_RECORD_LIMIT_FOR_DELETE = "maxrecordlimittodelete";
	public static final String PARAM_TTL_LIMIT_REACHED_STATUS = "datalimitreachedstatus";
	public static final String PARAM_OPERATION_TRANSFER_MODE = "operationTransferMode";
	public static final String PARAM_DATASET_DELETE_CRITERIA = "datasetDeleteCriteria";
	public static final String PARAM_EXPLORATION_ID = "explorationid";

	public static final String SERVICE_REGISTRY_SERVICE_ID = "com.dorvitra.service.ServiceRegistryService";
	public static final String PARAM_CLEARDSRECORDS_OPERATION_ID = "CLEARDSRECORDS";
	public static final String OPRE_DELETEDATASETRECORDSFORDATALIMIT = "DELETEDATASETRECORDSFORDATALIMIT";
	/**
	 * Turned into the string "2" and set as the error code when a delete by ids removes nothing.
	 */
	public static final int NO_RECORDS_FOUND = 2;
	public static final int DATASET_NOT_EXIST = 4;

	/**
	 * Set true by raiseSystemHealthStateEventForEs only after the health event is raised, and
	 * cleared after each successful ingest or update, so a run of DS_STO_105 failures raises one
	 * health event until a write succeeds again.
	 */
	private static boolean alreadyRaisedEvent = false;

	public static final String NO_DATA_AVAILABLE_ERROR_MSG = "Unable to get records from Cache.";
	public static final String COLUMN_NOT_FOUND_ERROR_MSG = "Source Column not found in data set.";
	public static final String SUPPORTED_COLUMN_FALSE_ERROR_MSG = "Column is not Supported for the data set.";
	/**
	 * Matched with startsWith against DataStoreException messages in getDataSet; a match picks
	 * error code DS_STO_108 or DS_STO_109 and a readable description in place of the generic
	 * no-data message.
	 */
	public static final String COLUMN_NOT_FOUND_EXCEPTION_PREFIX = "java.lang.IllegalArgumentException: Column with PropertyId:";
	public static final String SUPPORTED_FLAG_FALSE_EXCEPTION_PREFIX = "java.lang.IllegalArgumentException: Supported flag of the property is false";

	/**
	 * Runs the operation on the caller's thread and returns its response. Failures in validation
	 * or enum lookup inside performOperation escape as IllegalArgumentException instead of
	 * becoming a FAILURE response.
	 */
	public static OperationResponse performSyncOperation(OperationRequest operationRequest, String requesterServiceId,
			PlatformSDKInterface platformSDKInterface, CIDataAccessInterface dataAccessInterface,
			DataStoreCommunicator datastoreCommunicator) throws OperationExecutionException {

		OperationResponse response = null;
		// Repliers ending in "cacheservice" go to CacheService; all others go to performOperation
		// with isSyncCall true, which then accepts only the "tabularcache" and "datastore"
		// suffixes.
		if (operationRequest.getReplierServiceID().endsWith(CACHESTORE)) {
			response = CacheService.performOperation(operationRequest, requesterServiceId, platformSDKInterface);
		} else {
			response = performOperation(operationRequest, requesterServiceId, platformSDKInterface, dataAccessInterface,
					datastoreCommunicator, true);
		}

		return response;

	}

	/**
	 * Returns as soon as the work is queued. The response reaches the caller through
	 * serviceInterface.processOperationResponse, called from PerformAsyncOperationThread, not
	 * through a return value.
	 */
	public static void performAsyncOperation(OperationRequest operationRequest, String requesterServiceId,
			CIServiceInterface serviceInterface, PlatformSDKInterface platformSDKInterface,
			CIDataAccessInterface dataAccessInterface, DataStoreCommunicator datastoreCommunicator,
			ThreadPoolExecutor requestExecutor) throws OperationExecutionException {

		if (operationRequest.getReplierServiceID().endsWith(CACHESTORE)) {
			CacheService.performAsyncOperation(operationRequest, requesterServiceId, platformSDKInterface);
		} else {
			PerformAsyncOperationThread performASyncOperationThread = new PerformAsyncOperationThread(
					operationRequest, requesterServiceId, serviceInterface, platformSDKInterface, dataAccessInterface,
					datastoreCommunicator);
			// The executor runs performOperation with isSyncCall false, so retrieve results are
			// pushed through dataAccessInterface rather than returned.
			requestExecutor.execute(performASyncOperationThread);
		}
	}

	/**
	 * Copies the update time, record count and schema from the storage statistics into the
	 * response. A DataStoreException becomes a FAILURE response carrying the exception message
	 * and, when present, its error code; nothing is thrown.
	 */
	public static DataSetStatisticsResponse processDataSetStatisticsRequest(
			DataSetStatisticsRequest dataSetStatisticsRequest, DataStoreCommunicator datastoreCommunicator) {

		DataSetStatisticsResponse response = new DataSetStatisticsResponse(dataSetStatisticsRequest);

		try {
			DataSetStatistics dsStatistics = datastoreCommunicator
					.getDSStatisticsForDSId(dataSetStatisticsRequest.getDataSetID());
			response.setLastUpdateTime(dsStatistics.getUpdateTime());
			response.setTotalRecordsPresent(dsStatistics.getTotalRecordsPresent());
			response.setDSTSchema(dsStatistics.getDstDetails());

		} catch (DataStoreException e) {

			// Code DS_104 is logged at debug level only; any other code, or none, is logged as an
			// error. Both cases mark the response as failed the same way.
			if (null != e.getErrorCode() && "DS_104".equalsIgnoreCase(e.getErrorCode())) {
				LOGGER.debug("processDataSetStatisticsRequest: Requester service Id:'{}', DSId:'{}' not exist",
						dataSetStatisticsRequest.getRequesterServiceID(), dataSetStatisticsRequest.getDataSetID());
			} else {
				LOGGER.error("processDataSetStatisticsRequest: Requester service Id:'{}', DSId:'{}', Exception:'{}'",
						dataSetStatisticsRequest.getRequesterServiceID(), dataSetStatisticsRequest.getDataSetID(), e);
			}

			response.setStatus(Status.FAILURE);
			response.setErrorDesc(e.getMessage());
			if (null != e.getErrorCode()) {
				response.setErrorCode(e.getErrorCode());
			}
		}

		return response;

	}

	/**
	 * When dataQuery is given, the dataset id comes from parsing its query definition and dsID is
	 * ignored; otherwise dsID is used directly. Parsing and storage failures become a FAILURE
	 * response, not an exception.
	 */
	public static DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest dataSetMetaDataRequest,
			DataStoreCommunicator datastoreCommunicator, DataQuery dataQuery, String dsID) {

		DataSetMetaDataResponse response = new DataSetMetaDataResponse(dataSetMetaDataRequest);
		String datasetId = null;
		try {
			if (null != dataQuery) {
				datasetId = getDataSetId(dataSetMetaDataRequest.getDataSetID(), dataQuery);
			} else {
				datasetId = dsID;
			}
			Map<String, Object> recordMap = datastoreCommunicator.getDSMetaInfo(datasetId);
			// The meta info map is expected to hold a DSTDetails under "dsdetails" and the title
			// under "dstitle"; the title is copied into the details name before they are returned.
			DSTDetails dstDetails = (DSTDetails) recordMap.get("dsdetails");
			String dsTitle = (String) recordMap.get("dstitle");
			dstDetails.setName(dsTitle);
			boolean includeSystemColumns = dataSetMetaDataRequest.getIncludeSystemColumns();
			// Without system columns, system-defined properties are dropped from the properties
			// list held by the details object, except primary keys, so the response's property
			// list and its DSTDetails carry the same trimmed list.
			if (!includeSystemColumns) {
				Iterator<DSTProperty> itr = dstDetails.getProperties().iterator();
				while (itr.hasNext()) {
					DSTProperty property = itr.next();
					if (property.getPropertyType() == DSTProperty.SupportedPropertyType.SYSTEMDEFINEDPROPERTY
							&& !property.getIsPrimaryKey()) {
						itr.remove();
					}
				}
			}
			response.setDataSetProperties(dstDetails.getProperties());
			response.setDSTDetails(dstDetails);

		} catch (DataStoreQueryParsingException e) {
			LOGGER.error("Parsing Exception in getDataSetMetaData: Requester service Id:'{}', DSId:'{}'",
					dataSetMetaDataRequest.getRequesterServiceID(), dataSetMetaDataRequest.getDataSetID(), e);
			response.setStatus(Status.FAILURE);
			response.setErrorDesc(e.getMessage());
		} catch (DataStoreException e) {
			LOGGER.warn("Exception in getDataSetMetaData: Requester service Id:'{}', DSId:'{}'",
					dataSetMetaDataRequest.getRequesterServiceID(), datasetId, e);
			response.setStatus(Status.FAILURE);
			response.setErrorDesc(e.getMessage());
		}
		return response;

	}

	/**
	 * Filters and stores the request's records, then returns how many survived filtering. Steps
	 * run in order: storage info, security rules for the user, preprocessing with the filters and
	 * selected columns, then sending to storage or to the cache. Zero means nothing was sent.
	 */
	public static long storeDataToStorageService(ProcessDataSetRequest dataSetRequest, Message message,
			DataStoreCommunicator datastoreCommunicator, PlatformSDKInterface platformSDkInterface,
			DataSetInsertOtherInfo otherInfo, List<FilterQuery> filters, Set<String> selectedColumns, String userId,
			String replierServiceId, String serviceInstanceId, String operationId) throws DataStoreException,
			DSTPropertyMismatchException, SendDatasetRequestException {

		long filteredRecordCount = 0L;
		StorageInformation storageInfo = datastoreCommunicator.getStorageInformation(dataSetRequest.getDataSetID(),
				StorageInformation.StorageType.DATA, null, true);
		List<FilterQuery> securityPermissions = new ArrayList<FilterQuery>();

		// Security rules are fetched only for a known user. With a null user the records are
		// stored with an empty permission list, and only a warning is logged.
		if (userId != null) {
			Map<String, DataStoreQuery> dataQueryMap;
			try {
				dataQueryMap = getDataQueriesFromRBAC(dataSetRequest.getDataSetID(),
						dataSetRequest.getExpirationPeriod(), storageInfo.getExplorationId(),
						dataSetRequest.getRequesterServiceID(), userId, platformSDkInterface, serviceInstanceId,
						replierServiceId, operationId);
				// Only the query stored under this request's dataset id is merged into the
				// permission list; queries returned for other datasets are ignored.
				if (!dataQueryMap.isEmpty()) {
					FilterUtility.mergePostFilterQueries(dataQueryMap.get(dataSetRequest.getDataSetID()),
							securityPermissions);
				}
			} catch (Exception e) {
				// Any failure while fetching or merging rules, including the IllegalStateException
				// thrown by getDataQueriesFromRBAC, stops the store with a DataStoreException, so
				// no records are written for that user.
				LOGGER.error(
						"Exception in merging rules with post filters, user id: {}, dsid: {}, dst Id :{}, requesterService ID:{}",
						userId, dataSetRequest.getDataSetID(), dataSetRequest.getDSTId(),
						dataSetRequest.getRequesterServiceID());
				LOGGER.error("Exception in merging rules with post filters, exception:", e);
				throw new DataStoreException("Unable to apply security rules for dsid " + dataSetRequest.getDataSetID()
						+ " and user id " + userId);
			}
		} else {
			LOGGER.warn(
					"Not fetching security rules as user id is null, user id: {}, dsid: {}, dst Id :{}, requesterService ID:{}",
					userId, dataSetRequest.getDataSetID(), dataSetRequest.getDSTId(),
					dataSetRequest.getRequesterServiceID());
		}

		// Element 0 of the returned array is the filtered record list, read on the next line; the
		// other elements are not used here.
		Object[] processedData = DataSetPreprocessorUtil.processDataSetForMessage(message, dataSetRequest.getRecords(),
				PlatformSDKConfig.getPlatformSDkConfig().dstPropertiesDataTypeMismatchStrictChecking, otherInfo,
				Boolean.TRUE, storageInfo, false, filters, securityPermissions, selectedColumns,
				dataSetRequest.getRaisedEventName());

		List<Map<String, Object>> records = (List<Map<String, Object>>) processedData[0];

		// A null or empty result skips sending and leaves filteredRecordCount at 0.
		if (records != null && !records.isEmpty()) {
			filteredRecordCount = records.size();
			dataSetRequest.setRecords(records);
			// The replier suffix picks the target. A replier ending in neither "datastore" nor
			// "cacheservice" still gets the filtered count back, but the records are not sent
			// anywhere by this method.
			if (dataSetRequest.getReplierServiceID().endsWith(DATASTORE)) {
				sendDataToDatastore(new SendDataToDatastoreInput(dataSetRequest.getDataSetID(),
						dataSetRequest.getDSTId(), dataSetRequest.getRecords(), dataSetRequest.getDataSetToReplace(),
						datastoreCommunicator, platformSDkInterface, otherInfo, dataSetRequest.getRequesterServiceID()));
			} else if (dataSetRequest.getReplierServiceID().endsWith(CACHESTORE)) {
				CacheService.sendDatasetToCacheService(dataSetRequest, platformSDkInterface,
						storageInfo.getDstProperties());
			}

		}
		return filteredRecordCount;
	}

	/**
	 * A "cacheservice" replier asks the RS store to delete the ids from both cache and store; a
	 * "datastore" replier deletes from storage directly and raises the delete event. Any other
	 * replier is a no-op.
	 */
	public static void deleteDataFromStorageService(DeleteDataSetRequest dataSetRequest,
			DataStoreCommunicator datastoreCommunicator, PlatformSDKInterface platformSDkInterface)
			throws DataStoreException {

		if (dataSetRequest.getReplierServiceID().endsWith(CACHESTORE)) {
			try {
				deleteRecordsToCacheAndDataStore(dataSetRequest.getDataSetID(), dataSetRequest.getRequesterServiceID(),
						dataSetRequest.getDSTId(), dataSetRequest.getExpirationPeriod(), platformSDkInterface,
						dataSetRequest.getRecordIds());
			} catch (JsonProcessingException e) {
				// JSON failures while serializing the record ids are turned into
				// DataStoreException so callers handle a single exception type.
				LOGGER.error("Error while deleting records from cache with exception ", e);
				throw new DataStoreException("Error while executing delete dataset Record for requester id"
						+ dataSetRequest.getRequesterServiceID() + "and replier service id"
						+ dataSetRequest.getReplierServiceID());
			}
		} else if (dataSetRequest.getReplierServiceID().endsWith(DATASTORE)) {
			performDeleteDatasetRecordFromStore(dataSetRequest.getDataSetID(), dataSetRequest.getRecordIds(),
					dataSetRequest.getDSTId(), platformSDkInterface, datastoreCommunicator);
		}
	}

	/**
	 * Ingests records into the index, then raises an insert or update lifecycle event from the
	 * returned statistics. s1 times each of the two steps for the debug log only.
	 */
	public static void sendDataToDatastore(SendDataToDatastoreInput parameterObject) throws DataStoreException {
		long s1 = System.currentTimeMillis();
		try {
			DataSetStatistics dataSetStatistics = parameterObject.getDatastoreCommunicator().ingestRecordsInIndex(
					parameterObject.getDatasetId(), parameterObject.getRecords(),
					parameterObject.isReplaceDataset(), parameterObject.getOtherInfo(),
					parameterObject.getRequesterServiceId());

			LOGGER.debug("PERFORMANCE Part II ingestRecordsInIndex: {}, dsId:{}, System.currentTimeMillis():{}", System.currentTimeMillis() - s1,
					parameterObject.getDatasetId(), System.currentTimeMillis());

			s1 = System.currentTimeMillis();
			raiseDSEvent(dataSetStatistics, parameterObject.getDatasetId(), parameterObject.getDstId(),
					parameterObject.getPlatformSDkInterface());
			LOGGER.debug("PERFORMANCE Part III raise Event after ingest for  dsId:{} is {} ms.",
					parameterObject.getDatasetId(), System.currentTimeMillis() - s1);
			// A successful ingest clears the health-event gate, so the next DS_STO_105 failure
			// raises a fresh health event.
			alreadyRaisedEvent = false;
		} catch (DataStoreException ex) {
			// Code DS_STO_105 triggers the ES health event with status "RED" before a new
			// DataStoreException is thrown. The new exception has no error code set here, so
			// callers testing for DS_STO_105 on it will not match. Every other code is rethrown
			// unchanged.
			if ("DS_STO_105".equalsIgnoreCase(ex.getErrorCode())) {
				Map<String, String> eventDataMap = new HashMap<String, String>();
				eventDataMap.put(DataStoreService.PARAM_SYSTEM_HEALTH_STATE_TYPE, DataStoreService.SystemHealthStateType.ES.name());
				eventDataMap.put(DataStoreService.PARAM_ES_STATUS, "RED");
				raiseSystemHealthStateEventForEs(eventDataMap, parameterObject.getPlatformSDkInterface());
				LOGGER.error("sendDataToDatastore,raising event for An interal error :{}",ex);
				throw new DataStoreException("An interal error ocurred error is {}" + ex );
			}
			throw ex;
		}
	}

	/**
	 * Returns an empty map when RBAC answers null or empty data. A non-SUCCESS answer,
	 * deserialization and call failures throw IllegalStateException.
	 */
	private static Map<String, DataStoreQuery> getDataQueriesFromRBAC(String sourceDsIds, long expirationPeriod,
			String explorationId, String requesterService, String userId, PlatformSDKInterface platformSDKInterface,
			String serviceInstanceId, String replierServiceId, String operationId) {

		// Filled only from the "srcdsdataqueries" entry of a successful response, so it stays
		// empty when the response data is null, empty or lacks that key.
		Map<String, DataStoreQuery> dataQueryMap = new HashMap<String, DataStoreQuery>();

		List<OperationRequestParameters> operationParameters = new ArrayList<OperationRequestParameters>();
		OperationResponse operationResponse;
		try {
			operationParameters.add(new OperationRequestParameters(PARAM_LINKEDEXPLORATIONID,
					OperationRequestParameters.RequestParameterSourceType.INLINE, explorationId));
			operationParameters.add(new OperationRequestParameters(PARAM_USER_ID,
					OperationRequestParameters.RequestParameterSourceType.INLINE, userId));
			// The single dataset id is sent as a JSON array, so "ds1" goes out as ["ds1"].
			operationParameters.add(
					new OperationRequestParameters(DataStoreService.PARAM_SOURCEDSIDS,
							OperationRequestParameters.RequestParameterSourceType.INLINE,
							Serialize_JSON.getJSONString(Arrays.asList(sourceDsIds))));
			operationParameters.add(new OperationRequestParameters(PARAM_TARGETSERVICEID,
					OperationRequestParameters.RequestParameterSourceType.INLINE, replierServiceId));
			operationParameters.add(new OperationRequestParameters(PARAM_SERVICEINSTANCEID,
					OperationRequestParameters.RequestParameterSourceType.INLINE, serviceInstanceId));
			operationParameters.add(new OperationRequestParameters(PARAM_EXECUTEDOPERATIONID,
					OperationRequestParameters.RequestParameterSourceType.INLINE, operationId));

			OperationRequest operationRequest = new OperationRequest();

			// An expiration period of -1 is replaced with 60000 before the request is sent.
			if (expirationPeriod == -1) {
				expirationPeriod = 60000;
			}
			operationRequest.setExpirationPeriod(expirationPeriod);
			operationRequest.setReplierServiceID(ROLEBASEDACCESSCONTROL_SERVICE);
			operationRequest.setOperationID(GET_DATA_QUERIES_FORAPP);
			operationRequest.setRequesterServiceID(requesterService);
			operationRequest.setOperationParameters(operationParameters);

			operationResponse = platformSDKInterface.performSyncOperation(operationRequest);

			if (null != operationResponse && operationResponse.getStatus() == Status.SUCCESS) {
				String responseData = operationResponse.getOperationResponseData();
				if (!Strings.isNullOrEmpty(responseData)) {
					Map<String, Map<String, DataStoreQuery>> responseDataMap = null;
					try {
						responseDataMap = (Map<String, Map<String, DataStoreQuery>>) Serialize_JSON.getObject(
								responseData, new TypeReference<Map<String, Map<String, DataStoreQuery>>>() {
								});
					} catch (IOException e) {
						LOGGER.error("getDataQueriesFromRBAC Error occured while deserializing dataqueries. sourceDsIds: {}, userid : '{}' explorationid : '{}' exception : ",
								sourceDsIds, userId, explorationId, e);
						throw new IllegalStateException("Unable to read data queries for dsid " + sourceDsIds, e);
					}
					// The response is expected to be a JSON object whose "srcdsdataqueries" member
					// maps dataset ids to DataStoreQuery objects; any other top-level key is
					// ignored.
					if (null != responseDataMap && !responseDataMap.isEmpty()
							&& responseDataMap.containsKey(SRCDSDATAQUERIES)) {
						Map<String, DataStoreQuery> srcDsDataQueries = responseDataMap.get(SRCDSDATAQUERIES);
						if (null != srcDsDataQueries && !srcDsDataQueries.isEmpty()) {
							dataQueryMap.putAll(srcDsDataQueries);
						}
					}
				}
			} else {
				throw new IllegalStateException("Access control answered no data queries for dsid " + sourceDsIds);
			}
		} catch (JsonProcessingException | OperationExecutionException e1) {
			LOGGER.error("Exception while getting rules for dsid: {}, user id: {}, requester service :{}", sourceDsIds,
					userId, requesterService);
			throw new IllegalStateException("Unable to get rules for dsid " + sourceDsIds, e1);
		}

		return dataQueryMap;

	}

	/**
	 * Synchronized on the class so that concurrent DS_STO_105 failures test and set
	 * alreadyRaisedEvent one at a time. The flag becomes true only after raiseEvent succeeds, so
	 * an attempt that fails is retried by the next failing write. The event is marked for
	 * persistence, and the caller's map, holding the ES state type and "RED", is its event data.
	 */
	private  static synchronized void raiseSystemHealthStateEventForEs(Map<String, String> eventDataMap, PlatformSDKInterface platformSDkInterface) {
		if(!alreadyRaisedEvent) {
			Event serviceDSTUpdatedEvent = new Event();
			serviceDSTUpdatedEvent.setEventName(EVENT_SYSTEM_HEALTH_STATE);
			serviceDSTUpdatedEvent.setIsPersistenceRequired(true);

			Map<String, String> eventIdentifiers = new HashMap<String, String>(1);
			// put system status event type
			eventIdentifiers.put(PARAM_SYSTEM_HEALTH_STATE_TYPE, SystemHealthStateType.DISK.name());
			serviceDSTUpdatedEvent.setEventIdentifiers(eventIdentifiers);
			serviceDSTUpdatedEvent.setEventData(eventDataMap);
			serviceDSTUpdatedEvent.setEventPublisherServiceID(DATA_STORE_SERVICE_ID);
			try {
				platformSDkInterface.raiseEvent(serviceDSTUpdatedEvent);
				alreadyRaisedEvent = true;
			} catch (RaiseEventException e) {
				LOGGER.error("Unable to raise event: EVENT_SYSTEM_HEALTH_STATE, exception :{}",e);
			}
			LOGGER.info("Raised Event. EVENT_SYSTEM_HEALTH_STATE, type: " + " disk");
		}
	}

	/**
	 * Same flow as sendDataToDatastore but through updateRecordsInIndex, which takes only the
	 * dataset id and records; the replace flag, otherInfo and requester id of the input object are
	 * not used.
	 */
	public static void sendUpdateDataToDatastore(SendDataToDatastoreInput parameterObject) throws DataStoreException {
		long start = System.currentTimeMillis();
		try {
			DataSetStatistics dataSetStatistics = parameterObject.getDatastoreCommunicator()
					.updateRecordsInIndex(parameterObject.getDatasetId(), parameterObject.getRecords());
			LOGGER.info("PERFORMANCE Part II sendUpdateDataToDatastore: {}, dsId:{}, System.currentTimeMillis {}",
					System.currentTimeMillis() - start, parameterObject.getDatasetId(), System.currentTimeMillis());
			raiseDSEvent(dataSetStatistics, parameterObject.getDatasetId(), parameterObject.getDstId(),
					parameterObject.getPlatformSDkInterface());
			alreadyRaisedEvent = false;
		} catch (DataStoreException ex) {
			// Same DS_STO_105 handling as in sendDataToDatastore: a health event, then a new
			// DataStoreException without that error code; any other failure is rethrown as is.
			if ("DS_STO_105".equalsIgnoreCase(ex.getErrorCode())) {
				Map<String, String> eventDataMap = new HashMap<String, String>();
				eventDataMap.put(DataStoreService.PARAM_SYSTEM_HEALTH_STATE_TYPE, DataStoreService.SystemHealthStateType.ES.name());
				eventDataMap.put(DataStoreService.PARAM_ES_STATUS, "RED");
				raiseSystemHealthStateEventForEs(eventDataMap, parameterObject.getPlatformSDkInterface());
				LOGGER.error("sendUpdateDataToDatastore,raising event for An interal error :{}",ex);
				throw new DataStoreException("An interal error ocurred error is {}" + ex );
			}
			throw ex;
		}
	}

	/**
	 * Fetches storage info once and passes it to whichever update path is chosen. The cache path
	 * returns CacheService's status; the data store path returns SUCCESS whenever it does not
	 * throw.
	 */
	public static StatusMessage sendDataForUpdate(UpdateDataSetRequest dataSetRequest, Message message,
			DataStoreCommunicator datastoreCommunicator, PlatformSDKInterface platformSDKInterface,
			ICLConstants.TransferDataSetMode trsfrMode)
			throws UpdateDatasetRequestException, DataStoreException, DSTPropertyMismatchException {
        LOGGER.debug("Entry sendDataForUpdate method for replierServiceID :{}",dataSetRequest.getReplierServiceID());
		long start = System.currentTimeMillis();
		StatusMessage statusMessage = new StatusMessage(dataSetRequest);
		// Get storage info for the data set.
		StorageInformation storageInfo = datastoreCommunicator.getStorageInformation(dataSetRequest.getDataSetID(),
				StorageInformation.StorageType.DATA, null, true);
		boolean isDataUpdateEventRaised = false;
		String eventName = dataSetRequest.getRaisedEventName();
		// Only the raised event name "DATA_UPDATE", compared ignoring case, selects the cache path
		// here.
		if ("DATA_UPDATE".equalsIgnoreCase(eventName)) {
			isDataUpdateEventRaised = true;
		}
		
		// Requests from a service id ending in "explorationformulaservice" also take the cache
		// path, whatever their event name.
		if (isDataUpdateEventRaised  || dataSetRequest.getRequesterServiceID().endsWith(EXPLORATIONFORMULASERVICE)) {
			statusMessage = sendDataForUpdateToCacheStore(dataSetRequest, message,
					platformSDKInterface, storageInfo);
		} else {
			LOGGER.debug("Calling sendDataForUpdateToDataStore method");
			sendDataForUpdateToDataStore(dataSetRequest, message, datastoreCommunicator, platformSDKInterface,
					trsfrMode, storageInfo);
			statusMessage.setStatus(Status.SUCCESS);
		} 
		LOGGER.debug("Exit Time taken by sendDataForUpdate method: {} fro replierServiceID :{}",(System.currentTimeMillis() - start),dataSetRequest.getReplierServiceID());
		return statusMessage;
	}

	/**
	 * Preprocesses the records without filters, security permissions or selected columns, replaces
	 * the request's records with the result, and lets CacheService apply the update and return its
	 * status.
	 */
	private static StatusMessage sendDataForUpdateToCacheStore(UpdateDataSetRequest dataSetRequest, Message message,
			PlatformSDKInterface platformSDKInterface, StorageInformation storageInfo)
			throws DSTPropertyMismatchException, UpdateDatasetRequestException, DataStoreException {
		LOGGER.debug("Inside sendDataForUpdateToCacheStore");
		LOGGER.debug("Calling updataDatasetToCacheService method of CacheService");
		Object[] processedData = DataSetPreprocessorUtil.processDataSetForMessage(message, dataSetRequest.getRecords(),
				PlatformSDKConfig.getPlatformSDkConfig().dstPropertiesDataTypeMismatchStrictChecking, null, false,
				storageInfo, true, null, null, null, dataSetRequest.getRaisedEventName());

		dataSetRequest.setRecords((List<Map<String, Object>>) processedData[0]);
		StatusMessage statusMessage = CacheService.updataDatasetToCacheService(dataSetRequest, platformSDKInterface);
		return statusMessage;
	}
	
	/**
	 * Validates the request, then sends append-all updates straight to storage and every other
	 * transfer mode through CacheService.
	 */
	private static void sendDataForUpdateToDataStore(UpdateDataSetRequest dataSetRequest, Message message,
			DataStoreCommunicator datastoreCommunicator, PlatformSDKInterface platformSDKInterface,
			ICLConstants.TransferDataSetMode trsfrMode, StorageInformation storageInfo)
			throws UpdateDatasetRequestException {
		LOGGER.debug("Entry sendDataForUpdateToDataStore method");
		// Performance Measure Start time
		long start = System.currentTimeMillis();

		// This check runs outside the try block, so an empty property list escapes as
		// IllegalArgumentException instead of UpdateDatasetRequestException.
		if (dataSetRequest.getDataSetProperties() == null || dataSetRequest.getDataSetProperties().isEmpty()) {
			LOGGER.error("DST Property can not be null or empty in update dataset request.");
			throw new IllegalArgumentException("DST Property can not be null or empty in update Data Request");
		}
		// No records means nothing to update; the method returns without contacting the cache, the
		// RS store or storage.
		if (dataSetRequest.getRecords() == null || dataSetRequest.getRecords().isEmpty()) {
			return;
		}

		try {
			// APPENDALL updates go to the data store, other modes go to the cache
			String trsfrModeName = null;
			if (trsfrMode != null) {
				trsfrModeName = trsfrMode.name();
			}

			// Inside the try block, so a missing parent invocation id reaches the generic catch
			// and leaves as UpdateDatasetRequestException. The append-all path needs this id to
			// narrow its _dorvitra_id_ lookup.
			validateNullOrEmptyString(dataSetRequest.getParentInvocationId(),
					"Parent operation invocation id cannot be null");

			// A null mode gives a null name, which isAppendAllTransferDatasetOperation treats as
			// append-all.
			boolean isAppendAllOpt = isAppendAllTransferDatasetOperation(trsfrModeName);
			LOGGER.debug("Inside sendDataForUpdateToDataStore method, Transger Mode: {}, isAppendAllOpt: {}",
					trsfrModeName, isAppendAllOpt);
			if (isAppendAllOpt) {
				updateDataToDataStoreForAppendAllOpt(dataSetRequest, datastoreCommunicator, platformSDKInterface,
						storageInfo, message);
			} else {

				Object[] processedData = DataSetPreprocessorUtil.processDataSetForMessage(message,
						dataSetRequest.getRecords(),
						PlatformSDKConfig.getPlatformSDkConfig().dstPropertiesDataTypeMismatchStrictChecking, null,
						false, storageInfo, true, null, null, null, dataSetRequest.getRaisedEventName());

				dataSetRequest.setRecords((List<Map<String, Object>>) processedData[0]);
				LOGGER.debug("Calling updataDatasetToCacheService method of CacheService");
				long startTime = System.currentTimeMillis();
				CacheService.updataDatasetToCacheService(dataSetRequest, platformSDKInterface);
				LOGGER.debug("Execution time for updataDatasetToCacheService method of CacheService : {}",(System.currentTimeMillis() - startTime));
			}
		} catch (DataStoreException ex) {
			LOGGER.error("Error occurred while updating data in DataSetId: {} Exception:'{}'", dataSetRequest.getDataSetID(), ex);
			throw new UpdateDatasetRequestException(ex.getMessage());
		} catch (Exception ex) {
			LOGGER.error("Error occured : '{}', Request Info : {}", ex, Serialize_JSON.getJSONStringForLogging(dataSetRequest));
			throw new UpdateDatasetRequestException(ex.getMessage());
		}
		LOGGER.debug("Exit Time taken by sendDataForUpdateToDataStore method: {}",(System.currentTimeMillis() - start));
	}

	/**
	 * Resolves a _dorvitra_id_ for each incoming record that lacks one by matching its row id
	 * against storage, then preprocesses and updates the records in the index and raises the
	 * lifecycle event. The flush must finish first; it throws DataStoreException on failure, which
	 * stops the update before any lookup.
	 */
	private static void updateDataToDataStoreForAppendAllOpt(UpdateDataSetRequest dataSetRequest,
			DataStoreCommunicator datastoreCommunicator, PlatformSDKInterface platformSDKInterface,
			StorageInformation storageInfo, Message message)
			throws DataStoreException, InvalidFilterException, DSTPropertyMismatchException {
		// Performance Measure Start time
		long start = System.currentTimeMillis();
		String datasetId = dataSetRequest.getDataSetID();
		LOGGER.debug("Entry updateDataToDataStoreForAppendAllOpt method, dsId: {}", datasetId);
		String rowAttributeId = storageInfo.getRowId();
		// The cache is persisted before dorvitra ids are looked up and records are updated in
		// storage. Records held only in the cache are therefore in storage for both steps.
		flushDataFromCache(datasetId, dataSetRequest.getRequesterServiceID(), storageInfo.getExplorationId(),
				dataSetRequest.getExpirationPeriod(), platformSDKInterface);
		DSTProperty rowKeyProperty = null;
		List<DSTProperty> properties = storageInfo.getDstProperties();
		List<Map<String, Object>> records = dataSetRequest.getRecords();
		for (DSTProperty property : properties) {
			// The row id property is found by comparing ids ignoring case; a schema without it
			// throws IllegalArgumentException before any lookup.
			if (property.getId().equalsIgnoreCase(rowAttributeId)) {
				rowKeyProperty = property;
				break;
			}
		}
		if (rowKeyProperty == null) {
			throw new IllegalArgumentException("Row ID property is null");
		}

		// Business id mapped to the indexes of records that have no dorvitra id.
		Map<String, List<Integer>> recordIndexWithBussinessIdMap = new HashMap<String, List<Integer>>();
		int index = 0;
		for (Map<String, Object> record : records) {
			Object dorvitraId = record.get("_dorvitra_id_");
			// A record counts as lacking a dorvitra id when the key is absent, null or "". The
			// grouping key is String.valueOf(row id), so a missing row id groups under "null".
			// Example: A(no id, row "x"), B(id set), C(no id, row "x") gives {"x": [0, 2]}.
			if (dorvitraId == null || String.valueOf(dorvitraId).isEmpty()) {
				Object recordRowId = record.get(rowAttributeId);
				List<Integer> indexList = recordIndexWithBussinessIdMap.get(String.valueOf(recordRowId));
				if (null == indexList) {
					indexList = new ArrayList<Integer>(1);
					recordIndexWithBussinessIdMap.put(String.valueOf(recordRowId), indexList);
				}
				indexList.add(index);
			}
			index++;
		}
		// Get all dorvitra id from database and put the dorvitraId in records.
		if (!recordIndexWithBussinessIdMap.isEmpty()) {
			// Skipped when every record already carries a _dorvitra_id_, which avoids a storage
			// query.
			updateDorvitraIdInData(dataSetRequest, datastoreCommunicator, datasetId, rowAttributeId, rowKeyProperty,
					records, recordIndexWithBussinessIdMap);
		}
		// records is the same list the request already held; updateDorvitraIdInData changed its
		// maps in place, and setting it again passes that list into preprocessing.
		dataSetRequest.setRecords(records);
		Object[] processedData = DataSetPreprocessorUtil.processDataSetForMessage(message, dataSetRequest.getRecords(),
				PlatformSDKConfig.getPlatformSDkConfig().dstPropertiesDataTypeMismatchStrictChecking, null, false,
				storageInfo, true, null, null, null, dataSetRequest.getRaisedEventName());

		dataSetRequest.setRecords((List<Map<String, Object>>) processedData[0]);
		// The statistics returned by the update drive raiseDSEvent, which names the event from the
		// counts of new and updated records.
		DataSetStatistics dataSetStatistics = datastoreCommunicator.updateRecordsInIndex(datasetId,
				dataSetRequest.getRecords());

		// Call Raise event for update opt
		raiseDSEvent(dataSetStatistics, dataSetRequest.getDataSetID(), dataSetRequest.getDSTId(), platformSDKInterface);
		LOGGER.debug("Exit Time taken by updateDataToDataStoreForAppendAllOpt method: {}, dsId:{}",
				(System.currentTimeMillis() - start), datasetId);
	}

	/**
	 * Queries storage for every grouped business id, limited to rows whose instance id equals the
	 * request's parent invocation id, and copies each match's _dorvitra_id_ into all input records
	 * at the grouped indexes.
	 */
	private static void updateDorvitraIdInData(UpdateDataSetRequest dataSetRequest,
			DataStoreCommunicator datastoreCommunicator, String datasetId, String rowAttributeId,
			DSTProperty rowKeyProperty, List<Map<String, Object>> records,
			Map<String, List<Integer>> recordIndexWithBussinessIdMap)
			throws InvalidFilterException, DataStoreException {
		// Keys include "null" when some records had no row id, so storage is also asked for that
		// literal string.
		List<String> businessIds = new ArrayList<String>(recordIndexWithBussinessIdMap.keySet());
		DataStoreQuery dataStoreQuery = createQueryForColumn(rowKeyProperty, businessIds,
				dataSetRequest.getParentInvocationId());

		List<Map<String, Object>> resultSetRecords = datastoreCommunicator.getDataSet(datasetId, dataStoreQuery);

		for (Map<String, Object> resultSetRecord : resultSetRecords) {
			Object recordRowId = resultSetRecord.get(rowAttributeId);
			// The storage row id is converted with String.valueOf, matching the keys built from
			// the input. If storage returns two rows with the same row id, the later row's
			// _dorvitra_id_ overwrites the earlier one in the input records.
			List<Integer> indexList = recordIndexWithBussinessIdMap.get(String.valueOf(recordRowId));
			if (indexList != null) {
				// Every input record that shares a business id receives the same dorvitra id. Input
				// records with no match in storage are left without one.
				for (int indexToUpdate : indexList) {
					Map<String, Object> inputRecord = records.get(indexToUpdate);
					if (null != inputRecord) {
						inputRecord.put("_dorvitra_id_", resultSetRecord.get("_dorvitra_id_"));
					}
				}
			}
		}
	}

	/**
	 * A null query is reported as a parsing failure naming queryId; otherwise the dataset id is
	 * read from the parsed query definition.
	 */
	private static String getDataSetId(String queryId, DataQuery query) throws DataStoreQueryParsingException {
		if (null == query) {
			throw new DataStoreQueryParsingException("Query not found corresponding to queryId " + queryId);
		} else {
			String queryDefination = query.getQuerydefination();
			DataStoreQuery dataStoreQuery = DataStoreQuery.createDataStoreQueryObject(queryDefination);
			return dataStoreQuery.getDatasetId();
		}
	}

	/**
	 * Runnable that carries one async request. Fields are set once in the constructor and read
	 * only by run.
	 */
	static class PerformAsyncOperationThread implements Runnable {
		OperationRequest operationRequest = null;
		String requesterServiceId = null;
		CIServiceInterface serviceInterface = null;
		PlatformSDKInterface platformSDKInterface = null;
		CIDataAccessInterface dataAccessInterface = null;
		DataStoreCommunicator datastoreCommunicator = null;

		public PerformAsyncOperationThread(final OperationRequest operationRequest, final String requesterServiceId,
				final CIServiceInterface serviceInterface, final PlatformSDKInterface platformSDKInterface,
				final CIDataAccessInterface dataAccessInterface, final DataStoreCommunicator datastoreCommunicator) {
			this.operationRequest = operationRequest;
			this.requesterServiceId = requesterServiceId;
			this.serviceInterface = serviceInterface;
			this.platformSDKInterface = platformSDKInterface;
			this.dataAccessInterface = dataAccessInterface;
			this.datastoreCommunicator = datastoreCommunicator;
		}

		@Override
		public void run() {

			// Starts null so that the finally block always has a variable to pass, even when the
			// catch block builds the failure response.
			OperationResponse response = null;
			try {
				response = performOperation(operationRequest, requesterServiceId, platformSDKInterface,
						dataAccessInterface, datastoreCommunicator, false);
			} catch (Exception exc) {
				LOGGER.error("Error in PerformAsyncOperationThread for operaitonRequest {}",
						Serialize_JSON.getJSONStringForLogging(operationRequest), exc);
				response = new OperationResponse(operationRequest);
				response.setStatus(Status.FAILURE);
				response.setErrorDesc(exc.getMessage());
			} finally {
				// Runs on every outcome, so the requester is told about both success and failure.
				serviceInterface.processOperationResponse(response);
			}
		}

	}

	/**
	 * Validates the operation id and replier id, then switches on the operation to a handler.
	 * Validation failures throw IllegalArgumentException; handler failures come back as FAILURE
	 * responses.
	 */
	private static OperationResponse performOperation(OperationRequest operationRequest, String requesterServiceId,
			PlatformSDKInterface platformSDKInterface, CIDataAccessInterface dataAccessInterface,
			DataStoreCommunicator datastoreCommunicator, boolean isSyncCall) {

		if (null == operationRequest.getOperationID() || operationRequest.getOperationID().isEmpty()) {
			throw new IllegalArgumentException("Operation ID cannot be null or empty");
		}
		if (null == operationRequest.getReplierServiceID() || operationRequest.getReplierServiceID().isEmpty()) {
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
		}
		// Only the "tabularcache" and "datastore" suffixes are accepted here; the "cacheservice"
		// suffix is handled before this method is reached.
		if (!operationRequest.getReplierServiceID().endsWith(TABULARCACHE)
				&& !operationRequest.getReplierServiceID().endsWith(DATASTORE)) {
			throw new IllegalArgumentException("Invalid Replier Service ID :" + operationRequest.getReplierServiceID());
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Got request : OperationID:'{}', CompleteRequest:'{}' ", operationRequest.getOperationID().toUpperCase(), Serialize_JSON.getJSONStringForLogging(operationRequest));
		}
		OperationResponse response = null;
		// An unrecognised operation id makes getEnum throw IllegalArgumentException, which the
		// sync caller receives and the async thread turns into a FAILURE response.
		SupportedOperations operationToCarryOut = DataStoreService.SupportedOperations.getEnum(operationRequest
				.getOperationID().toUpperCase());
		switch (operationToCarryOut) {
		case RETRIEVEDATASET:
			// A retrieve without data queries is answered with error code PSEC_5000 and FAILURE
			// status rather than an exception.
			if (operationRequest.getDataQuery() == null || operationRequest.getDataQuery().isEmpty()) {
				LOGGER.error("Operation Failed : '{}' data query not found '{}'", operationToCarryOut,
						Serialize_JSON.getJSONStringForLogging(operationRequest));
				response = new OperationResponse(operationRequest);
				response.setErrorCode("PSEC_5000");
				response.setErrorDesc("Data query not found on Operation , Operation ID :" + operationToCarryOut.name());
				response.setStatus(Status.FAILURE);
			} else {
				response = getDataSet(operationRequest, requesterServiceId, dataAccessInterface, datastoreCommunicator,
						isSyncCall, platformSDKInterface);
			}
			break;
		case CLEANDATASET:
			response = performClearAllDataSetRecordsOperation(operationRequest, platformSDKInterface,
					datastoreCommunicator);
			break;
		case DELETEDATASET:
			response = performDeleteDataSetRecordsOperation(operationRequest, platformSDKInterface,
					datastoreCommunicator);
			break;
		case DELETEDATASETBYCRITERIA:
			response = performDeleteDataSetRecordsByCriteriaOperation(operationRequest, requesterServiceId,
					platformSDKInterface, datastoreCommunicator);
			break;

		default:
			LOGGER.info("Operation not supported : '{}' ", operationToCarryOut);
			response = new OperationResponse(operationRequest);
			response.setErrorDesc("Operation not supported, Operation ID :" + operationToCarryOut.name());
			response.setStatus(Status.NOT_SUPPORTED);
			break;
		}
		return response;
	}

	/**
	 * For each data query: parse it, merge an optional second query for the same dataset, drop
	 * hidden system columns, apply request parameters, ask the RS store where the data lives, read
	 * from cache or storage, and collect sync results. Failures become a FAILURE response with a
	 * mapped error code and description.
	 */
	private static OperationResponse getDataSet(OperationRequest operationRequest, String requesterServiceId,
			CIDataAccessInterface dataAccessInterface, DataStoreCommunicator datastoreCommunicator, boolean isSyncCall,
			PlatformSDKInterface platformSDKInterface) {
		OperationResponse operationResponse = new OperationResponse(operationRequest);
		List<DSTProperty> dstProperties = null;
		try {
			List<DSDetails> dsDetailList = new ArrayList<DSDetails>();
			Map<String, OperationRequestParameters> paramMap = operationRequest.getOperationParametersMap();

			boolean isRetrieveDataInChunk = false;
			// Chunked retrieval is turned on only by the value "true", ignoring case.
			if (null != paramMap.get(RETRIEVE_DATA_IN_CHUNK) && String.valueOf(true)
					.equalsIgnoreCase(paramMap.get(RETRIEVE_DATA_IN_CHUNK).getValue())) {
				isRetrieveDataInChunk = true;
			}

			for (DataQuery dataQuery : operationRequest.getDataQuery()) {

				String dataStoreQueryString = dataQuery.getQuerydefination();
				DataStoreQuery dataStoreQuery = DataStoreQuery.createDataStoreQueryObject(dataStoreQueryString);
				String dataStoreQueryToBeMergedString = dataQuery.getQueryTobeMerged();

				// The second query string is parsed and merged into the first; the merged object
				// is what is read below.
				if (null != dataStoreQueryToBeMergedString) {
					DataStoreQuery dataStoreQueryToBeMerged = DataStoreQuery
							.createDataStoreQueryObject(dataStoreQueryToBeMergedString);
					if (dataStoreQueryToBeMerged != null) {
						dataStoreQuery = mergeDataQueryForSameDS(dataStoreQuery, dataStoreQueryToBeMerged);
					}
				}

				// The meta info map is expected to hold a DSTDetails under "dsdetails" and the
				// exploration id under "explorationId", which is later needed to flush the cache.
				Map<String, Object> dsMetaInfo = datastoreCommunicator.getDSMetaInfo(dataStoreQuery.getDatasetId());
				DSTDetails details = (DSTDetails) dsMetaInfo.get("dsdetails");
				dstProperties = details.getProperties();
				String explorationId = (String) dsMetaInfo.get("explorationId");
				// Boolean.valueOf turns anything other than "true", ignoring case, into false, so
				// an absent key or a value such as "yes" hides system columns.
				boolean includeSystemColumns = paramMap.containsKey(INCLUDE_SYSTEM_COLUMNS)
						? Boolean.valueOf(paramMap.get(INCLUDE_SYSTEM_COLUMNS).getValue())
						: false;
				dataStoreQuery.setAddSystemColumns(includeSystemColumns);
				// Hidden system columns are removed from dstProperties itself, the same list that
				// feeds the multivalue check, parameter mapping and result metadata. System
				// columns the query explicitly selects, and primary keys, are kept.
				if (!includeSystemColumns) {
					List<String> selectedColumns = dataStoreQuery.getSelectedColumnIds();
					Iterator<DSTProperty> itr = dstProperties.iterator();
					while (itr.hasNext()) {
						DSTProperty property = itr.next();
						if (property.getPropertyType() == DSTProperty.SupportedPropertyType.SYSTEMDEFINEDPROPERTY
								&& !property.getIsPrimaryKey() && (selectedColumns == null || !selectedColumns.contains(property.getId()))) {
							itr.remove();
						}
					}
				}
				// Request parameters are applied after the system-column trim, so a selected
				// attribute naming a removed column gets a ColumnInfo without id or data type.
				if (operationRequest.getOperationParametersMap() != null) {
					setRequestParametersInQuery(operationRequest, dataStoreQuery, dstProperties);
				}
				
				// Defaults to true, so a STORAGE-typed dataset is read once from storage; only a
				// successful cache read turns it off.
				boolean getDataFromES = true;
				boolean isAlreadyNotified = false;
				String requestId = operationRequest.getInvocationID();
				// The RS store decides whether the dataset is currently served from cache;
				// requests coming from the RS store itself are answered STORAGE without a call.
				StorageInformation.PersistenceType type = getDSPersistenceTypeFromRSStore(
						dataStoreQuery.getDatasetId(), requestId, requesterServiceId,
						operationRequest.getExpirationPeriod(), platformSDKInterface);
				try {
					if (type == StorageInformation.PersistenceType.CACHE) {
						boolean isQueryOnMultiValue = isQueryAppliedOnMultivalueColumn(dataStoreQuery, dstProperties);
						// A query that filters or aggregates on a multivalue column is not served
						// from cache: the read-completion notice goes out first, then the cache is
						// flushed to storage and the read is done there.
						if (isQueryOnMultiValue) {
							// Notify read completion first and then flush
							notifyReadCompletion(dataStoreQuery.getDatasetId(), requestId, requesterServiceId,
									operationRequest.getExpirationPeriod(), platformSDKInterface);
							isAlreadyNotified = true;
							flushDataFromCache(dataStoreQuery.getDatasetId(), requesterServiceId, explorationId,
									operationRequest.getExpirationPeriod(), platformSDKInterface);
							getDataFromES = true;
						} else {
							// Returns true when the cache read throws DataStoreException, which
							// makes the storage read below act as a fallback.
							getDataFromES = getAndProcessDataFromCache(operationRequest, requesterServiceId,
									dataAccessInterface, datastoreCommunicator, isSyncCall, dsDetailList,
									isRetrieveDataInChunk, dataStoreQuery, dstProperties, type);
						}
					}
				}
				finally {
					// Guarantees a CACHE-typed read is followed by a read-completion notice even
					// when the cache read throws; isAlreadyNotified prevents a second notice after
					// the multivalue path has already sent one.
					if(type == StorageInformation.PersistenceType.CACHE && !isAlreadyNotified) {
						notifyReadCompletion(dataStoreQuery.getDatasetId(), requestId, requesterServiceId,
								operationRequest.getExpirationPeriod(), platformSDKInterface);
					}
				}
				if (getDataFromES) {
					getAndProcessDataFromCache(operationRequest, requesterServiceId, dataAccessInterface,
							datastoreCommunicator, isSyncCall, dsDetailList, isRetrieveDataInChunk, dataStoreQuery,
							dstProperties, StorageInformation.PersistenceType.STORAGE);
				}
			}

			// Only the sync branch of getAndProcessDataFromCache fills this list, so async and
			// chunked calls end with no result data, just SUCCESS status.
			if (!dsDetailList.isEmpty()) {
				operationResponse.setResultData(dsDetailList);
			}
			operationResponse.setStatus(Status.SUCCESS);
		} catch (DataStoreQueryParsingException | IOException | IndexNotFoundException e) {
			LOGGER.error("getDataSet: Excp: ", e);
			operationResponse.setStatusDescription(e.getMessage());
			operationResponse.setStatus(Status.FAILURE);
			operationResponse.setErrorDesc(NO_DATA_AVAILABLE_ERROR_MSG);
		} catch (DataStoreException exc) {
			LOGGER.error("getDataSet: Excp: ", exc);
			if (null == exc.getErrorCode()) {
				operationResponse.setErrorCode("DS_STO_107");
			} else {
				operationResponse.setErrorCode(exc.getErrorCode());
			}
			if ("DS_STO_101".equals(exc.getErrorCode())) {
				operationResponse.setErrorCode(exc.getErrorCode());
			}

			operationResponse.setStatusDescription(exc.getMessage());

			operationResponse.setStatus(Status.FAILURE);

			// Column-not-found messages become DS_STO_108. Example: a message ending "PropertyId:
			// p42 not found" yields the description "Source Column not found in data set. Property
			// id :p42".
			if (exc.getMessage().startsWith(COLUMN_NOT_FOUND_EXCEPTION_PREFIX)) {
				operationResponse.setErrorCode("DS_STO_108");
				String propertyId = getPropertyId(exc.getMessage());
				if (!propertyId.isEmpty()) {
					operationResponse.setErrorDesc(COLUMN_NOT_FOUND_ERROR_MSG + " Property id :" + propertyId);
				} else {
					operationResponse.setErrorDesc(COLUMN_NOT_FOUND_ERROR_MSG);
				}
			} else if (exc.getMessage().startsWith(SUPPORTED_FLAG_FALSE_EXCEPTION_PREFIX)) {
				operationResponse.setErrorCode("DS_STO_109");
				// The column name is looked up in dstProperties from the last query processed, so
				// for several queries it resolves against the schema of the query that was in
				// progress when the failure happened.
				String columnName = getColumnName(dstProperties, exc);
				if (!columnName.isEmpty()) {
					operationResponse.setErrorDesc(SUPPORTED_COLUMN_FALSE_ERROR_MSG + " Column name :" + columnName);
				} else {
					operationResponse.setErrorDesc(SUPPORTED_COLUMN_FALSE_ERROR_MSG);
				}
			} else {
				operationResponse.setErrorDesc(NO_DATA_AVAILABLE_ERROR_MSG);
			}

		}
		return operationResponse;

	}

	/**
	 * Both filters present: merged into one object. Source missing: target used as is. Target
	 * missing: source left unchanged.
	 */
	private static void mergePreFilterQueries(OuterFilterObject preFilterSrc, OuterFilterObject preFilterTarget,
			DataStoreQuery dataStoreQuerySrc, String dsId) throws DataStoreException {
		if (preFilterSrc != null && preFilterTarget != null) {
			OuterFilterObject resultantPreFilterQuery = mergeFilterQueryObject(preFilterSrc, preFilterTarget, dsId);
			dataStoreQuerySrc.setPreFilterQuery(resultantPreFilterQuery);
		} else if (preFilterSrc == null) {
			dataStoreQuerySrc.setPreFilterQuery(preFilterTarget);
		}

	}

	/**
	 * Same three cases as the pre-filter merge, applied to the post-filter.
	 */
	private static void mergePostFilterQueries(OuterFilterObject postFilterSrc, OuterFilterObject postFilterTarget,
			DataStoreQuery dataStoreQuerySrc, String dsId) throws DataStoreException {
		if (postFilterSrc != null && postFilterTarget != null) {
			OuterFilterObject resultantPostFilterQuery = mergeFilterQueryObject(postFilterSrc, postFilterTarget, dsId);
			dataStoreQuerySrc.setPostFilterQuery(resultantPostFilterQuery);
		} else if (postFilterSrc == null) {
			dataStoreQuerySrc.setPostFilterQuery(postFilterTarget);
		}
	}

	/**
	 * Merges the target query into the source query in place and returns the source. Filters,
	 * selected columns, sort queries and aggregation parts are combined; single values are filled
	 * from the target only when the source lacks them; the three flags stay true only when both
	 * queries have them true.
	 */
	private static DataStoreQuery mergeDataQueryForSameDS(DataStoreQuery dataStoreQuerySrc,
			DataStoreQuery dataStoreQueryTarget) throws DataStoreQueryParsingException, DataStoreException {
		LOGGER.debug("mergeDataQueryForSameDS, entry");
		if (dataStoreQuerySrc != null && dataStoreQueryTarget != null) {
			LOGGER.debug("mergeDataQueryForSameDS, processing dataQueries, for dsid : {}",
					dataStoreQuerySrc.getDatasetId());
			OuterFilterObject preFilterSrc = dataStoreQuerySrc.getPreFilterQuery();
			OuterFilterObject postFilterSrc = dataStoreQuerySrc.getPostFilterQuery();
			OuterFilterObject preFilterTarget = dataStoreQueryTarget.getPreFilterQuery();
			mergePreFilterQueries(preFilterSrc, preFilterTarget, dataStoreQuerySrc, dataStoreQuerySrc.getDatasetId());
			OuterFilterObject postFilterTarget = dataStoreQueryTarget.getPostFilterQuery();
			mergePostFilterQueries(postFilterSrc, postFilterTarget, dataStoreQuerySrc, dataStoreQuerySrc.getDatasetId());

			Set<String> tempSelcetedColumnsSet = new HashSet<String>();

			// Selected columns are unioned through a HashSet, so duplicates collapse and the
			// original column order is not kept. Example: [a, b] merged with [b, c] gives a, b and
			// c in hash order.
			if (dataStoreQuerySrc.getSelectedColumnIds() != null && dataStoreQueryTarget.getSelectedColumnIds() != null) {
				tempSelcetedColumnsSet.addAll(dataStoreQuerySrc.getSelectedColumnIds());
				tempSelcetedColumnsSet.addAll(dataStoreQueryTarget.getSelectedColumnIds());
				List<String> tempSelectedColumnList = new ArrayList<String>();
				tempSelectedColumnList.addAll(tempSelcetedColumnsSet);
				dataStoreQuerySrc.setSelectedColumnIds(tempSelectedColumnList);
			} else if (dataStoreQuerySrc.getSelectedColumnIds() == null) {
				dataStoreQuerySrc.setSelectedColumnIds(dataStoreQueryTarget.getSelectedColumnIds());
			}

			// Target sort queries are appended to the source's own list object; duplicates are
			// kept and the source's sorts keep priority by coming first.
			if (dataStoreQuerySrc.getSortQueries() != null && dataStoreQueryTarget.getSortQueries() != null) {
				dataStoreQuerySrc.getSortQueries().addAll(dataStoreQueryTarget.getSortQueries());
			} else if (dataStoreQuerySrc.getSortQueries() == null) {
				dataStoreQuerySrc.setSortQueries(dataStoreQueryTarget.getSortQueries());
			}

			TransformationQueryObject TransformationQueryObjectSrc = dataStoreQuerySrc.getTransformationQueries();
			TransformationQueryObject TransformationQueryObjectTarget = dataStoreQueryTarget.getTransformationQueries();

			if (TransformationQueryObjectSrc != null && TransformationQueryObjectTarget != null) {
				Constants.TransformationType typeSrc = TransformationQueryObjectSrc.getTransformationType();
				Constants.TransformationType typeTarget = TransformationQueryObjectTarget.getTransformationType();

				// Merging a GROUP-style aggregation with a different transformation type is
				// refused with DataStoreException, which getDataSet reports as a failed retrieve.
				if (typeSrc != typeTarget) {
					LOGGER.error(
							"Exception occurred while merging dataqueries for same Ds, Transformation type is not same for source and target query for dsId: {}",
							dataStoreQuerySrc.getDatasetId());
					throw new DataStoreException(
							"Exception occurred while merging dataqueries for same Ds, Transformation type is not same for source and target query for dsId"
									+ dataStoreQuerySrc.getDatasetId());
				}

				if (TransformationQueryObjectSrc.getAggregationTransform() != null
						&& TransformationQueryObjectTarget.getAggregationTransform() != null) {

					if (TransformationQueryObjectSrc.getAggregationTransform().getDimensions() != null
							&& TransformationQueryObjectTarget.getAggregationTransform().getDimensions() != null) {
						// Dimensions and measures are Sets, so an equal element present in both
						// queries is kept once.
						TransformationQueryObjectSrc.getAggregationTransform().getDimensions()
								.addAll(TransformationQueryObjectTarget.getAggregationTransform().getDimensions());
					} else if (TransformationQueryObjectSrc.getAggregationTransform().getDimensions() == null) {
						TransformationQueryObjectSrc.getAggregationTransform().setDimensions(
								TransformationQueryObjectTarget.getAggregationTransform().getDimensions());
					}

					if (TransformationQueryObjectSrc.getAggregationTransform().getMeasures() != null
							&& TransformationQueryObjectTarget.getAggregationTransform().getMeasures() != null) {
						TransformationQueryObjectSrc.getAggregationTransform().getMeasures()
								.addAll(TransformationQueryObjectTarget.getAggregationTransform().getMeasures());
					} else if (TransformationQueryObjectSrc.getAggregationTransform().getMeasures() == null) {
						TransformationQueryObjectSrc.getAggregationTransform()
								.setMeasures(TransformationQueryObjectTarget.getAggregationTransform().getMeasures());
					}
				} else if (TransformationQueryObjectSrc.getAggregationTransform() == null) {
					TransformationQueryObjectSrc
							.setAggregationTransform(TransformationQueryObjectTarget.getAggregationTransform());
				}

			} else if (TransformationQueryObjectSrc == null) {
				dataStoreQuerySrc.setTransformationQueries(TransformationQueryObjectTarget);
			}

			if (dataStoreQuerySrc.getDatasetType() == null) {
				dataStoreQuerySrc.setDatasetType(dataStoreQueryTarget.getDatasetType());
			}

			// The smaller limit wins. Example: source limit 100, target limit 50 makes the
			// target's reduction algorithm the result; source 50 with target 100 keeps the
			// source's.
			if (dataStoreQuerySrc.getReductionAlgorithm() != null
					&& dataStoreQueryTarget.getReductionAlgorithm() != null) {
				if (dataStoreQueryTarget.getReductionAlgorithm().getLimit() < dataStoreQuerySrc
						.getReductionAlgorithm().getLimit()) {
					dataStoreQuerySrc.setReductionAlgorithm(dataStoreQueryTarget.getReductionAlgorithm());
				}
			} else if (dataStoreQuerySrc.getReductionAlgorithm() == null) {
				dataStoreQuerySrc.setReductionAlgorithm(dataStoreQueryTarget.getReductionAlgorithm());
			}

			if (dataStoreQuerySrc.getNodeId() == null) {
				dataStoreQuerySrc.setNodeId(dataStoreQueryTarget.getNodeId());
			}

			// Deleted-record fetching, match counting and system columns are kept on only when
			// both queries ask for them; if either is false the merged query has false.
			if (!(dataStoreQuerySrc.isFetchUserDeletedRecords() && dataStoreQueryTarget.isFetchUserDeletedRecords())) {
				dataStoreQuerySrc.setFetchUserDeletedRecords(false);
			}

			if (!(dataStoreQuerySrc.isFetchCountOfMatchedRecords()
					&& dataStoreQueryTarget.isFetchCountOfMatchedRecords())) {
				dataStoreQuerySrc.setFetchCountOfMatchedRecords(false);
			}

			if (!(dataStoreQuerySrc.isAddSystemColumns() && dataStoreQueryTarget.isAddSystemColumns())) {
				dataStoreQuerySrc.setAddSystemColumns(false);
			}
		}

		LOGGER.debug("mergeDataQueryForSameDS, exit");
		return dataStoreQuerySrc;
	}

	/**
	 * With both conditions AND, the target's filter queries are copied into the source's map,
	 * replacing entries with the same key. Otherwise a new outer object is returned that holds the
	 * target queries under "#2" and the source queries under "#1", each keeping its own condition.
	 * Any exception becomes DataStoreException.
	 */
	private static OuterFilterObject mergeFilterQueryObject(OuterFilterObject sourceObj, OuterFilterObject targetObj,
			String dsId) throws DataStoreException {
		long start = System.currentTimeMillis();
		LOGGER.debug("mergeFilterQueryObject, entry for dsId: {}", dsId);
		try {
			LOGGER.debug("mergeFilterQueryObject, filtercondition for source: {} and target: {}",
					sourceObj.getFilterCondition(), targetObj.getFilterCondition());
			// When one side is OR, flattening into one map would change what matches, so each side
			// is kept as its own inner group.
			if (sourceObj.getFilterCondition() == Constants.FilterCondition.AND
					&& targetObj.getFilterCondition() == Constants.FilterCondition.AND) {
				if (sourceObj.getFilterQueries() != null && targetObj.getFilterQueries() != null) {
					sourceObj.getFilterQueries().putAll(targetObj.getFilterQueries());
				} else if (sourceObj.getFilterQueries() == null && targetObj.getFilterQueries() != null) {
					sourceObj.setFilterQueries(targetObj.getFilterQueries());
				}

			} else {
				// Wrap target and source queries as inner queries of a new filter object
				OuterFilterObject originalSourceObj = sourceObj;
				// The returned object is new in this branch, while the AND branch returns the
				// modified source object.
				sourceObj = new OuterFilterObject();
				Map<String, FilterQueryObject> queryMap = targetObj.getFilterQueries();
				FilterQueryObject filterQueryObject = new FilterQueryObject("#2", targetObj.getFilterCondition());
				List<FilterQuery> filters = new ArrayList<FilterQuery>(1);
				filterQueryObject.setQueries(filters );
				filterQueryObject.setInnerQueries(queryMap);
				sourceObj.addFilterQuery(filterQueryObject);
				
				FilterQueryObject filterQueryObjectForSrc = new FilterQueryObject("#1", originalSourceObj.getFilterCondition());
				Map<String, FilterQueryObject> queryMapForSrc = originalSourceObj.getFilterQueries();
				List<FilterQuery> filtersForSrc = new ArrayList<FilterQuery>(1);
				filterQueryObjectForSrc.setQueries(filtersForSrc);
				filterQueryObjectForSrc.setInnerQueries(queryMapForSrc);
				sourceObj.addFilterQuery(filterQueryObjectForSrc);

			}

		} catch (Exception e) {
			LOGGER.error(
					"mergeFilterQueryObject, exception occurred while merging outerfilter object for dsid: {} exception: ",
					dsId, e);
			throw new DataStoreException(
					"mergeFilterQueryObject, Exception ocurred while merginf outerfilterObject " + e);
		}
		LOGGER.debug("mergeFilterQueryObject, exit for dsId: {}, total time taken: {}", dsId,
				System.currentTimeMillis() - start);
		return sourceObj;
	}

	/**
	 * Returns the first space-separated token after "PropertyId:", or "" when the marker is
	 * absent. Example: "…Column with PropertyId: p42 not found" splits into "… " and " p42 not
	 * found", which trims to "p42 not found" and yields "p42".
	 */
	private static String getPropertyId(String message) {

		String[] splittedArrayWithPropertyId = message.split("PropertyId:");
		String propertyId = "";
		if (splittedArrayWithPropertyId.length > 1) {
			String messageWithPropertyId = splittedArrayWithPropertyId[1].trim();
			propertyId = messageWithPropertyId.split(" ")[0];
		}
		return propertyId;
	}

	/**
	 * Searches comma-separated message parts for one that starts with "PropertyId:" after trimming
	 * and takes its second space-separated token. Example: "…, PropertyId: p7" gives "p7", whose
	 * property name is returned. A missing match, an id written without the space, or null
	 * dstProperties all give "".
	 */
	private static String getColumnName(List<DSTProperty> dstProperties, DataStoreException exc) {

		String[] splittedMessage = exc.getMessage().split(",");
		String propertyId = "";
		for (String message : splittedMessage) {
			if (message.trim().startsWith("PropertyId:")) {
				String[] splittedArrayWithPropertyId = message.trim().split(" ");
				if (splittedArrayWithPropertyId.length >= 2) {
					propertyId = splittedArrayWithPropertyId[1];
					break;
				}
			}
		}
		String columnName = "";
		if (dstProperties != null) {
			for (DSTProperty dstProperty : dstProperties) {
				if (dstProperty.getId().equals(propertyId)) {
					columnName = dstProperty.getName();
					break;
				}
			}
		}
		return columnName;
	}

	/**
	 * True when an aggregation dimension or measure, or any enabled pre-filter condition at any
	 * nesting depth, uses a multivalue column. The post-filter is not examined.
	 */
	private static boolean isQueryAppliedOnMultivalueColumn(DataStoreQuery dataStoreQuery,
			List<DSTProperty> dstProperties) {
		// Serves as a mutable flag that the helper methods set and read so that the searches stop
		// after the first hit.
		AtomicBoolean queryOnMultiValueCol = new AtomicBoolean(false);
		if (dataStoreQuery != null) {
			List<String> multivalueColumnList = getMultiValueColumns(dstProperties);
			if (dataStoreQuery.getTransformationQueries() != null && dataStoreQuery.getTransformationQueries()
					.getTransformationType() == Constants.TransformationType.AGGREGATE) {
				AggregationTransform aggTransform = dataStoreQuery.getTransformationQueries()
						.getAggregationTransform();
				checkMultivalueForAggregationQuery(queryOnMultiValueCol, multivalueColumnList, aggTransform);
			}
			// The pre-filter is searched only when the aggregation check found nothing.
			if (!queryOnMultiValueCol.get()) {
				OuterFilterObject outerFilterObject = dataStoreQuery.getPreFilterQuery();
				if (null != outerFilterObject && outerFilterObject.getFilterQueries() != null) {
					checkInnerFilterQueryForMultiValue(outerFilterObject.getFilterQueries(), multivalueColumnList,
							queryOnMultiValueCol);
				}
			}

		}
		return queryOnMultiValueCol.get();
	}

	/**
	 * Dimensions and measures are checked independently; the break in each loop stops only that
	 * loop.
	 */
	private static void checkMultivalueForAggregationQuery(AtomicBoolean queryOnMultiValueCol,
			List<String> multivalueColumnList, AggregationTransform aggTransform) {
		if (null != aggTransform) {
			Set<Dimension> dimentions = aggTransform.getDimensions();
			if (null != dimentions) {
				for (Dimension dim : dimentions) {
					if (multivalueColumnList.contains(dim.getColumnInfo().getColumnId())) {
						queryOnMultiValueCol.set(true);
						break;
					}
				}
			}
			Set<Measure> measures = aggTransform.getMeasures();
			if (null != measures) {
				for (Measure msr : measures) {
					if (multivalueColumnList.contains(msr.getColumnInfo().getColumnId())) {
						queryOnMultiValueCol.set(true);
						break;
					}

				}
			}
		}
	}

	/**
	 * Collects ids of properties flagged multivalue; null properties give an empty list, which
	 * makes every check false.
	 */
	private static List<String> getMultiValueColumns(List<DSTProperty> dstProperties) {
		List<String> multivalueColumnList = new ArrayList<String>();
		if (null != dstProperties) {
			for (DSTProperty property : dstProperties) {
				if (property.getisMultiValue()) {
					multivalueColumnList.add(property.getId());
				}
			}
		}
		return multivalueColumnList;
	}

	/**
	 * Depth-first walk: inner queries are searched before the object's own filters, and the loop
	 * exits as soon as the flag is set. Disabled filter objects are skipped together with their
	 * inner queries.
	 */
	private static void checkInnerFilterQueryForMultiValue(Map<String, FilterQueryObject> queries,
			List<String> multivalueColumnList, AtomicBoolean queryOnMultiValueCol) {
		Set<Map.Entry<String, FilterQueryObject>> entrySet = queries.entrySet();
		for (Map.Entry<String, FilterQueryObject> entry : entrySet) {

			if (queryOnMultiValueCol.get()) {
				break;
			}
			FilterQueryObject query = entry.getValue();
			if (query.isEnable()) {
				if (query.getInnerQueries() != null && !query.getInnerQueries().isEmpty()
						&& !queryOnMultiValueCol.get()) {
					checkInnerFilterQueryForMultiValue(query.getInnerQueries(), multivalueColumnList,
							queryOnMultiValueCol);
				}
				checkFilterQueiesToMultiValue(query, multivalueColumnList, queryOnMultiValueCol);
			}

		}

	}

	/**
	 * Only enabled filters with a non-null criteria count, so a disabled condition on a multivalue
	 * column does not force a flush.
	 */
	private static void checkFilterQueiesToMultiValue(FilterQueryObject query, List<String> multivalueColumnList,
			AtomicBoolean queryOnMultiValueCol) {
		List<FilterQuery> columnQueryList = query.getQueries();
		for (FilterQuery filterQuery : columnQueryList) {
			if (null != filterQuery.getCriteria() && filterQuery.isEnable()) {
				ColumnInfo columnInfo = filterQuery.getColumnInfo();
				if (multivalueColumnList.contains(columnInfo.getColumnId())) {
					queryOnMultiValueCol.set(true);
					break;
				}
			}
		}
	}


	/**
	 * Reads one query's data with the given persistence type and hands it on in one of three ways:
	 * returned in dsDetailList for sync calls, streamed through the chunk callback, or pushed to
	 * the requester with processAsyncResponse. Returns true only when a CACHE read failed and
	 * storage should be tried.
	 */
	private static boolean getAndProcessDataFromCache(OperationRequest operationRequest, String requesterServiceId,
			CIDataAccessInterface dataAccessInterface, DataStoreCommunicator datastoreCommunicator, boolean isSyncCall,
			List<DSDetails> dsDetailList, boolean isRetrieveDataInChunk, DataStoreQuery dataStoreQuery,
			List<DSTProperty> dstProperties, StorageInformation.PersistenceType type)
			throws DataStoreException {
		boolean getDataFromES = false;
		try {
			if (isSyncCall) {
				List<Map<String, Object>> records = datastoreCommunicator
						.getDataSet(dataStoreQuery.getDatasetId(), dataStoreQuery, type);

				DSDetails dsDetail = processSyncResponse(records, dataStoreQuery.getDatasetId(), dstProperties);

				dsDetailList.add(dsDetail);

			} else if (isRetrieveDataInChunk) {
				ResultDataInChunkCallBackHandler resultCallBackHandler = new ResultDataInChunkCallBackHandler(
						operationRequest, requesterServiceId, dataAccessInterface, dstProperties);
				datastoreCommunicator.getAndProcessDataSetInChunk(dataStoreQuery.getDatasetId(),
						dataStoreQuery, resultCallBackHandler, type);

			} else {
				List<Map<String, Object>> records = datastoreCommunicator
						.getDataSet(dataStoreQuery.getDatasetId(), dataStoreQuery, type);

				processAsyncResponse(operationRequest, requesterServiceId, dataAccessInterface,
						records, dataStoreQuery, dstProperties);
			}
		}
		catch (DataStoreException exc) {
			// Storage failures propagate to getDataSet's error mapping; cache failures are
			// absorbed and turned into the fallback signal.
			if(type == StorageInformation.PersistenceType.STORAGE) {
				throw exc;
			}
			getDataFromES = true;
		} 
		return getDataFromES;
	}

	/**
	 * Wraps one query's records with the dataset id and the trimmed property list as a result
	 * entry.
	 */
	private static DSDetails processSyncResponse(List<Map<String, Object>> records, String datasetId,
			List<DSTProperty> dstProperties) {

		DSDetails newDSDetail = new DSDetails(datasetId);
		newDSDetail.setData(records);
		newDSDetail.setMetaData(dstProperties);
		return newDSDetail;
	}

	/**
	 * Sends the metadata first and the data second, so the requester knows the columns before it
	 * gets the records. A FAILURE status at either step throws DataStoreException; a null status
	 * is accepted.
	 */
	private static void processAsyncResponse(OperationRequest operationRequest, String requesterServiceId,
			CIDataAccessInterface dataAccessInterface, List<Map<String, Object>> records,
			DataStoreQuery dataStoreQuery, List<DSTProperty> dstProperties) throws DataStoreException {

		ProcessDataSetMetaDataRequest dataSetMetaDataRequest = new ProcessDataSetMetaDataRequest(operationRequest);
		dataSetMetaDataRequest.setDataSetProperties(dstProperties);
		dataSetMetaDataRequest.setDataSetID(dataStoreQuery.getDatasetId());
		dataSetMetaDataRequest.setDSTId(dataStoreQuery.getDatasetType());
		StatusMessage status = dataAccessInterface.processDataSetMetaData(dataSetMetaDataRequest);
		if (null != status && status.getStatus() == Status.FAILURE) {
			throw new DataStoreException("Got failure response for processDataSetMetaData for datasetId "
					+ dataStoreQuery.getDatasetId());
		}

		ProcessDataSetRequest processDataSetRequest = new ProcessDataSetRequest(operationRequest);

		// An empty result list is not set on the request, so the requester receives a last part
		// with no records.
		if (!records.isEmpty()) {
			processDataSetRequest.setRecords(records);
		}
		// Everything is sent as part 1, marked as the last part, so the requester receives the
		// whole result in one piece.
		processDataSetRequest.setIsLastPart(true);
		processDataSetRequest.setPartNumber(1);
		processDataSetRequest.setDataSetID(dataStoreQuery.getDatasetId());
		// The requester and replier ids are set for the reply: it appears to come from
		// CACHE_SERVICE_ID and is addressed to the service that asked for the data.
		processDataSetRequest.setRequesterServiceID(CACHE_SERVICE_ID);
		processDataSetRequest.setReplierServiceID(requesterServiceId);

		status = dataAccessInterface.processDataSet(processDataSetRequest);
		if (null != status && status.getStatus() == Status.FAILURE) {
			throw new DataStoreException(
					"Got failure response for processDataSet for datasetId " + dataStoreQuery.getDatasetId());
		}
	}

	/**
	 * Asks the RS store to delete records above a record-count limit or older than a time cutoff.
	 * Response failures are only logged; only an OperationExecutionException is converted to
	 * DataStoreException.
	 */
	public static void deleteOldDsRecords(String dsId, String explorationId, Long ttlRecordValue, Long endTime,
			Integer ttlReachedStatus, String requesterServiceId, PlatformSDKInterface platformSDKInterface)
			throws DataStoreException {
		LOGGER.debug("Entry in deleteOldHistoryRecords()");
		long start = System.currentTimeMillis();
		// With neither a record limit nor a cutoff time there is nothing to send, and no request
		// is made.
		if (null == ttlRecordValue && null == endTime) {
			LOGGER.debug("Nothing to delete as recordsMoreThanLimit is null and endTime is null for dsId {}", dsId);
			return;
		}
		OperationRequest tobeSendOperationRequest = new OperationRequest();
		List<OperationRequestParameters> parameters = new ArrayList<>();
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_DSID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, dsId));
		parameters.add(new OperationRequestParameters(PARAM_EXPLORATION_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, explorationId));
		// Only the limits that are present become parameters, so a call sends either the time
		// cutoff or the record limit, plus the reached-status flag when known.
		if (null != endTime) {
			parameters.add(new OperationRequestParameters(DataStoreService.PARAM_RECORD_TIME_FOR_DELETE,
					OperationRequestParameters.RequestParameterSourceType.INLINE, String.valueOf(endTime)));
		}
		if (null != ttlRecordValue) {
			parameters.add(new OperationRequestParameters(DataStoreService.PARAM_RECORD_LIMIT_FOR_DELETE,
					OperationRequestParameters.RequestParameterSourceType.INLINE, String.valueOf(ttlRecordValue)));
		}
		if (null != ttlReachedStatus) {
			parameters.add(new OperationRequestParameters(DataStoreService.PARAM_TTL_LIMIT_REACHED_STATUS,
					OperationRequestParameters.RequestParameterSourceType.INLINE, String.valueOf(ttlReachedStatus)));
		}

		// This request uses a fixed expiration of 1800000, independent of any caller setting.
		tobeSendOperationRequest.setExpirationPeriod(1800000L);
		tobeSendOperationRequest.setReplierServiceID(RS_STORE_CACHE_SERVICE_ID);
		tobeSendOperationRequest.setRequesterServiceID(requesterServiceId);
		tobeSendOperationRequest.setOperationID(OPRE_DELETEDATASETRECORDSFORDATALIMIT);
		tobeSendOperationRequest.setOperationParameters(parameters);

		long startTime = System.currentTimeMillis();
		OperationResponse response = null;
		try {
			response = platformSDKInterface.performSyncOperation(tobeSendOperationRequest);
			long methodEndTime = System.currentTimeMillis();
			LOGGER.debug("Execution response delete records from Ds : '{}' time Taken : '{}'  from cache", dsId,
					methodEndTime - startTime);
			if (response == null) {
				LOGGER.error("Cache service response is null for dsid for deleteOldDsRecords : '{}'", dsId);
			} else if (response.getStatus() != Status.SUCCESS) {
				LOGGER.error(
						"Cache service fail to deleteOldDsRecords for dsid : '{}' errorCode : '{}' errorMsg : '{}'",
						dsId, response.getErrorCode(), response.getErrorDesc());
			}
		} catch (OperationExecutionException e) {
			LOGGER.error("Cache service fail to deleteOldDsRecords for dsid : '{}'  exception", dsId, e);
			throw new DataStoreException(e.getMessage());
		}
		LOGGER.debug("exit deleteOldHistoryRecords() time taken:{} ", System.currentTimeMillis() - start);
	}

	/**
	 * Applies the dataset's configured data limit. It reads the dataset meta info and, for an
	 * ACTIVE dataset with a data limit applied, asks deleteOldDsRecords to trim by record count or
	 * by age. Every exception is logged and swallowed, so callers never see a failure.
	 */
	public static void eliminateDsDataBasedOnTTL(String dsId, DataStoreCommunicator dataStoreCommunicator, String invocationId, String requesterServiceId, PlatformSDKInterface platformSDKInterface) {
		LOGGER.debug("Entry in eliminateDsDataBasedOnTTL() for dsId: {}, invocationId: {}", dsId, invocationId);
		long start = System.currentTimeMillis();
		try {

			Map<String, Object> record = dataStoreCommunicator.getAllDsMetaInfo(dsId);

			// Every condition must hold: a non-empty map, a dsId, status exactly "ACTIVE", and
			// isdatalimitapplied true. Otherwise nothing happens.
			if (record != null && !record.isEmpty() && record.get("dsId") != null && record.get("status") != null && record.get("status").equals(ACTIVE_STATUS) && record.get("isdatalimitapplied") != null && (Boolean) record.get("isdatalimitapplied")) {
				LOGGER.debug("start eliminateDsDataBasedOnTTL() metaDataList: '{}' for dsId: {}",
						record.size(), dsId);
				Integer ttlReachedStatus = null;
				if(null != record.get("datalimitreachedstatus")) {
					ttlReachedStatus = (Integer) record.get("datalimitreachedstatus");
				}
				String explorationId = (String) record.get("explorationId");
				// Record-count limits send only the limit value. A missing value is only logged,
				// and nothing is deleted.
				if (record.get("datalimittype") != null && TTL_TYPE_RECORDS.equals(record.get("datalimittype"))) {

					if(record.get("datalimitvalueforrecord") != null) {
						Long ttlRecordValue = (Long) record.get("datalimitvalueforrecord");
						LOGGER.debug("dsId: '{}' upperThreshold: '{}'", dsId, ttlRecordValue);
						LOGGER.debug("sending delete records call for recordsBased for dsId: '{}' record to delete size", dsId);
						deleteOldDsRecords(dsId, explorationId, ttlRecordValue, null, ttlReachedStatus, requesterServiceId, platformSDKInterface);
					}
					else {
						LOGGER.warn("eliminateDsDataBasedOnTTL, ttlvalueforrecord found null");
					}
				} else if (record.get("datalimittype") != null && TTL_TYPE_TIME.equals(record.get("datalimittype"))) {

					// Age is measured from the dataset's creation time. Example: created 3 hours
					// ago with a 2 HOURS limit gives age 10,800,000 ms against 7,200,000 ms, so
					// the cutoff sent is now minus 7,200,000 ms.
					long dsCreationTime = Long.parseLong(record.get("DSCreationTime").toString());
					long currentTime = System.currentTimeMillis();
					long age = currentTime - dsCreationTime;
					if(record.get("datalimitvaluefortime") != null
							&& record.get("datalimitimevalueunit") != null) {

						long ttlValueForTime = (Long) record.get("datalimitvaluefortime");
						String ttlTimeValueUnitString = (String) record.get("datalimitimevalueunit");
						long ttlValueForTimeInMilis = getTtlTimeValueInMilis(ttlValueForTime, ttlTimeValueUnitString);
						// A dataset younger than its limit sends nothing. A time limit with a
						// missing value or unit also sends nothing, and nothing is logged.
						if (age > ttlValueForTimeInMilis) {
							LOGGER.debug("ds is eligible for time based deletion dsId: '{}' ,dsCreation time :'{}'", dsId, dsCreationTime);
							long deleteTill = currentTime - ttlValueForTimeInMilis;
							LOGGER.debug("sending delete records call for timebased deletion for dsId: '{}' ,deleteLimit time :'{}'", dsId, deleteTill);
							deleteOldDsRecords(dsId, explorationId, null, deleteTill, ttlReachedStatus, requesterServiceId, platformSDKInterface);
						}
					}
				}
			}
		} catch (Exception e) {
			// Class-cast, parse and RS store failures all end here.
			LOGGER.error("Exception ocurred while eliminating data according to data limit for dsid: {}, Exception: ", dsId, e);
		}

		LOGGER.debug("exit eliminateDsDataBasedOnTTL() time taken:{}", System.currentTimeMillis() - start);

	}

	/**
	 * Converts a value in the given unit to milliseconds. Examples: 5 MINUTES gives 300,000; 2
	 * DAYS gives 172,800,000. NA and any other unit without a case throw. ttlValueForTime is a
	 * long, so each multiplication is done in long arithmetic.
	 */
	private static long getTtlTimeValueInMilis(long ttlValueForTime, String ttlTimeValueUnit) throws Exception {
		long timeInMilis = 0;
		TTLTimeValueUnit timeValueUnit = TTLTimeValueUnit.getEnum(ttlTimeValueUnit);
		if (ttlTimeValueUnit != null) {
			switch (timeValueUnit) {
			case MINUTES:
				timeInMilis = ttlValueForTime * 60 * 1000;
				break;
			case HOURS:
				timeInMilis = ttlValueForTime * 60 * 60 * 1000;
				break;
			case DAYS:
				timeInMilis = ttlValueForTime * 24 * 60 * 60 * 1000;
				break;
			case MONTHS:
				// A month is counted as 30 days, so 1 MONTHS gives 2,592,000,000 ms.
				timeInMilis = ttlValueForTime * 30 * 24 * 60 * 60 * 1000;
				break;
			default:
				throw new Exception("Invalid ttl time value unit found: " + ttlTimeValueUnit);

			}
		}
		return timeInMilis;
	}

	/**
	 * Fetches the oldest records of the dataset, returning only their creation time and dorvitra id.
	 */
	public static List<Map<String, Object>> getOldHistoryRecords(String dsId, int limit,
			DataStoreCommunicator dataStoreCommunicator) throws DataStoreException {

		LOGGER.debug("Entry in getOldHistoryRecords()");
		long start = System.currentTimeMillis();
		Map<String, SystemDataType> columnDataTypeMap = new HashMap<String, SystemDataType>();
		Map<String, List<String>> attributeValueMap = new HashMap<String, List<String>>();
		Map<String, Constants.FilterCriteria> criteriaColumnMap = new HashMap<String, Constants.FilterCriteria>();

		// All three maps are empty, so the generated pre-filter has an AND condition with no
		// filter queries. The query adds no filter of its own; only the sort, the limit and the
		// column selection below shape it.
		DataStoreQuery getExplQry = DataStoreService.getRecordsByAttributeQuery(columnDataTypeMap, attributeValueMap,
				criteriaColumnMap);

		ColumnInfo columnInfo = new ColumnInfo("sys_creationtime_c57d41f4", SystemDataType.DATETIME);
		SortQueryObject sortQueryObject = new SortQueryObject(columnInfo, Constants.SortDirection.ASCENDING);
		List<SortQueryObject> sortQueries = new ArrayList<SortQueryObject>();
		sortQueries.add(sortQueryObject);
		getExplQry.setSortQueries(sortQueries);
		// The view limit is set one below the requested count. Example: limit 10 sets 9.
		getExplQry.setViewDataLimit(limit - 1);
		List<String> fetchColumnList = new ArrayList<String>();
		fetchColumnList.add("sys_creationtime_c57d41f4");
		fetchColumnList.add("_dorvitra_id_");
		getExplQry.setSelectedColumnIds(fetchColumnList);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("dsId: '{}' ,queryObject :'{}'", dsId, Serialize_JSON.getJSONStringForLogging(getExplQry));

		}

		// Read straight from storage, bypassing the cache.
		List<Map<String, Object>> data = dataStoreCommunicator.getDataSet(dsId, getExplQry,
				StorageInformation.PersistenceType.STORAGE);
		LOGGER.debug("exit getOldHistoryRecords() time taken:{} records fetched:{}", System.currentTimeMillis() - start,
				data.size());
		return data;

	}

	/**
	 * All attribute filters go into one filter object keyed "dsMetaInfoQuery" and are combined
	 * with the given condition, so OR matches any attribute. Each filter uses EQUALS unless
	 * criteriaColumnMap names another criterion; a column missing from columnDataTypeMap gets a
	 * null data type.
	 */
	public static DataStoreQuery getDSMetaInfoByMetaAttributeQuery(Map<String, SystemDataType> columnDataTypeMap,
			Map<String, List<String>> attributeValueMap, Map<String, Constants.FilterCriteria> criteriaColumnMap,
			Constants.FilterCondition filterCondition) {
		DataStoreQuery ciVisualQuery = new DataStoreQuery();

		OuterFilterObject filterObject = new OuterFilterObject();
		filterObject.setFilterCondition(filterCondition);
		Map<String, FilterQueryObject> filterQueries = new HashMap<String, FilterQueryObject>();
		FilterQueryObject filterQueryObject = new FilterQueryObject("", filterCondition);
		List<FilterQuery> queries = new ArrayList<FilterQuery>();
		for (Map.Entry<String, List<String>> entry : attributeValueMap.entrySet()) {
			Constants.FilterCriteria filterCriteria = Constants.FilterCriteria.EQUALS;
			if (criteriaColumnMap.get(entry.getKey()) != null) {
				filterCriteria = criteriaColumnMap.get(entry.getKey());
			}
			FilterQuery filterQuery = new FilterQuery(filterCriteria,
					new ColumnInfo(entry.getKey(), columnDataTypeMap.get(entry.getKey())));
			filterQuery.setValues(entry.getValue());
			queries.add(filterQuery);

		}
		filterQueryObject.setQueries(queries);
		filterQueries.put("dsMetaInfoQuery", filterQueryObject);
		filterObject.setFilterQueries(filterQueries);
		ciVisualQuery.setPreFilterQuery(filterObject);
		return ciVisualQuery;
	}

	/**
	 * Unlike the method above, each attribute gets its own filter object keyed by its column id,
	 * and the outer condition is always AND, so a record must match every attribute.
	 */
	public static DataStoreQuery getRecordsByAttributeQuery(Map<String, SystemDataType> columnDataTypeMap,
			Map<String, List<String>> attributeValueMap, Map<String, Constants.FilterCriteria> criteriaColumnMap) {
		DataStoreQuery ciVisualQuery = new DataStoreQuery();

		OuterFilterObject filterObject = new OuterFilterObject();
		filterObject.setFilterCondition(Constants.FilterCondition.AND);
		Map<String, FilterQueryObject> filterQueries = new HashMap<String, FilterQueryObject>();
		for (Map.Entry<String, List<String>> entry : attributeValueMap.entrySet()) {
			Constants.FilterCriteria filterCriteria = Constants.FilterCriteria.EQUALS;
			if (criteriaColumnMap.get(entry.getKey()) != null) {
				filterCriteria = criteriaColumnMap.get(entry.getKey());
			}
			FilterQueryObject filterQueryObject = new FilterQueryObject("", Constants.FilterCondition.AND);
			List<FilterQuery> queries = new ArrayList<FilterQuery>();
			FilterQuery filterQuery = new FilterQuery(filterCriteria,
					new ColumnInfo(entry.getKey(), columnDataTypeMap.get(entry.getKey())));
			filterQuery.setValues(entry.getValue());
			queries.add(filterQuery);
			filterQueryObject.setQueries(queries);
			filterQueries.put(entry.getKey(), filterQueryObject);

		}
		filterObject.setFilterQueries(filterQueries);
		ciVisualQuery.setPreFilterQuery(filterObject);
		return ciVisualQuery;
	}

	/**
	 * Maps two optional request parameters onto the query: selectedattributes, a JSON string
	 * array, becomes the selected columns (and the aggregation dimensions when the query
	 * aggregates), and recordslimit becomes a TOP reduction. Malformed JSON throws IOException,
	 * which getDataSet reports as a no-data failure.
	 */
	private static void setRequestParametersInQuery(OperationRequest operationRequest, DataStoreQuery dataStoreQuery,
			List<DSTProperty> dstProperties) throws IOException {
		Map<String, OperationRequestParameters> parametersMap = operationRequest.getOperationParametersMap();
		List<String> selectedAttributes = null;
		Map<String, DSTProperty> propertyMap = getPropertyMap(dstProperties);

		if (parametersMap.get(PARAM_SELECTED_ATTRIBUTES) != null) {
			OperationRequestParameters selectedColumns = parametersMap.get(PARAM_SELECTED_ATTRIBUTES);
			String selectedAttributesString = selectedColumns.getValue();
			// Example: the value ["c1","c2"] becomes the list c1, c2.
			selectedAttributes = Arrays.asList(Serialize_JSON.getObject(selectedAttributesString, String[].class));
		}
		if (selectedAttributes != null && dataStoreQuery.getTransformationQueries() != null
				&& dataStoreQuery.getTransformationQueries().getTransformationType() == Constants.TransformationType.AGGREGATE) {

			// The query's aggregation is replaced by one with these dimensions only, so measures
			// and dimensions it had before are not kept.
			AggregationTransform aggrTransFormation = new AggregationTransform();
			Set<Dimension> dimensions = new HashSet<Dimension>();
			for (String columnId : selectedAttributes) {
				DSTProperty dstProperty = propertyMap.get(columnId);
				ColumnInfo col = null;
				if (dstProperty != null) {
					col = new ColumnInfo(dstProperty.getId(), dstProperty.getDataType());
					col.setColumnName(dstProperty.getName());
					col.setColumnAliasName(dstProperty.getName());
					col.setColumnAliasId(dstProperty.getId());
				} else {
					col = new ColumnInfo();
					col.setColumnName(columnId);
					col.setColumnAliasId(columnId);
					col.setColumnAliasName(columnId);
				}
				Dimension dimension = new Dimension(col);
				dimension.setColumnAlias(col.getColumnAliasId());
				dimension.setColumnAliasName(col.getColumnAliasName());
				dimensions.add(dimension);
			}
			aggrTransFormation.setDimensions(dimensions);
			dataStoreQuery.getTransformationQueries().setAggregationTransform(aggrTransFormation);
		}

		// Selected attributes only fill an empty selection; columns already chosen in the query
		// take precedence.
		if (selectedAttributes != null && (dataStoreQuery.getSelectedColumnIds() == null
				|| dataStoreQuery.getSelectedColumnIds().isEmpty())) {
			dataStoreQuery.setSelectedColumnIds(selectedAttributes);
		}

		if (parametersMap.get(PARAM_RECORDS_LIMIT) != null) {
			OperationRequestParameters recordsLimit = parametersMap.get(PARAM_RECORDS_LIMIT);
			String recordsLimitString = recordsLimit.getValue();
			// Example: the value 25 becomes a TOP reduction with limit 25. It replaces any
			// reduction the query already had, including one set by the merge step.
			int limit = (int) Serialize_JSON.getObject(recordsLimitString, int.class);
			ReductionAlgorithm reductionAlgorithm = new ReductionAlgorithm(limit, Constants.LimitCriteria.TOP);
			dataStoreQuery.setReductionAlgorithm(reductionAlgorithm);
		}

	}

	/**
	 * Keyed by property id; if two properties share an id, the later one wins. A null list throws
	 * NullPointerException.
	 */
	private static Map<String, DSTProperty> getPropertyMap(List<DSTProperty> dstProperty) {
		Map<String, DSTProperty> propertyMap = new HashMap<String, DSTProperty>(dstProperty.size());

		for (DSTProperty dstProp : dstProperty) {
			propertyMap.put(dstProp.getId(), dstProp);
		}
		return propertyMap;

	}

	/**
	 * Forwards a clear-all request to the service registry. The incoming request object is
	 * rewritten in place: its parameters become dsid plus an optional dstid, and its operation,
	 * replier and requester ids are replaced. The registry's response is returned unchanged;
	 * failures become a FAILURE response.
	 */
	private static OperationResponse performClearAllDataSetRecordsOperation(OperationRequest operationRequest,
			PlatformSDKInterface platformSDKInterface, DataStoreCommunicator dataStoreCommunicator) {

		if (null == operationRequest.getOperationParameters() || operationRequest.getOperationParameters().isEmpty()) {
			throw new IllegalArgumentException("Operation parameters cannot be null or empty");
		}
		Map<String, OperationRequestParameters> parameters = operationRequest.getOperationParametersMap();
		List<OperationRequestParameters> operationRequestParameterList = new ArrayList<OperationRequestParameters>();
		String datasetID = null;
		String dstid = null;

		if (parameters.containsKey(PARAM_DATASET_ID)) {
			datasetID = parameters.get(PARAM_DATASET_ID).getValue();
		}
		validateNullOrEmptyString(datasetID, DATA_SET_ID_CANNOT_BE_NULL);

		// This operation reads the type from the "dstid" key, while the delete-by-ids operation
		// reads it from "datasettype".
		if (parameters.containsKey("dstid")) {
			dstid = parameters.get("dstid").getValue();
			if (null == dstid || dstid.isEmpty()) {
				throw new IllegalArgumentException("Data set Type cannot be null");
			}
			OperationRequestParameters parameterDstId = new OperationRequestParameters();
			parameterDstId.setName("dstid");
			parameterDstId.setSource(OperationRequestParameters.RequestParameterSourceType.INLINE);
			parameterDstId.setValue(dstid);
			operationRequestParameterList.add(parameterDstId);
		}

		OperationRequestParameters parameterDsId = new OperationRequestParameters();
		parameterDsId.setName(PARAM_DSID);
		parameterDsId.setSource(OperationRequestParameters.RequestParameterSourceType.INLINE);
		parameterDsId.setValue(datasetID);
		operationRequestParameterList.add(parameterDsId);

		// Only the dsid and dstid parameters are forwarded; every other parameter of the original
		// request is dropped.
		operationRequest.setOperationParameters(operationRequestParameterList);
		OperationResponse response = new OperationResponse(operationRequest);
		try {
			LOGGER.info("Service Id : {} , Deleting all records from base data set id : '{}'",
					operationRequest.getRequesterServiceID(), datasetID);

			operationRequest.setOperationID(PARAM_CLEARDSRECORDS_OPERATION_ID);
			operationRequest.setReplierServiceID(SERVICE_REGISTRY_SERVICE_ID);
			// The linked service id of this SDK becomes the requester, not the original caller.
			operationRequest.setRequesterServiceID(platformSDKInterface.getLinkedServiceId());

			OperationResponse serviceRegistryResponse = platformSDKInterface.performSyncOperation(operationRequest);
			if (null == serviceRegistryResponse) {
				throw new OperationExecutionException("Service registry response is null for dsid " + datasetID);
			}
			response = serviceRegistryResponse;

		} catch (Exception ex) {
			response.setErrorDesc(ex.toString());
			response.setStatus(Status.FAILURE);
			LOGGER.error("Error occured : '{}', Request Info : " + Serialize_JSON.getJSONStringForLogging(operationRequest), ex);
		}
		return response;
	}

	/**
	 * Deletes the listed ids from storage and raises the delete event. It reports FAILURE with
	 * error code "2" when storage removed nothing, and turns parsing and storage failures into
	 * FAILURE responses. Missing dataset id or record-id parameters throw IllegalArgumentException
	 * before the try block.
	 */
	private static OperationResponse performDeleteDataSetRecordsOperation(OperationRequest operationRequest,
			PlatformSDKInterface platformSDKInterface, DataStoreCommunicator dataStoreCommunicator) {

		if (null == operationRequest.getOperationParameters() || operationRequest.getOperationParameters().isEmpty()) {
			throw new IllegalArgumentException("Operation parameters cannot be null or empty");
		}
		Map<String, OperationRequestParameters> parameters = operationRequest.getOperationParametersMap();
		String datasetID = null;
		List<String> recordIds = null;
		String recordIdsString = null;
		String dstid = null;

		if (parameters.containsKey(PARAM_DATASET_ID)) {
			datasetID = parameters.get(PARAM_DATASET_ID).getValue();
		}
		validateNullOrEmptyString(datasetID, DATA_SET_ID_CANNOT_BE_NULL);

		if (parameters.containsKey(PARAM_DATASET_TYPE)) {
			dstid = parameters.get(PARAM_DATASET_TYPE).getValue();
			if (null == dstid || dstid.isEmpty()) {
				throw new IllegalArgumentException("Data set Type cannot be null");
			}
		}

		if (!parameters.containsKey(PARAM_RECORD_KEYS)) {
			throw new IllegalArgumentException("Record Ids not found in Operation Request Parameters");
		}
		recordIdsString = parameters.get(PARAM_RECORD_KEYS).getValue();
		validateNullOrEmptyString(recordIdsString, "Record Ids are found null or empty");

		OperationResponse response = new OperationResponse(operationRequest);
		try {
			recordIds = Arrays.asList(Serialize_JSON.getObject(recordIdsString, String[].class));

			if (null == recordIds || recordIds.isEmpty()) {
				throw new IllegalArgumentException("Record Ids cannot be null or empty");
			}

			LOGGER.info(
					"Service Id : {} , Deleting records by Ids from base data set id : '{}', total requested for deletion : {} ",
					operationRequest.getRequesterServiceID(), datasetID, recordIds.size());

			// The third argument is false here and true in performDeleteDatasetRecordFromStore;
			// its meaning lies in DataStoreCommunicator.
			DataSetStatistics dataSetStatistics = dataStoreCommunicator.deleteRecordsFromDS(datasetID, recordIds, false);

			// The delete event is raised before the result is checked, so it also fires when
			// nothing was deleted.
			raiseDSRecordsDeleteEvent(dataSetStatistics, datasetID, dstid, platformSDKInterface);

			if (dataSetStatistics.getDeletedRecordIDs().isEmpty()) {
				response.setStatus(Status.FAILURE);
				response.setErrorCode(String.valueOf(NO_RECORDS_FOUND));
				LOGGER.info("No records found in the cache for removal, dataset id: {}", datasetID);
			} else {
				response.setStatus(Status.SUCCESS);
			}

		} catch (Exception ex) {
			response.setErrorDesc(ex.toString());
			response.setStatus(Status.FAILURE);
			LOGGER.error("Error occured : '{}', Request Info : " + Serialize_JSON.getJSONStringForLogging(operationRequest), ex);
		}
		return response;
	}
	
	/**
	 * Storage-side delete used by deleteDataFromStorageService. Every failure, including null or
	 * empty ids and a delete that removed nothing, ends as a DataStoreException with the same
	 * generic message; the cause appears only in the log.
	 */
	public static void performDeleteDatasetRecordFromStore(String datasetID, List<String> recordIds, String dstid, PlatformSDKInterface platformSDKInterface, DataStoreCommunicator dataStoreCommunicator) throws DataStoreException {
		try {
			if (null == recordIds || recordIds.isEmpty()) {
				throw new IllegalArgumentException("Record Ids cannot be null or empty");
			}

			LOGGER.info(
					"Deleting records by Ids from base data set id : '{}', total requested for deletion : {} ",
					datasetID, recordIds.size());

			DataSetStatistics dataSetStatistics = dataStoreCommunicator.deleteRecordsFromDS(datasetID, recordIds, true);

			raiseDSRecordsDeleteEvent(dataSetStatistics, datasetID, dstid, platformSDKInterface);

			if (dataSetStatistics.getDeletedRecordIDs().isEmpty()) {
				LOGGER.info("No records found in the ES for removal, dataset id:{} ", datasetID);
				throw new DataStoreException("No records found for removal");
			}
		} catch (Exception ex) {
			// The specific message, for example "No records found for removal", is replaced here,
			// so callers cannot tell the cases apart.
			LOGGER.error("Error occured : '{}', Request Info : " , ex);
			throw new DataStoreException("Error while executing delete dataset Record");
		}
	}

	/**
	 * Deletes records matching column criteria. It validates the parameters, builds an AND query,
	 * restricts it to the parent invocation for append-all mode, clears the matching keys from
	 * cache or flushes the cache, then deletes by query in storage and raises the delete event.
	 */
	private static OperationResponse performDeleteDataSetRecordsByCriteriaOperation(OperationRequest operationRequest,
			String requesterServiceId, PlatformSDKInterface platformSDKInterface,
			DataStoreCommunicator dataStoreCommunicator) {

		LOGGER.debug("Entry performDeleteDataSetRecordsByCriteriaOperation method, requesterServiceId: {}",
				requesterServiceId);
		long start = System.currentTimeMillis();
		// Parameter checks before the try block throw IllegalArgumentException to the caller
		// instead of producing a FAILURE response.
		if (null == operationRequest.getOperationParameters() || operationRequest.getOperationParameters().isEmpty()) {
			throw new IllegalArgumentException("Operation parameters cannot be null or empty");
		}
		Map<String, OperationRequestParameters> parameters = operationRequest.getOperationParametersMap();
		String datasetId = null;

		if (parameters.containsKey(PARAM_DATASET_ID)) {
			datasetId = parameters.get(PARAM_DATASET_ID).getValue();
		}
		validateNullOrEmptyString(datasetId, DATA_SET_ID_CANNOT_BE_NULL);

		String parentOptInvocationId = operationRequest.getReferenceOperationInvocationId();

		validateNullOrEmptyString(parentOptInvocationId, "Reference operation invocation id cannot be null");

		// Expects the datasetDeleteCriteria parameter to be present.
		String criteriaString = parameters.get(PARAM_DATASET_DELETE_CRITERIA).getValue();
		validateNullOrEmptyString(criteriaString, "Delete dataset criteria is found null or empty");

		// A missing transfer-mode parameter counts as append-all, which also means the cache is
		// flushed rather than targeted.
		boolean isAppendAllOpt = isAppendAllTransferDatasetOperation(parameters);
		OperationResponse response = new OperationResponse(operationRequest);
		try {
			// The criteria are a JSON object mapping column ids to value arrays; a JSON null for a
			// column's values means "is null" in the delete query.
			Map<String, List<String>> criteria = Serialize_JSON.getObject(criteriaString,
					new TypeReference<Map<String, List<String>>>() {
					});

			validateNullOrEmptyMap(criteria, "Criteria cannot be null or empty");

			StorageInformation storageInfo = dataStoreCommunicator.getStorageInformation(datasetId,
					StorageInformation.StorageType.DATA, null, true);

			List<DSTProperty> dstProperties = storageInfo.getDstProperties();
			Map<String, DSTProperty> dstPropertiesMap = convertDstPropertyListToMap(dstProperties);

			// Must run before the query is built: it rejects unknown columns, which the builder
			// would dereference, and rewrites date values into epoch numbers in place.
			validateAndConvertDeleteCriteria(criteria, dstPropertiesMap);

			DataStoreQuery dataStoreQuery = createDeleteOptQueryFromCriteria(dstPropertiesMap, criteria);

			if (isAppendAllOpt) {
				// Append-all deletes are limited to rows whose instance id equals the reference
				// invocation id.
				transformQueryObjectForParentInvocationId(dataStoreQuery, parentOptInvocationId);
			}

			boolean deleFromCache = false;

			// Check is there any criteria based on row id or dorvitra id.
			if (!isAppendAllOpt && criteria.size() == 1) {
				// Only a single criterion on the row id column or on _dorvitra_id_ is also deleted
				// through the cache service. Anything else, and every append-all delete, flushes
				// the cache instead. Both paths then delete from storage below.
				deleFromCache = criteria.containsKey(storageInfo.getRowId())
						|| criteria.containsKey("_dorvitra_id_");
			}
			// Both branches can throw DataStoreException; either failure stops the method before
			// the storage delete, and the request ends as FAILURE.
			if (deleFromCache) {
				deleteRecordsToCacheService(operationRequest, platformSDKInterface, parameters, datasetId,
						requesterServiceId, criteria, storageInfo);
			} else {
				// Flush data from cache as there are updates in storage
				flushDataFromCache(datasetId, requesterServiceId, storageInfo.getExplorationId(),
						operationRequest.getExpirationPeriod(), platformSDKInterface);
			}

			LOGGER.info("Service Id : {} , Deleting records by query from data set id : '{}'",
					operationRequest.getRequesterServiceID(), datasetId);

			// The storage delete runs in both cases, after the cache has been updated or flushed.
			DataSetStatistics dataSetStatistics = dataStoreCommunicator.deleteDatasetRecordsByQuery(datasetId,
					dataStoreQuery);

			// The dataset type is not known here, so the event is raised with a null dst and
			// carries no type identifier.
			raiseDSRecordsDeleteEvent(dataSetStatistics, datasetId, null, platformSDKInterface);
			response.setStatus(Status.SUCCESS);
		} catch (Exception ex) {
			response.setErrorDesc(ex.toString());
			response.setStatus(Status.FAILURE);

			LOGGER.error("Error occured : '{}', Request Info : " + Serialize_JSON.getJSONStringForLogging(operationRequest), ex);

		}
		LOGGER.debug("Exit Time taken by performDeleteDataSetRecordsByCriteriaOperation method: {}, requesterServiceId: {}",
				(System.currentTimeMillis() - start), requesterServiceId);
		return response;
	}

	/**
	 * Turns the single criterion into record keys and asks the RS store to delete them from the
	 * cache. The caller only comes here when criteria has exactly one entry, on the row id column
	 * or on _dorvitra_id_. A null value list sends nothing.
	 */
	private static void deleteRecordsToCacheService(OperationRequest operationRequest,
			PlatformSDKInterface platformSDKInterface, Map<String, OperationRequestParameters> parameters,
			String datasetId, String requesterServiceId, Map<String, List<String>> criteria,
			StorageInformation storageInfo) throws DataStoreException, JsonProcessingException {
		LOGGER.debug("Entry deleteRecordsToCacheService method for dsID: {} and criteria: {}", datasetId,
				Serialize_JSON.getJSONStringForLogging(criteria));
		long start = System.currentTimeMillis();
		Map.Entry<String, List<String>> entry = criteria.entrySet().iterator().next();
		String colKey = entry.getKey();
		List<String> colValues = entry.getValue();
		List<String> dorvitraIds = null;
		if (colValues != null) {
			// The row id column is compared ignoring case. The transfer-mode parameter is present
			// on this path, because a missing parameter means append-all, and append-all never
			// selects the cache delete.
			if (storageInfo.getRowId().equalsIgnoreCase(colKey)) {
				ICLConstants.TransferDataSetMode trnfrMode = ICLConstants.TransferDataSetMode
						.getEnum(parameters.get(PARAM_OPERATION_TRANSFER_MODE).getValue());
				// Get business id and replace with dorvitra id
				dorvitraIds = new ArrayList<String>(colValues.size());
				for (String recordRowId : colValues) {
					// Each business row id is mapped to its system primary key for the given
					// transfer mode before being sent.
					dorvitraIds.add(storageInfo.getSystemPrimaryKey(String.valueOf(recordRowId), trnfrMode));
				}
			} else {
				// Values of a _dorvitra_id_ criterion are already record keys and are sent
				// unchanged.
				dorvitraIds = colValues;
			}
			deleteRecordsToCacheService(datasetId, requesterServiceId, storageInfo.getExplorationId(),
					operationRequest.getExpirationPeriod(), platformSDKInterface, dorvitraIds);
		}
		LOGGER.debug("Entry deleteRecordsToCacheService method for dsID: {} and criteria: {}", datasetId,
				Serialize_JSON.getJSONStringForLogging(criteria));
		LOGGER.debug("Exit Time taken by deleteRecordsToCacheService method: {}, dsId:{}, criteria: {}",
				System.currentTimeMillis() - start, datasetId, Serialize_JSON.getJSONStringForLogging(criteria));
	}

	/**
	 * Builds the dorvitra-id lookup: the row key equals any of recordIds, ANDed with an optional
	 * instance-id filter. Only the row key column and _dorvitra_id_ are fetched.
	 */
	private static DataStoreQuery createQueryForColumn(DSTProperty property, List<String> recordIds, String parentInvId)
			throws InvalidFilterException {

		ColumnInfo columnInfo = new ColumnInfo(property.getId(), property.getDataType());
		DataStoreQuery query = new DataStoreQuery();
		OuterFilterObject outerFilterQuery = new OuterFilterObject();
		FilterQueryObject filterQueryObject;
		filterQueryObject = new FilterQueryObject("1", Constants.FilterCondition.AND);
		FilterQuery idQuery = new FilterQuery(Constants.FilterCriteria.EQUALS, columnInfo);

		// The caller's list is set directly, so all business ids are matched with one EQUALS
		// filter against the row key column.
		idQuery.setValues(recordIds);

		List<FilterQuery> filterQueries = new ArrayList<FilterQuery>();
		filterQueries.add(idQuery);
		// Without a parent invocation id, the lookup matches the row key across all instances.
		if (parentInvId != null && !parentInvId.isEmpty()) {

			ColumnInfo invocationColumnInfo = new ColumnInfo("sys_instanceid_c57d41f4", SystemDataType.STRING);
			FilterQuery invocationFilterQuery = new FilterQuery(Constants.FilterCriteria.EQUALS, invocationColumnInfo);

			List<String> parentInvIds = new ArrayList<String>(1);
			parentInvIds.add(parentInvId);
			invocationFilterQuery.setValues(parentInvIds);

			filterQueries.add(invocationFilterQuery);
		}
		filterQueryObject.setQueries(filterQueries);
		outerFilterQuery.addFilterQuery(filterQueryObject);

		query.setPreFilterQuery(outerFilterQuery);

		// Fetch only the row key column and the dorvitra id.
		List<String> selectedColumns = new ArrayList<String>();
		selectedColumns.add(property.getId());
		selectedColumns.add("_dorvitra_id_");
		query.setSelectedColumnIds(selectedColumns);
		return query;
	}

	/**
	 * Builds one AND group, keyed "1", with one condition per criteria column. A null value list
	 * becomes ISNULL; otherwise DATE uses DATEEQUAL, DATETIME and TIME use TIMEEQUAL, and all
	 * other types use EQUALS. Columns must already be validated, since the property lookup is not
	 * null-checked.
	 */
	private static DataStoreQuery createDeleteOptQueryFromCriteria(Map<String, DSTProperty> dstPropertiesMap,
			Map<String, List<String>> criteria) throws InvalidFilterException {

		DataStoreQuery query = new DataStoreQuery();
		OuterFilterObject outerFilterQuery = new OuterFilterObject();
		ColumnInfo columnInfo = null;
		FilterQuery filterQuery = null;
		FilterQueryObject filterQueryObject = null;

		List<FilterQuery> filterQueries = null;

		filterQueries = new ArrayList<FilterQuery>();

		for (Map.Entry<String, List<String>> column : criteria.entrySet()) {

			String colName = column.getKey();
			DSTProperty property = dstPropertiesMap.get(colName);
			SystemDataType columnDataType = property.getDataType();
			List<String> values = column.getValue();
			columnInfo = new ColumnInfo(property.getId(), columnDataType);
			if (values == null) {
				filterQuery = new FilterQuery(Constants.FilterCriteria.ISNULL, columnInfo);
			} else {
				Constants.FilterCriteria filCriteriaCond = Constants.FilterCriteria.EQUALS;
				if (property.getDataType().equals(SystemDataType.DATE)) {
					filCriteriaCond = Constants.FilterCriteria.DATEEQUAL;
				} else if (property.getDataType().equals(SystemDataType.DATETIME)
						|| property.getDataType().equals(SystemDataType.TIME)) {
					filCriteriaCond = Constants.FilterCriteria.TIMEEQUAL;
				}

				filterQuery = new FilterQuery(filCriteriaCond, columnInfo);
				filterQuery.setValues(values);
			}
			// The loop reuses its two local variables, but each pass creates new objects, so each
			// filter added to the list is distinct.
			filterQueries.add(filterQuery);
		}
		filterQueryObject = new FilterQueryObject("1", Constants.FilterCondition.AND);
		filterQueryObject.setQueries(filterQueries);
		outerFilterQuery.addFilterQuery(filterQueryObject);
		query.setPreFilterQuery(outerFilterQuery);
		return query;
	}

	/**
	 * Rejects an unknown column, or an empty value list, with IllegalArgumentException. A null
	 * list is allowed and means "is null". Date-like values are converted in place, so the
	 * caller's criteria map changes.
	 */
	private static void validateAndConvertDeleteCriteria(Map<String, List<String>> criteria,
			Map<String, DSTProperty> dstProperties) {

		for (Map.Entry<String, List<String>> columnEntry : criteria.entrySet()) {

			String colName = columnEntry.getKey();
			List<String> values = columnEntry.getValue();
			DSTProperty property = dstProperties.get(colName);

			if (null == property) {
				throw new IllegalArgumentException("Criteria column name '" + colName + "' is invalid");
			}

			if (values != null) {

				if (values.isEmpty()) {
					throw new IllegalArgumentException(
							"Value list of criteria column '" + colName + "' cannot be empty");
				}
				convertDateStringToLong(colName, values, property);
			}
		}
	}

	/**
	 * For DATE, DATETIME and TIME columns, each value is rewritten in place as an epoch number
	 * string; values of other types are only checked for null. The list must support
	 * ListIterator.set.
	 */
	private static void convertDateStringToLong(String colName, List<String> values, DSTProperty property) {
		boolean isDateProperty = false;

		switch (property.getDataType()) {
		case DATE:
		case DATETIME:
		case TIME:
			isDateProperty = true;
			break;
		default:
			isDateProperty = false;
			break;
		}

		ListIterator<String> iterator = values.listIterator();
		while (iterator.hasNext()) {
			String value = iterator.next();
			// A null element is rejected for every data type, not only date types.
			validateNullString(value, "Value in list of criteria column '" + colName + "' cannot be null");

			if (isDateProperty) {
				Long dateValue = null;
				try {
					// A value that already parses as a long is kept in normalised form, so "0123"
					// becomes "123". Other text is converted by DataSetPreprocessorUtil, and a
					// null result stores null in the list.
					dateValue = Long.parseLong(value);
				} catch (NumberFormatException e) {
					dateValue = DataSetPreprocessorUtil.convertDateRelatedSystemDataType(value,
							property.getDataType());
				}
				if (dateValue != null) {
					iterator.set(String.valueOf(dateValue));

				} else {
					iterator.set(null);
				}
			}
		}
	}

	/**
	 * Keyed by property id for criteria lookups; when ids repeat, the later property wins.
	 */
	private static Map<String, DSTProperty> convertDstPropertyListToMap(List<DSTProperty> dstProperties) {
		Map<String, DSTProperty> dstPropertyMap = new HashMap<String, DSTProperty>();
		for (DSTProperty property : dstProperties) {
			dstPropertyMap.put(property.getId(), property);
		}
		return dstPropertyMap;
	}

	/**
	 * A missing transfer-mode parameter counts as append-all; a present one is decided by the
	 * string overload.
	 */
	private static boolean isAppendAllTransferDatasetOperation(Map<String, OperationRequestParameters> parameters) {
		String transferMode = null;
		boolean isAppendAllOpt = true;
		if (parameters.containsKey(PARAM_OPERATION_TRANSFER_MODE)) {
			transferMode = parameters.get(PARAM_OPERATION_TRANSFER_MODE).getValue();
			isAppendAllOpt = isAppendAllTransferDatasetOperation(transferMode);
		} else {
			LOGGER.debug("Transfer mode parameter is null, So setting append all is true");
		}
		return isAppendAllOpt;
	}

	/**
	 * Only an exact, case-sensitive "APPENDALL" or a null or empty mode counts as append-all.
	 * Example: "APPENDALL" and "" give true, while "appendall" or any other mode name gives false.
	 */
	private static boolean isAppendAllTransferDatasetOperation(final String transferMode) {
		boolean isAppendAllOpt = true;
		LOGGER.debug("Criteria Operation mode is :{}", transferMode);
		if (transferMode != null && !transferMode.isEmpty()) {
			if (!ICLConstants.TransferDataSetMode.APPENDALL.name().equals(transferMode)) {
				isAppendAllOpt = false;
			}
		} else {
			LOGGER.debug("Transfer mode is null, So setting append all is true");
		}
		return isAppendAllOpt;
	}

	/**
	 * Adds a case-insensitive EQUALS filter on the instance id column, in its own AND group keyed
	 * "#INVOCATIONID", to the query's pre-filter, creating the pre-filter if there is none.
	 * Failures are only logged, so on error the query keeps its old pre-filter without the
	 * invocation limit.
	 */
	private static void transformQueryObjectForParentInvocationId(DataStoreQuery query, String parentInvocationId) {
		LOGGER.debug("Entry transformQueryObjectForParentInvocationId for parentInvocationId: {}", parentInvocationId);
		long start = System.currentTimeMillis();

		try {
			OuterFilterObject outerFilter = query.getPreFilterQuery();
			if (null == outerFilter) {
				outerFilter = new OuterFilterObject();
			}
			// Under an OR outer condition, an added group would become one more alternative, so
			// the existing groups are first wrapped as one OR inner group keyed "#INVOCATIONID_2"
			// in a new outer object.
			if (outerFilter.getFilterCondition() == Constants.FilterCondition.OR) {
				Map<String, FilterQueryObject> queryMap = outerFilter.getFilterQueries();
				outerFilter = new OuterFilterObject();
				FilterQueryObject filterQueryObject = new FilterQueryObject("#INVOCATIONID_2", Constants.FilterCondition.OR);
				List<FilterQuery> filters = new ArrayList<FilterQuery>(1);
				filterQueryObject.setQueries(filters);
				filterQueryObject.setInnerQueries(queryMap);
				outerFilter.addFilterQuery(filterQueryObject);

			}
			FilterQueryObject filterQueryObject = new FilterQueryObject("#INVOCATIONID", Constants.FilterCondition.AND);
			List<String> value = new ArrayList<String>(1);
			List<FilterQuery> filters = new ArrayList<FilterQuery>(1);
			value.add(parentInvocationId);
			ColumnInfo columnInfo = new ColumnInfo("sys_instanceid_c57d41f4", SystemDataType.STRING);
			FilterQuery filterQuery = new FilterQuery(Constants.FilterCriteria.EQUALS, columnInfo);
			filterQuery.setCaseSensitive(false);
			filterQuery.setValues(value);
			filters.add(filterQuery);
			filterQueryObject.setFilterCondition(Constants.FilterCondition.AND);
			filterQueryObject.setQueries(filters);
			outerFilter.addFilterQuery(filterQueryObject);
			query.setPreFilterQuery(outerFilter);
		} catch (Exception ex) {
			LOGGER.error("Error occured in transforming filter object, Exception: ", ex);
		}

		LOGGER.debug("Exit Time taken by transformQueryObjectForParentInvocationId: {}, parentInvocationId: {}",
				(System.currentTimeMillis() - start), parentInvocationId);

	}

	/**
	 * These validators throw IllegalArgumentException with the caller's message; the first treats
	 * an empty string like null.
	 */
	private static void validateNullOrEmptyString(String datasetID, String msg) {
		if (null == datasetID || datasetID.isEmpty()) {
			throw new IllegalArgumentException(msg);
		}
	}

	private static void validateNullString(String val, String msg) {
		if (null == val) {
			throw new IllegalArgumentException(msg);
		}
	}

	private static void validateNullOrEmptyMap(Map<?, ?> c, String msg) {
		if (null == c || c.isEmpty()) {
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Raises a non-persistent lifecycle event from ingest or update statistics. Identifiers hold
	 * the dataset id, type, exploration id when known, and the lifecycle event type. Failures to
	 * raise or serialize are only logged. datasetStats must not be null.
	 */
	public static void raiseDSEvent(DataSetStatistics datasetStats, String dsId, String dst,
			PlatformSDKInterface platformSDKInterface) {
		Event event = new Event();
		event.setEventPublisherServiceID(DATA_STORE_SERVICE_ID);
		Map<String, String> eventIdentifier = new HashMap<String, String>();
		eventIdentifier.put(EVENT_DATASET_ID, dsId);
		eventIdentifier.put(EVENT_DATASET_TYPE, dst);

		// A null exploration id is logged and left out of the identifiers; the event is still
		// raised.
		if (null != datasetStats.getExplorationId()) {
			eventIdentifier.put(Event.Identifiers.EVENT_KEY_EXPLORATION_ID.toString(), datasetStats.getExplorationId());
		} else {
			LOGGER.error(EXPLRATION_ID_CANNOT_BE_NULL_IN_EVENT_IDENTIFIER);
		}

		try {
			eventIdentifier.put(Event.Identifiers.EVENT_TYPE_KEY.toString(), EVENT_TYPE_DS_LIFECYCLE);
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put(EVENT_DATASET_ID, dsId);
			eventData.put(EVENT_DATASET_TYPE, dst);
			eventData.put(EVENT_TOTAL_RECORDS, String.valueOf(datasetStats.getTotalRecordsPresent()));
			eventData.put(DataStoreService.EVENT_LAST_UPDATE_TIME, String.valueOf(datasetStats.getUpdateTime()));

			// When both counts are positive, the update check below sets the name last, so it
			// wins. Example: 5 new and 2 updated records raise datasetRecordsUpdated, with both
			// totals in the data. If neither count is positive, no name is set before raising.
			if (0 < datasetStats.getTotalNewRecords()) {
				event.setEventName(SupportedDataSetEvents.DATASETRECORDSINSERTED.getName());
				eventData.put(EVENT_DATASET_ID, dsId);
				eventData.put(EVENT_DATASET_TYPE, dst);
				eventData.put(EVENT_TOTAL_NEW_RECORDS, String.valueOf(datasetStats.getTotalNewRecords()));
				LOGGER.info(
						"Raising event for data records inserted, Dataset ID :'{}' , dataset type : '{}', TotalInsertedRecords: '{}', time: {}",
						dsId, dst, datasetStats.getTotalNewRecords(), System.currentTimeMillis());
			}

			if (0 < datasetStats.getTotalUpdatedRecords()) {
				event.setEventName(SupportedDataSetEvents.DATASETRECORDSUPDATED.getName());
				eventData.put(EVENT_TOTAL_UPDATED_RECORDS, String.valueOf(datasetStats.getTotalUpdatedRecords()));
				// Updated column ids are sent as a JSON string; a serialization failure skips
				// raising the event.
				eventData.put(EVENT_UPDATED_COLUMN_IDS,
						Serialize_JSON.getJSONString(datasetStats.getUpdatedColumnIds()));
				LOGGER.info("Raising event for data records updated, Dataset ID :'{}' , dataset type : '{}', TotalUpdatedRecords: '{}'",
						dsId, dst, datasetStats.getTotalUpdatedRecords());
			}
			event.setEventIdentifiers(eventIdentifier);
			event.setEventData(eventData);
			event.setIsPersistenceRequired(false);
			platformSDKInterface.raiseEvent(event);
		} catch (RaiseEventException | JsonProcessingException ex) {
			// The exception is logged and not rethrown, so the write that produced the statistics
			// still counts as successful.
			LOGGER.error("raiseDSEvent: Error occurred raising data set update events for DSId:'{}'", dsId);
			LOGGER.error("Exception while raising record inserted event Excp: ", ex);
		}
	}

	/**
	 * Raises a non-persistent records-deleted event. Null ids are left out of the identifiers, but
	 * the data map still holds them as null values. A failure to raise is only logged.
	 */
	private static void raiseDSRecordsDeleteEvent(DataSetStatistics datasetStats, String dsId, String dst,
			PlatformSDKInterface platformSDKInterface) {
		Event event = new Event();
		event.setEventName(SupportedDataSetEvents.DATASETRECORDSDELETED.getName());
		event.setIsPersistenceRequired(false);
		event.setEventPublisherServiceID(DATA_STORE_SERVICE_ID);
		Map<String, String> eventIdentifier = new HashMap<String, String>();

		if (null != dsId) {
			eventIdentifier.put(EVENT_DATASET_ID, dsId);
		}
		if (null != dst) {
			eventIdentifier.put(EVENT_DATASET_TYPE, dst);
		}
		if (null != datasetStats.getExplorationId()) {
			eventIdentifier.put(Event.Identifiers.EVENT_KEY_EXPLORATION_ID.toString(), datasetStats.getExplorationId());
		} else {
			LOGGER.error(EXPLRATION_ID_CANNOT_BE_NULL_IN_EVENT_IDENTIFIER);
		}
		eventIdentifier.put(Event.Identifiers.EVENT_TYPE_KEY.toString(), EVENT_TYPE_DS_LIFECYCLE);
		event.setEventIdentifiers(eventIdentifier);

		// Both total keys carry the same count of records still present after the delete.
		Map<String, String> eventData = new HashMap<String, String>();
		eventData.put(EVENT_DATASET_ID, dsId);
		eventData.put(EVENT_DATASET_TYPE, dst);
		eventData.put(EVENT_TOTAL_RECORDS, String.valueOf(datasetStats.getTotalRecordsPresent()));
		eventData.put(EVENT_TOTAL_DATASET_RECORDS, String.valueOf(datasetStats.getTotalRecordsPresent()));

		eventData.put(EVENT_TOTAL_DELETED_RECORDS, String.valueOf(datasetStats.getTotalDeletedRecords()));
		eventData.put(EVENT_LAST_UPDATE_TIME, String.valueOf(datasetStats.getUpdateTime()));
		event.setEventData(eventData);
		try {
			platformSDKInterface.raiseEvent(event);
		} catch (RaiseEventException ex) {
			LOGGER.error("raiseDSRecordsDeleteEvent: Error occurred raising data set delete events for DSId:'{}'",
					dsId);
			LOGGER.error("Exception while raising record delete event Excp: ", ex);
		}
		LOGGER.info("Raised event for data records deleted, Dataset ID :'{}' , dataset type : '{}'", dsId, dst);

	}

	/**
	 * Asks the RS store to persist the dataset's cached records so that storage holds them before
	 * a direct storage read, update or delete. A null response or non-SUCCESS status throws
	 * DataStoreException, so callers stop instead of working on stale storage.
	 */
	private static void flushDataFromCache(String dsid, String requesterServiceId, String explorationId,
			long expirationPeriod, PlatformSDKInterface platformSDKInterface) throws DataStoreException {

		OperationRequest tobeSendOperationRequest = new OperationRequest();
		List<OperationRequestParameters> parameters = new ArrayList<>();
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_DATASET_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, dsid));
		parameters.add(new OperationRequestParameters(
				DataStoreService.PARAM_EXPLORATION_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, explorationId));

		// An expiration period of -1 is replaced with 1800000 before sending.
		if (expirationPeriod == -1) {
			expirationPeriod = 1800000L;
		}
		tobeSendOperationRequest.setExpirationPeriod(expirationPeriod);
		tobeSendOperationRequest.setReplierServiceID(DataStoreService.RS_STORE_CACHE_SERVICE_ID);
		tobeSendOperationRequest.setRequesterServiceID(requesterServiceId);
		tobeSendOperationRequest.setOperationID(DataStoreService.OPERATION_PERSIST_CACHED_DATA);
		tobeSendOperationRequest.setOperationParameters(parameters);

		LOGGER.debug("flushing the ds : '{}' from cache", dsid);
		long startTime = System.currentTimeMillis();
		OperationResponse response = null;
		try {
			response = platformSDKInterface.performSyncOperation(tobeSendOperationRequest);
			long endTime = System.currentTimeMillis();
			LOGGER.debug("flush Ds : '{}' time Taken : '{}'", dsid, (endTime - startTime));
			if (response == null) {
				LOGGER.error("Cache service response is null for dsid : '{}'", dsid);
				throw new OperationExecutionException("Unable to flush cache");
			} else if (response.getStatus() != Status.SUCCESS) {
				LOGGER.error("Cache service fail to flush data dsid : '{}' errorCode : '{}' errorMsg : '{}'", dsid,
						response.getErrorCode(), response.getErrorDesc());
				throw new OperationExecutionException(response.getErrorDesc());
			}
		} catch (OperationExecutionException e) {
			LOGGER.error("Flush Data operation Fail for dsid : '{}' exception ", dsid, e);
			throw new DataStoreException(e.getMessage());
		}
	}

	/**
	 * Returns where the dataset's data is served from, asking the RS store unless the requester is
	 * the RS store itself. Defaults to STORAGE, including when the RS store answers error code
	 * "4"; any other failure throws DataStoreException.
	 */
	private static StorageInformation.PersistenceType getDSPersistenceTypeFromRSStore(String dsid, String requestId,
			String requesterServiceId, long expirationPeriod, PlatformSDKInterface platformSDKInterface)
			throws DataStoreException, JsonProcessingException {
		LOGGER.debug("Entry getDSPersistenceTypeFromRSStore method for dsID: {} ", dsid);
		long start = System.currentTimeMillis();
		// Compared ignoring case; this path makes no remote call.
		if (RS_STORE_CACHE_SERVICE_ID.equalsIgnoreCase(requesterServiceId)) {
			return StorageInformation.PersistenceType.STORAGE;
		}
		OperationRequest tobeSendOperationRequest = new OperationRequest();
		List<OperationRequestParameters> parameters = new ArrayList<>();
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_DSID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, dsid));
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_REQUEST_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, requestId));

		if (expirationPeriod == -1) {
			expirationPeriod = 60000L;
		}
		tobeSendOperationRequest.setExpirationPeriod(expirationPeriod);
		tobeSendOperationRequest.setReplierServiceID(DataStoreService.RS_STORE_CACHE_SERVICE_ID);
		tobeSendOperationRequest.setRequesterServiceID(requesterServiceId);
		tobeSendOperationRequest.setOperationID(DataStoreService.OPERATION_GET_DS_PERSISTENCE_TYPE);
		tobeSendOperationRequest.setOperationParameters(parameters);

		long startTime = System.currentTimeMillis();
		OperationResponse response = null;
		StorageInformation.PersistenceType type = StorageInformation.PersistenceType.STORAGE;
		try {
			response = platformSDKInterface.performSyncOperation(tobeSendOperationRequest);
			long endTime = System.currentTimeMillis();
			LOGGER.debug("Execution response delete records from Ds : '{}' time Taken : '{}'  from cache", dsid,
					(endTime - startTime));
			if (response == null) {
				LOGGER.error("Cache service response is null for dsid : '{}'", dsid);
				throw new OperationExecutionException("Unable to delete recrods from cache");
			} else if (response.getStatus() != Status.SUCCESS) {
				// Only the "4" code is accepted as "not cached"; other error codes fail the whole
				// retrieve.
				if ((response.getErrorCode() != null && !response.getErrorCode().isEmpty()
						&& String.valueOf(ERROR_CODE_RS_CACHE_DATASET_NOT_EXIST).equals(response.getErrorCode()))) {
					LOGGER.debug("RS cache not exist for dsid : '{}' errorCode : '{}' errorMsg : '{}'", dsid,
							response.getErrorCode(), response.getErrorDesc());
				} else {
					LOGGER.error(
							"Cache service fail to getDSPersistenceTypeFromRSStore for dsid : '{}' errorCode : '{}' errorMsg : '{}'",
							dsid, response.getErrorCode(), response.getErrorDesc());
					throw new OperationExecutionException(response.getErrorDesc());
				}
			} else {
				// A successful response without data keeps the STORAGE default; otherwise the text
				// is mapped by PersistenceType.getEnum.
				String responseData = response.getOperationResponseData();
				if (null != responseData) {
					type = StorageInformation.PersistenceType.getEnum(responseData);
				}
			}
		} catch (OperationExecutionException e) {
			LOGGER.error("Cache service fail to getDSPersistenceTypeFromRSStore for dsid : '{}'  exception", dsid, e);
			throw new DataStoreException(e.getMessage());
		}
		LOGGER.debug("Exit Time taken by getDSPersistenceTypeFromRSStore method: {}, dsID: {}, type {}",
				(System.currentTimeMillis() - start), dsid, type);
		return type;
	}
	
	/**
	 * Tells the RS store that a read on a CACHE-typed dataset has finished. Null responses, error
	 * responses and OperationExecutionException are only logged, so a failed notice never fails
	 * the read.
	 */
	private static void notifyReadCompletion(String dsid, String requestId,
			String requesterServiceId, long expirationPeriod, PlatformSDKInterface platformSDKInterface)
			throws DataStoreException, JsonProcessingException {
		LOGGER.debug("Entry notifyReadCompletion method for dsID: {} ", dsid);
		long start = System.currentTimeMillis();
		
		OperationRequest tobeSendOperationRequest = new OperationRequest();
		List<OperationRequestParameters> parameters = new ArrayList<>();
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_DSID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, dsid));
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_REQUEST_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, requestId));

		// An expiration period of -1 is replaced with 60000, as in the persistence-type lookup.
		if (expirationPeriod == -1) {
			expirationPeriod = 60000L;
		}
		tobeSendOperationRequest.setExpirationPeriod(expirationPeriod);
		tobeSendOperationRequest.setReplierServiceID(DataStoreService.RS_STORE_CACHE_SERVICE_ID);
		tobeSendOperationRequest.setRequesterServiceID(requesterServiceId);
		tobeSendOperationRequest.setOperationID(DataStoreService.OPERATION_NOTIFY_READ_COMPLETION);
		tobeSendOperationRequest.setOperationParameters(parameters);
		
		long startTime = System.currentTimeMillis();
		OperationResponse response = null;
		try {
			response = platformSDKInterface.performSyncOperation(tobeSendOperationRequest);
			long endTime = System.currentTimeMillis();
			LOGGER.debug("Execution response notifyReadCompletion from Ds : '{}' time Taken : '{}'  from cache", dsid,
					(endTime - startTime));
			if (response == null) {
				LOGGER.error("notifyReadCompletion Cache service response is null for dsid : '{}'", dsid);
			} else if (response.getStatus() != Status.SUCCESS) {
				if ((response.getErrorCode() != null && !response.getErrorCode().isEmpty()
						&& String.valueOf(ERROR_CODE_RS_CACHE_DATASET_NOT_EXIST).equals(response.getErrorCode()))) {
					LOGGER.debug("notifyReadCompletion RS cache not exist for dsid : '{}' errorCode : '{}' errorMsg : '{}'", dsid,
							response.getErrorCode(), response.getErrorDesc());
				} else {
					LOGGER.error(
							"Cache service fail to notifyReadCompletion for dsid : '{}' errorCode : '{}' errorMsg : '{}'", dsid,
							response.getErrorCode(), response.getErrorDesc());
				}
			} 
		} catch (OperationExecutionException e) {
			LOGGER.error("Cache service fail to notifyReadCompletion for dsid : '{}'  exception", dsid, e);
		}
		LOGGER.debug("Exit Time taken by notifyReadCompletion method: {}, dsID: {}",
				(System.currentTimeMillis() - start), dsid);
	}

	/**
	 * Asks the RS store to delete the given keys from its cache for the dataset. A response with
	 * code "4" is accepted; a null response or any other failure throws DataStoreException.
	 */
	private static void deleteRecordsToCacheService(String dsid, String requesterServiceId, String explorationId, long expirationPeriod,
			PlatformSDKInterface platformSDKInterface, List<String> primaryKeys)
			throws DataStoreException, JsonProcessingException {
		LOGGER.debug("Entry deleteRecordsToCacheService method for dsID: {} and primaryKeys: {}", dsid,
				Serialize_JSON.getJSONStringForLogging(primaryKeys));
		long start = System.currentTimeMillis();
		OperationRequest tobeSendOperationRequest = new OperationRequest();
		List<OperationRequestParameters> parameters = new ArrayList<>();
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_DATASET_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, dsid));
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_RECORD_KEYS,
				OperationRequestParameters.RequestParameterSourceType.INLINE,
				Serialize_JSON.getJSONString(primaryKeys)));
		parameters.add(new OperationRequestParameters(
				DataStoreService.PARAM_EXPLORATION_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, explorationId));

		// The caller's expiration period is sent as is; unlike the flush and lookup calls, -1 is
		// not replaced here.
		tobeSendOperationRequest.setExpirationPeriod(expirationPeriod);
		tobeSendOperationRequest.setReplierServiceID(DataStoreService.RS_STORE_CACHE_SERVICE_ID);
		tobeSendOperationRequest.setRequesterServiceID(requesterServiceId);
		tobeSendOperationRequest.setOperationID(DataStoreService.OPERATION_DELETE_DATASET_RECORDS);
		tobeSendOperationRequest.setOperationParameters(parameters);

		LOGGER.debug("Calling delete records for the ds : '{}' with ids : '{}' from cache", dsid,
				Serialize_JSON.getJSONStringForLogging(primaryKeys));
		long startTime = System.currentTimeMillis();
		OperationResponse response = null;
		try {
			response = platformSDKInterface.performSyncOperation(tobeSendOperationRequest);
			long endTime = System.currentTimeMillis();
			LOGGER.debug("Execution response delete records from Ds : '{}' time Taken : '{}'  from cache", dsid,
					(endTime - startTime));
			if (response == null) {
				LOGGER.error("Cache service response is null for dsid : '{}'", dsid);
				throw new OperationExecutionException("Unable to delete recrods from cache");
			} else if (response.getStatus() != Status.SUCCESS) {
				if ((response.getErrorCode() != null && !response.getErrorCode().isEmpty()
						&& String.valueOf(ERROR_CODE_RS_CACHE_DATASET_NOT_EXIST).equals(response.getErrorCode()))) {
					LOGGER.debug(
							"RS cache not exist for dsid : '{}' and recordIds : '{}' errorCode : '{}' errorMsg : '{}'",
							dsid, Serialize_JSON.getJSONStringForLogging(primaryKeys), response.getErrorCode(),
							response.getErrorDesc());
				} else {
					LOGGER.error(
							"Cache service fail to delete data for dsid : '{}' and recordIds : '{}' errorCode : '{}' errorMsg : '{}'",
							dsid, Serialize_JSON.getJSONStringForLogging(primaryKeys), response.getErrorCode(),
							response.getErrorDesc());
					throw new OperationExecutionException(response.getErrorDesc());
				}
			}
		} catch (OperationExecutionException e) {
			LOGGER.error("Cache service fail to delete data for dsid : '{}' and recordIds : '{}' exception", dsid,
					Serialize_JSON.getJSONStringForLogging(primaryKeys), e);
			throw new DataStoreException(e.getMessage());
		}
		LOGGER.debug("Exit Time taken by deleteRecordsToCacheService method: {}, dsID: {}, primaryKeys: {}",
				(System.currentTimeMillis() - start), dsid, Serialize_JSON.getJSONStringForLogging(primaryKeys));
	}

	/**
	 * Same protocol as deleteRecordsToCacheService, but with the cache-and-store delete operation,
	 * and the dataset type sent in place of the exploration id. Code "4" is tolerated; other
	 * failures throw DataStoreException.
	 */
	private static void deleteRecordsToCacheAndDataStore(String dsid, String requesterServiceId, String dstid, long expirationPeriod,
			PlatformSDKInterface platformSDKInterface, List<String> primaryKeys)
			throws DataStoreException, JsonProcessingException {
		LOGGER.debug("Entry deleteRecordsToCacheService method for dsID: {} and primaryKeys: {}", dsid,
				Serialize_JSON.getJSONStringForLogging(primaryKeys));
		long start = System.currentTimeMillis();
		OperationRequest tobeSendOperationRequest = new OperationRequest();
		List<OperationRequestParameters> parameters = new ArrayList<>();
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_DATASET_ID,
				OperationRequestParameters.RequestParameterSourceType.INLINE, dsid));
		parameters.add(new OperationRequestParameters(DataStoreService.PARAM_RECORD_KEYS,
				OperationRequestParameters.RequestParameterSourceType.INLINE,
				Serialize_JSON.getJSONString(primaryKeys)));
		parameters.add(new OperationRequestParameters(
				DataStoreService.PARAM_DATASET_TYPE,
				OperationRequestParameters.RequestParameterSourceType.INLINE, dstid));

		tobeSendOperationRequest.setExpirationPeriod(expirationPeriod);
		tobeSendOperationRequest.setReplierServiceID(DataStoreService.RS_STORE_CACHE_SERVICE_ID);
		tobeSendOperationRequest.setRequesterServiceID(requesterServiceId);
		tobeSendOperationRequest.setOperationID(DataStoreService.OPERATION_DELETE_DATASET_RECORDS_FROM_CACHE_AND_DATASTORE);
		tobeSendOperationRequest.setOperationParameters(parameters);

		LOGGER.debug("Calling delete records for the ds : '{}' with ids : '{}' from cache", dsid,
				Serialize_JSON.getJSONStringForLogging(primaryKeys));
		long startTime = System.currentTimeMillis();
		OperationResponse response = null;
		try {
			response = platformSDKInterface.performSyncOperation(tobeSendOperationRequest);
			long endTime = System.currentTimeMillis();
			LOGGER.debug("Execution response delete records from Ds : '{}' time Taken : '{}'  from cache", dsid,
					(endTime - startTime));
			if (response == null) {
				LOGGER.error("Cache service response is null for dsid : '{}'", dsid);
				throw new OperationExecutionException("Unable to delete recrods from cache");
			} else if (response.getStatus() != Status.SUCCESS) {
				if ((response.getErrorCode() != null && !response.getErrorCode().isEmpty()
						&& String.valueOf(ERROR_CODE_RS_CACHE_DATASET_NOT_EXIST).equals(response.getErrorCode()))) {
					LOGGER.debug(
							"RS cache not exist for dsid : '{}' and recordIds : '{}' errorCode : '{}' errorMsg : '{}'",
							dsid, Serialize_JSON.getJSONStringForLogging(primaryKeys), response.getErrorCode(),
							response.getErrorDesc());
				} else {
					LOGGER.error(
							"Cache service fail to delete data for dsid : '{}' and recordIds : '{}' errorCode : '{}' errorMsg : '{}'",
							dsid, Serialize_JSON.getJSONStringForLogging(primaryKeys), response.getErrorCode(),
							response.getErrorDesc());
					throw new OperationExecutionException(response.getErrorDesc());
				}
			}
		} catch (OperationExecutionException e) {
			LOGGER.error("Cache service fail to delete data for dsid : '{}' and recordIds : '{}' exception", dsid,
					Serialize_JSON.getJSONStringForLogging(primaryKeys), e);
			throw new DataStoreException(e.getMessage());
		}
		LOGGER.debug("Exit Time taken by deleteRecordsToCacheService method: {}, dsID: {}, primaryKeys: {}",
				(System.currentTimeMillis() - start), dsid, Serialize_JSON.getJSONStringForLogging(primaryKeys));
	}

}
