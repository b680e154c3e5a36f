/*
 * Routes data set storage requests of the platform SDK along two paths. Metadata operations become
 * synchronous operation requests to the service registry service, sent through performOperation,
 * which turns any non-success response into a DataStoreException. These cover creating, updating
 * or deleting a data set, its cache, schema, properties, title, TTL settings and limit status.
 * Record operations (ingest, update, delete, query, aggregate, count) first resolve a
 * StorageInformation through getStorageInformation and then hand it to the CommunicatorManager.
 * getStorageInformation asks the service registry about DATA storage and builds META storage
 * locally. One shared instance from getInstance holds the manager, its configuration, the platform
 * communicator and both service ids; deInitialize releases the manager, and the next getInstance
 * builds a fresh instance.
 */
package com.dorvitra.platformsdk.datastore;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.common.Constants.FilterCondition;
import com.dorvitra.datastorequery.common.Constants.FilterCriteria;
import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.datastorequery.queries.FilterQueryObject;
import com.dorvitra.datastorequery.queries.OuterFilterObject;
import com.dorvitra.datastorequery.queries.SortQueryObject;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.DataSetStatistics;
import com.dorvitra.index.common.ICLConstants;
import com.dorvitra.index.common.IndexCommunicationConfiguration;
import com.dorvitra.index.common.IndexConfigurationInformation;
import com.dorvitra.index.common.StorageInformation;
import com.dorvitra.index.common.StorageInformation.PersistenceType;
import com.dorvitra.index.common.StorageInformation.StorageInformationUpdateMode;
import com.dorvitra.index.common.StorageInformation.StorageType;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.index.interfaces.ResultCallBackInterface;
import com.dorvitra.index.interfaces.ResultCallBackInterface.StorageStatus;
import com.dorvitra.index.management.CommunicatorManager;
import com.dorvitra.platformsdk.businesstypes.DSTDetails;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.IncompatibleDSSchemaException;
import com.dorvitra.platformsdk.businesstypes.OperationExecutionException;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters.RequestParameterSourceType;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.businesstypes.UpdateDSSchemaAttribute;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.utilities.OperationRunningContextCache;
import com.dorvitra.platformsdk.utilities.OperationRunningContextCache.ContextParameter;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.elasticsearch.action.search.SearchPhaseExecutionException;
import org.elasticsearch.search.SearchContextMissingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Singleton that routes data set storage requests to the service registry
 * service and to the {@link CommunicatorManager}.
 * 
 */
public class DataStoreCommunicator {

	/**
	 * Suffix of a requester service name; ingestRecordsInIndex skips its missing-operation-info
	 * error log for requesters whose name ends with it.
	 */
	private static final String CACHESERVICE = "cacheservice";

	/**
	 * Message of the IllegalArgumentException thrown by every method that rejects a null or empty
	 * data set id.
	 */
	private static final String DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY = "Data Set can not be null of empty";
	private static final String EXPLORATIONID_CAN_NOT_BE_NULL_OF_EMPTY = "Exploration id can not be null of empty";
	/**
	 * Start of the error text that marks an expired search scroll context.
	 * getAndProcessDataSetInChunk looks for it inside the exception's toString text, and
	 * getExecutionHistoryFromAllStorage checks whether the nested message starts with it.
	 */
	private static final String ES_CONTEXTERROR_MSG="No search context found for id";

	/**
	 * Lifecycle of the instance. The constructor moves it from INITIALIZING to INITIALIZED, and
	 * deInitialize moves it from INITIALIZED through DEINITIALIZING to DEINITIALIZED. getInstance
	 * builds a new instance whenever it finds DEINITIALIZED.
	 */
	private static enum DataStoreCommunicatorState {
		DEINITIALIZED, INITIALIZING, INITIALIZED, DEINITIALIZING;
	}

	private final static Logger LOGGER = LoggerFactory.getLogger(DataStoreCommunicator.class);

	/**
	 * Read by getInstance and deInitialize, both synchronized, to decide whether to rebuild or
	 * tear down.
	 */
	private DataStoreCommunicatorState currentState = DataStoreCommunicatorState.DEINITIALIZED;

	/**
	 * Parameter name of the JSON payload for the create system DS, update system DS, create data
	 * set and update schema operations; the payload shape differs per operation.
	 */
	private static final String PARAM_CREATEDS_REQUEST_PARAM = "createdsrequestparam";
	/**
	 * Parameter carrying the raw index name, not JSON, for the system DS operations.
	 */
	private static final String PARAM_CREATEDS_REQUEST_PARAM_INDEXNAME = "indexname";
	/**
	 * Parameter carrying the JSON list of properties to add or update in updateDataSetProperties.
	 */
	public static final String PARAM_DS_ADD_UPDATE_PROPERTIES = "addupdatedproperties";
	/**
	 * Parameter carrying the new title in updateDataSetTitle.
	 */
	private static final String PARAM_DS_TITLE = "dstitle";
	/**
	 * Parameter carrying the JSON list of property names to remove in updateDataSetProperties.
	 */
	public static final String PARAM_DS_DELETED_PROPERTIES = "deletedproperties";
	
	/**
	 * Parameter names sent by updateTTLValuesInDs; each value is the caller's string as given,
	 * except this flag, which is sent as the text true or false.
	 */
	public static final String IS_TTL_APPLIED = "isttlapplied";
	public static final String TTL_TYPE = "ttltype";
	public static final String TTL_VALUE_FOR_RECORD = "ttlvalueforrecord";
	public static final String TTL_VALUE_FOR_TIME = "ttlvaluefortime";
	public static final String TTL_TIME_VALUE_UNIT = "ttltimevalueunit";
	public static final String TTL_COLUMN = "ttlcolumn";
	/**
	 * Exploration id parameter used by the property, title, TTL and limit-status updates;
	 * createDataSet and updateDataSetSchema put the id inside their JSON map instead.
	 */
	public static final String PARAM_EXPLORATION_ID = "explorationid";
	/**
	 * Parameter carrying the limit status integer as decimal text.
	 */
	private static final String DATA_LIMIT_REACHED_STATUS	= 	"datalimitreachedstatus";
	/**
	 * Operation ids understood by the service registry service; each metadata method below sends
	 * one of them as the request's operation id.
	 */
	private static final String CREAT_SYSTEM_DS_OP_ID = "CREATSYSTEMSTORAGE";
	private static final String UPDATE_SYSTEM_DS_OP_ID = "UPDATESYSTEMSTORAGE";
	private static final String IS_FORCEFULINDEX_CREATION_PARAM = "isforcefulindexcreation";
	private static final String CREAT_DATASET_OP_ID = "CREATDSSTORAGE";
	private static final String CREATE_DATASET_CACHE_OP_ID = "CREATEDSSTORAGECACHE";
	private static final String DELETE_DATASET_CACHE_OP_ID ="DELETEDSSTORAGECACHE";
	private static final String UPDATE_DATASET_SCHEMA_OP_ID = "UPDATEDSSCEHMA";
	private static final String UPDATE_DATASET_CACHE_OP_ID = "UPDATEDSCACHE";
	/**
	 * Parameter carrying the JSON of the UpdateDSSchemaAttribute in updateDataSetSchema.
	 */
	private static final String UPDATE_DATASET_ATTRIBUTE_PARAM = "updateattribute";
	private static final String DELETE_DATASET_OP_ID = "DELETEDSSTORAGE";
	private static final String GET_STORAGE_OP_ID = "GETDSSTORAGE";
	private static final String UPDATE_DSPROPERTIES_OP_ID = "UPDATEDSPROPERTIES";
	private static final String UPDATE_DS_META_INFO_OP_ID = "UPDATEDSTITLE";
	private static final String UPDATETTLVALUESINDSMETA_OP_ID= "UPDATETTLVALUESINDSMETA";
	private static final String UPDATEDATALIMITREACHEDSTATUS_OP_ID= "UPDATEDATALIMITREACHEDSTATUS";
	/**
	 * Data set id parameter, sent as plain text, used by the cache, delete, update and
	 * storage-lookup operations.
	 */
	public static final String PARAM_DSID = "dsid";
	public static final String PARAM_DSTID = "dstid";
	private static final String PARAM_DS_PROPERTIES = "dsproperties";
	/**
	 * Sent by getStorageInformation as the text true or false; it also selects which timeout that
	 * lookup uses.
	 */
	private static final String PARAM_WAIT_FOR_COMPLETE_RESTORE = "waitforcompleterestore";
	/**
	 * Threshold in milliseconds (60000, one minute) above which a storage information lookup is
	 * logged as slow; exceeding it only logs a warning and never aborts the call.
	 */
	private static final int MAXTIMEFORSROPCALL = 60000;
	


	/**
	 * Set by the constructor and set to null by deInitialize; the record methods call it without a
	 * null check, so they need an instance that has not been deinitialized.
	 */
	private CommunicatorManager communicatorManager = null;

	/**
	 * Shared instance; it is kept after deInitialize, and its DEINITIALIZED state makes
	 * getInstance replace it.
	 */
	private static DataStoreCommunicator currentInstance = null;
	/**
	 * Configuration returned by the manager rather than the one passed in; every operation timeout
	 * in this class is read from its genericConfig.
	 */
	private IndexCommunicationConfiguration config = null;
	/**
	 * Sends every synchronous operation request and supplies the requester service id.
	 */
	private PlatformSDKInterface platformCommunicator = null;
	/**
	 * Replier service id placed on every operation request, read once from the global SDK
	 * configuration.
	 */
	private String serviceregistryId = null;
	/**
	 * Requester service id placed on every operation request.
	 */
	private String linkedServiceId = null;

	/**
	 * This constructor is responsible for initializing this class
	 * 
	 * @param indexerConfig
	 * @param platformCommunicator
	 * @throws DataStoreException
	 */
	private DataStoreCommunicator(IndexCommunicationConfiguration indexerConfig, PlatformSDKInterface platformCommunicator) throws DataStoreException {

		// If CommunicatorManager.getInstance throws, construction fails, no instance is assigned
		// by getInstance, and currentInstance keeps its previous value.
		this.currentState = DataStoreCommunicatorState.INITIALIZING;

		// The manager is obtained from the indexer configuration passed to the first getInstance
		// call; later calls never reach this constructor while the instance is initialized.
		communicatorManager = CommunicatorManager.getInstance(indexerConfig);
		// All later timeouts come from this updated configuration, so changes the manager applies
		// to the caller's configuration take effect here.
		config = communicatorManager.updatedConfiguration();
		this.platformCommunicator = platformCommunicator;

		// Service registry id is read from the global SDK configuration, not from the arguments,
		// so that configuration must be loaded before the first getInstance.
		this.serviceregistryId = PlatformSDKConfig.getPlatformSDkConfig().serviceRegsitryConfig.serviceid;
		this.linkedServiceId = this.platformCommunicator.getLinkedServiceId();

		// From here getInstance returns this instance unchanged until deInitialize runs.
		this.currentState = DataStoreCommunicatorState.INITIALIZED;

	}

	/**
	 * This method is responsible for DeInitialization of this class.
	 */
	public synchronized void deInitialize() {
		// Only an initialized instance is torn down; a second call only logs the inconsistent
		// state and leaves everything as it is.
		if (DataStoreCommunicatorState.INITIALIZED == this.currentState) {
			this.currentState = DataStoreCommunicatorState.DEINITIALIZING;
			// The manager is deinitialized before the reference is cleared, so its resources are
			// released even though this object stays reachable through currentInstance.
			this.communicatorManager.deInitialize();
			this.communicatorManager = null;
			// The DEINITIALIZED state makes the next getInstance build a new instance with a new
			// manager.
			this.currentState = DataStoreCommunicatorState.DEINITIALIZED;

		} else {
			LOGGER.error("Inconsistent State '{}' Found", this.currentState);
		}
	}

	/**
	 * This method returns the singleton instance of this class, creating it on
	 * the first call.
	 * 
	 * @param configuration
	 *            index communication configuration
	 * @param platformCommunicator
	 * @return
	 * @throws DataStoreException
	 */
	public static synchronized DataStoreCommunicator getInstance(IndexCommunicationConfiguration configuration, PlatformSDKInterface platformCommunicator)
			throws DataStoreException {

		// The first call, or the first call after deInitialize, creates the instance. Other calls
		// return it and ignore their arguments, so a different configuration or communicator
		// passed meanwhile has no effect.
		if (currentInstance == null || DataStoreCommunicatorState.DEINITIALIZED == currentInstance.currentState) {
			// If instance not found, create new instance
			currentInstance = new DataStoreCommunicator(configuration, platformCommunicator);
		}
		return currentInstance;

	}

	/**
	 * 
	 * This method requests creation of a system data set with the given index
	 * name and schema.
	 * 
	 * @param configurationInformation
	 *            schema of the index
	 * @param indexName
	 *            name of the index
	 * @param isForcefulIndexCreation
	 * @return true if the service registry service reports success
	 */
	public boolean createSystemDS(IndexConfigurationInformation configurationInformation, String indexName, boolean isForcefulIndexCreation) throws DataStoreException {

		// Stays false unless the service registry answers with the body true.
		boolean isIndexcreated = false;

		// null check of configurationinformation.
		if (null == configurationInformation || null == configurationInformation.getDataSchema()) {
			throw new IllegalArgumentException("Index Schema can't be null");
		}

		// null check on index name
		if (null == indexName || indexName.isEmpty()) {
			throw new IllegalArgumentException("Index name is missing.");
		}

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();

		try {
			// Three inline parameters: the raw index name, the JSON of the whole configuration,
			// and the JSON of the boolean flag, so the flag travels as the text true or false.
			parameters.add(new OperationRequestParameters(PARAM_CREATEDS_REQUEST_PARAM_INDEXNAME, RequestParameterSourceType.INLINE, indexName));

			parameters.add(new OperationRequestParameters(PARAM_CREATEDS_REQUEST_PARAM, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(configurationInformation)));

			parameters.add(new OperationRequestParameters(IS_FORCEFULINDEX_CREATION_PARAM, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(isForcefulIndexCreation)));
		} catch (JsonProcessingException e) {
			throw new DataStoreException(e);
		}

		// A failure status throws from performOperation. A success body equal to true ignoring
		// case yields true; a null body or any other text yields false, for example a body of
		// "false" or "ok".
		String response = performOperation(CREAT_SYSTEM_DS_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		if (null != response && "true".equalsIgnoreCase(response)) {
			isIndexcreated = true;
		}

		return isIndexcreated;
	}
	
	
	
	/**
	 * Same validation and result rule as createSystemDS, without the forceful-creation flag. The
	 * index name and schema JSON are sent under UPDATESYSTEMSTORAGE, and true is returned only
	 * when the response body is true ignoring case.
	 */
	public boolean updateSystemDS(IndexConfigurationInformation configurationInformation, String indexName) throws DataStoreException {

		boolean isIndexcreated = false;

		// null check of configurationinformation.
		if (null == configurationInformation || null == configurationInformation.getDataSchema()) {
			throw new IllegalArgumentException("Index Schema can't be null");
		}

		// null check on index name
		if (null == indexName || indexName.isEmpty()) {
			throw new IllegalArgumentException("Index name is missing.");
		}

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();

		try {
			parameters.add(new OperationRequestParameters(PARAM_CREATEDS_REQUEST_PARAM_INDEXNAME, RequestParameterSourceType.INLINE, indexName));

			parameters.add(new OperationRequestParameters(PARAM_CREATEDS_REQUEST_PARAM, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(configurationInformation)));

		} catch (JsonProcessingException e) {
			throw new DataStoreException(e);
		}

		String response = performOperation(UPDATE_SYSTEM_DS_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		if (null != response && "true".equalsIgnoreCase(response)) {
			isIndexcreated = true;
		}

		return isIndexcreated;
	}

	/**
	 * Creates a data set without an explicit allocator type, see
	 * {@link #createDataSet(String, String, DSTDetails, ICLConstants.DSAllocator)}.
	 * 
	 * @param explorationId Exploration Id
	 * @param dataSetId Data Set Id
	 * @param dstDetails Data Set Details
	 * @throws DataStoreException
	 */
	public void createDataSet(String explorationId, String dataSetId, DSTDetails dstDetails) throws DataStoreException {
		// A null allocator makes the four-argument overload omit the dsAllocator key from the
		// request map.
		this.createDataSet(explorationId, dataSetId, dstDetails, null);
	}


	/**
	 * Sends the exploration id, data set id, DST details, organization id and optional allocator
	 * as one JSON object under CREATDSSTORAGE. dstDetails is not checked and is serialized even
	 * when null.
	 */
	public void createDataSet(String explorationId, String dataSetId, DSTDetails dstDetails,ICLConstants.DSAllocator dsType) throws DataStoreException {
		if (null == explorationId || explorationId.isEmpty()) {
			throw new IllegalArgumentException("Exploration Id can not be null of empty");
		}

		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		Map<String, Object> requestMap = new HashMap<String, Object>();
		// Keys of this map are the field names the service registry reads from the JSON payload,
		// so renaming them changes the wire format.
		requestMap.put("explorationid", explorationId);
		requestMap.put("dsid", dataSetId);
		requestMap.put("details", dstDetails);
		// The organization id comes from OperationRunningContextCache, so it must be set in that
		// cache before this call.
		requestMap.put("organizationid", OperationRunningContextCache.getContextParamValue(ContextParameter.ORGID));
		if(null != dsType){
			// The allocator travels as its enum constant name.
			requestMap.put("dsAllocator", dsType.name());
		}

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
		try {
			parameters.add(new OperationRequestParameters(PARAM_CREATEDS_REQUEST_PARAM, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(requestMap)));
		} catch (JsonProcessingException exc) {
			// The details are logged through the logging serializer, since the regular JSON
			// serialization of the map has just failed.
			LOGGER.error("Exception occured in creating dataset for exploration id: '{}', dataset id: '{}', dst details: '{}' , Exception : ", explorationId, dataSetId,
					Serialize_JSON.getJSONStringForLogging(dstDetails), exc);
			throw new DataStoreException(exc);
		};

		// The response body is ignored; only a failure status matters, and it surfaces as a
		// DataStoreException.
		performOperation(CREAT_DATASET_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		return;
	}

	/**
	 * Sends the property list as JSON together with the data set id under CREATEDSSTORAGECACHE;
	 * the property list is not checked, and the response body is discarded.
	 */
	public void createDataSetCache(String dataSetId, List<DSTProperty> dsProperties) throws DataStoreException {

		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
		try {
			parameters.add(new OperationRequestParameters(PARAM_DS_PROPERTIES, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(dsProperties)));
			parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dataSetId));
		} catch (JsonProcessingException exc) {
			LOGGER.error("Exception occured in creating dataset for dataset id: '{}', dst details: '{}' , Exception : ", dataSetId, Serialize_JSON.getJSONStringForLogging(dsProperties),
					exc);
			throw new DataStoreException(exc);
		};

		performOperation(CREATE_DATASET_CACHE_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		return;
	}

	/**
	 * Same request shape as createDataSetCache, sent under UPDATEDSCACHE; only the data set id is
	 * validated.
	 */
	public void updateDataSetCache(String dataSetId, List<DSTProperty> dsProperties) throws DataStoreException {

		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
		try {
			parameters.add(new OperationRequestParameters(PARAM_DS_PROPERTIES, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(dsProperties)));
			parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dataSetId));
		} catch (JsonProcessingException exc) {
			LOGGER.error("Exception occured in creating dataset for dataset id: '{}', dst details: '{}' , Exception : ", dataSetId, Serialize_JSON.getJSONStringForLogging(dsProperties),
					exc);
			throw new DataStoreException(exc);
		};

		performOperation(UPDATE_DATASET_CACHE_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		return;
	}

	/**
	 * Updates or adds schema to the existing DS.
	 * 
	 * @param explorationId
	 *            Exploration id
	 * @param dataSetId
	 *            DataSet id
	 * @param dstDetails
	 *            DST details
	 * @param updateAttribute
	 *            update details
	 * @throws DataStoreException
	 * @throws IncompatibleDSSchemaException
	 */
	public void updateDataSetSchema(final String explorationId, final String dataSetId, final DSTDetails dstDetails, final UpdateDSSchemaAttribute updateAttribute)
			throws DataStoreException, IncompatibleDSSchemaException {

		// Validation order is ids, then the attribute, then its update mode, then the details; the
		// first failing check decides the message.
		if (null == explorationId || explorationId.isEmpty()) {
			throw new IllegalArgumentException(EXPLORATIONID_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		if (null == updateAttribute) {
			throw new IllegalArgumentException("updateAttribute can not be null.");
		}

		if (null == updateAttribute.getUpdateMode()) {
			throw new IllegalArgumentException("updateMode in updateAttribute can not be null.");
		}

		if (null == dstDetails) {
			throw new IllegalArgumentException("dstDetail can not be null.");
		}

		// Unlike createDataSet, this map carries no organization id or allocator.
		Map<String, Object> requestMap = new HashMap<>();
		requestMap.put("explorationid", explorationId);
		requestMap.put("dsid", dataSetId);
		requestMap.put("details", dstDetails);

		List<OperationRequestParameters> parameters = new ArrayList<>();
		try {
			parameters.add(new OperationRequestParameters(PARAM_CREATEDS_REQUEST_PARAM, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(requestMap)));

			parameters.add(new OperationRequestParameters(UPDATE_DATASET_ATTRIBUTE_PARAM, RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(updateAttribute)));
		} catch (JsonProcessingException exc) {
			LOGGER.error("Exception occured in creating dataset for exploration id: '{}', dataset id: '{}', dst details: '{}' , Exception : ", explorationId, dataSetId,
					Serialize_JSON.getJSONStringForLogging(dstDetails), exc);
			throw new DataStoreException(exc);
		}

		// The request is built here instead of through performOperation, so the error code can be
		// tested for schema incompatibility before the generic failure handling.
		long expirationTimeOut = config.genericConfig.syncCallTimeOut;
		OperationRequest request = new OperationRequest();
		// Expiration and the logged timeout both use the synchronous call timeout.
		request.setExpirationPeriod(config.genericConfig.syncCallTimeOut);
		request.setOperationID(UPDATE_DATASET_SCHEMA_OP_ID);
		request.setOperationParameters(parameters);
		request.setReplierServiceID(this.serviceregistryId);
		request.setRequesterServiceID(this.linkedServiceId);
		try {
			// The special codes handled by performOperation are not handled here; apart from the
			// three schema codes, any failure ends in the generic DataStoreException below.
			OperationResponse response = this.platformCommunicator.performSyncOperation(request);
			if (response.getStatus() != Status.SUCCESS) {
				// Throws IncompatibleDSSchemaException for the three schema codes, in which case
				// the generic log and exception below are skipped.
				checkIncompatibleDSSchemaErrorCode(response.getErrorCode(), response.getErrorDesc());
				LOGGER.error(
						"Failure response got while calling operation on service registry service for fetching storage information, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', expirationtime:'{}' ms, parameters :'{}', Response :'{}'",
						this.serviceregistryId, this.linkedServiceId, UPDATE_DATASET_SCHEMA_OP_ID, expirationTimeOut, Serialize_JSON.getJSONStringForLogging(parameters),
						Serialize_JSON.getJSONStringForLogging(response));
				throw new DataStoreException("Failure response got while calling operation on service registry service for fetching storage information, replierserviceid: " + this.serviceregistryId
						+ ", requester service id: " + this.linkedServiceId + ", Operation Id: " + UPDATE_DATASET_SCHEMA_OP_ID + ", expirationtime: " + expirationTimeOut + " ms");
			}
		} catch (OperationExecutionException e) {
			LOGGER.error(
					"Exception occured while calling operation on service registry service for fetching storage information, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', expirationtime:'{}' ms, parameters :'{}'",
					this.serviceregistryId, this.linkedServiceId, UPDATE_DATASET_SCHEMA_OP_ID, expirationTimeOut, Serialize_JSON.getJSONStringForLogging(parameters));
			throw new DataStoreException(e);
		}
	}

	
	
	/**
	 * Compares the code case-insensitively against three codes; a null code or any other code
	 * returns normally, leaving the caller to throw its generic error.
	 */
	private void checkIncompatibleDSSchemaErrorCode(String errorCode, String errorDesc) throws IncompatibleDSSchemaException{
		if(null!=errorCode && (errorCode.equalsIgnoreCase("INDS_102") || errorCode.equalsIgnoreCase("INDS_103") || errorCode.equalsIgnoreCase("INDS_101")  )){
			LOGGER.error(
					"Failure response got while updateDataSetSchema in service registry service ds id doesnot exist, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', ErroDec: '{}'",
					this.serviceregistryId, this.linkedServiceId, UPDATE_DATASET_SCHEMA_OP_ID,errorDesc);
			throw new IncompatibleDSSchemaException(errorDesc, errorCode);
		}
	}
	
	/**
	 * Updates properties of DST.
	 * 
	 * @param explorationId
	 *            Exploration id
	 * @param dataSetId
	 *            DataSet id
	 * @param propertiesToAddOrUpdate
	 *            Property detail
	 * @param propertiesToDelete
	 *            Properties to remove
	 * @throws DataStoreException
	 */
	public void updateDataSetProperties(final String explorationId, final String dataSetId, final List<DSTProperty> propertiesToAddOrUpdate, final List<String> propertiesToDelete)
			throws DataStoreException {

		if (null == explorationId || explorationId.isEmpty()) {
			throw new IllegalArgumentException(EXPLORATIONID_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		String propertiesToAddOrUpdateJSON = null;
		String propertiesToDeleteJSON = null;
		try {
			// At least one list must be given; a single null list is allowed and is serialized as
			// it stands. This IllegalArgumentException is not caught by either handler below, so
			// it propagates unchanged.
			if (null == propertiesToAddOrUpdate && null == propertiesToDelete) {
				throw new IllegalArgumentException("No properties found to add or remove");
			}

			List<OperationRequestParameters> parameters = new ArrayList<>();
			// Both lists are serialized before any parameter is added, so the error logs below can
			// show them; if the first serialization fails, both logged values are still null.
			propertiesToAddOrUpdateJSON = Serialize_JSON.getJSONString(propertiesToAddOrUpdate);
			propertiesToDeleteJSON = Serialize_JSON.getJSONString(propertiesToDelete);
			parameters.add(new OperationRequestParameters(PARAM_EXPLORATION_ID, RequestParameterSourceType.INLINE, explorationId));
			parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dataSetId));

			// Both lists are always sent, even when one of them is null, so the service registry
			// receives all four parameters.
			parameters.add(new OperationRequestParameters(PARAM_DS_ADD_UPDATE_PROPERTIES, RequestParameterSourceType.INLINE, propertiesToAddOrUpdateJSON));
			parameters.add(new OperationRequestParameters(PARAM_DS_DELETED_PROPERTIES, RequestParameterSourceType.INLINE, propertiesToDeleteJSON));

			performOperation(UPDATE_DSPROPERTIES_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		} catch (JsonProcessingException exc) {
			LOGGER.error(
					"Exception occured in updating properties for exploration id: '{}', dataset id: '{}', propertiesToAddorUpdate :'{}', propertiesToRemove: '{}' , Exception : ",
					explorationId, dataSetId, propertiesToAddOrUpdateJSON, propertiesToDeleteJSON, exc);
			throw new DataStoreException(exc);
		} catch (DataStoreException exc) {
			LOGGER.error(
					"Exception occured in updating properties for exploration id: '{}', dataset id: '{}', propertiesToAddorUpdate :'{}', propertiesToRemove: '{}' , Exception : ",
					explorationId, dataSetId, propertiesToAddOrUpdateJSON, propertiesToDeleteJSON, exc);
			throw exc;
		}
		return;
	}

	/**
	 * Updates DST title
	 * 
	 * @param explorationId
	 *            Exploration id
	 * @param dataSetId
	 *            Dataset id
	 * @param dsTitle
	 *            DST title
	 * @throws DataStoreException
	 */
	public void updateDataSetTitle(String explorationId, String dataSetId, String dsTitle) throws DataStoreException {

		if (null == explorationId || explorationId.isEmpty()) {
			throw new IllegalArgumentException(EXPLORATIONID_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		// dsTitle is not validated, so a null or empty title is sent as the caller gave it.
		try {

			List<OperationRequestParameters> parameters = new ArrayList<>();
			parameters.add(new OperationRequestParameters(PARAM_EXPLORATION_ID, RequestParameterSourceType.INLINE, explorationId));
			parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dataSetId));

			parameters.add(new OperationRequestParameters(PARAM_DS_TITLE, RequestParameterSourceType.INLINE, dsTitle));

			// Sent under UPDATEDSTITLE; the response body is ignored.
			performOperation(UPDATE_DS_META_INFO_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		} catch (DataStoreException exc) {
			LOGGER.error(" updateDataSetTitle Exception occured in updating properties for exploration id: '{}', dataset id: '{}', dsTitle: '{}' , Exception : ", explorationId, dataSetId,
					dsTitle, exc);
			throw exc;
		}
		
	}
	
	
	/**
	 * Sends eight inline parameters under UPDATETTLVALUESINDSMETA. Only the two ids are validated;
	 * the TTL strings may be null and are passed as given.
	 */
	public void updateTTLValuesInDs(String explorationId, String dsId, String ttlType, String ttlColumn, String ttlValueForTime, String ttlTimeValueUnit,
			String ttlValueForRecord, boolean isTtlApplied) throws DataStoreException {

		if (null == explorationId || explorationId.isEmpty()) {
			throw new IllegalArgumentException(EXPLORATIONID_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		
		try {

			List<OperationRequestParameters> parameters = new ArrayList<>();
			parameters.add(new OperationRequestParameters(PARAM_EXPLORATION_ID, RequestParameterSourceType.INLINE, explorationId));
			parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dsId));

			parameters.add(new OperationRequestParameters(TTL_VALUE_FOR_TIME, RequestParameterSourceType.INLINE, ttlValueForTime));
			parameters.add(new OperationRequestParameters(TTL_TIME_VALUE_UNIT, RequestParameterSourceType.INLINE, ttlTimeValueUnit));
			parameters.add(new OperationRequestParameters(TTL_VALUE_FOR_RECORD, RequestParameterSourceType.INLINE, ttlValueForRecord));
			parameters.add(new OperationRequestParameters(TTL_COLUMN, RequestParameterSourceType.INLINE, ttlColumn));
			parameters.add(new OperationRequestParameters(TTL_TYPE, RequestParameterSourceType.INLINE, ttlType));
			// The boolean travels as the text true or false.
			parameters.add(new OperationRequestParameters(IS_TTL_APPLIED, RequestParameterSourceType.INLINE, String.valueOf(isTtlApplied)));

			performOperation(UPDATETTLVALUESINDSMETA_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
		} catch (DataStoreException exc) {
			// Logged with the ids only and rethrown unchanged, so the error code from
			// performOperation survives.
			LOGGER.error(" updateTTLValuesInDs Exception occured in updating properties for exploration id: '{}', dataset id: '{}' , Exception : ", explorationId, dsId,
					 exc);
			throw exc;
		}
		
		
	}
		
		/**
		 * Sends the integer status as decimal text, for example 2 becomes the string "2", together
		 * with both ids under UPDATEDATALIMITREACHEDSTATUS.
		 */
		public void updateDataLimitReachedStatusInDs(String explorationId, String dsId, int status) throws DataStoreException {
			
			if (null == explorationId || explorationId.isEmpty()) {
				throw new IllegalArgumentException(EXPLORATIONID_CAN_NOT_BE_NULL_OF_EMPTY);
			}

			if (null == dsId || dsId.isEmpty()) {
				throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
			}

			try {
				List<OperationRequestParameters> parameters = new ArrayList<>();
				parameters.add(new OperationRequestParameters(PARAM_EXPLORATION_ID, RequestParameterSourceType.INLINE, explorationId));
				parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dsId));
				parameters.add(new OperationRequestParameters(DATA_LIMIT_REACHED_STATUS, RequestParameterSourceType.INLINE, String.valueOf(status)));
				performOperation(UPDATEDATALIMITREACHEDSTATUS_OP_ID, config.genericConfig.syncCallTimeOut, parameters);
			} catch (DataStoreException exc) {
				LOGGER.error(" updateDataLimitReachedStatusInDs Exception occured in updating properties for exploration id: '{}', dataset id: '{}' , Exception : ", explorationId, dsId, exc);
				throw exc;
			}
		}
	
	
	/**
	 * This method will delete the dataset
	 * 
	 * @param dataSetId
	 * @throws DataStoreException
	 */
	public void deleteDataSet(String dataSetId) throws DataStoreException {
		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
		parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dataSetId));
		
		// Deletion uses its own timeout, syncDeleteDatasetCallTimeOut, instead of the synchronous
		// call timeout used by the other metadata operations.
		performOperation(DELETE_DATASET_OP_ID, config.genericConfig.syncDeleteDatasetCallTimeOut, parameters);

		return;
	}

	/**
	 * Same request as deleteDataSet, with only the data set id and the delete timeout, but sent
	 * under DELETEDSSTORAGECACHE.
	 */
	public void deleteDataSetCache(String dataSetId) throws DataStoreException {
		if (null == dataSetId || dataSetId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
		parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dataSetId));

		performOperation(DELETE_DATASET_CACHE_OP_ID, config.genericConfig.syncDeleteDatasetCallTimeOut, parameters);

		return;
	}

	/**
	 * This method will delete records corresponding to row ids
	 * 
	 * @param dsId
	 * @param recordIds
	 * @throws DataStoreException
	 */
	public List<String> deleteRecordsFromIndex(String dsId, Set<String> recordIds) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return deleteRecordsFromIndex(dsId, recordIds, StorageInformation.PersistenceType.STORAGE);
	}
	
	
	/**
	 * The storage lookup asks the service registry for DATA storage and waits for a complete
	 * restore before the manager deletes the records; the returned list comes from the manager
	 * unchanged.
	 */
	public List<String> deleteRecordsFromIndex(String dsId, Set<String> recordIds, PersistenceType persistType) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		// recordIds is not checked here and is handed to the manager as given.
		return communicatorManager.deleteRecordsFromIndex(recordIds, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true, persistType));
	}

	/**
	 * This method send the requests to instance of {@link CommunicatorManager}
	 * class for ingesting records in particular indexes. Before sending the
	 * request, it also fetch the storage information corresponsing to data set
	 * id.
	 * 
	 * @param dsId
	 *            Data Set id
	 * @param data
	 *            Data List
	 * @param isToReplace
	 *            indicator field
	 * @return
	 * @throws DataStoreException
	 */
	public DataSetStatistics ingestRecordsInIndex(String dsId, List<Map<String, Object>> data, boolean isToReplace, DataSetInsertOtherInfo otherInfo, String requesterService)
			throws DataStoreException {
		// Defaults to STORAGE persistence.
		return ingestRecordsInIndex(dsId, data, isToReplace, otherInfo, requesterService, StorageInformation.PersistenceType.STORAGE);
	}
	
	

	public DataSetStatistics ingestRecordsInIndex(String dsId, List<Map<String, Object>> data, boolean isToReplace, DataSetInsertOtherInfo otherInfo, String requesterService,
			PersistenceType persistType) throws DataStoreException {
		LOGGER.debug("ingestRecordsInIndex: Recieved request to store data dataSetId:'{}'", dsId);
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		
		// Waiting for a complete restore makes the lookup use the longer restore timeout; the
		// persistence type in the response can override the one passed in.
		StorageInformation storageInfo = getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true,persistType);
		// The other info is attached even when null, replacing whatever the storage information
		// carried.
		storageInfo.setDsInsertOtherInfo(otherInfo);
		
		// Logs an error, without failing, when no operation info came with the records. The
		// exceptions are ids starting with alertds_, viewpanelds_ or executionhistoryds_ in any
		// letter case, and requesters whose name ends with cacheservice. When the other checks
		// pass, requesterService is dereferenced, so it must not be null then.
		if(null == otherInfo  && !dsId.toLowerCase().startsWith("alertds_") && !dsId.toLowerCase().startsWith("viewpanelds_") && !dsId.toLowerCase().startsWith("executionhistoryds_") && !requesterService.endsWith(CACHESERVICE) ){
				LOGGER.error("Parent operation information not found for dsId {}. So not adding operationInfo.", dsId);
		}
		
		// Storage for dataset_meta_info is built locally through the META path, with no service
		// call, and passed to the manager together with the data storage.
		StorageInformation metaStorageInfo = getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false);
		return communicatorManager.ingestRecordsInIndex(data, isToReplace, storageInfo, metaStorageInfo);
	}

	/**
	 * This method send the requests to instance of {@link CommunicatorManager}
	 * Class for updating records in particular index. Before sending the
	 * request, it also fetches the storage information corresponding to data
	 * set id.
	 * 
	 * @param dsId
	 *            Data Set id
	 * @param data
	 *            List of records to be updated.
	 * @return
	 * @throws DataStoreException
	 */
	public DataSetStatistics updateRecordsInIndex(String dsId, List<Map<String, Object>> data) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return updateRecordsInIndex(dsId, data, StorageInformation.PersistenceType.STORAGE);
	}
	
	
	
	public DataSetStatistics updateRecordsInIndex(String dsId, List<Map<String, Object>> data,PersistenceType persistType) throws DataStoreException {

		

		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// The meta storage is built before the data storage lookup; only the data lookup can fail
		// with a service error.
		StorageInformation metaStorageInfo = getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false);

		// The data storage lookup waits for a complete restore before the manager updates the
		// records.
		return communicatorManager.updateRecordsInIndex(data, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true, persistType), metaStorageInfo);
	}
	
	
	
	

	

	/**
	 * This method delete the records against row ids.
	 * 
	 * @param dsId
	 *            system data set id
	 * @param recordIds
	 *            list of row ids to delete
	 * @throws DataStoreException
	 */
	public List<String> deleteRecordsFromSystemDS(String dsId, Set<String> recordIds) throws DataStoreException {

		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		// System data sets use META storage, built locally from the id without a service call and
		// without a primary key.
		return communicatorManager.deleteRecordsFromSystemDS(recordIds, getStorageInformation(dsId, StorageInformation.StorageType.META, null, false));

	}

	/**
	 * This method delete the records which matches the query.
	 * 
	 * @param dsId
	 *            system data set id
	 * @param query
	 *            filter query
	 * @throws DataStoreException
	 */
	public long deleteRecordsFromSystemDSByQuery(String dsId, DataStoreQuery query) throws DataStoreException {

		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// The query is not checked here; the count returned comes from the manager.
		return communicatorManager.deleteRecordsFromSystemDSByQuery(getStorageInformation(dsId, StorageInformation.StorageType.META, null, false), query);

	}

	/**
	 * This method will make a call to {@link CommunicatorManager} for ingesting
	 * records in a system data set.
	 * 
	 * @param dsId
	 * @param data
	 * @param primaryKey
	 * @return
	 * @throws DataStoreException
	 */
	public List<Map<String, Object>> ingestRecordsInSystemDS(String dsId, List<Map<String, Object>> data, String primaryKey) throws DataStoreException {

		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		// The primary key becomes the storage row id only when it is non-null and non-empty.
		return communicatorManager.ingestRecordsInSystemDS(data, getStorageInformation(dsId, StorageInformation.StorageType.META, primaryKey, false));
	}

	/**
	 * Stores data set meta information records; null or empty data is skipped.
	 * 
	 * @param data
	 * @param createdBy
	 * @param createdOn
	 * @throws DataStoreException
	 * 
	 */
	public void ingestDataSetMetaInfo(List<Map<String, Object>> data,String createdBy, long createdOn) throws DataStoreException {
		// Null or empty data returns early without touching the manager or building storage
		// information.
		if(null == data || data.isEmpty()) {
			LOGGER.debug("data is null or empty for isertion.");
			return;
		}
		// Creator and creation time are passed to the manager unchanged, together with the locally
		// built meta storage.
		communicatorManager.ingestDataSetMetaInfo(data,getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false),createdBy,createdOn);
		
	}

	/**
	 * This method will call to {@link CommunicatorManager} and performs update on
	 * system data set, each time request is send, it fetches the storage
	 * information. In case of blank data set id, it throws
	 * {@link IllegalArgumentException}.
	 * 
	 * @param dsId
	 * @param data
	 * @param primaryKey
	 * @throws DataStoreException
	 */
	public void updateRecordsInSystemDS(String dsId, List<Map<String, Object>> data, String primaryKey) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// The primary key becomes the row id only when non-empty; the manager's result is not
		// returned.
		communicatorManager.updateRecordsInSystemDS(data, getStorageInformation(dsId, StorageInformation.StorageType.META, primaryKey, false));

		return;
	}
	
	/**
	 * This method will get records of passed data set from instance of{@link CommunicatorManager}.
	 * In case of blank data set id, method will throw {@link IllegalArgumentException}
	 * .
	 * 
	 * @param dsId
	 * @param dataStoreQuery
	 * @param resultHandler
	 * @param applyFilter
	 * @throws DataStoreException
	 */
	public void getAndProcessRecords(String dsId, DataStoreQuery dataStoreQuery, ResultCallBackInterface resultHandler, boolean applyFilter) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Basic overload: the scroll timeout and batch size are both passed as -1, and the storage
		// lookup does not wait for a restore.
		communicatorManager.getAndProcessRecords(dsId, dataStoreQuery, resultHandler, applyFilter, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false),-1,-1);
	}
	
	public void getAndProcessRecords(String dsId, DataStoreQuery dataStoreQuery, ResultCallBackInterface resultHandler, PersistenceType persistType) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Filtering is fixed to false in this overload, and the caller's persistence type is used
		// for the lookup.
		communicatorManager.getAndProcessRecords(dsId, dataStoreQuery, resultHandler, false, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false, persistType),-1,-1);
	}
	
	

	public void getAndProcessRecordsUserDefinedFirstChunk(String dsId, DataStoreQuery dataStoreQuery, ResultCallBackInterface resultHandler, boolean applyFilter,int firstChunkSize,boolean isRefreshRequired)
			throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Adds a caller-chosen first chunk size and refresh flag to the basic call; the scroll
		// timeout and batch size stay -1.
		communicatorManager.getAndProcessRecords(dsId, dataStoreQuery, resultHandler, applyFilter,getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false),-1,-1,firstChunkSize,isRefreshRequired);

	}

	/**
	 * This method will get records from passed data set from instance of{@link CommunicatorManager}.
	 * In case of blank data set id, it throws {@link IllegalArgumentException}.
	 * 
	 * @param dsId
	 * @param dataStoreQuery
	 * @param resultHandler
	 * @param applyFilter
	 * @param scrollBatchSize
	 * @throws DataStoreException
	 */
	public void getAndProcessRecords(String dsId, DataStoreQuery dataStoreQuery, ResultCallBackInterface resultHandler, boolean applyFilter, int scrollBatchSize)
			throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Only the batch size is set here; the scroll timeout stays -1.
		communicatorManager.getAndProcessRecords(dsId, dataStoreQuery, resultHandler, applyFilter, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false),-1, scrollBatchSize);
	}

	
	/**
	 * This method fetches records of a data set in chunks. In all unexpected behavior, method will throws an exception of type {@link DataStoreException}.
	 * @param dsId
	 * @param dataStoreQuery	
	 * @param resultHandler
	 * @throws DataStoreException
	 */
	public void getAndProcessDataSetInChunk(String dsId, DataStoreQuery dataStoreQuery, ResultCallBackInterface resultHandler) throws DataStoreException {
		// Defaults to STORAGE persistence.
		getAndProcessDataSetInChunk(dsId,dataStoreQuery,resultHandler,PersistenceType.STORAGE);
	}
	
	
	public void getAndProcessDataSetInChunk(String dsId, DataStoreQuery dataStoreQuery, ResultCallBackInterface resultHandler, PersistenceType persistenceType) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		
		try{
			// Filtering is fixed to true, and the scroll timeout comes from the SDK configuration
			// instead of being passed as -1.
			communicatorManager.getAndProcessRecords(dsId, dataStoreQuery, resultHandler, true, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false,persistenceType),PlatformSDKConfig.getPlatformSDkConfig().reterieveDataScrollTimeOut,-1);
		}catch (Exception exc){
			// An expired scroll context is recognized by matching text inside the exception's
			// toString and is reported with code DS_STO_101; every other exception is wrapped
			// unchanged as the cause.
			if (exc.toString().contains("SearchContextMissingException["+ES_CONTEXTERROR_MSG) ){
				throw new DataStoreException("TimeOut occure while fetching next data part", "DS_STO_101");
			}else{
				throw new DataStoreException(exc);
			}
		}
	}

	/**
	 * This method fetches the aggregate records from instance of{@link
	 * CommunicatorManager}.
	 * 
	 * @param dsId
	 * @param aggQueryObj
	 * @param isSystemDS
	 * @return
	 * @throws DataStoreException
	 */
	public List<Map<String, Object>> getAggregatedData(String dsId, DataStoreQuery aggQueryObj, boolean isSystemDS) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Both flags are created fresh for each call and handed to the manager along with the
		// query.
		AtomicBoolean isCompleteRecords= new AtomicBoolean(true);
		AtomicBoolean isIncompleteRecords = new AtomicBoolean(false);
		// A false isSystemDS means DATA storage fetched from the service registry without waiting
		// for a restore; true means META storage built locally from the id.
		if (!isSystemDS) {
			return communicatorManager.getAggregatedData(aggQueryObj, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false),isCompleteRecords,isIncompleteRecords);

		} else {
			return communicatorManager.getAggregatedData(aggQueryObj, getStorageInformation(dsId, StorageInformation.StorageType.META, null, false),isCompleteRecords,isIncompleteRecords);
		}
	}

	/**
	 * This Methods fetches unique count for a dimension column.
	 * 
	 * @param dsId
	 * @param visualQuery
	 * @return
	 * @throws DataStoreException
	 */
	public Map<String, Long> getUniqueCountForDimentionColumn(String dsId, DataStoreQuery visualQuery) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Uses DATA storage fetched without waiting for a restore.
		return communicatorManager.getUniqueCountForDimentionColumn(getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false), visualQuery);
		
	}
	
	/**
	 * Delegates directly to the manager; no data set id or storage lookup is involved.
	 */
	public boolean isEligibleForCompositeAggregation(DataStoreQuery aggQueryObj){
		return communicatorManager.isEligibleForCompositeAggregation(aggQueryObj);
	}

	/**
	 * Same as getUniqueCountForDimentionColumn, but against META storage built locally.
	 */
	public Map<String, Long> getUniqueCountForDimentionColumnFromSystemDS(String dsId, DataStoreQuery visualQuery) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		return communicatorManager.getUniqueCountForDimentionColumn(getStorageInformation(dsId, StorageInformation.StorageType.META, null, false), visualQuery);
	}

	/**
	 * This Method fetches records of existing indexes. It will fetch records
	 * from instance of {@link CommunicatorManager}
	 * 
	 * @param dsId
	 * @param query
	 * @return
	 * @throws DataStoreException
	 */
	public List<Map<String, Object>> getRecordsForSystemDS(String dsId, DataStoreQuery query) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// META storage is built locally, so no service call is made before the query.
		return communicatorManager.getRecordsForSystemDS(query, getStorageInformation(dsId, StorageInformation.StorageType.META, null, false));
	}

	
	
	/**
	 * Scrolling variant that returns the records as a list, using locally built META storage.
	 */
	public List<Map<String, Object>> getRecordsForSystemDSByScroll(String dsId, DataStoreQuery query) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		return communicatorManager.getRecordsForSystemDSByScroll(query, getStorageInformation(dsId, StorageInformation.StorageType.META, null, false));
	}
	
	
	/**
	 * Callback variant: the records go to the handler in batches of scrollBatchSize, and the
	 * primary key becomes the storage row id when non-empty.
	 */
	public void getRecordsForSystemDSByScroll(String dsId,ResultCallBackInterface resultCallBackHandler,
			DataStoreQuery query,String primaryKey,int scrollBatchSize) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		StorageInformation sysStorageInformation = getStorageInformation(dsId, StorageInformation.StorageType.META,primaryKey, false);
		communicatorManager.getRecordsForSystemDSByScroll(dsId,resultCallBackHandler, query, sysStorageInformation,scrollBatchSize);
		
	}
	
	
	
	
	
	public  List<Map<String, Object>> getRecordsForDS(String dsId, DataStoreQuery query) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return getRecordsForDS(dsId,query,PersistenceType.STORAGE);
	}
	
	

	/**
	 * This method fetches records for data set from instance of{@link
	 * CommunicatorManager}.
	 * 
	 * @param dsId
	 * @param query
	 * @return
	 * @throws DataStoreException
	 */
	public List<Map<String, Object>> getRecordsForDS(String dsId, DataStoreQuery query,PersistenceType persistType) throws DataStoreException {

		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// The lookup waits for a complete restore, unlike the getAndProcessRecords overloads.
		return communicatorManager.getRecordsForDS(query, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true,persistType));
	}

	/**
	 * 
	 * This method will delete all records of the data set, before deleting,
	 * it fetches {@link StorageInformation}. It then updates the last update
	 * time of the data set with empty statistics.
	 * 
	 * @param dsId
	 * @throws DataStoreException
	 */
	public DataSetStatistics deletaAllRecords(String dsId) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return deletaAllRecords(dsId,PersistenceType.STORAGE);
	}
	
	
	public DataSetStatistics deletaAllRecords(String dsId, PersistenceType persistType) throws DataStoreException {
		LOGGER.debug("deletaAllRecords: Recieved request to store data dataSetId:'{}'", dsId);
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Both storages are resolved before deleting, so a failed lookup leaves the records
		// untouched.
		StorageInformation storageInforamtion = getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true, persistType);
		
		StorageInformation metaStorageInfo = getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false);
		// The persistence type is passed explicitly alongside the storage information, whose own
		// type may have been replaced by the service response.
		communicatorManager.deleteAllDatasetRecords(storageInforamtion,persistType);

		// After the delete, a statistics object with all three counters at zero and the data set's
		// exploration id is recorded as the last update and returned to the caller.
		DataSetStatistics datasetStats = new DataSetStatistics();
		datasetStats.setExplorationId(storageInforamtion.getExplorationId());
		datasetStats.setTotalRecordsPresent(0);
		datasetStats.setTotalNewRecords(0);
		datasetStats.setTotalUpdatedRecords(0);
		communicatorManager.updateDsLastUpdateTime(dsId, metaStorageInfo, datasetStats);
		return datasetStats;
	}

	
	public DataSetStatistics deleteDatasetRecordsByQuery(String dsId, DataStoreQuery query) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return deleteDatasetRecordsByQuery(dsId,query,StorageInformation.PersistenceType.STORAGE);
	}
	
	public DataSetStatistics deleteDatasetRecordsByQuery(String dsId, DataStoreQuery query, StorageInformation.PersistenceType persistType) throws DataStoreException {
		LOGGER.debug("deleteDatasetRecordsByQuery: Recieved request to delete data dataSetId:'{}'", dsId);
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		
		StorageInformation storageInformation = getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true, persistType);
		StorageInformation metaStorageInfo = getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false);
		// Data storage waits for a complete restore; the statistics returned come from the
		// manager.
		return communicatorManager.deleteDatasetRecordsByQuery(storageInformation, metaStorageInfo, query);
	}

	/**
	 * Always uses STORAGE persistence and a complete restore wait. lastDeactiveDataId is passed to
	 * the manager unchanged and may be null.
	 */
	public void deleteOldDatasetRecordsByQuery(String dsId,Long lastDeactiveDataId) throws DataStoreException {
		
		LOGGER.debug("deleteDatasetRecordsByQuery: Recieved request to delete data dataSetId:'{}'", dsId);
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		StorageInformation storageInformation = getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true, StorageInformation.PersistenceType.STORAGE);
		StorageInformation metaStorageInfo = getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false);
		communicatorManager.deleteOldDatasetRecordsByQuery(storageInformation, metaStorageInfo, lastDeactiveDataId);
	}
	
	
	/**
	 * 
	 * This method will delete mentioned record ids from the data set, before
	 * deleting, it fetches {@link StorageInformation}.
	 * 
	 * @param dsId
	 * @throws DataStoreException
	 */
	public DataSetStatistics deleteRecordsFromDS(String dsId, List<String> recordIds, boolean isDorvitraPrimaryKey) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return deleteRecordsFromDS(dsId,recordIds,PersistenceType.STORAGE, isDorvitraPrimaryKey);
	}
	
	
	
	
	public DataSetStatistics deleteRecordsFromDS(String dsId, List<String> recordIds,PersistenceType persistType,boolean isDorvitraPrimaryKey) throws DataStoreException {
		LOGGER.debug("deleteRecordsFromDS: Recieved request to store data dataSetId:'{}'", dsId);
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		StorageInformation storageInfo = getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true,persistType);
		StorageInformation metaStorageInfo = getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false);
		// The primary-key flag is passed through, together with the meta storage built locally.
		return communicatorManager.deleteRecordsFromDS(recordIds, storageInfo, metaStorageInfo,	isDorvitraPrimaryKey);
	}

	/**
	 * This method returns the statistics of passed data set id.
	 * 
	 * @param dsId
	 * @return
	 * @throws DataStoreException
	 */
	public DataSetStatistics getDSStatisticsForDSId(String dsId) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return getDSStatisticsForDSId(dsId,StorageInformation.PersistenceType.STORAGE);
	}
	
	
	public DataSetStatistics getDSStatisticsForDSId(String dsId,PersistenceType persistType) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// The lookup does not wait for a restore, so the statistics may reflect a storage that is
		// still being restored.
		return communicatorManager.getDSStatisticsForDSId(dsId, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false,persistType));
	}
	/**
	 * Same as getDSStatisticsForDSId, but the lookup waits for a complete restore, with the longer
	 * timeout, and always uses STORAGE persistence.
	 */
	public DataSetStatistics getDSStatisticsForDSIdAfterCompleteRestore(String dsId) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		return communicatorManager.getDSStatisticsForDSId(dsId, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true));
	}
	
	
	public List<Map<String, Object>> getDataSet(String dsId, DataStoreQuery dataStoreQuery) throws DataStoreException {
		// Defaults to STORAGE persistence.
		return getDataSet(dsId, dataStoreQuery,StorageInformation.PersistenceType.STORAGE);
	}
	
	public List<Map<String, Object>> getDataSet(String dsId, DataStoreQuery dataStoreQuery,StorageInformation.PersistenceType persistType) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Waits for a complete restore before reading.
		StorageInformation dsStorageInfo = getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, true,persistType);
		return communicatorManager.getDataSet(dataStoreQuery, dsStorageInfo);
	}
	
	/**
	 * Counts all records without waiting for a restore.
	 */
	public long getDSRecordsCount(String dsId,StorageInformation.PersistenceType persistType) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		return communicatorManager.getDSRecordsCount(dsId, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false,persistType));
	}
	
	/**
	 * Counts only the records matching the query, without waiting for a restore.
	 */
	public long getDSMatchedRecordsCount(String dsId, DataStoreQuery query,StorageInformation.PersistenceType persistType) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		return communicatorManager.getDSMatchedRecordsCount(query, getStorageInformation(dsId, StorageInformation.StorageType.DATA, null, false,persistType));
	}
	
	

	/**
	 * This method returns the properties of the passed data set.
	 * 
	 * @param dsId
	 * @throws DataStoreException
	 */
	public List<DSTProperty> getDataSetMeta(String dsId) throws DataStoreException {

		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}

		// Properties are read from the DST details held in the dataset_meta_info index rather than
		// from the data storage.
		DSTDetails details = getDSTDetails(dsId);

		return details.getProperties();
	}

	/**
	 * 
	 * This method returns the DST details of the passed data set from the
	 * dataset_meta_info index.
	 * 
	 * @param dsId
	 * @return
	 * @throws DataStoreException
	 */
	public DSTDetails getDSTDetails(String dsId) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Reads from dataset_meta_info through locally built META storage keyed by PRIMARYKEY; no
		// service registry call is made.
		return communicatorManager.getDSTDetails(dsId, getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false));
	}
	
	
	

	/**
	 * This method will return map that contains all the attributes as given in
	 * dataset_meta_info index.
	 * 
	 * @param dsId
	 * @return
	 * @throws DataStoreException
	 */
	public Map<String, Object> getDSMetaInfo(String dsId) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Same meta storage as getDSTDetails; the shape of the returned map comes from the
		// manager.
		return communicatorManager.getDSMetaInfo(dsId, getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false));
	}

	


	/**
	 * This method gets all the attributes in the dataset_meta_info index for
	 * the passed data set.
	 * 
	 * @param dsId
	 * @return
	 * @throws DataStoreException
	 */
	public Map<String, Object> getAllDsMetaInfo(String dsId) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Same meta storage as getDSMetaInfo, but uses the manager's all-attributes read.
		return communicatorManager.getAllDSMetaInfo(dsId, getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false));

	}

	/**
	 * This method is used for fetching exploration id based on data set id.
	 * 
	 * @param dsId
	 * @return
	 * @throws DataStoreException
	 */
	public String getExplorationIdForDataset(String dsId) throws DataStoreException {
		if (null == dsId || dsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Resolves the exploration id from dataset_meta_info, not from the service registry
		// storage lookup that also returns one.
		return communicatorManager.getExplorationIdForDataset(dsId, getStorageInformation("dataset_meta_info", StorageInformation.StorageType.META, "PRIMARYKEY", false));
	}

	/**
	 * 
	 * This method will checks whether filter has been applied on a data set or
	 * not
	 * 
	 * @param dsid
	 * @return
	 */
	public boolean isFilterAppliedOnDS(String dsid) {
		if (null == dsid || dsid.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Delegates to the manager without any storage lookup and declares no checked exception.
		return communicatorManager.isFilterAppliedOnDS(dsid);
	}

	/**
	 * This method will return ID's of all filtered data set corresponding to an
	 * exploration
	 * 
	 * @param explorationId
	 * @return
	 * @throws DataStoreException
	 */
	public Set<String> getFilteredDSIdsByExplorationId(final String explorationId) throws DataStoreException {
		if (null == explorationId || explorationId.isEmpty()) {
			throw new IllegalArgumentException(EXPLORATIONID_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// No storage lookup; only the exploration id is validated.
		return communicatorManager.getFilteredDSIdsByExplorationId(explorationId);
	}

	public void getExecutionHistoryFromAllStorage(ResultCallBackInterface resultHandler, String historydsId, DataStoreQuery query, String executionHistoryDSTId) throws DataStoreException {
		if (null == historydsId || historydsId.isEmpty()) {
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		// Gets the storage ids of every storage whose allocation_value equals the DST id, read
		// from storage_meta_info; the result is null when there are none.
		List<String> storageIds = getAllStorageIndexForHistory(executionHistoryDSTId);
		if (null != storageIds && !storageIds.isEmpty()){
			try{
				// Records from all those storages go to the handler, read through the history data
				// set's DATA storage fetched without a restore wait.
				communicatorManager.getExecutionHistoryFromAllStorage(resultHandler, storageIds, query, getStorageInformation(historydsId, StorageInformation.StorageType.DATA, null, false));
			}catch (SearchPhaseExecutionException ex ){
				// Two levels of cause are checked. An expired scroll context, whose message starts
				// with the known error text, becomes a DataStoreException with code DS_STO_106;
				// any other case rethrows the original exception.
				if ( ex.getCause() != null && ex.getCause().getCause() instanceof SearchContextMissingException ){
					SearchContextMissingException es= (SearchContextMissingException) ex.getCause().getCause();
					if ( es.getMessage()!=null &&  es.getMessage().startsWith(ES_CONTEXTERROR_MSG)){
						throw new DataStoreException(es.getMessage(), "DS_STO_106");
					}
				}
				throw ex;
			}
		} else {
			// With no storage ids the handler is never called, and the method returns after a
			// warning.
			LOGGER.warn("No Storage Id found corresponding to execution history datasets while fetching records scroll wise.");
		}
	}
	
	//Access the execution history dataset based on the parameters supplied.
	public List<Map<String,Object>> getExecutionHistoryFromAllStorageData(DataStoreQuery query, String executionHistoryDSTId) throws DataStoreException {
		// The history data set is the newest data set created for the DST; when none exists, an
		// IllegalArgumentException follows.
		String historydsId= getHistoryDsId(executionHistoryDSTId);
		if (null == historydsId || historydsId.isEmpty()) {
			LOGGER.warn("No history DS Found");
			
			throw new IllegalArgumentException(DATA_SET_CAN_NOT_BE_NULL_OF_EMPTY);
		}
		List<String> storageIds = getAllStorageIndexForHistory(executionHistoryDSTId);
		
		if (null != storageIds && !storageIds.isEmpty()) {
			// Reads from all storages of the DST through the history data set's DATA storage.
			return communicatorManager.getExecutionHistoryFromAllStorageData(storageIds, query, getStorageInformation(historydsId, StorageInformation.StorageType.DATA, null, false));
		} else {
			LOGGER.warn("No Storage Id found corresponding to execution history datasets.");
			// Returns an empty list, not null, when the DST has no storages.
			return new ArrayList<>();
		}
	}

	
	// Returns the id of the most recently created data set of the given DST, or null if none exists.
	private String getHistoryDsId(String dstId) throws DataStoreException{
		String historyDsId=null;
		Map<String, SystemDataType> columnDataTypeMap = new HashMap<>();
		columnDataTypeMap.put("dstId", SystemDataType.STRING);
		
		Map<String, List<String>> attributeValueMap = new HashMap<> ();
		attributeValueMap.put("dstId", Arrays.asList(dstId));
		Map<String, Constants.FilterCriteria>  filterCriteriaMap= new HashMap<>();
		filterCriteriaMap.put("dstId", Constants.FilterCriteria.EQUALS);
		// Filters dataset_meta_info records whose dstId equals the given id, using the shared
		// single-filter query builder.
		DataStoreQuery getExplQry= getQueryForGivenAttribute("dstId", SystemDataType.STRING,  Arrays.asList(dstId),  Constants.FilterCriteria.EQUALS);
	
		ColumnInfo columnInfo = new ColumnInfo("DSCreationTime", SystemDataType.LONG);
		// Sorting DSCreationTime in descending order with a view limit of 1 keeps only the newest
		// data set; for example, records created at 100 and 250 yield the one created at 250.
		SortQueryObject sortQueryObject = new SortQueryObject(columnInfo, Constants.SortDirection.DESCENDING);

		List<SortQueryObject> sortQueries = new ArrayList<>();
		sortQueries.add(sortQueryObject);
		
		getExplQry.setSortQueries(sortQueries);
		
		getExplQry.setDatasetId("dataset_meta_info");
		getExplQry.setViewDataLimit(1);

		// Only the id and creation time columns are requested, since the id is all this method
		// reads.
		List<String> selectedColumns = new ArrayList<>(2);
		selectedColumns.add("dsId");
		selectedColumns.add("DSCreationTime");
		getExplQry.setSelectedColumnIds(selectedColumns);
		// Goes through getRecordsForSystemDS, so the META storage is built locally and no service
		// registry call is made.
		List<Map<String, Object>> records = getRecordsForSystemDS("dataset_meta_info",getExplQry);
		if (null != records && !records.isEmpty()){
			Map<String, Object> historyMetaRecord=records.get(0);
			// The first record is the newest because of the descending sort; a missing dsId field
			// leaves the result null.
			historyDsId = (String) historyMetaRecord.get("dsId");
		} 
		return historyDsId;
	}
	
	/**
	 * Public entry point that defaults to STORAGE persistence; the persistence type only matters
	 * for DATA storage.
	 */
	public StorageInformation getStorageInformation(String dsId, StorageInformation.StorageType typeOfstorage, String primaryKey, boolean waitForCompleteRestore) throws DataStoreException {
		return getStorageInformation(dsId, typeOfstorage, primaryKey, waitForCompleteRestore,PersistenceType.STORAGE);
	}
	
	
	/**
	 * Builds storage information in one of two ways. DATA storage is fetched from the service
	 * registry with GETDSSTORAGE and parsed from its JSON map. Any other type becomes META storage
	 * built locally, with the data set id as its storage id.
	 */
	private StorageInformation getStorageInformation(String dsId, StorageInformation.StorageType typeOfstorage, String primaryKey, boolean waitForCompleteRestore, PersistenceType persistType)
			throws DataStoreException {
		Map<String, Object> responseMap = null;

		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
		StorageInformation storageInformation = null;
		List<DSTProperty> dstProperties = null;
		String explorationId = null;
		// Remains PASSIVE when the response has no status field.
		StorageStatus storageStatus = StorageStatus.PASSIVE;
		long timeToWaitForFetchingStorageInformation = 0;
		try {
			if (StorageType.DATA == typeOfstorage) {
				parameters.add(new OperationRequestParameters(PARAM_DSID, RequestParameterSourceType.INLINE, dsId));
				parameters.add(new OperationRequestParameters(PARAM_WAIT_FOR_COMPLETE_RESTORE, RequestParameterSourceType.INLINE, String.valueOf(waitForCompleteRestore)));
				
				long start = System.currentTimeMillis();
				// Waiting for a complete restore selects the longer
				// getStorageInfoCompleteRestoreTimeOut; otherwise getStorageInfoTimeOut applies.
				if (waitForCompleteRestore) {
					timeToWaitForFetchingStorageInformation = config.genericConfig.getStorageInfoCompleteRestoreTimeOut;
				}else{
					timeToWaitForFetchingStorageInformation = config.genericConfig.getStorageInfoTimeOut;
				}
				
				String response = performOperation(GET_STORAGE_OP_ID, timeToWaitForFetchingStorageInformation, parameters);
				long end = System.currentTimeMillis();
				// Elapsed time includes the whole round trip; exceeding one minute only adds a
				// warning.
				if (( end - start) > MAXTIMEFORSROPCALL ) {
					LOGGER.warn("Time taken by {} call is greater than max time, max time: {}, time taken: {}, dsid: {} ", GET_STORAGE_OP_ID, MAXTIMEFORSROPCALL,(end-start),dsId);
				}

				// The response is a JSON object whose dstproperties field is itself a JSON string,
				// so it is parsed a second time into DSTProperty objects.
				responseMap = Serialize_JSON.getObject(response, new TypeReference<Map<String, Object>>() {
				});
				dstProperties = Serialize_JSON.getObject((String) responseMap.get("dstproperties"), new TypeReference<List<DSTProperty>>() {
				});

				// Exploration id is taken from the exid field and may be null when absent.
				explorationId = (String) responseMap.get("exid");

				if (null != responseMap.get("status")) {
					storageStatus = StorageStatus.getEnum(responseMap.get("status").toString());
				}

				// The storage version arrives as a string and defaults to 0 when absent. A
				// non-numeric value throws NumberFormatException, which is not caught by the
				// IOException handler.
				int storageVersion = 0;
				if (null != responseMap.get("storageVersion")) {
					storageVersion = Integer.parseInt((String) responseMap.get("storageVersion"));
				}
				
				// A persistence type in the response overrides the caller's. For example, a caller
				// asking for STORAGE gets CACHE when the response says CACHE, and the storage id
				// then comes from cachedStorageId.
				PersistenceType tempPersistType = persistType;
				if(null != responseMap.get("persistType")){
					tempPersistType = PersistenceType.getEnum((String)responseMap.get("persistType"));
				}
				
				String storageId= (String) responseMap.get("storageId");
				if(tempPersistType == PersistenceType.CACHE ){
					storageId = (String) responseMap.get("cachedStorageId");
				}
				
				// Stays null when the response has no activatedataid; otherwise it is parsed from
				// a string into a Long.
				Long activateDataId = null;
				if (null != responseMap.get("activatedataid")) {
					activateDataId = Long.parseLong((String) responseMap.get("activatedataid"));
				}
				// DATA storage always uses REUSESTORAGE mode and carries the persistence type that
				// was finally chosen.
				storageInformation = new StorageInformation(dsId, storageId, StorageInformationUpdateMode.REUSESTORAGE, typeOfstorage, dstProperties, storageVersion, null,tempPersistType);
				storageInformation.setExplorationId(explorationId);
				storageInformation.setDsStatus(storageStatus);
				storageInformation.setActiveDataId(activateDataId);
				// The row id is set only for a non-empty primary key; otherwise the
				// StorageInformation keeps whatever default it has.
				if (null != primaryKey && !primaryKey.isEmpty()) {
					storageInformation.setRowId(primaryKey);
				}

			} else {
				// META storage makes no service call: the storage id equals the data set id, mode
				// is NEWSTORAGE, there are no properties, and the persistence type argument is
				// ignored.
				storageInformation = new StorageInformation(dsId, dsId, StorageInformationUpdateMode.NEWSTORAGE, StorageType.META, null, 8);
				if (null != primaryKey && !primaryKey.isEmpty()) {
					storageInformation.setRowId(primaryKey);
				}
				 
			}
			return storageInformation;
		} catch (IOException exc) {
			LOGGER.error("Exception occured in get storage information for dataset id: '{}', storage type: '{}', primary key(if available): '{}' , Exception : ", dsId, typeOfstorage, primaryKey,
					exc);
			throw new DataStoreException(exc);
		}
	}

	/**
	 * Sends one synchronous operation from the linked service to the service registry service and
	 * returns the response data on success; every failure becomes a DataStoreException.
	 */
	private String performOperation(String operationId, long expirationTimeOut, List<OperationRequestParameters> parameters) throws DataStoreException {

		String responseData = null;
		OperationResponse response = null;

		// Rejects a blank operation id, including one made only of spaces, before building any
		// request.
		if (null == operationId || operationId.trim().isEmpty()) {
			throw new IllegalArgumentException("operationId cannot be null or empty.");
		}

		OperationRequest request = new OperationRequest();
		request.setExpirationPeriod(expirationTimeOut);
		request.setOperationID(operationId);
		request.setOperationParameters(parameters);
		request.setReplierServiceID(this.serviceregistryId);
		request.setRequesterServiceID(this.linkedServiceId);

		try {
			response = this.platformCommunicator.performSyncOperation(request);
			// Maps non-success responses to exceptions in a fixed order. DS_104 (exact, any letter
			// case) and codes starting with DS_RES_ keep their description and code. Codes
			// starting with DS_STO_105 get a generic message but keep their code. All other codes
			// are logged at error level and become a message without a code.
			if (response.getStatus() != Status.SUCCESS) {
				if (null != response.getErrorCode() && response.getErrorCode().equalsIgnoreCase("DS_104")) {
					LOGGER.debug(
							"Failure response got for '{}' from service registry service ds id doesnot exist, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', ErroDec: '{}', ErroCode: '{}'",
							operationId, this.serviceregistryId, this.linkedServiceId, operationId, response.getErrorDesc(), response.getErrorCode());
					throw new DataStoreException(response.getErrorDesc(), response.getErrorCode());
				} else if (null != response.getErrorCode() && response.getErrorCode().startsWith("DS_RES_")) {
					LOGGER.debug(
							"Failure response got for '{}' from service registry service ds restore failed, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', ErroDec: '{}', ErroCode: '{}'",
							operationId, this.serviceregistryId, this.linkedServiceId, operationId, response.getErrorDesc(), response.getErrorCode());
					throw new DataStoreException(response.getErrorDesc(), response.getErrorCode());
				}else if (null != response.getErrorCode() && response.getErrorCode().startsWith("DS_STO_105")) {
					LOGGER.debug(
							"Failure response got for '{}' from service registry service no node available, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', ErroDec: '{}', ErroCode: '{}'",
							operationId, this.serviceregistryId, this.linkedServiceId, operationId, response.getErrorDesc(), response.getErrorCode());
					throw new DataStoreException("An Internal Error Ocurred. Error code: KLESD_1001", response.getErrorCode());
				}
				LOGGER.error(
						"Failure response got while calling operation on service registry service, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', expirationtime:'{}' ms, parameters :'{}', Response :'{}'",
						this.serviceregistryId, this.linkedServiceId, operationId, expirationTimeOut, Serialize_JSON.getJSONStringForLogging(parameters),
						Serialize_JSON.getJSONStringForLogging(response));
				throw new DataStoreException("Failure response got while calling operation on service registry service, replierserviceid: " + this.serviceregistryId + ", requester service id: "
						+ this.linkedServiceId + ", Operation Id: " + operationId + ", expirationtime: " + expirationTimeOut + " ms");
			}
			// On success the raw response data is returned as it stands, possibly null; callers
			// parse or compare it themselves.
			responseData = response.getOperationResponseData();
		} catch (OperationExecutionException e) {
			LOGGER.error(
					"Exception occured while calling operation on service registry service, replierserviceid: '{}', requester service id: '{}', Operation Id: '{}', expirationtime:'{}' ms, parameters :'{}'",
					this.serviceregistryId, this.linkedServiceId, operationId, expirationTimeOut, Serialize_JSON.getJSONStringForLogging(parameters));
			throw new DataStoreException(e);
		}
		return responseData;
	}

	/**
	 * Returns the storageId values of storage_meta_info records whose allocation_value equals the
	 * DST id; it returns null, not an empty list, when nothing matches, so callers check both.
	 */
	private List<String> getAllStorageIndexForHistory(String executionHistoryDSTId) throws DataStoreException {
		
		List<String> storageIds = null;
		DataStoreQuery getExplQry= getQueryForGivenAttribute("allocation_value", SystemDataType.STRING,  Arrays.asList(executionHistoryDSTId),  Constants.FilterCriteria.EQUALS);
		List<String> selectedColumns = new ArrayList<>();
		selectedColumns.add("storageId");
		getExplQry.setSelectedColumnIds(selectedColumns);
		
		// Served through locally built META storage, so no service registry call is made.
		List<Map<String, Object>> records = getRecordsForSystemDS("storage_meta_info",getExplQry);
			if (!records.isEmpty()) {
				storageIds = new ArrayList<> ();
				for (Map<String, Object> recordMap : records) {
					// One id per matching record, in the order the records were returned; a record
					// without the field adds null.
					storageIds.add((String) recordMap.get("storageId"));
				}
			}
		return storageIds;
	}

	/**
	 * Builds a query with a single pre-filter: an AND outer filter holding one AND group keyed by
	 * the attribute id, which contains one filter over that column with the given type, criteria
	 * and values. For example, ("dstId", STRING, [a], EQUALS) selects records whose dstId equals
	 * a.
	 */
	public static DataStoreQuery getQueryForGivenAttribute(String attributeId, SystemDataType columnDataType, List<String> attributeValue, FilterCriteria filterCriteria) {
		DataStoreQuery ciVisualQuery = new DataStoreQuery();
		OuterFilterObject filterObject = new OuterFilterObject();
		filterObject.setFilterCondition(FilterCondition.AND);
		Map<String, FilterQueryObject> filterQueries = new HashMap<>();

		FilterQueryObject filterQueryObject = new FilterQueryObject("", FilterCondition.AND);
		List<FilterQuery> queries = new ArrayList<>();
		FilterQuery filterQuery = new FilterQuery(filterCriteria, new ColumnInfo(attributeId, columnDataType));
		// All values go into one filter, so several values are combined according to the chosen
		// criteria rather than as separate groups.
		filterQuery.setValues(attributeValue);

		queries.add(filterQuery);
		filterQueryObject.setQueries(queries);
		// Keying the group by the attribute id means each query built here holds exactly one
		// group.
		filterQueries.put(attributeId, filterQueryObject);
		filterObject.setFilterQueries(filterQueries);

		ciVisualQuery.setPreFilterQuery(filterObject);
		return ciVisualQuery;
	}

}
