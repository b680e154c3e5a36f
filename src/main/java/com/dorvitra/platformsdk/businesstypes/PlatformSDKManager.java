/*
 * Implements the platform SDK facade through which a linked service talks to other services, to
 * the service registry named in configuration.serviceRegsitryConfig and to the local data store.
 * The lifecycle runs initialize, start, stop and deInitialize, guarded by the isPCAInitialized and
 * isPCAStarted flags. start registers this service's endpoint details with the registry and
 * launches heartbeat, expired-abort cleanup and async-unsubscribe threads that loop while
 * isPCAStarted stays true. Outgoing calls validate their message and apply the duplicate-state
 * check, then go either to DataStoreService, when the replier ID ends in a data store suffix, or
 * to CommunicationManager at the endpoint ServiceEndpointManager resolves. Incoming messages run
 * on a fixed thread pool and are dispatched by type to the service or data access interface, and
 * each reply goes to the requester's endpoint.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorvitra.groupcommunicator.IGroupServiceRegistry;
import com.dorvitra.index.common.IndexCommunicationConfiguration;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.index.management.CommunicatorManager;
import com.dorvitra.index.provider.es.ElasticConnectionManager;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.MessageChannelEndpoint;
import com.dorvitra.platformsdk.srbusinessdataobjects.RegisteredDSTDetails;
import com.dorvitra.platformsdk.utilities.EntityIdOrganizationIdCache;
import com.dorvitra.platformsdk.utilities.FileWatcher;
import com.dorvitra.platformsdk.utilities.OrganizationIdCache;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.bind.JAXBException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.ICLConstants;
import com.dorvitra.platformsdk.datastore.DataSetPreprocessorUtil;
import com.dorvitra.platformsdk.datastore.DataStoreService;
import com.dorvitra.platformsdk.datastore.FilterUtility;
import com.dorvitra.platformsdk.filestore.RetrieveFileCallbackInterface;
import com.dorvitra.platformsdk.filestore.URLConnectionUtil;
import com.dorvitra.platformsdk.srbusinessdataobjects.DSDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.ExcecutorServiceHelperUtility;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;

/**
 * Package-private and final, so callers reach it through PlatformSDKInterface. The fields below
 * are shared by the public API methods, by the inbound dispatch running on
 * platformAsyncMessageExecutor, and by up to three background threads, which read isPCAStarted as
 * their loop condition.
 */
final class PlatformSDKManager implements PlatformSDKInterface {
	/**
	 * Replier service ID suffix that sends operation requests to the local DataStoreService path
	 * instead of a remote endpoint; the routing checks below compare against the same literal
	 * text.
	 */
	private static final String TABULARCACHE = "tabularcache";
	/**
	 * Replier ID suffix for the local data store path; together with the cache suffixes it decides
	 * routing in the operation, statistics, metadata, file and data set methods.
	 */
	private static final String DATASTORE = "datastore";
	/**
	 * Replier ID suffix treated like the data store suffix in most routing checks, but not in
	 * updateRequestObject, storeFile or retrieveFile.
	 */
	private static final String CACHESTORE = "cacheservice";
	private static final String OPERATION_ID_CANNOT_BE_NULL_OR_EMPTY = "Operation ID cannot be null or empty";
	private static final String REPLIER_SERVICE_ID_CANNOT_BE_NULL_OR_EMPTY = "Replier Service ID cannot be null or empty";
	private static final String REQUESTER_SERVICE_ID_CANNOT_BE_EMPTY_OR_NULL = "Requester Service ID cannot be empty or null";
	private static final String DATA_SET_ID_CANNOT_BE_NULL_OR_EMPTY = "Data Set ID cannot be null or empty";
	private static final String NULL_RESPONSE_RECIEVED_FROM_THE_REPLIER_SERVICE = "Null response recieved from the replier service";
	/**
	 * Name of the parameter that carries the service instance ID, both in the access control
	 * request and in the lookup sendOperationResponse makes through the correlation ID.
	 */
	public static final String PARAM_SERVICEINSTANCEID = "serviceinstanceid";
	/**
	 * The parameter names from here down to the executed operation ID are the ones
	 * getDataQueriesFromRBAC writes as literals into its access control request.
	 */
	public static final String PARAM_LINKEDEXPLORATIONID = "linkedexplorationid";
	public static final String SRCDSDATAQUERIES = "srcdsdataqueries";
	public static final String PARAM_USER_ID = "userid";
	/**
	 * Carries the JSON list of single-entry maps from DST ID to DST properties that
	 * getDataQueriesFromRBAC builds from the result data.
	 */
	public static final String PARAM_DSTIDDSTDETAILS = "dstidpropertieslist";
	public static final String PARAM_TARGETSERVICEID = "targetserviceid";
	public static final String PARAM_EXECUTEDOPERATIONID = "executedoperationid";
	/**
	 * Replier service ID that getDataQueriesFromRBAC sends its data query request to.
	 */
	private static final String ROLEBASEDACCESSCONTROL_SERVICE = "com.dorvitra.service.rolebasedaccesscontrol";
	/**
	 * Operation ID of the access control request that returns per-data-set queries used to filter
	 * operation result data.
	 */
	private static final String GET_DATA_QUERIES = "GETDATAQUERIESFORRESULTDATA";
	/**
	 * Transport for every remote request, response and event; created and initialized in
	 * initialize, started in start, and stopped or deinitialized in stop, deInitialize and on a
	 * failed start.
	 */
	private CommunicationManager manager = null;
	/**
	 * Resolves a service ID to its EndPointDetails before each remote send; entries are marked
	 * dirty when ENDPOINT_DETAIL_UPDATE events name a service.
	 */
	private ServiceEndpointManager endpointManager = null;
	private CIServiceInterface serviceInterface;
	private CIDataAccessInterface dataAccessInterface;
	/**
	 * Gets the first chance at sync requests and responses, incoming events, data set messages and
	 * get-data-set responses; when it reports a message as handled, the service interfaces are not
	 * called.
	 */
	private RequestedOperationManager requestedOperationManager;
	/**
	 * Set only at the end of a successful initialize and cleared at the start of deInitialize;
	 * initialize, start, stop and deInitialize all check it first.
	 */
	private boolean isPCAInitialized = false;
	/**
	 * Run condition of the heartbeat and discarder loops and the flag passed to the async
	 * unsubscribe handler; start sets it only after registration and subscriptions succeed, and
	 * stop clears it before waking the threads.
	 */
	private boolean isPCAStarted = false;
	/**
	 * Parsed once in initialize from the XML file; holds pool sizes, thread-name rules, the
	 * duplicate-check flags, heartbeat timing and the service registry's service ID.
	 */
	private PlatformSDKConfig configuration = null;
	/**
	 * Created and initialized in initialize; both stop and deInitialize stop it.
	 */
	private FileWatcher configFileWatcher = null;
	/**
	 * Receives unsubscribe requests queued by unSubscribeEvent when no sync call is asked for, and
	 * removes them from subscriptionMap on its own thread.
	 */
	private AsyncUnsubscribeEventHandler asyncUnsubscribeEventHandler = null;
	/**
	 * Created in initialize but started only at the end of start; stop interrupts it and joins for
	 * up to ten seconds.
	 */
	private Thread asyncUnsubscribeEventHandlerThread = null;
	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformSDKManager.class);

	// Identifier of the Linked Service ID
	private String linkedServiceID = null;

	// Manages the records and event processing related to subscriptions.
	private SubscriptionMap subscriptionMap = null;

	// Executor for platform channel adapter synchronous messages.
	private ThreadPoolExecutor platformAsyncMessageExecutor = null;

	// Subscription ID of the "ENDPOINT_DETAIL_UPDATE" event
	private String endpointDetailUpdateSubcriptionID = null;

	/**
	 * Subscription ID of the heartbeat request event; processEvent wakes the heartbeat thread when
	 * an event matches it, so the next heartbeat goes out at once instead of after the wait
	 * interval.
	 */
	private String heartbeatRequestSubcriptionId = null;

	/**
	 * Set by the first successful all-event subscription; later all-event subscribe calls return
	 * this same ID without registering again.
	 */
	private String allEventSubcriptionID = null;

	// Instance of heartbeat object
	private Object heartbeatThreadStopObject = new Object();

	// Instance of Discarder object
	private Object discarderThreadStopObject = new Object();

	// variable for the Operation Execution Manager
	private OperationExecutionManager operationExecutionManager = null;

	// Map to store the abort request details
	private Map<String, AbortRequestInfo> abortRequestMap = null;

	// Wait time after which discarder thread will be executed again from the last
	// execution
	private long waitTimeIntervalForAbortRequestDiscarderThread = 0;

	// Max wait time for an abort request after which the abort request entry will
	// be deleted from Abort Request Map
	private long maxWaitTimeForAbortRequest = 0;

	// Keep last sending&receiving request time for the each service
	private Map<String, ServiceMaxTime> serviceLastRequestTime = null;

	// dstIdRegDSTDetails Map
	private Cache<String, RegisteredDSTDetails> dstIdRegDSTDetailsMap = null;

	// SRCommunicator instance.
	private SRCommunicator srCommunicator = null;

	/**
	 * Operation ID sent by the heartbeat thread to the service registry; the loop writes the same
	 * literal.
	 */
	public static final String SERVICE_HEARTBEAT_COMMAND = "serviceheartbeatstatus";
	public static final String SR_SERVICE_GETDSSTORAGE = "GETDSSTORAGE";
	public static final String HEARTBEAT_THREAD_NAME = "HeartBeatThread";
	public static final String ASYNC_UNSUBSCRIBE_EVENT_THREAD_NAME = "AsyncUnsubscribeEventThread";
	public static final String EXPIRED_ABORT_REQUEST_DISCARDER_THREAD_NAME = "ExpiredAbortRequestDiscarderThread";
	public static final String INPROCPROCESS = "inProc";
	/**
	 * Operation ID of the DST registration call sent by sendRegisterDSTRequestToSR, whose single
	 * parameter is named by PARAM_DSTDETAILS.
	 */
	public static final String REGISTERDST_OP_NAME = "registerdst";
	public static final String PARAM_DSTDETAILS = "dstdetails";
	/**
	 * Operation ID of the call that returns DST details merged with the registry's stored
	 * customization.
	 */
	private static final String SR_SERVICE_GET_MERGED_DST_DETAIL = "getMergedDSTDetails";
	/**
	 * Sixty seconds in milliseconds, the same value written as a literal expiration period on the
	 * sync requests built in this class.
	 */
	public static final int SYNC_CALL_TIMEOUT = 60000;
	/**
	 * Event name and version raised by updateDataSet when the store rejects a record because of a
	 * DST property data type mismatch; the exception message goes under DATATYPE_MISMATCH_RECORD.
	 */
	private static final String DST_PROPERTIES_DATATYPE_MISMATCH = "PSDK_ERR_DST_PROPERTIES_DATATYPE_MISMATCH";
	private static final String DST_PROPERTIES_DATATYPE_MISMATCH_VER = "1.0";
	private static final String DATATYPE_MISMATCH_RECORD = "DATATYPE_MISMATCH_RECORD";
	private static final String HEARTBEAT_REQUEST_EVENT = "heartbeatrequest";
	/**
	 * Created in initializeDataStore and passed to every DataStoreService call, so local store
	 * operations fail if initialize did not complete.
	 */
	private DataStoreCommunicator datastoreCommunicator = null;
	public static final String EVENT_DATASET_ID = "dsId";
	public static final String EVENT_DATASET_TYPE = "dst";
	public static final String EVENT_TOTAL_RECORDS = "totalRecords";
	public static final String EVENT_TOTAL_NEW_RECORDS = "totalNewRecords";
	public static final String EVENT_NEW_RECORDS_IDS = "newRecordIds";
	public static final String EVENT_TOTAL_UPDATED_RECORDS = "totalUpdatedRecords";
	public static final String EVENT_UPDATED_RECORDS_IDS = "updatedRecordIds";
	public static final String EVENT_LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String PARAM_DATASETID = "datasetid";
	public static final String PARAM_OPERATION_TRANSFER_MODE = "operationTransferMode";
	private static final String SYSTEM_ABORT_ERROR_MSG = "Sending Abort received from service.";
	/**
	 * Fixed pool sized by maxDataStoreAsyncThreads, handed to DataStoreService for async
	 * operations routed to the local store; shut down in deInitialize.
	 */
	private ThreadPoolExecutor requestExecutor = null;

	/**
	 * Found by reflection in the constructor; stays null when the service is not running inside a
	 * group, which also skips the global connection and cache setup.
	 */
	private IGroupServiceRegistry registryManager = null;

	/**
	 * <p>
	 * Create the PlatformSDKManager object.
	 * </p>
	 */
	public PlatformSDKManager() {
		// 1- Creating Abort request map
		abortRequestMap = new ConcurrentHashMap<>();
		// A concurrent map because operationRequest updates it on pool threads while the discarder
		// thread reads it.
		serviceLastRequestTime = new ConcurrentHashMap<>();
		// Must run before the null check below, since it is the only place registryManager is set.
		initializeGroupServiceRegistry();
		// When running in a group, the group's Elasticsearch connection managers and organization
		// ID cache are installed as process-wide globals, so index and cache code share the
		// group's connections instead of opening its own.
		if (null != registryManager) {
			ElasticConnectionManager elasticDataNodeConnectionManager =
					(ElasticConnectionManager) registryManager.getDataNodeESConnectionManager();
			ElasticConnectionManager elasticMetaNodeConnectionManager =
					(ElasticConnectionManager) registryManager.getMetaNodeESConnectionManager();
			// The casts assume the registry returns these concrete types; any other type fails
			// here with ClassCastException while the object is being built.
			EntityIdOrganizationIdCache.getInstance()
					.setGlobalCache((OrganizationIdCache) registryManager.getOrganizationIdCache());
			CommunicatorManager.setGlobalElasticConnectionManager(elasticDataNodeConnectionManager,
					elasticMetaNodeConnectionManager);
		}
	}

	/**
	 * <p>
	 * Initializes the service with required network informtion.
	 * </p>
	 * <p>
	 * This method loads the configuratio that this adapter will be using from the
	 * provided file. It inilitizes the communication manager and the service
	 * endpoint manager.
	 * </p>
	 * 
	 * @param serviceID               Service ID of the linked service
	 * @param configurationFilePath   path to the configuration file
	 * @param serviceHandle           service interface
	 * @param dataTransferHandle      data transfer interface
	 * @throws PlatformSDKInitializeException Exception thrown in case of any error
	 *                                        while initializing the platform channel
	 *                                        adapter.
	 */
	@Override
	public void initialize(String serviceID, String configurationFilePath, CIServiceInterface serviceHandle,
			CIDataAccessInterface dataTransferHandle) throws PlatformSDKInitializeException {
		// Tag built from the service ID and placed in the names of both thread pools and passed to
		// the communication manager.
		String threadNameBasedOnServiceId = null;
		// Initialization happens once per instance; a second call, or a call while started,
		// reaches the IllegalStateException at the end.
		if (!isPCAInitialized && !isPCAStarted) {
			try {
				// 1 Create the communication manager and requested operation manager
				manager = new CommunicationManager();
				// Created here but initialized only after the communication manager, because its
				// init receives this object whose manager must already be usable.
				requestedOperationManager = new RequestedOperationManager();

				// The configuration path is static state on PlatformSDKConfig, so it must be set
				// before deSerializeXML reads the file.
				PlatformSDKConfig.setConfigFilePath(configurationFilePath);
				PlatformSDKConfig.deSerializeXML();
				// From here on the parsed settings are read through this field; a failure to read
				// the file is rethrown as PlatformSDKInitializeException.
				configuration = PlatformSDKConfig.getPlatformSDkConfig();
				// A null service ID is allowed at this step; it only yields an empty thread-name
				// tag.
				if (null != serviceID) {
					// The thread-name tag is the last dot-separated segment of the service ID. It
					// is cut to maxServiceIdCharsInThreadName characters, the configured regex
					// then removes characters, and the result is uppercased. With a limit of 10,
					// "com.dorvitra.service.rolebasedaccesscontrol" becomes "ROLEBASEDA", assuming
					// the regex removes nothing. Because truncation happens before the regex
					// removal, the tag can end up shorter than the limit.
					String[] splittedServiceId = serviceID.split("\\.");
					threadNameBasedOnServiceId = splittedServiceId[splittedServiceId.length - 1];
					// maxServiceIdCharsInThreadName is compared with the raw last segment, so a
					// segment of exactly that length is kept whole.
					if (threadNameBasedOnServiceId.length() > configuration.maxServiceIdCharsInThreadName) {
						threadNameBasedOnServiceId =
								threadNameBasedOnServiceId.substring(0, configuration.maxServiceIdCharsInThreadName);
					}
					threadNameBasedOnServiceId =
							threadNameBasedOnServiceId.replaceAll(configuration.regexToRestrictThreadNameFormation, "");
					threadNameBasedOnServiceId = threadNameBasedOnServiceId.toUpperCase();
				} else {
					// With no service ID the pools are named like DATASTORE_ASYNC_-0 and
					// PLATFORM_SYNCMSG_-0.
					threadNameBasedOnServiceId = "";
				}

				// Fixed-size pool whose threads are named from the tag, so with the tag ROLEBASEDA
				// the first thread is DATASTORE_ASYNC_ROLEBASEDA-0; a fixed pool from Executors
				// queues extra tasks without a bound instead of rejecting them.
				requestExecutor =
						(ThreadPoolExecutor) Executors.newFixedThreadPool(configuration.maxDataStoreAsyncThreads,
								new ThreadFactoryBuilder()
										.setNameFormat("DATASTORE_ASYNC_" + threadNameBasedOnServiceId + "-%d")
										.build());

				// 6 Create executor for platform channel adapter sync calls
				platformAsyncMessageExecutor =
						(ThreadPoolExecutor) Executors.newFixedThreadPool(configuration.maxPlatformAsyncThreads,
								new ThreadFactoryBuilder()
										.setNameFormat("PLATFORM_SYNCMSG_" + threadNameBasedOnServiceId + "-%d")
										.build());

				// 7 Storing the linked service ID in the business object
				linkedServiceID = serviceID;
				// 8 Create service endpoint manager
				endpointManager = new ServiceEndpointManager();
				// 9 Initialize the communication manager
				manager.initialize(configuration, this, registryManager, threadNameBasedOnServiceId);
				// 10 Initialize the service endpoint manager
				endpointManager.initialize(this, configuration.serviceRegsitryConfig);
				// 11 initialized requestedOperationManager
				requestedOperationManager.init(this);
				// 12 Store the service interface.
				serviceInterface = serviceHandle;
				// 13 Store the data transfer interface.
				dataAccessInterface = dataTransferHandle;
				// 14 Create and initialize the subscription map object.
				subscriptionMap = new SubscriptionMap(manager);

				// 15 create Operation Execution Manager
				operationExecutionManager = new OperationExecutionManager(linkedServiceID, configuration, this);
				// 16 read from configuration
				waitTimeIntervalForAbortRequestDiscarderThread = configuration.waitTimeIntervalForCleanupThread;
				// Age limit in milliseconds after which discardExpiredAbortRequests drops an abort
				// request whose operation never arrived.
				maxWaitTimeForAbortRequest = configuration.maxWaitTimeForAbortRequest;
				// 17 Initialize the FileWatcher
				configFileWatcher = new FileWatcher();
				// Started during initialize, so configuration watching runs before start; stop and
				// deInitialize both call stopWatcher.
				configFileWatcher.initialize();
				// 18 Create a SRCommunicator instance.
				srCommunicator = new SRCommunicator(configuration, this);
				// 19 Create async unsubscribe- event handler thread.
				asyncUnsubscribeEventHandler = new AsyncUnsubscribeEventHandler(configuration, subscriptionMap);
				// The thread object is built now so stop and start can refer to it, but it is not
				// started until start has registered with the service registry.
				asyncUnsubscribeEventHandlerThread = new Thread(asyncUnsubscribeEventHandler);
				// Named so the thread can be told apart in thread dumps next to HeartBeatThread
				// and ExpiredAbortRequestDiscarderThread.
				asyncUnsubscribeEventHandlerThread.setName(ASYNC_UNSUBSCRIBE_EVENT_THREAD_NAME);
				// initialize the datastore
				initializeDataStore(configurationFilePath);

				// setting initialized to true
				isPCAInitialized = true;

				// Bounded cache of DST details already sent to or read from the registry; when it
				// holds maxDSTToCache entries, further puts evict older entries, and an evicted
				// DST is registered again on its next data event.
				dstIdRegDSTDetailsMap = CacheBuilder.newBuilder().maximumSize(configuration.maxDSTToCache).build();

				// Logged at warn level so the success line appears even when info logging is off.
				LOGGER.warn("Started '{}' service successfully", serviceID);
			} catch (JAXBException | TimeOutException | IOException | InterruptedException | IllegalArgumentException ex) {
				// JAXB reports a settings file that does not exist as IllegalArgumentException.
				throw new PlatformSDKInitializeException(ex);
			}
		} else {
			// Thrown for any second initialize, including one after stop but before deInitialize,
			// because isPCAInitialized is still true then.
			throw new IllegalStateException("Platform channel adapter is already initialized. ");
		}
	}

	// Looks up the group service registry by reflection, if this service runs in a group
	private void initializeGroupServiceRegistry() {
		// Any failure here, such as the class or its static self field not being on the classpath,
		// is swallowed and leaves registryManager null.
		try {
			Class<?> serviceRegistry = Class.forName("com.dorvitra.commuicator.GroupServiceRegistry");
			Field registryField = serviceRegistry.getDeclaredField("self");
			registryField.setAccessible(true);
			// Reads a static field, so the null argument stands for no instance; a null value
			// means the group registry exists but has not been set up.
			Object serviceRegistryObj = registryField.get(null);
			if (null != serviceRegistryObj) {
				registryManager = (IGroupServiceRegistry) serviceRegistryObj;
			} else {
				// This runs from the constructor, before initialize stores the service ID, so the
				// logged ID is null.
				LOGGER.debug("Not running in group Service ID :- {}", getLinkedServiceId());
			}
		} catch (Exception exc) {
			LOGGER.debug("Not running in group or not able to register it", exc);
		}
	}

	/**
	 * Initialize the data store and create communication manager
	 * 
	 * @param configurationFilePath DataStoreCommunicator Config path
	 * @throws PlatformSDKInitializeException JAXBException
	 */
	private void initializeDataStore(String configurationFilePath) throws PlatformSDKInitializeException {
		IndexCommunicationConfiguration config = null;
		try {
			// The index configuration is read from the folder that holds the SDK configuration
			// file; a bare file name has no parent and yields null here.
			Path indexBasePath = Paths.get(configurationFilePath).getParent();
			if (null != indexBasePath) {
				// deSerializeXML receives the folder path, not a file path, so the index settings
				// file is looked up inside that folder.
				config = IndexCommunicationConfiguration.deSerializeXML(indexBasePath.toString());
			} else {
				LOGGER.debug("Unable to find folder for DataStoreIndex file. CommunicatorManager not initialized");
			}
			// Still called when no index configuration was found, so the communicator is created
			// with a null configuration in that case.
			datastoreCommunicator = DataStoreCommunicator.getInstance(config, this);
		} catch (DataStoreException | JAXBException e) {
			// The exception is passed as a placeholder argument, so it is written into the message
			// text instead of being logged as a stack trace.
			LOGGER.error("Exception While initializing communicator Exception:'{}'", e);
			throw new PlatformSDKInitializeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#
	 * getLinkedServiceId()
	 */
	@Override
	public String getLinkedServiceId() {
		return linkedServiceID;
	}

	/**
	 * Delegates to the communication manager, so it can be used only after initialize has created
	 * it.
	 */
	boolean isRunningInGroup() {
		return manager.isRunningInGroup();
	}

	/**
	 * Used by the heartbeat setup to decide whether the registry is reached in-process.
	 */
	boolean isServiceRunningInSameGroup(String targetServiceID) {
		return manager.isServiceRunningInSameGroup(targetServiceID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#deInitialize()
	 */
	@Override
	public void deInitialize() {
		// deInitialize must follow stop: it throws when not initialized and when still started.
		if (isPCAInitialized) {
			// 1 if pca is in initialized state then we will deinitialize it.
			// IllegalStateException if platform channel adaptor is still in "started" mode
			if (!isPCAStarted) {
				// 4 setting the initialized flag to false.
				isPCAInitialized = false;

				// The flag is already cleared, so if any step below throws, the later steps are
				// skipped, the error is only logged, and the instance still counts as
				// deinitialized.
				try {
					// Data Store Communicator is deinitialized first
					datastoreCommunicator.deInitialize();
					// 5 Stopping requested operation manager
					requestedOperationManager.deinit();
					// 6 Stopping the communication manager
					manager.deInitialize();
					// stopping executors and the configuration watcher
					platformAsyncMessageExecutor.shutdown();
					// shutdown lets queued data store tasks finish but accepts no new ones; an
					// async operation routed to the store afterwards is rejected by the executor.
					requestExecutor.shutdown();
					// Also stopped in stop; deInitialize calls it again for the case where stop
					// failed before reaching it.
					configFileWatcher.stopWatcher();
				} catch (Exception e) {
					LOGGER.error("Failed To Deinitialize Communication Manager : ", e);
				}
				LOGGER.debug("'{}' stopped successfully", linkedServiceID);
			} else {
				throw new IllegalStateException(
						"Platform channel adapter is not stopped. Call stop() first and try again.");
			}
		} else {
			throw new IllegalStateException("Platform channel adapter is not initialized.");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#start()
	 */
	@Override
	public void start() throws PlatformSDKStartException {
		// start needs a prior initialize and may run only once per start cycle; both cases are
		// reported with IllegalStateException.
		if (isPCAInitialized) {
			if (!isPCAStarted) {
				// Anything thrown between here and the flag change leaves isPCAStarted false, so
				// the background threads are never started.
				try {
					// 2 Start the communication component.
					manager.start();
					// 3 once the communication manager is started, the service endpoint
					// information will be sent to the Service Registry.
					EndPointDetails endPointDetails = new EndPointDetails();
					endPointDetails.setDataChannelEndpoint(new DataChannelEndpoint());
					endPointDetails.getDataChannelEndpoint()
							.setIPAddress(configuration.datachannelconfig.nettydataconfig.serverconfig.host);
					endPointDetails.getDataChannelEndpoint()
							.setPortNumber(configuration.datachannelconfig.nettydataconfig.serverconfig.port);
					endPointDetails.setMessageChannelEndpoint(new MessageChannelEndpoint());
					endPointDetails.getMessageChannelEndpoint()
							.setIPAddress(configuration.messagechannelconfig.rabbitmqmessageconfig.brokerip);
					endPointDetails.getMessageChannelEndpoint()
							.setPortNumber(configuration.messagechannelconfig.rabbitmqmessageconfig.brokerport);
					endPointDetails.getMessageChannelEndpoint()
							.setUserName(configuration.messagechannelconfig.rabbitmqmessageconfig.brokerusername);
					endPointDetails.getMessageChannelEndpoint()
							.setPassword(configuration.messagechannelconfig.rabbitmqmessageconfig.brokerpass);
					endPointDetails.getMessageChannelEndpoint()
							.setQueuePrifix(configuration.messagechannelconfig.rabbitmqmessageconfig.queueprefix);
					endPointDetails.getMessageChannelEndpoint()
							.setExchangePrefix(configuration.messagechannelconfig.rabbitmqmessageconfig.exchangeprefix);

					// The whole endpoint description travels as one inline JSON string parameter
					// of the registration request.
					String endpointDetailsJSON = Serialize_JSON.getJSONString(endPointDetails);

					// creating operation request
					OperationRequest operationRequest = new OperationRequest();
					// The registration is an ordinary sync operation on the service registry, sent
					// through performSyncOperation with a sixty-second expiration.
					operationRequest.setOperationID("setendpointdetails");
					operationRequest.setRequesterServiceID(getLinkedServiceId());
					operationRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);
					// adding operation parameters
					List<OperationRequestParameters> parameters = new ArrayList<>();
					OperationRequestParameters operationRequestParameters = new OperationRequestParameters();
					operationRequestParameters.setName("endpointdetails");
					operationRequestParameters.setSource(OperationRequestParameters.RequestParameterSourceType.INLINE);
					operationRequestParameters.setValue(endpointDetailsJSON);
					parameters.add(operationRequestParameters);
					operationRequest.setOperationParameters(parameters);
					// Sixty seconds; performSyncOperation rejects -1 (infinite) for sync calls.
					operationRequest.setExpirationPeriod(60000L);
					operationRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);

					// The communication manager is already started here, but async listening is
					// not yet on, so only the sync registration reply is handled at this point.
					OperationResponse response = performSyncOperation(operationRequest);
					// A failure answer from the registry undoes the start: the requested operation
					// manager is stopped and the communication manager stopped and deinitialized,
					// so the instance cannot be started again without a new initialize.
					if (response.getStatus() == Status.FAILURE) {
						// we need to stop the communication manager
						requestedOperationManager.deinit();
						manager.stop();
						manager.deInitialize();
						LOGGER.error(
								"Failure in registering the endpoint on Service Registry Service Error Message : '{}' and Error Code : '{}'",
								response.getErrorDesc(), response.getErrorCode());
						// The registry's error description becomes the exception message; the
						// error code is only logged.
						throw new PlatformSDKStartException(response.getErrorDesc());
					} else if (!linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid)) {
						// subscribe for endpoint detail update
						SubscriptionDetails subscriptionDetail = new SubscriptionDetails();
						subscriptionDetail.setEventName("ENDPOINT_DETAIL_UPDATE");
						subscriptionDetail.setEventIdentifiers(new HashMap<>());
						subscriptionDetail.setRequesterServiceID(linkedServiceID);
						// The returned ID is kept so processEvent can recognise endpoint update
						// events and stop can unsubscribe them.
						endpointDetailUpdateSubcriptionID = subscribeEvent(subscriptionDetail);

						// heart beat request
						SubscriptionDetails heartbeatSubscriptionDetail = new SubscriptionDetails();
						// No identifiers are set on this subscription, unlike the endpoint update
						// subscription.
						heartbeatSubscriptionDetail.setEventName(HEARTBEAT_REQUEST_EVENT);
						heartbeatSubscriptionDetail.setRequesterServiceID(linkedServiceID);

						// subscriptionID for heartbeat
						heartbeatRequestSubcriptionId = subscribeEvent(heartbeatSubscriptionDetail);
					}
					// Subscribe for the data available event
					requestedOperationManager.subscribeDataAvailableEvent(linkedServiceID);
					// Turned on only after all subscriptions exist, so incoming async messages
					// find their subscriptions in the map.
					manager.startAsyncListening();
					// Must be true before the background threads start, because their loops check
					// it first and would exit at once otherwise.
					isPCAStarted = true;

					// 4 Starting heartbeat
					if (!linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid)) {
						startHeartBeatStatusThread();
					}
					// 5 Starting Expired Abort Request Discarder thread
					startExpiredAbortRequestDiscarderThread();
					// 6 Starts the async event unsubscribe event handler thread.
					asyncUnsubscribeEventHandler.setPCAStarted(isPCAStarted);
					asyncUnsubscribeEventHandlerThread.start();
				} catch (InterruptedException | OperationExecutionException | EventSubscriptionException | IOException
						| TimeOutException ex) {
					// Checked failures from registration, subscription or serialization all
					// surface as PlatformSDKStartException; the failure-answer branch has already
					// cleaned up, other paths have not.
					throw new PlatformSDKStartException(ex);
				}

			} else {
				throw new IllegalStateException("Platform channel adapter is already started.");
			}
		} else {
			throw new IllegalStateException(
					"Platform channel adapter is not initialized. Call initialize() first and try again.");
		}
	}

	/**
	 * Starts the heartbeat thread, which sends the serviceheartbeatstatus command
	 * to the service registry using the configured heartbeat time and timeout.
	 */
	private void startHeartBeatStatusThread() {
		// convert seconds to millisecond
		long heartbeattimeSec = configuration.heartbeattimeSec * 1000L;
		// Both settings are in seconds; with heartbeattimeSec 30 and heartbeattimeoutSec 10 the
		// thread sends a heartbeat every 30000 ms, each with a 10000 ms expiration.
		long heartbeattimeoutSec = configuration.heartbeattimeoutSec * 1000L;
		String serviceRegistryServiceId = configuration.serviceRegsitryConfig.serviceid;
		// Decided once when the thread starts; a later change of group placement does not affect
		// the running heartbeat loop.
		boolean isServiceRunningInSameGroup = isServiceRunningInSameGroup(serviceRegistryServiceId);
		Runnable heartbeatTask = () -> serviceHeartbeatCommand(heartbeattimeSec, heartbeattimeoutSec,
				serviceRegistryServiceId, isServiceRunningInSameGroup);
		// A plain thread, not a pool task; it ends when isPCAStarted turns false and the wait is
		// woken or times out.
		Thread heartbeatThread = new Thread(heartbeatTask, HEARTBEAT_THREAD_NAME);
		heartbeatThread.start();
	}


    /**
     * Sends the heartbeat to the registry on each pass and then sleeps for the interval on
     * heartbeatThreadStopObject, so a notifyAll from stop or from a heartbeat request event ends
     * the sleep early.
     */
    private void serviceHeartbeatCommand(long heartbeattimeSec, long heartbeattimeoutSec,
        String serviceRegistryServiceId, boolean isServiceRunningInSameGroup) {
        // Checked only between passes, so after stop the thread leaves at its next wake-up.
        while (isPCAStarted) {
            try {
                // A new request object each pass, so every heartbeat has its own invocation ID and
                // never trips the duplicate-state check.
                OperationRequest registerRequest = new OperationRequest();
                registerRequest.setOperationID("serviceheartbeatstatus");
                registerRequest.setRequesterServiceID(linkedServiceID);
                registerRequest.setReplierServiceID(serviceRegistryServiceId);
                registerRequest.setExpirationPeriod(heartbeattimeoutSec);
                // For a registry in the same group the inProc=true parameter is added, and the
                // loop ends after its first successful answer.
                if(isServiceRunningInSameGroup){
                    OperationRequestParameters requestParam = new OperationRequestParameters("inProc",
                        OperationRequestParameters.RequestParameterSourceType.INLINE, "true");
                     List<OperationRequestParameters> params = new ArrayList<>();
                    params.add(requestParam);
                    registerRequest.setOperationParameters(params);
                }
                // A failure answer is only logged, and the loop tries again after the next
                // interval.
                OperationResponse response = performSyncOperation(registerRequest);
                if (response.getStatus() == Status.FAILURE) {
                    LOGGER.warn("Failure response for heartbeat status operation request for service : '{}'", linkedServiceID);
                }else{
                    // a service in the same group stops after one successful heartbeat
                    if(isServiceRunningInSameGroup){
                        // The finally block still runs, so the thread waits one more interval (or
                        // until notified) before it ends.
                        break;
                    }
                }
            } catch (Exception ex) {
                // Errors such as an unreachable registry are logged and retried on the next pass
                // instead of ending the thread.
                LOGGER.error("Failure in starting heartbeat status thread for service : '{}', Expetion :'{}'", linkedServiceID, ex);
            } catch (ThreadDeath e) {
                LOGGER.error("Exception occured in heartbeat status thread  : '{}', Expetion :'{}'", linkedServiceID, e);
                // ThreadDeath is an Error, not an Exception, so it is caught separately, logged
                // and rethrown so the thread can end.
                throw e;
            } finally {
                try {
                    synchronized (heartbeatThreadStopObject) {
                        // Object.wait with 0 waits until notified, so a configured heartbeat time
                        // of 0 sends one heartbeat and then waits for a wake-up each time.
                        heartbeatThreadStopObject.wait(heartbeattimeSec);
                    }
                } catch (Exception e) {
                    LOGGER.info("Heartbeat status sending thread stopped for service : '{}', Exception: {}", linkedServiceID, e);
                }
            }
        }
    }

    /**
     * Starts a thread that calls discardExpiredAbortRequests and then waits
     * waitTimeIntervalForAbortRequestDiscarderThread milliseconds on discarderThreadStopObject,
     * repeating while started.
     */
    private void startExpiredAbortRequestDiscarderThread() {
        Runnable cleaupTask = () -> {
            while (isPCAStarted) {
                try {
                    // Errors are logged and the loop goes on after the next wait.
                    discardExpiredAbortRequests();
                } catch (Exception ex) {
                    LOGGER.error("Failure in starting map cleanup thread: '{}', Expetion :'{}'", linkedServiceID, ex);
                } catch (ThreadDeath e) {
                    LOGGER.error("Exception occured in map cleanup thread  : '{}', Expetion :'{}'", linkedServiceID, e);
                    throw e;
                } finally {
                    try {
                        synchronized (discarderThreadStopObject) {
                            // A wait interval of 0 means each pass waits until stop calls
                            // notifyAll, so cleanup would run only once.
                            discarderThreadStopObject.wait(waitTimeIntervalForAbortRequestDiscarderThread);
                        }
                    } catch (Exception e) {
                        LOGGER.info("Map cleanup thread is stopped, Exception: {}", e);
                    }
                }
            }
        };
        // The name given here equals the EXPIRED_ABORT_REQUEST_DISCARDER_THREAD_NAME constant.
        Thread cleanupThread = new Thread(cleaupTask,"ExpiredAbortRequestDiscarderThread");
        cleanupThread.start();
    }

    @Override
    public void stop() {
        // stop must follow start; the flag checks come first and throw IllegalStateException.
        if (!isPCAInitialized) {
            throw new IllegalStateException("Platform channel adapter is not initialized.");
        }
        if (!isPCAStarted) {
            throw new IllegalStateException("Platform channel adapter is not started.");
        }
        try {
            // Cleared first so the background loops exit once they are woken below; any later
            // failure is only logged, leaving the adapter stopped in flag terms.
            isPCAStarted = false;
            requestedOperationManager.unsubscribeDataAvailableEvent();
            // Only a non-registry service holds the endpoint update and heartbeat subscriptions
            // created in start.
            if (!linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid)) {
                UnsubscriptionDetails details = new UnsubscriptionDetails();
                unsubscribeEndpointDetailUpdateEvent(details);
                UnsubscriptionDetails heartbeatDetails = new UnsubscriptionDetails();
                unsubscribeHearbeatRequestEvent(heartbeatDetails);
                // Wakes the heartbeat thread so it sees the cleared flag at once instead of after
                // a full interval.
                synchronized (heartbeatThreadStopObject) {
                    heartbeatThreadStopObject.notifyAll();
                }
            }
            // The handler is told to stop before its thread is interrupted, so the thread sees the
            // stopped state when it comes out of its wait.
            asyncUnsubscribeEventHandler.setPCAStarted(isPCAStarted);
            asyncUnsubscribeEventHandlerThread.interrupt();
            // Non-durable subscriptions still present at stop are only counted and logged, not
            // removed.
            List<String> nonDurableSubscriptionIds = subscriptionMap.getAllNonDurableSubscriptionIds();
            if (null != nonDurableSubscriptionIds && !nonDurableSubscriptionIds.isEmpty()) {
                LOGGER.warn("Event subscriptions leak identified, Total subscriptions still present: '{}'", nonDurableSubscriptionIds.size());
            }
            // Wakes the discarder thread so it exits without waiting out its interval.
            synchronized (discarderThreadStopObject) {
                discarderThreadStopObject.notifyAll();
            }
            configFileWatcher.stopWatcher();
            // Waits at most ten seconds for the unsubscribe handler to end; if it is still
            // running, stop continues anyway.
            asyncUnsubscribeEventHandlerThread.join(10000);
            // Stopped last so the unsubscribe calls above can still use the transport.
            manager.stop();
        } catch (Exception ex) {
            LOGGER.error("Error occured in stopping the Platform SDK Manager, Exception", ex);
        }
    }

    /**
     * Passes true to unSubscribeEvent, so the map entry is removed on this thread instead of being
     * queued to the async handler that stop shuts down right after.
     */
    private void unsubscribeHearbeatRequestEvent(UnsubscriptionDetails heartbeatDetails) {
        try {
            heartbeatDetails.setSubscriptionID(heartbeatRequestSubcriptionId);
            heartbeatDetails.setRequesterServiceID(linkedServiceID);
            unSubscribeEvent(heartbeatDetails, true);
        } catch (Exception ex) {
            // Failures are logged, not thrown, so stop goes on to its remaining steps.
            LOGGER.error("Failed to unsubscribed heartBeatRequestEvent subscription, Subscription ID : '{}', identifiers: '{}', Error : ",
                heartbeatDetails.getSubscriptionID(), Serialize_JSON.getJSONStringForLogging(heartbeatDetails.getEventIdentifiers()), ex);
        }
    }

    /**
     * Same pattern as the heartbeat unsubscribe, using the endpoint update subscription ID saved
     * in start.
     */
    private void unsubscribeEndpointDetailUpdateEvent(UnsubscriptionDetails details) {
        try {
            details.setSubscriptionID(endpointDetailUpdateSubcriptionID);
            details.setRequesterServiceID(linkedServiceID);
            unSubscribeEvent(details, true);
        } catch (Exception ex) {
            LOGGER.error("Failed to unsubscribed endpointDetailUpdateEvent subscription, Subscription ID : '{}', identifiers: '{}' Error : ",
                details.getSubscriptionID(), Serialize_JSON.getJSONStringForLogging(details.getEventIdentifiers()), ex);
        }

    }

    @Override
    public String subscribeEvent(SubscriptionDetails subscribeEvent) throws EventSubscriptionException {
        // Non-durable by default.
        return subscribeEvent(subscribeEvent, false);
    }

    @Override
    public String subscribeEvent(SubscriptionDetails subscribeEvent, boolean isDurable) throws EventSubscriptionException {

        // This is the caller's own map; the all-event path below removes a key from it.
        Map<String, String>  subscriptionIdentifiers = subscribeEvent.getEventIdentifiers();

        // The requester ID is required and at least one event identifier must be given.
        if ((null == subscribeEvent.getRequesterServiceID()) || (subscribeEvent.getRequesterServiceID().isEmpty())) {
            throw new IllegalArgumentException("Requester Service ID cannot be empty");
        } else if (null ==  subscriptionIdentifiers || 0 == subscriptionIdentifiers.size()) {
            throw new IllegalArgumentException("Subscription identifiers cannot be empty");
        }
        // A request object that was already processed counts as a duplicate; with strict checking
        // it is rejected, otherwise it is subscribed again under its same invocation ID.
        if (Message.MessageState.CREATED != subscribeEvent.getCurrentMessageState()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for subscribing an event with invocation ID: '{}', complete request: '{}'",
                    subscribeEvent.getInvocationID(), Serialize_JSON.getJSONStringForLogging(subscribeEvent));
            }
            if (configuration.duplicateSubscribeEventStrictChecking) {
                throw new EventSubscriptionException("Got duplicate request for subscribing an event with invocation ID: " + subscribeEvent.getInvocationID());
            }
        }
        // Looked up before routing: a single identifier with key subscribe_all_event goes to the
        // all-event path with any value, while the all-event value together with other identifiers
        // is rejected.
        String allEventValue = subscriptionIdentifiers.get("subscribe_all_event");
        // With {subscribe_all_event: CI value, type: x} this throws; with {subscribe_all_event:
        // other, type: x} the key is treated as an ordinary identifier and the normal path below
        // runs.
        if (1 < subscriptionIdentifiers.size() && null != allEventValue && SubscriptionDetails.CI_ALL_EVENT_SUBCRIPTION_VALUE.equalsIgnoreCase(allEventValue)) {
            throw new IllegalArgumentException("CI All EVENT can't subcribed with additional parameter");
        } else if (1 == subscriptionIdentifiers.size() && null != allEventValue) {
            return subscribeAllEvent(subscribeEvent, isDurable);
        }
        subscribeEvent.setResponseType(Message.ResponseType.ASYNC);
        subscribeEvent.setCallType(Message.CallType.REQUEST);
        // The subscription ID is the request's invocation ID, so resubmitting the same object
        // reuses the same ID.
        subscribeEvent.setSubscriptionID(subscribeEvent.getInvocationID());
        subscriptionMap.setSusbcriptionDetails(subscribeEvent, isDurable);
        // Marking it PROCESSED makes a later reuse of this object count as a duplicate.
        subscribeEvent.setCurrentMessageState(Message.MessageState.PROCESSED);
        return subscribeEvent.getSubscriptionID();
    }
    private String subscribeAllEvent(SubscriptionDetails  subscribeEvent,boolean isDurable)
            throws EventSubscriptionException {
        // Registers the all-event subscription only on the first call; later calls return the
        // stored ID whatever their own request or durability says.
        if (null == allEventSubcriptionID) {
            LOGGER.info("all event subscribed by service {}",linkedServiceID);
            Map<String, String>  subscriptionIdentifiers = subscribeEvent.getEventIdentifiers();
            // The key is removed from the caller's map, so the stored subscription carries an
            // empty identifier map; a value other than the all-event value registers nothing and
            // leaves the returned ID null.
            String value = subscriptionIdentifiers.remove("subscribe_all_event");
            if(null != value && value.equalsIgnoreCase(SubscriptionDetails.CI_ALL_EVENT_SUBCRIPTION_VALUE)) {

                subscribeEvent.setResponseType(Message.ResponseType.ASYNC);
                subscribeEvent.setCallType(Message.CallType.REQUEST);
                subscribeEvent.setSubscriptionID(subscribeEvent.getInvocationID());
                subscriptionMap.setSusbcriptionDetails(subscribeEvent, isDurable);
                allEventSubcriptionID = subscribeEvent.getSubscriptionID();
            }
        } else {
            LOGGER.info("All event already subscribed with subcription id {}",allEventSubcriptionID);
        }
        return allEventSubcriptionID;
    }

    @Override
    public void unSubscribeEvent(UnsubscriptionDetails unsubscriptionDetails) throws EventUnsubscriptionException {
        // Without the sync flag the removal is queued to the async unsubscribe handler.
        unSubscribeEvent(unsubscriptionDetails, false);
    }

    @Override
    public void unSubscribeEvent(UnsubscriptionDetails unsubscriptionDetails, boolean isSyncCallRequired) throws EventUnsubscriptionException {
        // Only the requester ID is required up front; the subscription ID is checked only when not
        // unsubscribing everything.
        validateNullOrEmpty(unsubscriptionDetails.getRequesterServiceID(), "Requester Service ID cannot be empty");
        // The duplicate rule matches subscribeEvent: strict checking rejects a reused object,
        // otherwise processing continues.
        if (Message.MessageState.CREATED != unsubscriptionDetails.getCurrentMessageState()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for unsubscribing an event with invocation ID: '{}', complete request: '{}'",
                    unsubscriptionDetails.getInvocationID(), Serialize_JSON.getJSONStringForLogging(unsubscriptionDetails));
            }
            if (configuration.duplicateUnSubscribeEventStrictChecking) {
                throw new EventUnsubscriptionException("Got duplicate request for unsubscribing an event with invocation ID: " + unsubscriptionDetails.getInvocationID());
            }
        }
        if(!unsubscriptionDetails.getUnsubscribeAll()){
            validateNullOrEmpty(unsubscriptionDetails.getSubscriptionID(), "subscription id cannot be null or empty");
            // An unknown subscription ID is not an error; it is logged at debug level and the
            // request is still marked processed.
            if (!subscriptionMap.isSusbscriptionPresent(unsubscriptionDetails.getSubscriptionID())) {
                LOGGER.debug("No subscription present for the subscription id: '{}' ", unsubscriptionDetails.getSubscriptionID());
            } else if (!isSyncCallRequired) {
                unsubscriptionDetails.setResponseType(Message.ResponseType.ASYNC);
                unsubscriptionDetails.setCallType(Message.CallType.REQUEST);
                // Removal happens later on the handler's thread, so events may still match the
                // subscription until then.
                asyncUnsubscribeEventHandler.addUnsubscriptionRequest(unsubscriptionDetails);
            } else {
                subscriptionMap.removeSubscriptionDetails(unsubscriptionDetails);
            }
        }
        else {
            // Removes every subscription the map holds, sync, regardless of the sync flag.
            unsubscribeAllEvents(unsubscriptionDetails);
        }
        unsubscriptionDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
    }
    private void unsubscribeAllEvents(UnsubscriptionDetails unsubscriptionDetails)
            throws EventUnsubscriptionException {
        // The same details object is reused with each ID in turn; afterwards it holds the last
        // subscription ID.
        List<String> subscriptionIDs =subscriptionMap.getAllSubscriptionIds();
        for (String subscriptionId : subscriptionIDs) {
            unsubscriptionDetails.setSubscriptionID(subscriptionId);
            unsubscriptionDetails.setResponseType(Message.ResponseType.ASYNC);
            unsubscriptionDetails.setCallType(Message.CallType.REQUEST);
            subscriptionMap.removeSubscriptionDetails(unsubscriptionDetails);
        }
    }

    @Override
    public void raiseEvent(Event event) throws RaiseEventException {
        // Requires a non-null event with a publisher ID and at least one identifier.
        if (null == event) {
            throw new IllegalArgumentException("Event cannot be null");
        }
        if ((null == event.getEventPublisherServiceID()) || (event.getEventPublisherServiceID().isEmpty())) {
            throw new IllegalArgumentException("Event Publisher Service ID cannot be empty");
        } else if (null == event.getEventIdentifiers() || 0 == event.getEventIdentifiers().size()) {
            throw new IllegalArgumentException("Event Identifiers not set.");
        }
        // Same duplicate rule as the other calls, controlled by duplicateRaiseEventStrictChecking.
        if (Message.MessageState.CREATED != event.getCurrentMessageState()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for raising an event with invocation ID: '{}', complete request: '{}'",
                    event.getInvocationID(), Serialize_JSON.getJSONStringForLogging(event));
            }
            if (configuration.duplicateRaiseEventStrictChecking) {
                throw new RaiseEventException("Got duplicate request for raising an event with invocation ID: " + event.getInvocationID());
            }
        }
        // Only the registry itself takes this branch: it does not subscribe to
        // ENDPOINT_DETAIL_UPDATE, so it marks the named requester's cached endpoint dirty when it
        // raises the event.
        if (linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid) && null != event.getEventName()
            && event.getEventName().equalsIgnoreCase("ENDPOINT_DETAIL_UPDATE")) {
            endpointManager.setEndPointDetailDirty(event.getEventIdentifiers().get(EndpointDetailUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID.name().toLowerCase()));
        }
        event.setResponseType(Message.ResponseType.ASYNC);
        try {
            // The operation execution manager may hold the event back; a held-back event is still
            // marked PROCESSED and no error is raised.
            boolean raiseEvent = operationExecutionManager.validateOperationEvent(event);
            if (raiseEvent) {
                // For DATA_AVAILABLE and DATA_UPDATE this may register the DST with the registry
                // and add the schema JSON to the event data before the event is sent.
                postEventValidationProcessor(event);
                manager.raiseEvent(event);
            }
            event.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (OperationLifeCycleEventException | TimeOutException | DataAvailableEventException | IOException
            | DataUpdateEventException ex) {
            // Checked failures from validation, DST registration or sending are wrapped as
            // RaiseEventException; an IllegalArgumentException from registration passes through
            // unwrapped.
            throw new RaiseEventException(ex);
        }
    }

    @Override
    public OperationStatusResponse getOperationStatus(OperationStatusRequest operationStatusRequest) throws OperationStatusException {
        // Requester, target invocation ID, operation ID and replier ID must all be non-empty.
        OperationStatusResponse status = null;
        if ((null == operationStatusRequest.getRequesterServiceID()) || (operationStatusRequest.getRequesterServiceID().isEmpty())) {
            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        } else if (null == operationStatusRequest.getOperationInvocationID() || operationStatusRequest.getOperationInvocationID().isEmpty()) {
            throw new IllegalArgumentException("Invocation ID of the target operation (whose status needs to be known) cannot be empty or null");
        } else if (null == operationStatusRequest.getOperationID() || operationStatusRequest.getOperationID().isEmpty()) {
            throw new IllegalArgumentException("Operation ID cannot be null or empty");
        } else if (null == operationStatusRequest.getReplierServiceID() || operationStatusRequest.getReplierServiceID().isEmpty()) {
            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Duplicate rule controlled by duplicateOperationStatusRequestStrictChecking.
        if (Message.MessageState.CREATED != operationStatusRequest.getCurrentMessageState()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for operation status with invocation ID: '{}', complete request: '{}'",
                    operationStatusRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(operationStatusRequest));
            }
            if (configuration.duplicateOperationStatusRequestStrictChecking) {
                throw new OperationStatusException("Got duplicate request for operation status with invocation ID: " + operationStatusRequest.getInvocationID());
            }
        }
        try {
            operationStatusRequest.setResponseType(Message.ResponseType.SYNC);
            // The status call always goes to a remote endpoint; there is no local data store path
            // here.
            EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationStatusRequest.getReplierServiceID());
            status = manager.getOperationStatus(operationStatusRequest, endpoint);
            operationStatusRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
            return status;
        } catch (EndpointDetailsException ex) {
            throw new OperationStatusException(ex);
        }
    }

	@Override
	public OperationStateChangeResponse changeOperationState(OperationStateChangeRequest operationStateChangeRequest)
			throws OperationStateException {
		// Unlike the other ID checks, the target invocation ID is only tested for null, so an
		// empty string passes.
		OperationStateChangeResponse response = null;

		if (null == operationStateChangeRequest.getRequesterServiceID()
				|| operationStateChangeRequest.getRequesterServiceID().isEmpty())
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");

		if (null == operationStateChangeRequest.getReplierServiceID()
				|| operationStateChangeRequest.getReplierServiceID().isEmpty())
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");

		if (operationStateChangeRequest.getOperationInvocationID() == null)
			throw new IllegalArgumentException("Invocation ID of the target operation (whose status needs to be known) not set.");

		if (null == operationStateChangeRequest.getOperationID() 
				|| operationStateChangeRequest.getOperationID().isEmpty())
			throw new IllegalArgumentException("Operation ID cannot be null or empty");

		// NOT_SET is rejected because it names no state to move to.
		if (OperationStateEnum.NOT_SET == operationStateChangeRequest.getNewOperationState())
			throw new IllegalArgumentException("New Operation State cannot be NOT_SET");

		if (operationStateChangeRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for operation state change with invocation ID: '{}', complete request: '{}'",
						operationStateChangeRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(operationStateChangeRequest));
			}
			// Duplicates of state change requests are governed by the same configuration flag as
			// operation status requests.
			if (configuration.duplicateOperationStatusRequestStrictChecking){
				throw new OperationStateException("Got duplicate request for operation state change with invocation ID: " + operationStateChangeRequest.getInvocationID());
			}
		}

		try {
			operationStateChangeRequest.setResponseType(Message.ResponseType.SYNC);
			// The state change always goes to the replier's remote endpoint.
			EndPointDetails endpoint = this.endpointManager
					.getserviceEndpoint(operationStateChangeRequest.getReplierServiceID());
			response = manager.changeOperationState(operationStateChangeRequest, endpoint);
			operationStateChangeRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException ex) {
			throw new OperationStateException(ex);
		}
		return response;
	}

	@Override
	public DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest dataSetStatisticsRequest)
			throws DatasetStatisticsException {
		// Requester, replier and data set ID must be non-empty.
		DataSetStatisticsResponse response = null;

		if (null == dataSetStatisticsRequest.getRequesterServiceID()
				|| dataSetStatisticsRequest.getRequesterServiceID().isEmpty())
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");

		if (null == dataSetStatisticsRequest.getReplierServiceID()
				|| dataSetStatisticsRequest.getReplierServiceID().isEmpty())
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");

		if (null == dataSetStatisticsRequest.getDataSetID() 
				|| dataSetStatisticsRequest.getDataSetID().isEmpty())
			throw new IllegalArgumentException("Data Set ID cannot be null or empty");

		if (dataSetStatisticsRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for dataset statitistics with invocation ID: '{}', complete request: '{}'",
						dataSetStatisticsRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetStatisticsRequest));
			}
			if (configuration.duplicateDatasetStatisticsRequestStrictChecking){
				throw new DatasetStatisticsException("Got duplicate request for dataset statitistics with invocation ID: " + dataSetStatisticsRequest.getInvocationID());
			}
		}

		try {
			// Replier IDs ending in datastore or cacheservice are answered from the local store;
			// the tabularcache suffix is not in this check and goes remote.
			if (dataSetStatisticsRequest.getReplierServiceID().endsWith("datastore") ||
					dataSetStatisticsRequest.getReplierServiceID().endsWith("cacheservice"))
				response = DataStoreService.processDataSetStatisticsRequest(dataSetStatisticsRequest, datastoreCommunicator);
			else {
				// Only the remote branch sets SYNC and marks the request PROCESSED.
				dataSetStatisticsRequest.setResponseType(Message.ResponseType.SYNC);
				EndPointDetails endpoint = this.endpointManager
						.getserviceEndpoint(dataSetStatisticsRequest.getReplierServiceID());
				response = manager.getDataSetStatistics(dataSetStatisticsRequest, endpoint);
				dataSetStatisticsRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
			}
		} catch (EndpointDetailsException ex) {
			throw new DatasetStatisticsException(ex);
		}
		return response;
	}
	
	@Override
	public DSTSchemaResponse getDSTSchema(DSTSchemaRequest getDSTMetaDataRequest) throws DSTSchemaRequestException {
		// Requester, replier and DST ID must be non-empty.
		DSTSchemaResponse response = null;

		String dstID = getDSTMetaDataRequest.getDSTId();

		validateNullOrEmpty(getDSTMetaDataRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

		validateNullOrEmpty(getDSTMetaDataRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
				
		validateNullOrEmpty(dstID, "Data Set Type cannot be null or empty");

		if (getDSTMetaDataRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for DST schema information with invocation ID: '{}', complete request: '{}'",
						getDSTMetaDataRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(getDSTMetaDataRequest));
			}
			if (configuration.duplicateDSTSchemaRequestStrictChecking){
				throw new DSTSchemaRequestException("Got duplicate request for DST schema information with invocation ID: " + getDSTMetaDataRequest.getInvocationID());
			}
		}

		try {
			getDSTMetaDataRequest.setResponseType(Message.ResponseType.SYNC);
			// When the registry itself asks, the request goes to the replier's endpoint; every
			// other requester gets the DST details through the SR communicator.
			if (getDSTMetaDataRequest.getRequesterServiceID().equals(configuration.serviceRegsitryConfig.serviceid)) {
				EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(getDSTMetaDataRequest.getReplierServiceID());
				response = manager.getDSTMetaData(getDSTMetaDataRequest, endpoint);
			} else {
				DSTDetails dstDetails = srCommunicator.getDSTDetails(getDSTMetaDataRequest);
				// A missing DST becomes a FAILURE response with "DST Details Not found", not an
				// exception.
				if (null != dstDetails) {
					response = new DSTSchemaResponse(getDSTMetaDataRequest);
					response.setDSTId(dstID);
					response.setDSTSchema(dstDetails);
					response.setStatus(Status.SUCCESS);
				} else {
					LOGGER.debug("DST Details not found for dstID {} at '{}' service", dstID, getDSTMetaDataRequest.getReplierServiceID());
					response = new DSTSchemaResponse(getDSTMetaDataRequest);
					response.setDSTId(dstID);
					response.setErrorDesc("DST Details Not found");
					response.setStatus(Status.FAILURE);
				}
			}
			getDSTMetaDataRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException | IOException | OperationExecutionException ex) {
			throw new DSTSchemaRequestException(ex);
		}
		return response;
	}
	
	@Override
	public DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest request)
			throws DatasetMetaDataRequestException {
		// Requester, replier and data set ID must be non-empty.
		DataSetMetaDataResponse response = null;

		validateNullOrEmpty(request.getRequesterServiceID(),
				"Requester Service ID cannot be empty or null");

		validateNullOrEmpty(request.getReplierServiceID(), "Replier Service ID cannot be null or empty");

		validateNullOrEmpty(request.getDataSetID(), "Data Set ID cannot be null or empty");

		if (request.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) { 
				LOGGER.debug("Got duplicate request for Dataset meta data with invocation ID: '{}', complete request: '{}'",
						request.getInvocationID(), Serialize_JSON.getJSONStringForLogging(request));
			}
			if (configuration.duplicateDatasetMetaDataRequestStrictChecking){
				throw new DatasetMetaDataRequestException("Got duplicate request for Dataset meta data with invocation ID: " + request.getInvocationID());
			}
		}

		try {
			// The local path looks up the stored data query registered under the data set ID and
			// reads metadata from the store; it does not mark the request PROCESSED.
			if (request.getReplierServiceID().endsWith("datastore") ||
					request.getReplierServiceID().endsWith("cacheservice")) {
				DataQuery query = getDataStoreQuery(request.getDataSetID());
				response = DataStoreService.getDataSetMetaData(request, datastoreCommunicator, query, request.getDataSetID());
			} else {

				// Logged at error level on every remote metadata fetch.
				LOGGER.error(
						"Call recieved for fetching data set meta, requester service Id: {}, replier service Id: {}, dsId: {}, dstId: {}",
						request.getRequesterServiceID(), request.getReplierServiceID(), request.getDataSetID(),
						request.getDSTId());

				request.setResponseType(Message.ResponseType.SYNC);
				EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(request.getReplierServiceID());
				response = manager.getDataSetMetaData(request, endpoint);

				// Only a successful response is merged with the registry's customization; failures
				// come back unchanged.
				if (null != response && Status.SUCCESS == response.getStatus()) {
					// The DST ID from the request wins; the response's DST ID is used only when
					// the request gave none.
					String dstID = request.getDSTId();
					if (null == dstID) { 
						dstID = response.getDSTId(); 
					} 
					if (null != dstID && !dstID.isEmpty()) { 
						mergeCustomization(request, response, dstID); 
					} else {
						LOGGER.debug("DST ID not found so can't merge customization for dsID {}", request.getDataSetID());
					}
				}

				request.setCurrentMessageState(Message.MessageState.PROCESSED);
			}
		} catch (EndpointDetailsException | IOException | OperationExecutionException
				| DuplicateDSTPropertyExist | NotSupportedException ex) {
			throw new DatasetMetaDataRequestException(ex);
		}
		return response;
	}
	
	@Override
	public StoreFileResponse storeFile(StoreFileRequest request) throws StoreFileException {
		// Serializing the request for the log happens only when debug logging is on.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("storeFile request recieved for {}",Serialize_JSON.getJSONStringForLogging(request));
		}
		long startTime = System.currentTimeMillis();

		StoreFileResponse response = null;

		validateNullOrEmpty(request.getRequesterServiceID(),
				"Requester Service ID cannot be empty or null");

		validateNullOrEmpty(request.getReplierServiceID(),
				"Replier Service ID cannot be null or empty");

		// Both file name and path are required, and the path must point to an existing regular
		// file.
		validateNullOrEmpty(request.getFileName(), "File Name can not be null or empty.");
		
		validateNullOrEmpty(request.getFilePath(), "File Path can not be null or empty.");

		String filePath = request.getFilePath();
		File file = new File(filePath);

		if (!file.exists()) {
			throw new IllegalArgumentException("File does not exist at specified filePath");
		}
		if (file.isDirectory()) {
			throw new IllegalArgumentException("Directory can not be stored.");
		}

		// Only replier IDs ending in datastore are accepted; any other replier, including
		// cacheservice, is rejected with IllegalArgumentException.
		if (request.getReplierServiceID().endsWith("datastore")) {
			response = URLConnectionUtil.writeFileToHostingService(request, this, configuration.commonConfig);
			// SUCCESS is set on whatever the upload helper returns; failures have to come from the
			// helper as exceptions.
			response.setStatus(Status.SUCCESS);
		} else {
			throw new IllegalArgumentException("store File only supported from datastore. but found "
					+ request.getReplierServiceID() + " as replier service Id.");
		}

		request.setCurrentMessageState(Message.MessageState.PROCESSED);

		long endTime = System.currentTimeMillis();

		LOGGER.debug(
				"PERFORMANCE!! Time Taken in storeFile for filePath {} & invocationId {} is {} ms.",
				filePath, request.getInvocationID(), (endTime - startTime));

		return response;
	}

	@Override
	public RetrieveFileResponse retrieveFile(RetrieveFileRequest request,
			RetrieveFileCallbackInterface callBackInterface) throws RetrieveFileException {
		// Same shape as storeFile: the replier must end in datastore and the file identifier is
		// required.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("retrieveFile request recieved for {}",Serialize_JSON.getJSONStringForLogging(request));
		}
		long startTime = System.currentTimeMillis();

		RetrieveFileResponse response = null;

		validateNullOrEmpty(request.getRequesterServiceID(),
				"Requester Service ID cannot be empty or null");

		validateNullOrEmpty(request.getReplierServiceID(),
				"Replier Service ID cannot be null or empty");

		validateNullOrEmpty(request.getFileIdentifier(), "File Identifier can not be null or empty.");

		// The callback is mandatory because file data is delivered through it, in chunks of
		// uploadDataChunkSize.
		if (null == callBackInterface) {
			throw new IllegalArgumentException("callBackInterface can not be null.");
		}

		if (request.getReplierServiceID().endsWith("datastore")) {
			response = URLConnectionUtil.readFileFromHostingService(request, this, callBackInterface, configuration.commonConfig.uploadDataChunkSize);
			response.setStatus(Status.SUCCESS);
		} else {
			throw new IllegalArgumentException("store File only supported from datastore. but found "
					+ request.getReplierServiceID() + " as replier service Id.");
		}

		request.setCurrentMessageState(Message.MessageState.PROCESSED);

		long endTime = System.currentTimeMillis();

		LOGGER.debug(
				"PERFORMANCE!! Time Taken in storeFile for fileIdentifier {} & invocationId {} is {} ms.",
				  request.getFileIdentifier(), request.getInvocationID(), (endTime - startTime));

		return response;
	}
	
	/**
	 * Fetch security permissions for result data of operation response from 
	 * Role based access control service.
	 * 
	 * @param operationResponse - Operation response having result data list
	 * @param serviceInstanceId - service instance id
	 * @param routingInfo - routing info holding user id and exploration id
	 * @throws OperationExecutionException when the access control service gives no data queries
	 */
	private Map<String, List<FilterQuery>> getSecurityPermissions(OperationResponse operationResponse, String serviceInstanceId, RoutingInfo routingInfo)
			throws OperationExecutionException {
		// Always returns a map; it stays empty when routing info, user ID or exploration ID is
		// missing, and then no filters are passed on with the response.
		Map<String, List<FilterQuery>> securityPermissionsMap = new HashMap<>(); 
		if(null != routingInfo) {
			String userId = routingInfo.getRoutingValue(RoutingInfo.RoutingKey.ROUTING_KEY_USERID);
			String explorationId = routingInfo.getRoutingValue(RoutingInfo.RoutingKey.ROUTING_KEY_EXPLORATIONID);
			
			if (null != userId && null != explorationId) {
				// The replier of the response, the service that ran the operation, is sent as the
				// target service whose results are being filtered.
				String requesterService = operationResponse.getReplierServiceID();
				Map<String, DataStoreQuery> dataQueryMap = getDataQueriesFromRBAC(operationResponse.getResultData(), 60000L, 
						explorationId, requesterService, userId, serviceInstanceId, operationResponse.getOperationID());
								
				// getDataQueriesFromRBAC returns null when the response has no result data, which
				// this check treats as no permissions.
				if(null != dataQueryMap && ! dataQueryMap.isEmpty()) {
					for(Map.Entry<String, DataStoreQuery> entry : dataQueryMap.entrySet()) {
						List<FilterQuery> securityPermissions = new ArrayList<>();
						// The queries for each data set are flattened into a list of filter
						// queries; a data set whose queries yield no filters gets no entry.
						FilterUtility.mergePostFilterQueries(entry.getValue(), securityPermissions);
						
						if (!securityPermissions.isEmpty()) {
							// With answers for ds1 and ds2 where only ds1 yields filters, the
							// result is {ds1: [its filters]}.
							securityPermissionsMap.put(entry.getKey(), securityPermissions);
						}
					}
				}
			}		
		}
		return securityPermissionsMap;
	}
	
	/**
	 * Fetch data queries for result data from 
	 * Role based access control service.
	 * 
	 * @param resultData - result data list
	 * @param requesterService - Requester service id i.e. source/requester service on which operation need to be executed
	 * @param userId - user id 
	 * @param serviceInstanceId - service instance id
	 * @return data queries by data set, or null if there is no result data
	 * @throws OperationExecutionException when the call fails, is answered with a failure or
	 * its answer does not deserialize
	 */
	private Map<String, DataStoreQuery> getDataQueriesFromRBAC(List<DSDetails> resultData, 
			long expirationPeriod, String explorationId, String requesterService, String userId, String serviceInstanceId, String operationId)
			throws OperationExecutionException {

		// Builds one single-entry map per result data set, DST ID to its metadata; two result
		// entries of DST a and b give [{a: props}, {b: props}], and two entries of the same DST
		// stay separate.
		Map<String, DataStoreQuery> dataQueryMap = new HashMap<>();
		List<Map<String, List<DSTProperty>>> dstIdDstProperties = new ArrayList<>();

		// Returns null when there is no result data; otherwise the returned map may be empty but
		// is never null.
		if(null != resultData && ! resultData.isEmpty()) {
			for(DSDetails dsDetails : resultData) {
				Map<String, List<DSTProperty>> dstPropertiesMap = new HashMap<>();
				dstPropertiesMap.put(dsDetails.getDST(), dsDetails.getMetaData());
				dstIdDstProperties.add(dstPropertiesMap);
			}
			
			List<OperationRequestParameters> operationParameters = new ArrayList<>();
			// A JSON serialization failure, a failed sync call or a failure answer is logged and
			// thrown, so no result data goes out without its restrictions.
			try {
				operationParameters.add(new OperationRequestParameters(
						"linkedexplorationid", OperationRequestParameters.RequestParameterSourceType.INLINE, explorationId));
				operationParameters.add(new OperationRequestParameters(
						"userid", OperationRequestParameters.RequestParameterSourceType.INLINE, userId));
				operationParameters.add(new OperationRequestParameters(
						"dstidpropertieslist", OperationRequestParameters.RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(dstIdDstProperties)));
				operationParameters.add(new OperationRequestParameters(
						"targetserviceid", OperationRequestParameters.RequestParameterSourceType.INLINE, requesterService));
				operationParameters.add(new OperationRequestParameters(
						"serviceinstanceid", OperationRequestParameters.RequestParameterSourceType.INLINE, serviceInstanceId));
				operationParameters.add(new OperationRequestParameters(
						"executedoperationid", OperationRequestParameters.RequestParameterSourceType.INLINE, operationId));

				OperationRequest operationRequest = new OperationRequest();

				// Sync operations reject -1, so an infinite expiration is replaced by sixty
				// seconds before the call.
				if (expirationPeriod == -1L)
					expirationPeriod = 60000L;

				operationRequest.setExpirationPeriod(expirationPeriod);
				operationRequest.setReplierServiceID("com.dorvitra.service.rolebasedaccesscontrol");
				operationRequest.setOperationID("GETDATAQUERIESFORRESULTDATA");
				// The target service, not this linked service, is set as requester of the access
				// control call.
				operationRequest.setRequesterServiceID(requesterService);
				operationRequest.setOperationParameters(operationParameters);

				OperationResponse operationResponse = performSyncOperation(operationRequest);

				// Response data holds the data queries per source data set under "srcdsdataqueries"
				if (null != operationResponse && operationResponse.getStatus() == Status.SUCCESS) {
					String responseData = operationResponse.getOperationResponseData();
					if (! Strings.isNullOrEmpty(responseData)) {
						Map<String, Map<String, DataStoreQuery>> responseDataMap = null;
						// A response body that does not deserialize is logged and thrown.
						try {
							// Expected shape: {"srcdsdataqueries": {dataSetId: DataStoreQuery}};
							// other top-level keys are ignored.
							responseDataMap = Serialize_JSON.getObject(responseData, new TypeReference<Map<String, Map<String, DataStoreQuery>>>(){});
						} catch (IOException e) {
							LOGGER.error("getDataQueriesFromRBAC Error occured while deserializing dataqueries. sourceDsIds: {}, userid : '{}' explorationid : '{}' exception : ", dstIdDstProperties, userId, explorationId, e);
							throw new OperationExecutionException(e);
						}

						if (null != responseDataMap && ! responseDataMap.isEmpty() 
								&& responseDataMap.containsKey("srcdsdataqueries")) {
							Map<String, DataStoreQuery> dstDataQueries = responseDataMap.get("srcdsdataqueries");
							if (null != dstDataQueries && ! dstDataQueries.isEmpty()) {
								dataQueryMap.putAll(dstDataQueries);
							}
						}
					}
				} else {
					// This is caught just below and wrapped once more, so callers see it as the
					// cause of another OperationExecutionException.
					throw new OperationExecutionException("Access control answered no data queries for user id " + userId);
				}
			} catch (JsonProcessingException | OperationExecutionException e) {
				// The rethrown exception reaches sendOperationResponse, which fails instead of
				// sending results without their restrictions.
				LOGGER.error("Exception while getting rules for dsid: {}, user id: {}, requester service :{}", 
						dstIdDstProperties, userId, requesterService);
				throw new OperationExecutionException(e);
			}
			return dataQueryMap;
		}
		// Null only for missing or empty result data.
		return null;
	}

    /**
     * Merges the Data Set Properties of the response with the customization held by the SR.
     * @param request
     * The {@link DataSetMetaDataRequest} object
     *
     * @param response
     * The {@link DataSetMetaDataResponse} object
     *
     * @param dstID
     * The Data Set Type ID
     *
     * @throws DuplicateDSTPropertyExist
     * @throws OperationExecutionException
     * @throws IOException
     */
    private void mergeCustomization(DataSetMetaDataRequest request,
                                    DataSetMetaDataResponse response,
                                    String dstID)
            throws DuplicateDSTPropertyExist,
            OperationExecutionException, IOException {

        // Get the properties from the response
        List<DSTProperty> properties = response.getDataSetProperties();

        // Return if the list is null or empty
        if (null == properties || properties.isEmpty()) {
            // With no properties there is nothing to merge, and the response keeps what the
            // replier sent.
            return;
        }

        // Initialize the DSTDetails object
        DSTDetails details = new DSTDetails();
        // A throwaway DSTDetails carrying only the ID and the replier's properties; the registry
        // merges its stored customization into it.
        details.setId(dstID);
        details.setProperties(properties);

        // Get the merged configuration from the SR
        details = this.srCommunicator.getMergedDSTDetails(details, request.getRequesterServiceID());

        // Return if the details is null OR the details properties is null or empty
        if (null == details
                || null == details.getProperties()
                || details.getProperties().isEmpty()) {
            // A null or empty merge result leaves the replier's own properties in the response.
            return;
        }

        // Set the merged DST Properties
        response.setDataSetProperties(details.getProperties());
    }

    // Public Methods and APIs for performing Async Operation Request
    @Override
    public void performAsyncOperation(OperationRequest operationRequest)
            throws OperationExecutionException {

        // Throw if the Requester Service ID is null or empty
        if (null == operationRequest.getRequesterServiceID()
                || operationRequest.getRequesterServiceID().isEmpty()) {

            // The three IDs must be non-empty; unlike performSyncOperation, an expiration of -1 is
            // accepted here.
            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == operationRequest.getReplierServiceID()
                || operationRequest.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Operation ID is null or empty
        if (null == operationRequest.getOperationID()
                || operationRequest.getOperationID().isEmpty()) {

            throw new IllegalArgumentException("Operation ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (operationRequest.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing Async Operation with invocation ID: '{}', complete request: '{}'",
                        operationRequest.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(operationRequest));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateOperationRequestStrictChecking) {
                // With strict checking off, a reused request object is sent again under its same
                // invocation ID.
                throw new OperationExecutionException("Got duplicate request for performing Async Operation with invocation ID: "
                        + operationRequest.getInvocationID());
            }
        }

        try {

            // Set the Response Type
            operationRequest.setResponseType(Message.ResponseType.ASYNC);

            // Replier IDs ending in datastore, tabularcache or cacheservice run locally; all
            // others are sent to the replier's endpoint.
            if (!operationRequest.getReplierServiceID().endsWith("datastore")
                    && !operationRequest.getReplierServiceID().endsWith("tabularcache")
                    && !operationRequest.getReplierServiceID().endsWith("cacheservice")) {

                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationRequest.getReplierServiceID());

                // Perform the Async Operation Request
                this.manager.performAsyncOperationRequest(operationRequest, endpoint);
            } else {
                // Fills in the stored data query and, for delete-by-criteria, the transfer mode
                // before the local store sees the request.
                updateRequestObject(operationRequest);
                // Runs on requestExecutor, so this method returns before the store work finishes.
                DataStoreService.performAsyncOperation(operationRequest, getLinkedServiceId(),
                        getCiServiceInterfaceInstance(), this, getDataAccessInterfaceInstance(),
                        this.datastoreCommunicator, requestExecutor);
            }
            // Change the Message state
            operationRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | NotSupportedException | IOException | TimeOutException |
                InterruptedException ex) {

            // Endpoint, transport and interruption failures all reach the caller as
            // OperationExecutionException.
            throw new OperationExecutionException(ex);
        }
    }

    // Public Methods and APIs for performing Sync Operation Request
    @Override
    public OperationResponse performSyncOperation(OperationRequest operationRequest)
            throws OperationExecutionException {

        // Throw if the Requester Service ID is null or empty
        validateNullOrEmpty(operationRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

        // Throw if the Replier Service ID is null or empty
        validateNullOrEmpty(operationRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");

        // Throw if the Operation ID is null or empty
        validateNullOrEmpty(operationRequest.getOperationID(), "Operation ID cannot be null or empty");

        // Throw if the expiration period is -1
        // Sync Operations cannot have expiration period as -1
        if (-1L == operationRequest.getExpirationPeriod()) {
            // A sync call waits for its answer, so an infinite expiration is refused.
            throw new IllegalArgumentException("Expiration Period cannot be -1 (Infinite)");
        }

        // Check if the request has been already made
        if (operationRequest.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing Sync Operation with invocation ID: '{}', complete request: '{}'",
                        operationRequest.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(operationRequest));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateOperationRequestStrictChecking) {
                // With strict checking off, the same object is sent again with its old invocation
                // ID.
                throw new OperationExecutionException("Got duplicate request for performing Sync Operation with invocation ID: "
                        + operationRequest.getInvocationID());
            }
        }

        OperationResponse response = null;

        try {

            // Set the Response Type
            operationRequest.setResponseType(Message.ResponseType.SYNC);
            // Same suffix routing as performAsyncOperation.
            if (!operationRequest.getReplierServiceID().endsWith("datastore")
                    && !operationRequest.getReplierServiceID().endsWith("tabularcache")
                    && !operationRequest.getReplierServiceID().endsWith("cacheservice")) {

                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationRequest.getReplierServiceID());

                // Perform the Operation Requests

                // Manage Operation Request.
                this.requestedOperationManager.manageOperationRequest(operationRequest);

                // The requested operation manager sees the request before sending and may replace
                // the response afterwards, which is what this method returns.
                response = this.manager.performOperationRequest(operationRequest, endpoint);

                // Manage Operation Response.
                response = this.requestedOperationManager.manageOperationResponse(response);
            } else {
                // The local store path skips the requested operation manager.
                updateRequestObject(operationRequest);
                response = DataStoreService.performSyncOperation(operationRequest, getLinkedServiceId(),
                        this, getDataAccessInterfaceInstance(), this.datastoreCommunicator);
            }
            // Change the Message state
            operationRequest.setCurrentMessageState(Message.MessageState.PROCESSED);

            // A null response from the transport or store is returned as is; callers in this class
            // check the status right away.
            return response;
        } catch (EndpointDetailsException | NotSupportedException ex) {

            throw new OperationExecutionException(ex);
        }
    }

    // Public Methods and APIs for performing Operation Request
    @Override
    public OperationResponse performOperation(OperationRequest operationRequest)
            throws OperationExecutionException {

        // Throw if the Requester Service ID is null or empty
        if (null == operationRequest.getRequesterServiceID()
                || operationRequest.getRequesterServiceID().isEmpty()) {

            // Same checks as performSyncOperation except that an expiration of -1 is allowed.
            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == operationRequest.getReplierServiceID()
                || operationRequest.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Operation ID is null or empty
        if (null == operationRequest.getOperationID()
                || operationRequest.getOperationID().isEmpty()) {

            throw new IllegalArgumentException("Operation ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (operationRequest.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing Operation with invocation ID: '{}', complete request: '{}'",
                        operationRequest.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(operationRequest));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateOperationRequestStrictChecking) {
                throw new OperationExecutionException("Got duplicate request for performing Operation with invocation ID: "
                        + operationRequest.getInvocationID());
            }
        }

        // Set the Response Type
        operationRequest.setResponseType(Message.ResponseType.SYNC);

        OperationResponse response = null;

        try {
            // Unlike performSyncOperation, the remote path does not pass through the requested
            // operation manager.
            if (!operationRequest.getReplierServiceID().endsWith("datastore")
                    && !operationRequest.getReplierServiceID().endsWith("tabularcache")
                    && !operationRequest.getReplierServiceID().endsWith("cacheservice")) {
                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationRequest.getReplierServiceID());

                // Perform the operation request
                response = this.manager.performOperationRequest(operationRequest, endpoint);
            } else {
                updateRequestObject(operationRequest);
                response = DataStoreService.performSyncOperation(operationRequest, getLinkedServiceId(), this,
                        getDataAccessInterfaceInstance(), this.datastoreCommunicator);
            }
            // Change the Message state
            operationRequest.setCurrentMessageState(Message.MessageState.PROCESSED);

            return response;
        } catch (EndpointDetailsException | NotSupportedException ex) {
            throw new OperationExecutionException(ex);
        }
    }

    /**
     * @param operationRequest
     * operation request object to update the with data query from operation request parameters if the operation is to
     * fetch data set data
     *
     */

    private void updateRequestObject(OperationRequest operationRequest) {
        // Needs a non-null parameter map; the method only reads and adds parameters.
        Map<String, OperationRequestParameters> parameterMap = operationRequest.getOperationParametersMap();

        // Only tabularcache and datastore repliers get the stored data query; cacheservice
        // requests are left as they are.
        if ((operationRequest.getReplierServiceID().endsWith("tabularcache") ||
                operationRequest.getReplierServiceID().endsWith("datastore"))
                && parameterMap.get("datasetid") != null) {
            String dataQueryId = parameterMap.get("datasetid").getValue();
            List<DataQuery> dataQueryList = new ArrayList<>();
            // The datasetid parameter value is used as the key of a data query held by the
            // operation execution manager.
            DataQuery dataQuery = getDataStoreQuery(dataQueryId);
            if (dataQuery != null) {
                dataQueryList.add(dataQuery);
                // Replaces any data query list already on the request with this single query; when
                // no query is stored, the request keeps its own.
                operationRequest.setDataQuery(dataQueryList);
            }
        }

        // For delete dataset by criteria, add the transfer mode of the parent operation to the parameters
        if (DataStoreService.SupportedOperations.DELETEDATASETBYCRITERIA.name()
                .equalsIgnoreCase(operationRequest.getOperationID()) && parameterMap.get("datasetid") != null) {
            String parentOptInvocationId = operationRequest.getReferenceOperationInvocationId();

            LOGGER.debug("Inside updateRequestObject operation is delete data by criteria, invocation Id : {} and parent operation Invocation Id : {} "
                    , operationRequest.getInvocationID(), parentOptInvocationId);

            if (parentOptInvocationId != null && !parentOptInvocationId.isEmpty()) {
                String datasetId = parameterMap.get("datasetid").getValue();
                // The mode recorded for this data set under the parent operation decides how the
                // delete is applied.
                ICLConstants.TransferDataSetMode trsfrMode = this.operationExecutionManager.getOperationMode(datasetId,
                        parentOptInvocationId);

                LOGGER.debug("Inside updateRequestObject operation is delete data by criteria invocation Id : {}, " +
                                "parent operation Invocation Id : {}, datasetId : {} and tranfermode: {}",
                        operationRequest.getInvocationID(), parentOptInvocationId, datasetId,
                        trsfrMode);

                if (trsfrMode != null) {
                    OperationRequestParameters operationRequestParameters = new OperationRequestParameters();
                    operationRequestParameters.setName("operationTransferMode");
                    operationRequestParameters.setValue(trsfrMode.name());
                    // Adds a parameter named operationTransferMode whose value is the mode's enum
                    // name, so a store handler reads it like any other parameter; no source type
                    // is set on it.
                    operationRequest.getOperationParameters().add(operationRequestParameters);
                }
            }
        }
    }

    // Public Methods and APIs for performing Operation Response
    @Override
    public void sendOperationResponse(OperationResponse operationResponse)
            throws OperationResponseException {

        // Throw if the Operation Response is null
        if (null == operationResponse) {
            // Requester, replier, operation and correlation IDs are required; there is no
            // duplicate-state check in this method.
            throw new IllegalArgumentException("OperationResponse cannot null");
        }

        // Throw if the Requester Service ID is null or empty
        if (null == operationResponse.getRequesterServiceID()
                || operationResponse.getRequesterServiceID().isEmpty()) {

            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == operationResponse.getReplierServiceID()
                || operationResponse.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Operation ID is null or empty
        if (null == operationResponse.getOperationID()
                || operationResponse.getOperationID().isEmpty()) {

            throw new IllegalArgumentException("Operation ID cannot be null or empty");
        }

        // Throw if the Correlation ID is null or empty
        if (null == operationResponse.getCorrelationID()
                || operationResponse.getCorrelationID().isEmpty()) {

            throw new IllegalArgumentException("Correlation id cannot be null or empty");
        }

        try {

            // The correlation ID points back to the original operation request, whose stored
            // details supply the service instance ID used in the access control call.
            Map<String, Object> details = this.operationExecutionManager.getDetailsFromOperationRequest(operationResponse.getCorrelationID(),
                    Arrays.asList("serviceinstanceid"));
            // Get the service instance id
            String serviceInstanceId = (String) details.get("serviceinstanceid");

            // Handle the code path for multiple responses.
            boolean isMultipleResponseDetected =
                    this.operationExecutionManager.validateAndRaiseOperationCompleted(operationResponse, false,
                            this.datastoreCommunicator);

            // Process the Operation Response, if no multiple response was detected
            if (!isMultipleResponseDetected) {
                // Reached only if initialize never created the endpoint manager.
                if (endpointManager == null) {
                    throw new NullPointerException("endpointManager is Null. 'sendAsyncOperationResponse'");
                }
                // Get the Endpoint Details
                EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(operationResponse.getRequesterServiceID());

                // Computed right before sending so the result data goes out with the filters
                // returned by access control; a failed lookup throws and nothing is sent.
                Map<String, List<FilterQuery>> securityPermissionsMap = getSecurityPermissions(operationResponse, serviceInstanceId, operationResponse.getRoutingInfo());
                // Process the Operation Response
                this.manager.processOperationResponse(operationResponse, endpoint, securityPermissionsMap);
            }
            // Change the Message state
            operationResponse.setCurrentMessageState(Message.MessageState.PROCESSED);

        } catch (EndpointDetailsException | CommunicationException | RaiseEventException | InterruptedException
                | DataSizeLimitExceedException | NotSupportedException | IOException | TimeOutException |
                DSTPropertyMismatchException | OperationExecutionException ex) {

            // Failures, including a failed permission lookup, reach the caller as
            // OperationResponseException.
            throw new OperationResponseException(ex);
        }
    }

    // Public Methods and APIs for performing Transfer Dataset cancel request
    @Override
    public void cancelTransferDataSet(TransferCancelDetails transferCancelDetails)
            throws TransferCancelRequestException {

        // Throw if the Requester Service ID is null or empty
        validateNullOrEmpty(transferCancelDetails.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

        // Throw if the Replier Service ID is null or empty
        validateNullOrEmpty(transferCancelDetails.getReplierServiceID(), "Replier Service ID cannot be null or empty");

        // Throw if the Data Set ID is null or empty
        validateNullOrEmpty(transferCancelDetails.getDataSetID(), "Data Set ID cannot be null or empty");

        // Check if the request has been already made
        if (transferCancelDetails.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                // Duplicate rule controlled by duplicateTransferDatasetRequestStrictChecking,
                // shared with transferDataSet.
                LOGGER.debug("Got duplicate request for performing transfer cancel with invocation ID: '{}', complete request: '{}'",
                        transferCancelDetails.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(transferCancelDetails));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateTransferDatasetRequestStrictChecking) {
                throw new TransferCancelRequestException("Got duplicate request for performing transfer cancel with invocation ID: "
                        + transferCancelDetails.getInvocationID());
            }
        }

        // Cancel requests always go to the replier's remote endpoint.
        try {

            // Set the Response Type
            transferCancelDetails.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferCancelDetails.getReplierServiceID());

            // Perform the transfer cancel requests
            this.manager.cancelTransferData(transferCancelDetails, endpoint);

            // Change the Message state
            transferCancelDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new TransferCancelRequestException(ex);
        }
    }

    // Public Methods and APIs for performing Transfer Dataset Request
    @Override
    public void transferDataSet(TransferDataSetDetails transferDataSetDetails)
            throws TransferDatasetRequestException {

        // Throw if the Requester Service ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getRequesterServiceID(), "Requester Service ID cannot be empty or null");

        // Throw if the Replier Service ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getReplierServiceID(), "Replier Service ID cannot be null or empty");

        // Throw if the Data Set ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getDataSetID(), "Data Set ID cannot be null or empty");

        // Throw if the Target Dataset ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getTargetDatasetID(), "Target Data Set ID cannot be null or empty");

        // Throw if the Target Service ID is null or empty
        validateNullOrEmpty(transferDataSetDetails.getTargetServiceID(), "Target Service ID cannot be null or empty");

        // Check if the request has been already made
        if (transferDataSetDetails.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing transfer dataset with invocation ID: '{}', complete request: '{}'",
                        transferDataSetDetails.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(transferDataSetDetails));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateTransferDatasetRequestStrictChecking) {
                throw new TransferDatasetRequestException("Got duplicate request for performing transfer dataset with invocation ID: "
                        + transferDataSetDetails.getInvocationID());
            }
        }

        // The transfer is started asynchronously; its outcome returns later as a transfer data set
        // response message.
        try {
            // Set the Reponse type
            transferDataSetDetails.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferDataSetDetails.getReplierServiceID());

            // Transfer the dataset request
            this.manager.transferData(transferDataSetDetails, endpoint);

            // Change the Message state
            transferDataSetDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new TransferDatasetRequestException(ex);
        }
    }

    // Public Methods and APIs for performing Get Dataset Request
    @Override
    public void getDataSet(GetDataSetRequestDetails getDataSetDetails)
            throws GetDatasetRequestException {

        // Throw if the Requester Service ID is null or empty
        if (null == getDataSetDetails.getRequesterServiceID()
                || getDataSetDetails.getRequesterServiceID().isEmpty()) {

            // Requester, replier and data set ID must be non-empty.
            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == getDataSetDetails.getReplierServiceID()
                || getDataSetDetails.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Throw if the Data Set ID is null or empty
        if (null == getDataSetDetails.getDataSetID()
                || getDataSetDetails.getDataSetID().isEmpty()) {

            throw new IllegalArgumentException("Data Set ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (getDataSetDetails.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for performing get dataset with invocation ID: '{}', complete request: '{}'",
                        getDataSetDetails.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(getDataSetDetails));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateGetDatasetRequestStrictChecking) {
                throw new GetDatasetRequestException("Got duplicate request for performing get dataset with invocation ID: "
                        + getDataSetDetails.getInvocationID());
            }
        }

        // The data comes back later through incoming process data set messages and a get data set
        // response.
        try {
            // Set the Response type
            getDataSetDetails.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(getDataSetDetails.getReplierServiceID());

            // Make the Get Dataset Request
            this.manager.getDataSet(getDataSetDetails, endpoint);

            // Change the Message state
            getDataSetDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new GetDatasetRequestException(ex);
        }
    }

    // Public Methods and APIs for sending the Transfer Cancel Response
    @Override
    public void sendTransferCancelResponse(StatusMessage transferCancelStatus)
            throws SendTransferCancelResponseException {

        // Throw if the Requester Service ID is null or empty
        if (null == transferCancelStatus.getRequesterServiceID()
                || transferCancelStatus.getRequesterServiceID().isEmpty()) {

            // Requester and replier IDs are required.
            throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
        }

        // Throw if the Replier Service ID is null or empty
        if (null == transferCancelStatus.getReplierServiceID()
                || transferCancelStatus.getReplierServiceID().isEmpty()) {

            throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
        }

        // Check if the request has been already made
        if (transferCancelStatus.getCurrentMessageState() != Message.MessageState.CREATED) {

            // Log some details
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for sending transfer cancel response with invocation ID: '{}', complete request: '{}'",
                        transferCancelStatus.getInvocationID(),
                        Serialize_JSON.getJSONStringForLogging(transferCancelStatus));
            }

            // Throw an exception if strict checking is turned on
            if (this.configuration.duplicateSendTransferDatasetResponseStrictChecking) {
                throw new SendTransferCancelResponseException("Got duplicate request for sending transfer cancel response with invocation ID: "
                        + transferCancelStatus.getInvocationID());
            }
        }

        // A response goes to the requester's endpoint, not the replier's.
        try {

            // Set the response type
            transferCancelStatus.setResponseType(Message.ResponseType.ASYNC);

            // Get the Endpoint Details
            EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferCancelStatus.getRequesterServiceID());

            // Send Transfer Data Set Response
            this.manager.sendTransferDataSetResponse(transferCancelStatus, endpoint);

            // Change the Message state
            transferCancelStatus.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (EndpointDetailsException | InterruptedException | NotSupportedException | IOException | TimeOutException ex) {

            throw new SendTransferCancelResponseException(ex);
        }
    }

	
	
	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendTransferDataSetResponse(com.dorvitra.platformsdk.businesstypes.StatusMessage)
	 */
	@Override
	public void sendTransferDataSetResponse(StatusMessage transferDataSetStatus) throws SendTransferDatasetResponseException {
		// Requester and replier IDs are required.
		if (null == transferDataSetStatus.getRequesterServiceID() || transferDataSetStatus.getRequesterServiceID().isEmpty()) {
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
		}
		if (null == transferDataSetStatus.getReplierServiceID() || transferDataSetStatus.getReplierServiceID().isEmpty()) {
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
		}
		if(transferDataSetStatus.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending transfer dataset response with invocation ID: '{}', complete request: '{}'", transferDataSetStatus.getInvocationID(), Serialize_JSON.getJSONStringForLogging(transferDataSetStatus));
			}
			if(configuration.duplicateSendTransferDatasetResponseStrictChecking) {
				throw new SendTransferDatasetResponseException("Got duplicate request for sending transfer dataset response with invocation ID: " + transferDataSetStatus.getInvocationID());
			}
		}
		try {
			transferDataSetStatus.setResponseType(Message.ResponseType.ASYNC);
			// Addressed to the requester, which started the transfer.
			EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(transferDataSetStatus.getRequesterServiceID());
			manager.sendTransferDataSetResponse(transferDataSetStatus,endpoint);
			transferDataSetStatus.setCurrentMessageState(Message.MessageState.PROCESSED);
		}  catch (EndpointDetailsException  | InterruptedException | NotSupportedException |  IOException |  TimeOutException ex) {
			throw new SendTransferDatasetResponseException(ex);
		} 
	}

	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendGetDataSetResponse(com.dorvitra.platformsdk.businesstypes.StatusMessage)
	 */
	@Override
	public void sendGetDataSetResponse(StatusMessage getDataSetStatus) throws GetDatasetResponseException {
		// Requester and replier IDs are required.
		if (null == getDataSetStatus.getRequesterServiceID() || getDataSetStatus.getRequesterServiceID().isEmpty()) {
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
		}
		if (null == getDataSetStatus.getReplierServiceID() || getDataSetStatus.getReplierServiceID().isEmpty()) {
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
		}
		if(getDataSetStatus.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending get dataset response with invocation ID: '{}', complete request: '{}'", getDataSetStatus.getInvocationID(), Serialize_JSON.getJSONStringForLogging(getDataSetStatus));
			}
			if(configuration.duplicateGetDatasetResponseStrictChecking) {
				throw new GetDatasetResponseException("Got duplicate request for sending get dataset response with invocation ID: " + getDataSetStatus.getInvocationID());
			}
		}
		try {
			getDataSetStatus.setResponseType(Message.ResponseType.ASYNC);
			// Addressed to the requester of the get data set call.
			EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(getDataSetStatus.getRequesterServiceID());
			manager.sendGetDataSetResponse(getDataSetStatus, endpoint);
			getDataSetStatus.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException  | InterruptedException | NotSupportedException |  IOException |  TimeOutException ex) {
			throw new GetDatasetResponseException(ex);
		} 
	}

	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendDataSetMetaData(com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest)
	 */
	@Override
	public StatusMessage sendDataSetMetaData(
			ProcessDataSetMetaDataRequest dataSetMetaData)
					throws SendDatasetMetaDataRequestException {
		// Requester and replier IDs are checked before the data store shortcut.
		StatusMessage status = null;
		if (null == dataSetMetaData.getRequesterServiceID() || dataSetMetaData.getRequesterServiceID().isEmpty()) {
			throw new IllegalArgumentException("Requester Service ID cannot be empty or null");
		}
		if (null == dataSetMetaData.getReplierServiceID() || dataSetMetaData.getReplierServiceID().isEmpty()) {
			throw new IllegalArgumentException("Replier Service ID cannot be null or empty");
		}
		// For data store and cache service repliers the call returns at once with a status built
		// from the request, before the data set ID, properties and duplicate checks and without
		// contacting any service.
		if(dataSetMetaData.getReplierServiceID().endsWith("datastore") || dataSetMetaData.getReplierServiceID().endsWith("cacheservice")) {
			return new StatusMessage(dataSetMetaData);
		}
		if (null == dataSetMetaData.getDataSetID() || dataSetMetaData.getDataSetID().isEmpty()) {
			throw new IllegalArgumentException("Data Set ID cannot be null or empty");
		}
		// Remote repliers need a non-empty property list.
		if (null == dataSetMetaData.getDataSetProperties() || dataSetMetaData.getDataSetProperties().isEmpty()) {
			throw new IllegalArgumentException("Data Set attributes cannot be null or empty");
		}	
		if(dataSetMetaData.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending get dataset metadata with invocation ID: '{}', complete request: '{}'", dataSetMetaData.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetMetaData));
			}
			if(configuration.duplicateSendDatasetMetaDataRequestStrictChecking) {
				throw new SendDatasetMetaDataRequestException("Got duplicate request for sending get dataset metadata with invocation ID: " + dataSetMetaData.getInvocationID());
			}
		}
		try {
			dataSetMetaData.setResponseType(Message.ResponseType.SYNC);
			EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(dataSetMetaData.getReplierServiceID());
			// Sent synchronously; the replier's status message is returned as is.
			status = manager.processDataSetMetaData(dataSetMetaData, endpoint);
			dataSetMetaData.setCurrentMessageState(Message.MessageState.PROCESSED);
		} catch (EndpointDetailsException   | NotSupportedException ex) {
				throw new SendDatasetMetaDataRequestException(ex);
		} 
		return status;
	}


	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendDataSet(com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest)
	 */
	@Override
	public StatusMessage sendDataSet(ProcessDataSetRequest dataSetRequest) throws SendDatasetRequestException {
		// Validation includes the duplicate check and, under strict DST checking, non-empty
		// properties when a DST ID is given.
		StatusMessage statusMessage = null;
		validateDataSetRequest(dataSetRequest);
		// Data for an aborted parent operation is dropped with a FAILURE status and error code -1
		// instead of an exception.
		if (this.operationExecutionManager.isOperationAborted(dataSetRequest.getDataSetID(), 
				dataSetRequest.getParentInvocationId())) {
			statusMessage = new StatusMessage(dataSetRequest);
			statusMessage.setStatus(Status.FAILURE);
			statusMessage.setErrorCode("-1");
			statusMessage.setErrorDesc("Drop the data for datasetId "+dataSetRequest.getDataSetID()+" as operation was aborted for invocationId "+dataSetRequest.getParentInvocationId());
			return statusMessage;
		}
		// Data store and cache service repliers ingest locally; other repliers receive the data
		// through the transport.
		if(dataSetRequest.getReplierServiceID().endsWith("datastore") || dataSetRequest.getReplierServiceID().endsWith("cacheservice")) {
			try {
				statusMessage = sendDataToDataStore(dataSetRequest);
			} catch (DSTPropertyMismatchException ex) {
				LOGGER.error("Exception in sendDataSet for dsId {}, dst {}, co-relationId {}, invocationId {}, requesterService {}, replierService {}. Exception : ",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getCorrelationID(),dataSetRequest.getInvocationID(),dataSetRequest.getRequesterServiceID(),dataSetRequest.getReplierServiceID(),ex);
				throw new SendDatasetRequestException(ex);
			}
		} else {
			try {
				// Slot 0 holds the records and slot 1 the metadata map; when conversion is
				// required both are produced by the converter, which replaces this array.
				Object[] processedData= new Object[2];
				if(dataSetRequest.getDataConversionRequired()) {
					processedData = DataSetPreprocessorUtil.convertDataSetForMessage(dataSetRequest.getRecords(),dataSetRequest.getDataSetProperties(),false,null);
				} else {
					processedData[0] = dataSetRequest.getRecords();
					processedData[1] = DataSetPreprocessorUtil.getMetaDataMapForRecords(dataSetRequest.getDataSetProperties());
				}
				dataSetRequest.setResponseType(Message.ResponseType.SYNC);			
				EndPointDetails endpoint = this.endpointManager.getserviceEndpoint(dataSetRequest.getReplierServiceID());
				statusMessage = manager.processDataSet(dataSetRequest,endpoint,processedData);
				dataSetRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
			} catch (EndpointDetailsException | NotSupportedException | DSTPropertyMismatchException ex) {
				LOGGER.error("Exception in sendDataSet for dsId {}, dst {}, co-relationId {}, invocationId {}, requesterService {}, replierService {}. Exception : ",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getCorrelationID(),dataSetRequest.getInvocationID(),dataSetRequest.getRequesterServiceID(),dataSetRequest.getReplierServiceID(),ex);
				throw new SendDatasetRequestException(ex);
			}
		}	
		return statusMessage;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#deleteDataSetRecord
	 * (com.dorvitra.platformsdk.businesstypes.DeleteDataSetRequest)
	 */
	
	@Override
	public StatusMessage deleteDataSetRecord(DeleteDataSetRequest dataSetRequest) throws DeleteDatasetRequestException {
		// Validation covers IDs and the duplicate check; no property check is made for deletes.
		LOGGER.debug("Entry deleteDataSetRecord");
		StatusMessage statusMessage = null;
		validateDataSetRequest(dataSetRequest);
		// Same abort rule as sendDataSet: data for an aborted parent operation is dropped with
		// error code -1.
		if (this.operationExecutionManager.isOperationAborted(dataSetRequest.getDataSetID(),
				dataSetRequest.getParentInvocationId())) {
			statusMessage = new StatusMessage(dataSetRequest);
			statusMessage.setStatus(Status.FAILURE);
			statusMessage.setErrorCode("-1");
			statusMessage.setErrorDesc("Drop the data for datasetId " + dataSetRequest.getDataSetID()
					+ " as operation was aborted for invocationId " + dataSetRequest.getParentInvocationId());
			return statusMessage;
		}
		try {
			// Deletes are supported only by data store and cache service repliers; others get
			// NotSupportedException, wrapped for the caller.
			if (dataSetRequest.getReplierServiceID().endsWith("datastore")
					|| dataSetRequest.getReplierServiceID().endsWith("cacheservice")) {
				statusMessage = deleteDataFromStore(dataSetRequest);
			} else {
				throw new NotSupportedException("Data Delete is not supported by provided replier service"
						+ dataSetRequest.getReplierServiceID() + ", requester service: "
						+ dataSetRequest.getRequesterServiceID());
			}
		} catch (NotSupportedException ex) {
			LOGGER.error("Unable to process delete request for dsId: {}, dstId: {}, requester service: {}, Exception:{}",
					dataSetRequest.getDataSetID(), dataSetRequest.getDSTId(), dataSetRequest.getRequesterServiceID(),
					ex);
			throw new DeleteDatasetRequestException(ex);
		}
		return statusMessage;
	}
	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#updateDataSet(com.dorvitra.platformsdk.businesstypes.UpdateDataSetRequest)
	 */
	@Override
	public StatusMessage updateDataSet(UpdateDataSetRequest dataSetRequest) throws UpdateDatasetRequestException {
		StatusMessage statusMessage = null;
		try {
			// Validation throws SendDatasetRequestException, which is rewrapped to keep this
			// method's declared exception type.
			validateUpdateDataSetRequest(dataSetRequest);
		} catch (SendDatasetRequestException e1) {
			throw new UpdateDatasetRequestException(e1);
		}
		// Same abort rule as sendDataSet.
		if (this.operationExecutionManager.isOperationAborted(dataSetRequest.getDataSetID(), 
				dataSetRequest.getParentInvocationId())) {
			statusMessage = new StatusMessage(dataSetRequest);
			statusMessage.setStatus(Status.FAILURE);
			statusMessage.setErrorCode("-1");
			statusMessage.setErrorDesc("Drop the data for datasetId "+dataSetRequest.getDataSetID()+" as operation was aborted for invocationId "+dataSetRequest.getParentInvocationId());
			return statusMessage;
		}
		try {	
			if(dataSetRequest.getReplierServiceID().endsWith("datastore") || dataSetRequest.getReplierServiceID().endsWith("cacheservice")) {
				// The raised event name must be on the request before the update is sent to the
				// store.
				updateEventDetailsInRequest(dataSetRequest);
				statusMessage = sendDataForUpdateToDataStore(dataSetRequest);
			} else {
				throw new NotSupportedException("Data update is not supported by provided replier service"+dataSetRequest.getReplierServiceID()+", requester service: "+dataSetRequest.getRequesterServiceID());
			}
		} catch (DSTPropertyMismatchException ex) {
			// On a data type mismatch an error event carrying the mismatch message is raised, then
			// the update fails.
			Event dstPropertyDataTypeMismatchExceptionEvent = new Event();
			Map<String,String> dstPropertyDataTypeMismatchExceptionEventData = new HashMap<String, String>();
			dstPropertyDataTypeMismatchExceptionEvent.setEventContextId(dataSetRequest.getInvocationID());
			dstPropertyDataTypeMismatchExceptionEvent.setCorrelationID(dataSetRequest.getInvocationID());
			dstPropertyDataTypeMismatchExceptionEvent.setEventName("PSDK_ERR_DST_PROPERTIES_DATATYPE_MISMATCH");
			dstPropertyDataTypeMismatchExceptionEvent.setEventPublisherServiceID(this.linkedServiceID);
			dstPropertyDataTypeMismatchExceptionEvent.setEventVersion("1.0");
			dstPropertyDataTypeMismatchExceptionEventData.put("DATATYPE_MISMATCH_RECORD", ex.getMessage());
			dstPropertyDataTypeMismatchExceptionEvent.setIsPersistenceRequired(false);
			dstPropertyDataTypeMismatchExceptionEvent.setEventData(dstPropertyDataTypeMismatchExceptionEventData);
			try {
				// If raising the event fails, that failure is thrown instead of the original
				// mismatch.
				raiseEvent(dstPropertyDataTypeMismatchExceptionEvent);
			} catch (RaiseEventException e) {
				LOGGER.error("Unable to raise update event for dsId: {}, dstId: {}, requester service: {}, Exception:{}",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getRequesterServiceID(),e);
				throw new UpdateDatasetRequestException(e);
			}
			throw new UpdateDatasetRequestException(ex);
		} catch (NotSupportedException ex) {
			LOGGER.error("Unable to process update request for dsId: {}, dstId: {}, requester service: {}, Exception:{}",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getRequesterServiceID(),ex);
			throw new UpdateDatasetRequestException(ex);
		} catch (DataStoreException e) {
			LOGGER.error("Unable to get storage information in update request for dsId: {}, dstId: {}, requester service: {}, Exception:{}",dataSetRequest.getDataSetID(),dataSetRequest.getDSTId(),dataSetRequest.getRequesterServiceID(),e);
			throw new UpdateDatasetRequestException(e);
		}
		return statusMessage;
	}
	
	private void updateEventDetailsInRequest(UpdateDataSetRequest datasetRequest) {
		// Only an empty event name is filled in, from the running operation recorded under the DST
		// ID and parent invocation ID; a name already set is kept.
		if(null == datasetRequest.getRaisedEventName() || datasetRequest.getRaisedEventName().isEmpty()) {
			String dstId = datasetRequest.getDSTId();
			String parentInvocationId = datasetRequest.getParentInvocationId();
			String eventName = this.operationExecutionManager.getRaisedEventName(dstId, parentInvocationId);
			if(null != eventName) {
				datasetRequest.setRaisedEventName(eventName);
			} else {
				// The update still proceeds without an event name.
				LOGGER.error("eventName found null in RunningOperationInfo of UpdateDataSetRequest for dstId {} ", dstId);
			}
		} else {
			LOGGER.info("RaisedEventName in UpdateDataSetRequest for dstId {} ",datasetRequest.getDSTId());
		}
	}

	/* (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#sendAsyncOperationResponse(com.dorvitra.platformsdk.businesstypes.OperationResponse)
	 */
	@Override
	public void sendAsyncOperationResponse (OperationResponse operationResponse) throws OperationResponseException {
		// Async and sync operation responses follow the same path.
		sendOperationResponse(operationResponse);
	}
	
	private void validateDataSetRequest(ProcessDataSetRequest dataSetRequest) throws SendDatasetRequestException {
		validateNullOrEmpty(dataSetRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");
		validateNullOrEmpty(dataSetRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
		validateNullOrEmpty(dataSetRequest.getDataSetID(), "Data set ID cannot be null or empty");
		// With strict DST checking on, a request naming a DST must carry its properties.
		if (null != dataSetRequest.getDSTId() && !dataSetRequest.getDSTId().isEmpty()) {
			if (configuration.dstPropertiesDataTypeMismatchStrictChecking) {
				if (null == dataSetRequest.getDataSetProperties() || dataSetRequest.getDataSetProperties().isEmpty()) {
					throw new IllegalArgumentException("Data set Properties cannot be null or empty");
				}
			}
		}
		// A reused request object is rejected only when duplicateSendDatasetRequestStrictChecking
		// is on.
		if(dataSetRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending dataset with invocation ID: '{}', complete request: '{}'", dataSetRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetRequest));
			}
			if(configuration.duplicateSendDatasetRequestStrictChecking) {
				throw new SendDatasetRequestException("Got duplicate request for sending dataset with invocation ID: " + dataSetRequest.getInvocationID());
			}
		}
	}
	
	private void validateDataSetRequest(DeleteDataSetRequest dataSetRequest) throws DeleteDatasetRequestException {
		validateNullOrEmpty(dataSetRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");
		validateNullOrEmpty(dataSetRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
		validateNullOrEmpty(dataSetRequest.getDataSetID(), "Data set ID cannot be null or empty");

		if (dataSetRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending dataset with invocation ID: '{}', complete request: '{}'",
						dataSetRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetRequest));
			}
			// Delete requests share the send data set duplicate flag.
			if (configuration.duplicateSendDatasetRequestStrictChecking) {
				throw new DeleteDatasetRequestException(
						"Got duplicate request for sending dataset with invocation ID: "
								+ dataSetRequest.getInvocationID());
			}
		}
		
	}
	
	/**
	 * Same rules as validateDataSetRequest for sends, applied to update requests.
	 */
	private void validateUpdateDataSetRequest(UpdateDataSetRequest dataSetRequest) throws SendDatasetRequestException {
		validateNullOrEmpty(dataSetRequest.getRequesterServiceID(), "Requester Service ID cannot be empty or null");
		validateNullOrEmpty(dataSetRequest.getReplierServiceID(), "Replier Service ID cannot be null or empty");
		validateNullOrEmpty(dataSetRequest.getDataSetID(), "Data set ID cannot be null or empty");
		if (null != dataSetRequest.getDSTId() && !dataSetRequest.getDSTId().isEmpty()) {
			if (configuration.dstPropertiesDataTypeMismatchStrictChecking) {
				if (null == dataSetRequest.getDataSetProperties() || dataSetRequest.getDataSetProperties().isEmpty()) {
					throw new IllegalArgumentException("Data set Properties cannot be null or empty");
				}
			}
		}
		if(dataSetRequest.getCurrentMessageState() != Message.MessageState.CREATED) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got duplicate request for sending dataset with invocation ID: '{}', complete request: '{}'", dataSetRequest.getInvocationID(), Serialize_JSON.getJSONStringForLogging(dataSetRequest));
			}
			if(configuration.duplicateSendDatasetRequestStrictChecking) {
				throw new SendDatasetRequestException("Got duplicate request for sending dataset with invocation ID: " + dataSetRequest.getInvocationID());
			}
		}
	}

    /**
     * Requires properties whatever the strict flag says, because the store needs them to map the
     * records.
     */
    private StatusMessage sendDataToDataStore(ProcessDataSetRequest dataSetRequest)
            throws SendDatasetRequestException, DSTPropertyMismatchException {
        StatusMessage statusMessage = new StatusMessage(dataSetRequest);
        if (null == dataSetRequest.getDataSetProperties()
                || dataSetRequest.getDataSetProperties().isEmpty()) {
            throw new IllegalArgumentException(
                    "DST Property can not be null or empty in send Data Request");
        }
        try {
            // The insert info, the output filters and selected columns, the user, service
            // instance, replier and operation IDs all come from what the operation execution
            // manager recorded for the parent invocation.
            DataSetInsertOtherInfo otherInfo = operationExecutionManager
                    .getDataSetInsertInfo(dataSetRequest);
            List<FilterQuery> filters = operationExecutionManager.getOutputDataQuery(
                    dataSetRequest.getParentInvocationId(), dataSetRequest.getDataSetID());
            Set<String> selectedColumns = operationExecutionManager.getSelectedColumns(
                    dataSetRequest.getParentInvocationId(), dataSetRequest.getDataSetID());
            String userId = operationExecutionManager
                    .getRequesterUserId(dataSetRequest.getParentInvocationId());
            String serviceInstanceId = operationExecutionManager
                    .getServiceInstanceId(dataSetRequest.getParentInvocationId());
            String replierServiceId = operationExecutionManager
                    .getReplierServiceId(dataSetRequest.getParentInvocationId());
            String operationId = operationExecutionManager
                    .getOperationId(dataSetRequest.getParentInvocationId());
            // Returns the number of records stored after filtering; a positive count is added to
            // the records generated by the operation.
            long filteredRecordCount = DataStoreService.storeDataToStorageService(dataSetRequest,
                    dataSetRequest.getMessage(), datastoreCommunicator, this, otherInfo, filters,
                    selectedColumns, userId, replierServiceId, serviceInstanceId, operationId);
            if (filteredRecordCount > 0) {
                operationExecutionManager.updateRecordGeneratedByOperation(
                        dataSetRequest.getDataSetID(), dataSetRequest.getParentInvocationId(),
                        filteredRecordCount);
            }
        } catch (DataStoreException ex) {
            // Codes starting with DS_RES_ mark a failed restore; these are also recorded as error
            // info on the data set so the operation can report them.
            if (null != ex.getErrorCode() && ex.getErrorCode().startsWith("DS_RES_")) {
                LOGGER.error(
                        "Error occurred while ingesting data since restore failed for DataSetId: '{}', ErrorCode: '{}', ErrorDesc: '{}', Exception : ",
                        dataSetRequest.getDataSetID(), ex.getErrorCode(), ex.getMessage(), ex);
                operationExecutionManager.setErrorInfo(dataSetRequest.getDataSetID(),
                        ex.getErrorCode(), ex.getMessage());
            } else {
                LOGGER.error("Error occurred while ingesting data DataSetId: "
                        + dataSetRequest.getDataSetID() + " Exception:'{}'", ex);
            }
            // Only the message is kept in the rethrown exception, not the cause.
            throw new SendDatasetRequestException(ex.getMessage());
        }
        statusMessage.setStatus(Status.SUCCESS);
        return statusMessage;
    }

    /**
     * Same error handling as sendDataToDataStore, for deletes.
     */
    private StatusMessage deleteDataFromStore(DeleteDataSetRequest dataSetRequest)
            throws DeleteDatasetRequestException {
        StatusMessage statusMessage = new StatusMessage(dataSetRequest);

        try {
            DataStoreService.deleteDataFromStorageService(dataSetRequest,
                    datastoreCommunicator, this);
        } catch (DataStoreException ex) {
            if (null != ex.getErrorCode() && ex.getErrorCode().startsWith("DS_RES_")) {
                LOGGER.error(
                        "Error occurred while deleting data since restore failed for DataSetId: '{}', ErrorCode: '{}', ErrorDesc: '{}', Exception : ",
                        dataSetRequest.getDataSetID(), ex.getErrorCode(), ex.getMessage(), ex);
                operationExecutionManager.setErrorInfo(dataSetRequest.getDataSetID(),
                        ex.getErrorCode(), ex.getMessage());
            } else {
                LOGGER.error("Error occurred while deleting data DataSetId: "
                        + dataSetRequest.getDataSetID() + " Exception:'{}'", ex);
            }
            throw new DeleteDatasetRequestException(ex.getMessage());

        }
        statusMessage.setStatus(Status.SUCCESS);
        return statusMessage;

    }

    private StatusMessage sendDataForUpdateToDataStore(UpdateDataSetRequest dataSetRequest)
            throws UpdateDatasetRequestException, DataStoreException, DSTPropertyMismatchException {
        // Without a parent invocation ID the transfer mode stays null and the store decides how to
        // apply the update.
        String parentOptInvocationId = dataSetRequest.getParentInvocationId();
        ICLConstants.TransferDataSetMode trsfrMode = null;
        if (parentOptInvocationId != null && !parentOptInvocationId.isEmpty()) {
            trsfrMode = operationExecutionManager.getOperationMode(dataSetRequest.getDataSetID(),
                    parentOptInvocationId);
        }
        return DataStoreService.sendDataForUpdate(dataSetRequest, dataSetRequest.getMessage(),
                datastoreCommunicator, this, trsfrMode);
    }

    /**
     * Shared validator; every violation is an IllegalArgumentException with the given message.
     */
    private void validateNullOrEmpty(String value, String msg) {
        if ((null == value) || (value.isEmpty())) {
            throw new IllegalArgumentException(msg);
        }
    }

    void processAsyncIncomingMessage(final Message message) {
        // Only warns when the active-thread percentage is over the threshold; the task is still
        // submitted.
        if (ExcecutorServiceHelperUtility.returnActiveThreadPercentage(
                platformAsyncMessageExecutor) > configuration.maxThreasholdPercent) {
            LOGGER.warn(
                    "ThreadPool limit greater than {}% in:{},method:{}, Thread Name:{},Active thread count:{},Total thread count:{}",
                    configuration.maxThreasholdPercent, this.getClass(),
                    " processAsyncIncomingMessage ", platformAsyncMessageExecutor,
                    platformAsyncMessageExecutor.getActiveCount(),
                    platformAsyncMessageExecutor.getMaximumPoolSize());
        }
        // Each message runs on its own pool task, so messages can be processed out of arrival
        // order.
        Runnable asyncProcessMessageTask = () -> {
            long startTime = System.currentTimeMillis();
            try {
                // Exceptions end the task with a log entry; no reply is sent for failures that
                // escape the per-type handlers.
                processIncomingMessage(message);
            } catch (Exception e) {
                LOGGER.error("Error occured in Processing Message Error : ", e);
            } catch (ThreadDeath e) {
                LOGGER.error("Error occured in Processing Message Error : ", e);
                throw e;
            } finally {
                long endTime = System.currentTimeMillis();
                // Tasks that take at least minTimeConsumedByThreadToLog milliseconds are logged
                // with their thread name and duration.
                if ((endTime - startTime) >= configuration.minTimeConsumedByThreadToLog) {
                    LOGGER.warn(
                            "Total Time Required to Process Incoming Message In Thread : '{}', Time Taken : '{}'",
                            Thread.currentThread().getName(), (endTime - startTime));
                }
            }
        };
        // The pool's queue has no bound, so tasks are not rejected while it runs; after
        // deInitialize shuts it down, execute throws RejectedExecutionException.
        platformAsyncMessageExecutor.execute(asyncProcessMessageTask);
    }

    void processIncomingMessage(Message message)
            throws EndpointDetailsException, InterruptedException, TimeOutException,
            NotSupportedException, IOException, CommunicationException, DataSizeLimitExceedException {

        // Each inbound type goes to one handler; request handlers reply to the requester, response
        // handlers pass the message to the service or requested operation manager.
        switch (message.getType()) {
            case TRANSFER_DATA_SET_REQUEST:
                transferDataSetRequest(message);
                break;
            case TRANSFER_CANCEL_REQUEST:
                cancelTransferRequest(message);
                break;
            case GET_DATA_SET_REQUEST:
                getDataSetRequest(message);
                break;
            case DATA_SET_STATISTICS_REQUEST:
                dataSetStatisticsRequest(message);
                break;
            case PROCESS_DATA_SET_REQUEST:
                processDataSetRequest(message);
                break;
            case DST_SCHEMA_REQUEST:
                dstSchemaRequest(message);
                break;
            case PROCESS_DATA_SET_META_DATA_REQUEST:
                processDataSetMetaDataRequest(message);
                break;
            case OPERATION_REQUEST:
                operationRequest(message);
                break;
            case OPERATION_RESPONSE:
                operationResponse(message);
                break;
            case OPERATION_STATE_CHANGE_REQUEST:
                operationStateChangeRequest(message);
                break;
            case OPERATION_STATUS_REQUEST:
                operationStatusRequest(message);
                break;
            case TRANSFER_DATA_SET_RESPONSE:
                transferDataSetResponse(message);
                break;
            case TRANSFER_CANCEL_RESPONSE:
                cancelTransferDataSetResponse(message);
                break;
            case GET_DATA_SET_RESPONSE:
                getDatasetResponse(message);
                break;
            case EVENT:
                processEvent(message);
                break;
            case DATA_SET_META_DATA_REQUEST:
                dataSetMetaDataRequest(message);
                break;
            default:
                // The whole message is serialized into the error text.
                throw new NotSupportedException("Unknown message type encountered: "
                        + message.getType() + " Message : " + Serialize_JSON.getJSONString(message));
        }
    }

    private void dataSetMetaDataRequest(Message message)
            throws EndpointDetailsException, NotSupportedException, DataSizeLimitExceedException,
            CommunicationException, TimeOutException, InterruptedException, IOException {
        DataSetMetaDataResponse dataSetMetaDataResponse = null;
        DataSetMetaDataRequest dataSetMetaDataRequest = null;
        try {
            // The service receives a second request object built from the same message, not this
            // one.
            dataSetMetaDataRequest = new DataSetMetaDataRequest(message);
            dataSetMetaDataResponse = dataAccessInterface
                    .getDataSetMetaData(new DataSetMetaDataRequest(message));

        } catch (Exception ex) {
            // Any failure in the service becomes a FAILURE response carrying the exception text,
            // so the requester always gets an answer.
            dataSetMetaDataResponse = new DataSetMetaDataResponse(dataSetMetaDataRequest);
            dataSetMetaDataResponse.setStatus(Status.FAILURE);
            dataSetMetaDataResponse
                    .setErrorDesc("Error occured in Data set meta data request processing by service, Error : "
                            + ex.toString());
            if (dataSetMetaDataRequest != null) {
                LOGGER.error(
                        "Error occured in Data set meta data request processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data set ID: ''{}, Replier Service: '{}', Error : ",
                        dataSetMetaDataRequest.getInvocationID(),
                        dataSetMetaDataRequest.getCorrelationID(), dataSetMetaDataRequest.getDSTId(),
                        dataSetMetaDataRequest.getDataSetID(),
                        dataSetMetaDataRequest.getReplierServiceID(), ex);
            }
        }
        // A null answer from the service is turned into a FAILURE response instead of sending
        // nothing.
        if (null == dataSetMetaDataResponse) {
            dataSetMetaDataResponse = new DataSetMetaDataResponse(dataSetMetaDataRequest);
            dataSetMetaDataResponse.setStatus(Status.FAILURE);
            dataSetMetaDataResponse
                    .setErrorDesc("Null response recieved from the replier service");
            LOGGER.error(
                    "Null response got in Data set meta data request processing by service, Request: Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data set ID: ''{}, Replier Service: '{}'",
                    dataSetMetaDataRequest.getInvocationID(),
                    dataSetMetaDataRequest.getCorrelationID(), dataSetMetaDataRequest.getDSTId(),
                    dataSetMetaDataRequest.getDataSetID(),
                    dataSetMetaDataRequest.getReplierServiceID());
        }
        // A success without properties is only logged; the response is still sent unchanged.
        if (Status.SUCCESS == dataSetMetaDataResponse.getStatus()) {
            if (dataSetMetaDataRequest != null) {
                if (null == dataSetMetaDataResponse.getDataSetProperties()
                        || dataSetMetaDataResponse.getDataSetProperties().isEmpty()) {
                    LOGGER.error(
                            "Null or empty data set attributes send by the service, Request: Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data set ID: ''{}, Replier Service: '{}'",
                            dataSetMetaDataRequest.getInvocationID(),
                            dataSetMetaDataRequest.getCorrelationID(),
                            dataSetMetaDataRequest.getDSTId(),
                            dataSetMetaDataRequest.getDataSetID(),
                            dataSetMetaDataRequest.getReplierServiceID());
                }
            }
        }
        // The reply goes to the requester named in the response.
        EndPointDetails endpoint = endpointManager
                .getserviceEndpoint(dataSetMetaDataResponse.getRequesterServiceID());

        manager.sendDataSetMetaDataResponse(dataSetMetaDataResponse, endpoint);

    }

    private void processEvent(Message message) {
        Event eventInfo = new Event(message);
        // Matches the event's identifiers against all stored subscriptions; with no match the
        // event is dropped after an optional debug log.
        List<String> subscriptionIDs = subscriptionMap
                .getMatchedSubscriptions(eventInfo.getEventIdentifiers());
        if (subscriptionIDs.isEmpty()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                        "No subscription id found, Event Name: '{}', Correlation ID: '{}', Publisher service: '{}', idnetifiers: '{}'",
                        eventInfo.getEventName(), eventInfo.getCorrelationID(),
                        eventInfo.getEventPublisherServiceID(),
                        Serialize_JSON.getJSONStringForLogging(eventInfo.getEventIdentifiers()));
            }
        }
        for (String subscriptionID : subscriptionIDs) {
            // A fresh Event per subscription, so each handler gets its own copy carrying its own
            // subscription ID.
            Event eventInfoPerSubscription = new Event(message);
            // Internal subscriptions are handled here and never reach the service.
            if (subscriptionID.equalsIgnoreCase(endpointDetailUpdateSubcriptionID)) {
                endpointManager.setEndPointDetailDirty(
                        eventInfoPerSubscription.getEventIdentifiers()
                                .get(EndpointDetailUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID
                                        .toString().toLowerCase()));
            } else if (subscriptionID.equalsIgnoreCase(heartbeatRequestSubcriptionId)) {
                // Wakes the heartbeat thread, which then sends a heartbeat at once.
                synchronized (heartbeatThreadStopObject) {
                    heartbeatThreadStopObject.notifyAll();
                }
            } else {
                eventInfoPerSubscription.setSubscriptionID(subscriptionID);
                try {
                    // The requested operation manager gets the event first; the service sees it
                    // only when that manager did not handle it.
                    boolean isRequestProcessed = requestedOperationManager
                            .processEvent(eventInfoPerSubscription);
                    if (!isRequestProcessed) {
                        serviceInterface.processEvent(eventInfoPerSubscription);
                    }
                } catch (Exception ex) {
                    // A failure for one subscription is logged and the loop continues with the
                    // remaining subscriptions.
                    LOGGER.error(
                            "Error occured in processing the event by the service, Event Info:, Event Name: '{}', Correlation ID: '{}', Publisher service: '{}', Error: ",
                            eventInfoPerSubscription.getEventName(),
                            eventInfoPerSubscription.getCorrelationID(),
                            eventInfoPerSubscription.getEventPublisherServiceID(), ex);
                }
            }
        }

    }

    private void operationResponse(Message message) {
        OperationResponse response = null;
        try {
            response = new OperationResponse(message);
            // Passed straight to the service; failures are only logged.
            serviceInterface.processOperationResponse(response);
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Operation response processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Error : ",
                    message.getInvocationID(), message.getCorrelationID(), ex);
        }
    }

    private void operationRequest(Message message) {
        OperationRequest operationRequest = null;
        operationRequest = new OperationRequest(message);
        try {
            // Throws OperationExecutionException for a request already seen, which is logged at
            // debug level and dropped below.
            operationExecutionManager.operationInitiated(operationRequest);
            // Records the requester's latest send time, which lets the discarder drop abort
            // requests that are older than later traffic from the same service.
            updateMaxTimeForService(operationRequest.getSendTime().getTime(),
                    operationRequest.getResponseType(), operationRequest.getRequesterServiceID());
            // An abort can arrive before the operation it targets; in that case the operation is
            // answered as ABORTED without reaching the service.
            boolean isRequestExist = tryGetAbortRequest(operationRequest.getInvocationID());
            if (isRequestExist) {
                OperationResponse response = new OperationResponse(operationRequest);
                response.setStatus(Status.ABORTED);
                response.setErrorCode("PESC_2000");
                response.setErrorDesc("Operation aborted by plateformSDK");
                this.sendOperationResponse(response);
                // Removed only after the aborted response has been sent; if sending throws, the
                // entry stays until the discarder drops it.
                removeAbortRequest(operationRequest.getInvocationID());
            } else {
                // Attaches the exploration and data set IDs before the service sees the request.
                updateExplorationDSContextInRequest(operationRequest);
                serviceInterface.performOperation(operationRequest);
            }
        } catch (OperationExecutionException ex) {
            LOGGER.debug(
                    "Duplicate Operation detected in the system. Dropping the operation request. Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', DST ID: '{}', Replier Service: '{}', Error : ",
                    operationRequest.getInvocationID(), operationRequest.getCorrelationID(),
                    operationRequest.getOperationID(), operationRequest.getOperationDst(),
                    operationRequest.getReplierServiceID(), ex);
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Operation Request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', DST ID: '{}', Replier Service: '{}', Error : ",
                    operationRequest.getInvocationID(), operationRequest.getCorrelationID(),
                    operationRequest.getOperationID(), operationRequest.getOperationDst(),
                    operationRequest.getReplierServiceID(), ex);
        }
    }

    /**
     * Collects the exploration ID from the routing info and the data set IDs from each query
     * definition; the IDs go into a set, so duplicates collapse and order is not kept.
     */
    private void updateExplorationDSContextInRequest(OperationRequest operationRequest) {
        String explorationId = null;
        Set<String> datasetIds = null;
        try {
            RoutingInfo routingInfo = operationRequest.getRoutingInfo();
            if (null != routingInfo) {
                explorationId = routingInfo
                        .getRoutingValue(RoutingInfo.RoutingKey.ROUTING_KEY_EXPLORATIONID);
            }
            List<DataQuery> dataQueries = operationRequest.getDataQuery();
            if (null != dataQueries && !dataQueries.isEmpty()) {
                datasetIds = new HashSet<>(dataQueries.size());
                for (DataQuery query : dataQueries) {
                    String dataStoreQueryString = query.getQuerydefination();
                    if (null != dataStoreQueryString) {
                        DataStoreQuery dataStoreQuery = DataStoreQuery
                                .createDataStoreQueryObject(dataStoreQueryString);
                        datasetIds.add(dataStoreQuery.getDatasetId());
                    }
                }
            }
        } catch (Exception exc) {
            // A parse failure is logged without the exception; IDs gathered before it are still
            // used.
            LOGGER.error("Exception in updateExplorationDSContextInRequest ");
        }
        SystemOperationContext context = new SystemOperationContext();
        if (null != explorationId) {
            List<String> explorationIdList = new ArrayList<>(1);
            explorationIdList.add(explorationId);
            context.setExplorationIds(explorationIdList);
        }
        if (null != datasetIds) {
            context.setDatasetIds(new ArrayList<>(datasetIds));
        }
        // A context is always set, empty when nothing was found.
        operationRequest.setSystemOperationContext(context);
    }

    private void getDatasetResponse(Message message) {
        StatusMessage getDataSetResponseStatusMessage = null;
        try {
            getDataSetResponseStatusMessage = new StatusMessage(message);
            // The requested operation manager gets the response first; the data access interface
            // gets a new StatusMessage built from the same message only when that manager did not
            // handle it.
            boolean isRequestProcessed = requestedOperationManager
                    .processGetDataSetResponse(getDataSetResponseStatusMessage);
            if (!isRequestProcessed) {
                dataAccessInterface.processGetDataSetResponse(new StatusMessage(message));
            }
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Get data set response processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', status '{}', Error : ",
                    message.getInvocationID(), message.getCorrelationID(),
                    getDataSetResponseStatusMessage, ex);
        }
    }

    private void transferDataSetResponse(Message message) {
        StatusMessage transferDataSetResponseStatus = null;
        try {
            transferDataSetResponseStatus = new StatusMessage(message);
            // No reply is sent for responses; failures are only logged.
            dataAccessInterface.processTransferDataSetResponse(transferDataSetResponseStatus);
        } catch (Exception ex) {
            LOGGER.error(
                    "Error occured in Transfer data set response processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', status '{}', Error : ",
                    message.getInvocationID(), message.getCorrelationID(),
                    transferDataSetResponseStatus, ex);
        }
    }

      

    private void cancelTransferDataSetResponse(Message message) {
        StatusMessage cancelTransferDataSetResponseStatus = null;
        try {
        	cancelTransferDataSetResponseStatus = new StatusMessage(message);
            // Same handling as transfer data set responses.
            dataAccessInterface.processTransferDataSetCancelResponse(cancelTransferDataSetResponseStatus);            
        } catch (Exception ex) {
            LOGGER.error("Error occured in Cancel Transfer data set response processing by service, Response : Invocation ID: '{}', Correlation ID: '{}', status '{}', Error : ", message.getInvocationID(), message.getCorrelationID(), cancelTransferDataSetResponseStatus, ex);         
        }
    }
    
    private void operationStatusRequest(Message message) throws EndpointDetailsException, IOException, InterruptedException, TimeOutException, NotSupportedException {

        OperationStatusResponse operationStatusResponse = null;
        OperationStatusRequest operationStatusRequest = new OperationStatusRequest(message);
        try {           
            // Failures and null answers both turn into FAILURE responses so the requester always
            // gets a reply.
            operationStatusResponse = serviceInterface.getOperationStatus(operationStatusRequest);            
        } catch (Exception ex) {
            operationStatusResponse = new OperationStatusResponse(operationStatusRequest);
            operationStatusResponse.setStatus(Status.FAILURE);
            operationStatusResponse.setErrorDesc("Error occured in Operation status request processing by service, Error : " + ex.toString());
            LOGGER.error("Error occured in Operation status  request processing by service, request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}', Error : ", 
            		operationStatusRequest.getInvocationID(), operationStatusRequest.getCorrelationID(), operationStatusRequest.getOperationID(), operationStatusRequest.getReplierServiceID(), ex);            
        }

        if (null == operationStatusResponse) {
            operationStatusResponse = new OperationStatusResponse(operationStatusRequest);
            operationStatusResponse.setStatus(Status.FAILURE);
            operationStatusResponse.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Operation status request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}'", 
            		operationStatusRequest.getInvocationID(), operationStatusRequest.getCorrelationID(), operationStatusRequest.getOperationID(), operationStatusRequest.getReplierServiceID());
        }
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationStatusResponse.getRequesterServiceID());
        manager.sendOperationStatusResponse(operationStatusResponse, endpoint);
    }

    private void operationStateChangeRequest(Message message) throws EndpointDetailsException, IOException, InterruptedException, TimeOutException, NotSupportedException {

        OperationStateChangeResponse operationStateChangeResponse = null;
        OperationStateChangeRequest operationStateChangeRequest = null;
        OperationStatus state =  null;
        operationStateChangeRequest = new OperationStateChangeRequest(message);
        try {          
            // Only ABORT is decided partly by the platform; PAUSE and RESUME go straight to the
            // service.
            switch (operationStateChangeRequest.getNewOperationState()) {
                case ABORT :
                	// If the operation has no recorded state and null is returned, the switch
                	// below throws NullPointerException, which the catch turns into a FAILURE
                	// response.
                	state = operationExecutionManager.getOperationState(operationStateChangeRequest.getOperationInvocationID());
                	operationExecutionManager.setAbotrInitiatorInfo(operationStateChangeRequest.getOperationInvocationID(), operationStateChangeRequest.getAbortInitiator());
                	// Default answer for operations that are already finished; the active-state
                	// branch replaces it with the service's answer.
                	operationStateChangeResponse = new OperationStateChangeResponse(operationStateChangeRequest);
                    operationStateChangeResponse.setStatus(Status.SUCCESS);
                    switch(state) {
	                    case QUEUED:
	                    case SUBMITTING:
	                	case SUBMITTED:
	                	case ACCEPTED:
	                    case PROCESSING:
	                	case PAUSED:  
	                		// The platform sends the ABORTED response itself before telling the
	                		// service, so the requester is answered even if the service never
	                		// responds.
	                		sendOperationAbortedResponseFromPlatform(operationStateChangeRequest);
	                		// The service's answer replaces the SUCCESS response; a null answer
	                		// becomes a FAILURE response further down.
	                		operationStateChangeResponse = serviceInterface.changeOperationState(operationStateChangeRequest);
	                    break;
	                    case FAILED:
	                    case COMPLETED:
	                    	if(LOGGER.isDebugEnabled()) {
	                    		LOGGER.debug("Cannot Abort Operation, Target Operation Is Already Completed, request info: {}", 
	                    				Serialize_JSON.getJSONStringForLogging(operationStateChangeRequest));
	                    	}
	                    	 break;
	                    case ABORTED:
	                    	if(LOGGER.isDebugEnabled()) {
	                    		LOGGER.debug("Cannot Abort Operation, Target Operation Is Already Aborted,  request info: {}", 
	                    				Serialize_JSON.getJSONStringForLogging(operationStateChangeRequest));
	                    	}
	                    	 break;
	                    case NOT_SET:
	                		// The operation request has not arrived yet, so the abort is stored
	                		// and applied when operationRequest finds it.
	                		addAbortRequest(operationStateChangeRequest);	                		
	                		LOGGER.debug("State not set for operation Id: '{}' Waiting for operation request.", operationStateChangeRequest.getOperationInvocationID());	                		 
	                    break;
	                    default:
	                    	addAbortRequest(operationStateChangeRequest);                		
	                		if(LOGGER.isDebugEnabled()) {
	                			LOGGER.debug("Invalid state found for operation: '{}'", operationStateChangeRequest.getOperationInvocationID());	                
	                		}
	                    break;
                    }
                	
                    break;
                case PAUSE :
                case RESUME:
					operationStateChangeResponse = serviceInterface.changeOperationState(operationStateChangeRequest);
                    break;
                default:
                    // Any other requested state produces no response here, so the null check below
                    // sends a FAILURE reply.
                    LOGGER.warn("Operation state is not set: operationInvocation Id {}, operation state: {}",
                    		operationStateChangeRequest.getOperationInvocationID(), operationStateChangeRequest.getNewOperationState());
                    break;
            }
        } catch (Exception ex) {
            operationStateChangeResponse = new OperationStateChangeResponse(operationStateChangeRequest);
            operationStateChangeResponse.setStatus(Status.FAILURE);
            operationStateChangeResponse.setErrorDesc("Error occured in Operation state change request processing by service, Error : " + ex.toString());
            LOGGER.error("Error occured in Operation state change request processing by service, request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}', Error : ", 
            		operationStateChangeRequest.getInvocationID(), operationStateChangeRequest.getCorrelationID(), operationStateChangeRequest.getOperationID(), operationStateChangeRequest.getReplierServiceID(), ex);            
        }
        if (null == operationStateChangeResponse) {
            operationStateChangeResponse = new OperationStateChangeResponse(operationStateChangeRequest);
            operationStateChangeResponse.setStatus(Status.FAILURE);
            operationStateChangeResponse.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Operation state change request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Operation ID: '{}', Replier Service: '{}'", 
            		operationStateChangeRequest.getInvocationID(), operationStateChangeRequest.getCorrelationID(), operationStateChangeRequest.getOperationID(), operationStateChangeRequest.getReplierServiceID());
        }
     	// The reply goes to the requester of the state change.
     	EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationStateChangeResponse.getRequesterServiceID());
        manager.sendOperationStateChangeResponse(operationStateChangeResponse, endpoint);
    }
    
    private void  sendOperationAbortedResponseFromPlatform(OperationStateChangeRequest operationStateChangeRequest)
    throws OperationResponseException, RaiseEventException, EndpointDetailsException, IOException, NotSupportedException, 
    DataSizeLimitExceedException, InterruptedException, TimeOutException, CommunicationException, DSTPropertyMismatchException {

    	// Builds the response that stands in for the aborted operation's result from what the
    	// operation execution manager recorded for that invocation.
    	OperationResponse operationResponse = operationExecutionManager.getOperationResponseForAbort(operationStateChangeRequest.getOperationInvocationID());
    	// Passing true marks this as the platform's abort response; when a response was already
    	// sent, nothing goes out again.
    	boolean isMultipleResponseDetected = operationExecutionManager.validateAndRaiseOperationCompleted(operationResponse, true, datastoreCommunicator);
    	if(!isMultipleResponseDetected) {
    		if (endpointManager == null) {
            	throw new NullPointerException("endpointManager is Null. 'sendAsyncOperationResponse'");
            }
    		// Raised before the response so subscribers see 100 percent progress first.
    		raiseOperationProgressEventForAbort(operationStateChangeRequest.getOperationInvocationID(), operationResponse.getReplierServiceID(), operationResponse.getOperationID());
            EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationResponse.getRequesterServiceID());
            operationResponse.setErrorCode("PESC_2001");
            operationResponse.setErrorDesc("Sending Abort received from service.");
    		// No security permissions are passed, because an abort response carries no result data
    		// to filter.
    		manager.processOperationResponse(operationResponse, endpoint, null);
    	}
    	operationResponse.setCurrentMessageState(Message.MessageState.PROCESSED);
    	// Records that the platform answered the abort for this invocation.
    	operationExecutionManager.setAbotrResponseSendByPlatform(operationStateChangeRequest.getOperationInvocationID());
    }
    
	public void raiseOperationProgressEventForAbort(String invocationId, String publisherServiceId, String operaitonId) {
		try {
			// Returns null when no progress event was raised earlier for the invocation; then
			// nothing is raised.
			Map<String, String> eventData = operationExecutionManager.getProgressEventDataForAbort(invocationId);
			if(null != eventData) {
				eventData.put(OperationProgressUpdateEvent.DataKeys.PROGRESS_VALUE.toString(), String.valueOf(100));
				eventData.put(OperationProgressUpdateEvent.DataKeys.OPERATION_PROGRESS_DETAIL.toString(), "Operation Aborted");
				Map<String, String> eventIdentifiers = new HashMap<String, String>();
				// Identifiers are the aborted operation's ID and its requester, so they match the
				// earlier progress events.
				eventIdentifiers.put(OperationProgressUpdateEvent.Identifiers.OPERATION_ID.toString(), operaitonId);
				// The requester is read from the stored abort response, so the identifiers match
				// those of the operation's earlier progress events.
				eventIdentifiers.put(OperationProgressUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString(), operationExecutionManager.getOperationResponseForAbort(invocationId).getRequesterServiceID());
				Event eventInfo = new Event();
				// The aborted invocation ID serves as both correlation ID and event context ID.
				String correlationID = invocationId;
				if (null != correlationID && !correlationID.isEmpty()) {
					eventInfo.setCorrelationID(correlationID);
					eventInfo.setEventContextId(correlationID);
				}
				eventInfo.setEventData(eventData);
				eventInfo.setIsPersistenceRequired(false);
				eventInfo.setEventName("OPERATION_PROGRESS_UPDATE");
				eventInfo.setEventIdentifiers(eventIdentifiers);
				eventInfo.setEventVersion("-1");
				eventInfo.setEventPublisherServiceID(publisherServiceId);
				// Goes through raiseEvent, so the same validation and duplicate rules apply; any
				// failure is only logged.
				raiseEvent(eventInfo);
			}else {
				LOGGER.debug("No Need to raise progress event as no progress event raised earlier for invocationId {}, operaitonId {}", invocationId, operaitonId);
			}
		} catch (Exception exc) {
			LOGGER.error("Exception while raising operation progress event in case of abort for Invocation Id {}, publisherServiceId {}, operationId {}. Exception", 
					invocationId, publisherServiceId, operaitonId, exc);
		}
	}
                        
    private void processDataSetMetaDataRequest(Message message) throws EndpointDetailsException, InterruptedException, NotSupportedException, IOException, TimeOutException, CommunicationException, DataSizeLimitExceedException {   	
    	ProcessDataSetMetaDataRequest processDataSetMetaDataRequest = null; 
    	StatusMessage processDataSetMetaDataStatusMessage = null;        
        processDataSetMetaDataRequest = new ProcessDataSetMetaDataRequest(message);        
        try {
        	// When the requested operation manager handles the metadata, a status built from the
        	// request is sent back without calling the data access interface.
        	boolean isRequestProcessed = requestedOperationManager.processDataSetMetaData(processDataSetMetaDataRequest);
            if(!isRequestProcessed) {
            	processDataSetMetaDataStatusMessage = dataAccessInterface.processDataSetMetaData(processDataSetMetaDataRequest);            
            } else {
            	processDataSetMetaDataStatusMessage = new StatusMessage(processDataSetMetaDataRequest);
            }
        } catch (Exception ex) {            
        	// Failures and null answers are turned into FAILURE statuses so the requester always
        	// gets a reply.
        	processDataSetMetaDataStatusMessage = new StatusMessage(processDataSetMetaDataRequest);            
        	processDataSetMetaDataStatusMessage.setStatus(Status.FAILURE);
        	processDataSetMetaDataStatusMessage.setErrorDesc("Error occured in Data set meta data request processing by service , Error : " + ex.toString());
            LOGGER.error("Error occured in Data set meta data request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}', Error : ", processDataSetMetaDataRequest.getInvocationID(), processDataSetMetaDataRequest.getCorrelationID(), processDataSetMetaDataRequest.getDSTId(), processDataSetMetaDataRequest.getDataSetID(), processDataSetMetaDataRequest.getReplierServiceID(), ex);            
        }

        if (null == processDataSetMetaDataStatusMessage) {
        	processDataSetMetaDataStatusMessage = new StatusMessage(processDataSetMetaDataRequest);
        	processDataSetMetaDataStatusMessage.setStatus(Status.FAILURE);
        	processDataSetMetaDataStatusMessage.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Data set meta data request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}'", processDataSetMetaDataRequest.getInvocationID(), processDataSetMetaDataRequest.getCorrelationID(), processDataSetMetaDataRequest.getDSTId(), processDataSetMetaDataRequest.getDataSetID(), processDataSetMetaDataRequest.getReplierServiceID());
        }        
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(processDataSetMetaDataStatusMessage.getRequesterServiceID());
        manager.sendStatusMessage(processDataSetMetaDataStatusMessage, endpoint);
    }         

    private void dstSchemaRequest(Message message) throws EndpointDetailsException, IOException, NotSupportedException, TimeOutException, InterruptedException {
        DSTSchemaRequest dstSchemaRequest = null;
        DSTSchemaResponse dstMetaData = null;
        dstSchemaRequest = new DSTSchemaRequest(message);
        try {
            // Errors and null answers from the service become FAILURE schema responses sent to the
            // requester.
            dstMetaData = serviceInterface.getDSTSchema(dstSchemaRequest);            
        } catch (Exception ex) {
            dstMetaData = new DSTSchemaResponse(dstSchemaRequest);
            dstMetaData.setStatus(Status.FAILURE);
            dstMetaData.setErrorDesc("Error occured in Data set type schema request processing by service, Error : " + ex.toString());
            LOGGER.error("Error occured in Data set type schema request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Replier Service: '{}', Error : ", dstSchemaRequest.getInvocationID(), dstSchemaRequest.getCorrelationID(), dstSchemaRequest.getDSTId(), dstSchemaRequest.getReplierServiceID(), ex);            
        }

        if (null == dstMetaData) {
            dstMetaData = new DSTSchemaResponse(dstSchemaRequest);
            dstMetaData.setStatus(Status.FAILURE);
            dstMetaData.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in DST Schema request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Replier Service: '{}'", dstSchemaRequest.getInvocationID(), dstSchemaRequest.getCorrelationID(), dstSchemaRequest.getDSTId(), dstSchemaRequest.getReplierServiceID());
        }
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(dstMetaData.getRequesterServiceID());        
        manager.sendDSTMetaData(dstMetaData, endpoint);
    }

    private void processDataSetRequest(Message message) throws EndpointDetailsException, InterruptedException, NotSupportedException, IOException, TimeOutException, CommunicationException, DataSizeLimitExceedException {
    	ProcessDataSetRequest processDataSetRequest = null; 
    	StatusMessage processDataSetRequestStatusMessage = null;
        processDataSetRequest = new ProcessDataSetRequest(message);
        try {
        	// Same pattern as processDataSetMetaDataRequest: the requested operation manager
        	// first, then the data access interface.
        	boolean isRequestProcessed = requestedOperationManager.processDataSet(processDataSetRequest);
            if(!isRequestProcessed) {
            	processDataSetRequestStatusMessage = dataAccessInterface.processDataSet(processDataSetRequest);
            } else {
            	processDataSetRequestStatusMessage = new StatusMessage(processDataSetRequest);
            }
        } catch (Exception ex) {
        	processDataSetRequestStatusMessage = new StatusMessage(processDataSetRequest);
        	processDataSetRequestStatusMessage.setStatus(Status.FAILURE);
        	processDataSetRequestStatusMessage.setErrorDesc("Error occured in Data set request processing by service , Error : " + ex.toString());
            LOGGER.error("Error occured in Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}', Error : ", processDataSetRequest.getInvocationID(), processDataSetRequest.getCorrelationID(), processDataSetRequest.getDSTId(), processDataSetRequest.getDataSetID(), processDataSetRequest.getReplierServiceID(), ex);            
        }

        if (null == processDataSetRequestStatusMessage) {
        	processDataSetRequestStatusMessage = new StatusMessage(processDataSetRequest);
        	processDataSetRequestStatusMessage.setStatus(Status.FAILURE);
        	processDataSetRequestStatusMessage.setErrorDesc("Null response recieved from the replier service");
            LOGGER.error("Null response got in Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}'", processDataSetRequest.getInvocationID(), processDataSetRequest.getCorrelationID(), processDataSetRequest.getDSTId(), processDataSetRequest.getDataSetID(), processDataSetRequest.getReplierServiceID());            
        }
        EndPointDetails endpoint = endpointManager.getserviceEndpoint(processDataSetRequestStatusMessage.getRequesterServiceID());
        manager.sendStatusMessage(processDataSetRequestStatusMessage, endpoint);
    }          
        

    
    private void dataSetStatisticsRequest(Message message) throws EndpointDetailsException, IOException, NotSupportedException, TimeOutException, InterruptedException
    {
    	
    	DataSetStatisticsResponse dataSetStatistics = null;
    	
		  DataSetStatisticsRequest  dataSetStatisticsRequest = null;
		  dataSetStatisticsRequest = new DataSetStatisticsRequest(message);
			 
    	try{
			 // Errors and null answers from the service become FAILURE statistics responses.
			 dataSetStatistics  = serviceInterface.getDataSetStatistics(dataSetStatisticsRequest);
			 
    		
    	} catch (Exception ex) {
			
    		dataSetStatistics =  new DataSetStatisticsResponse(dataSetStatisticsRequest);
    		dataSetStatistics.setStatus(Status.FAILURE);
    		dataSetStatistics.setErrorDesc( "Error occured in Data set statistics request processing by service, Error : " + ex.toString());		
		    			
			LOGGER.error("Error occured in Data set statistics request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}', Error: ", dataSetStatisticsRequest.getInvocationID(), dataSetStatisticsRequest.getCorrelationID(), dataSetStatisticsRequest.getDSTId(), dataSetStatisticsRequest.getDataSetID(), dataSetStatisticsRequest.getReplierServiceID(), ex);
		
		
    	}
    	
    	if(null == dataSetStatistics)
    	{
    		dataSetStatistics =  new DataSetStatisticsResponse(dataSetStatisticsRequest);
    		dataSetStatistics.setStatus(Status.FAILURE);
    		dataSetStatistics.setErrorDesc("Null response recieved from the replier service");		
		    			
			LOGGER.error("Null response got in Data set statistics request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}'", dataSetStatisticsRequest.getInvocationID(), dataSetStatisticsRequest.getCorrelationID(), dataSetStatisticsRequest.getDSTId(), dataSetStatisticsRequest.getDataSetID(), dataSetStatisticsRequest.getReplierServiceID());
    		
    	}
    	
    	EndPointDetails endpoint = endpointManager.getserviceEndpoint(dataSetStatistics.getRequesterServiceID());
    	
    	this.manager.sendDataSetStatistics(dataSetStatistics, endpoint);
    	
    	
    	
    }
    
 
    
    private void getDataSetRequest(Message message) {

    	  GetDataSetRequestDetails getDataSetRequestDetails= null;
    	 	  
		
		try
		{
			getDataSetRequestDetails = new GetDataSetRequestDetails(message);
			// No reply is sent from here; on failure the error is only logged and the requester
			// gets no answer.
			this.dataAccessInterface.getDataSet(getDataSetRequestDetails);
		} 
		catch (Exception ex) {
			
			LOGGER.error("Error occured in Get Data set request processing by service, Request: Invocation ID: '{}', Correlation ID: '{}', Error: ",  message.getInvocationID() , message.getCorrelationID(), ex);

			
		}
		
		
	}
    
   private void transferDataSetRequest(Message message)
   {
	   TransferDataSetDetails details = null;
	   try
	   {
		   details= new TransferDataSetDetails(message);
		   // The target data set and reuse mode are recorded under the invocation ID before the
		   // service starts the transfer, so the data sets it sends later can be matched to it.
		   operationExecutionManager.addDataSetInfo(details.getInvocationID(), details.getTargetDatasetID(), details.getCorrelationID(), details.getTargetDataSetReuseMode());
		   this.dataAccessInterface.transferDataSet(details);
	   }
	   catch (Exception ex) 
		{

			LOGGER.error("Error occured in Transfer Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Error: ",  message.getInvocationID(), message.getCorrelationID(), ex);
			
		}
	   
   }
   
   private void cancelTransferRequest(Message message)
   {
	   TransferCancelDetails details = null;
	   try
	   {
		   // Failures are only logged; no cancel response is sent from here.
		   details= new TransferCancelDetails(message);
		   this.dataAccessInterface.cancelTransferDataSet(details);
	   }
	   catch (Exception ex) 
		{

		
			LOGGER.error("Error occured in Transfer Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Error: ",  message.getInvocationID(), message.getCorrelationID(), ex);
		}
	   
   }
 
   @Override
   public void forcefullyCloseChannel(DataChannelEndpoint destination) {
	   // Delegates to the communication manager.
	   this.manager.forcefullyCloseChannel(destination);
   }
  

   
   /**
    * Keeps, per requester service, the latest send times of its sync and async requests; these are
    * compared with abort request times in discardExpiredAbortRequests.
    */
   private void updateMaxTimeForService(long requestSendTime,Message.ResponseType requestType,String requesterServiceId)
   {
       
       ServiceMaxTime serviceMaxTime=serviceLastRequestTime.get(requesterServiceId);       
          
       if(null==serviceMaxTime)
       {
         // Created on the first request from a service.
         serviceMaxTime=new ServiceMaxTime();
         serviceLastRequestTime.put(requesterServiceId, serviceMaxTime);         
       }      
       
      switch(requestType)
      {
          case SYNC:
                  
               serviceMaxTime.setSyncOperationMaxTime(requestSendTime);
               break;
          case ASYNC: 
              
              serviceMaxTime.setAsyncOperationMaxTime(requestSendTime);
              break;
          case NOT_SET:
              
              // A request with no response type updates neither time.
              LOGGER.error("Request response type is not set, ");
              break;
      }
       
   }
   
   
   private void discardExpiredAbortRequests()
   {
       // Abort requests are added and removed without this lock; the map is a ConcurrentHashMap,
       // whose iterator tolerates concurrent changes without throwing.
       synchronized (abortRequestMap) {
       
           Iterator<Map.Entry<String,AbortRequestInfo>> itr=abortRequestMap.entrySet().iterator();             
           
           while(itr.hasNext())
            {
                long currentTime=System.currentTimeMillis();
                Map.Entry<String,AbortRequestInfo> abortRequestMapTemp=itr.next();
                
                AbortRequestInfo abortRequestInfo=abortRequestMapTemp.getValue();
                long abortReqSendTime=abortRequestInfo.getRequestSendTime();
                ServiceMaxTime serviceMaxTime=serviceLastRequestTime.get(abortRequestInfo.getInitiatorServiceId());

                    // An entry is dropped when its initiator has sent both a sync and an async
                    // request later than the abort, or when it is older than
                    // maxWaitTimeForAbortRequest; with an abort at 1000 ms, a limit of 300000 ms
                    // and a current time of 302000 ms, the age 301000 exceeds the limit and the
                    // entry goes.
                    if ((serviceMaxTime != null && abortReqSendTime < serviceMaxTime.getAsyncOperationMaxTime() && abortReqSendTime < serviceMaxTime.getSyncOperationMaxTime()) || ((currentTime - abortReqSendTime) > maxWaitTimeForAbortRequest)) {

                        itr.remove();
                    }
       
            }
            
                       
       }
   
   }
   
   
   /**
    * Only tests presence; the entry is removed separately by operationRequest after the aborted
    * response is sent.
    */
   private boolean tryGetAbortRequest(String operationInvocationId)
   {
       boolean isExist=false;
       AbortRequestInfo requestInfo= abortRequestMap.get(operationInvocationId);
               
       if(null!=requestInfo)
       {
           isExist=true;
       }
       
       return isExist;
   }
   
   private  void addAbortRequest(OperationStateChangeRequest abortRequest)
   {
       // Keyed by the target operation's invocation ID; a second abort for the same operation
       // replaces the first.
       AbortRequestInfo requestInfo=new AbortRequestInfo();
       requestInfo.setOperationInvocationId(abortRequest.getOperationInvocationID());
       requestInfo.setInitiatorServiceId(abortRequest.getRequesterServiceID());
       // The abort's send time, compared later with the initiator's request times and with the age
       // limit.
       requestInfo.setRequestSendTime(abortRequest.getSendTime().getTime());
       
       abortRequestMap.put(abortRequest.getOperationInvocationID(), requestInfo);
   }
    
   private void removeAbortRequest(String operationInvocationId)
   {
       abortRequestMap.remove(operationInvocationId);
   }

    private void postEventValidationProcessor(Event event) throws RaiseEventException {
        String eventName = event.getEventName();
        OperationResponse operationResponse;
        try {
            // Only DATA_AVAILABLE and DATA_UPDATE events trigger DST registration; other events
            // pass unchanged.
            if ("DATA_AVAILABLE".equalsIgnoreCase(eventName)) {
                Map<String, String> eventDataMap = event.getEventData();
                // A missing IS_DST_SCHEMA_IMPACTED key counts as impacted; a value of false
                // (case-insensitive) skips registration.
                if (eventDataMap.containsKey(DataAvailableEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name())) {
                    boolean isDSTSchemaUpdated = Boolean.parseBoolean(eventDataMap.get(DataAvailableEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name()));
                    if (!isDSTSchemaUpdated) {
                        return;
                    }
                }
                String dstId = eventDataMap.get(DataAvailableEvent.DataKeys.DST.name());
                // The final flag selects the DATA_UPDATE key name for the schema added to the
                // event data.
                operationResponse = registerDSTToSR(dstId, event.getCorrelationID(), eventDataMap, Boolean.FALSE);
                // A null response means registration was skipped because nothing changed; only an
                // explicit failure stops the event.
                if ((null != operationResponse) && (Status.FAILURE == operationResponse.getStatus())) {
                    throw new RaiseEventException(StringUtils.join("Unable to register DST details for DSTId: ", dstId, " Error: ", operationResponse.getErrorDesc()));
                }
            } else if ("DATA_UPDATE".equalsIgnoreCase(eventName)) {
                Map<String, String> eventDataMap = event.getEventData();
                if (eventDataMap.containsKey(DataUpdateEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name())) {
                    boolean isDSTSchemaUpdated = Boolean.parseBoolean(eventDataMap.get(DataUpdateEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name()));
                    if (!isDSTSchemaUpdated) {
                        return;
                    }
                }
                String dstId = eventDataMap.get(DataUpdateEvent.DataKeys.DST.name());
                operationResponse = registerDSTToSR(dstId, event.getCorrelationID(), eventDataMap, Boolean.TRUE);
                if ((null != operationResponse) && (Status.FAILURE == operationResponse.getStatus())) {
                    throw new RaiseEventException(StringUtils.join("Unable to register DST details for DSTId: ", dstId, " Error: ", operationResponse.getErrorDesc()));
                }
            }
        } catch (JsonProcessingException | OperationExecutionException ex) {
            throw new RaiseEventException(ex);
        }
    }
    
    /**
     * Goes through getDSTSchema; since the requester is this service, a non-registry service
     * fetches through the SR communicator. Any error yields null.
     */
    private DSTDetails getDSTDetailsFromSR(String dstID) {
        DSTSchemaRequest request;
        DSTSchemaResponse response;
        DSTDetails dstDetails;
        try {
            request = new DSTSchemaRequest();
            request.setDSTId(dstID);
            request.setExpirationPeriod(60000L);
            request.setRequesterServiceID(linkedServiceID);
            request.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);

            // Not marked with a fresh state after use; each call builds its own request object.
            response = getDSTSchema(request);

            if (null != response) {
                if (Status.SUCCESS == response.getStatus()) {
                    dstDetails = response.getDSTSchema();
                } else {
                    LOGGER.error("Error in querying DST details from SR, DSTId: '{}', Error description : '{}', Error Code : '{}' ", dstID, response.getErrorDesc(), response.getErrorCode());
                    dstDetails = null;
                }
            } else {
                LOGGER.error("Error in querying DST details from SR, Null response got, DSTId: '{}'", dstID);
                dstDetails = null;
            }
        } catch (Exception ex) {
            dstDetails = null;
            LOGGER.error("Error in querying DST details from the service, DSTId: '{}', exception: ", dstID, ex);
        }
        return dstDetails;
    }
    
    /**
     * Asks this service's own implementation for the DST, with the correlation ID as the reference
     * operation, and returns null on any failure.
     */
    private DSTDetails getDSTDetailsFromService(String dstID,String correlationId) {
        DSTSchemaRequest request;
        DSTSchemaResponse response;
        DSTDetails dstDetails;
        try {
            request = new DSTSchemaRequest();
            request.setDSTId(dstID);
            request.setExpirationPeriod(60000L);
            request.setRequesterServiceID(linkedServiceID);
            request.setReplierServiceID(linkedServiceID);
            request.setReferenceOperationInvocationId(correlationId);

            response = serviceInterface.getDSTSchema(request);

            if (null != response) {
                if (Status.SUCCESS == response.getStatus()) {
                    dstDetails = response.getDSTSchema();
                } else {
                    LOGGER.error("Error in querying DST details from service, DSTId: '{}', Error description : '{}', Error Code : '{}' ", dstID, response.getErrorDesc(), response.getErrorCode());
                    dstDetails = null;
                }
            } else {
                LOGGER.error("Error in querying DST details from service, Null response got, DSTId: '{}'", dstID);
                dstDetails = null;
            }
        } catch (Exception ex) {
            dstDetails = null;
            LOGGER.error("Error in querying DST details from the service, DSTId: '{}', exception: ", dstID, ex);
        }
        return dstDetails;
    }

    private OperationResponse registerDSTToSR(String dstId, String correlationId, Map<String, String> eventDataMap, boolean isDataUpdateEvent) throws JsonProcessingException, OperationExecutionException {
        OperationResponse operationResponse = null;
        // Details taken from the service may be registered; details read back from the registry
        // are only cached.
        boolean isElligibleForDynamicUpdation = Boolean.TRUE;
        DSTDetails oldDetails;
        // 1. Get the DST details from service
        DSTDetails dstDetails = getDSTDetailsFromService(dstId, correlationId);
        // When the service cannot describe the DST, the copy already held by the registry is used.
        if(null == dstDetails) {
            LOGGER.debug("Service is not providing the DST Details for DSTID : '{}'", dstId);
            // 2. Fall back to the details already registered in SR
            dstDetails = getDSTDetailsFromSR(dstId);
            // details taken from SR are not registered to SR again
            isElligibleForDynamicUpdation = Boolean.FALSE;
        }
        
        // Neither source having the DST throws IllegalArgumentException, which raiseEvent does not
        // wrap.
        if (null != dstDetails) {
            if(isElligibleForDynamicUpdation){ // compare for changes and then register.
                oldDetails = null;
                RegisteredDSTDetails details = dstIdRegDSTDetailsMap.getIfPresent(dstId);
                if (null != details) {
                    oldDetails = details.getDstDetails();
                }
                // Compared with the cached copy, or with null when nothing is cached; registration
                // is attempted only on a difference.
                DSTComparer comparer = DSTDetails.compareDST(dstDetails, oldDetails);
                if (!comparer.isEqual()) {
                    // 3. Explicitly try to register the DST to SR
                    operationResponse = registerDSTToSRLogic(dstId, dstDetails);
                }
                // The registry's customization is merged in whether or not a registration was
                // sent.
                dstDetails = getMergedDSTDetailsFromSR(dstDetails);
            }else{// only cache the details got from SR.
                // Cached with the registered flag false, since these details came from the
                // registry rather than being sent to it.
                RegisteredDSTDetails registrationDetails = new RegisteredDSTDetails(dstDetails, Boolean.FALSE);
                dstIdRegDSTDetailsMap.put(dstId, registrationDetails);
            }
        } else {
            LOGGER.error("Service is not providing the DST Details for DSTID : '{}'", dstId);
            throw new IllegalArgumentException("DST Details not found from Service Registry also for DST ID: "+dstId);
        }
        
        if(dstId != null){
           // check the applied property if present set the visiblity and usability flag of properties                    
            Set<String> slectedColumns = operationExecutionManager.getOutputDataQuerySelectedColumns(correlationId, dstId);
            if(slectedColumns != null && slectedColumns.isEmpty() !=true)
            {
                    // Properties with a display column are added to the set first, so they survive
                    // the filter below.
                    dstDetails.getProperties().stream().forEach((prop) -> {
                                    if(prop.getDisplayColumn() != null && prop.getDisplayColumn().isEmpty() !=true)
                                            slectedColumns.add(prop.getId());    
                            });
                            // Visible business properties outside the set are hidden and disabled;
                            // with the set {p1} and visible business properties p1, p2 (display
                            // column set) and p3, only p3 is hidden.
                            dstDetails.getProperties().stream().filter(prop -> prop.getIsVisible()).filter(prop-> (DSTProperty.SupportedPropertyType.BUSSINESSPROPERTY.equals(prop.getPropertyType()))).forEach((prop) -> {
                                    if(slectedColumns.contains(prop.getId())!=true)
                                    {
                                            prop.setVisible(false);
                                            prop.setUserEnabled(false);
                                    }

                            });
            }
        }
       
        if (isDataUpdateEvent) {
            // The adjusted schema is written into the event's data under the key of the matching
            // event class.
            eventDataMap.put(DataUpdateEvent.DataKeys.DS_SCHEMA.name(), Serialize_JSON.getJSONString(dstDetails));
        } else {
            eventDataMap.put(DataAvailableEvent.DataKeys.DS_SCHEMA.name(), Serialize_JSON.getJSONString(dstDetails));
        }
        return operationResponse;
    }

    /**
     * Returns the input unchanged on any failure, on a failure status, and on an empty or literal
     * "null" body.
     */
    private DSTDetails getMergedDSTDetailsFromSR(DSTDetails originalDetails) {
        OperationRequest operationRequest;
        OperationResponse resp;
        List<OperationRequestParameters> operationParametersMap;
        DSTDetails dstDetail = originalDetails;
        try {
            operationParametersMap = new ArrayList<>();        
            operationParametersMap.add(new OperationRequestParameters("dstdetails", OperationRequestParameters.RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(originalDetails)));          

            operationRequest = new OperationRequest();
            
            operationRequest.setOperationID("getMergedDSTDetails");
            operationRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);
            operationRequest.setRequesterServiceID(linkedServiceID);
            operationRequest.setOperationParameters(operationParametersMap);  
            operationRequest.setExpirationPeriod(60000L);
            
            
            LOGGER.debug(" Sync Operation Called:  '{}'", " Operation Name: " + operationRequest.getOperationID() + " InvocationID: " + operationRequest.getInvocationID() + " ServiceID: " + operationRequest.getReplierServiceID());
            // Sent as a sync operation to the registry, with this service as requester.
            resp = performSyncOperation(operationRequest);
            
            
            if (resp.getStatus() == Status.SUCCESS) {
                String respData= resp.getOperationResponseData();
                if(respData!=null && !("null".equals(respData)) && !respData.isEmpty()){
                    dstDetail= Serialize_JSON.getObject(resp.getOperationResponseData(), DSTDetails.class);
                } else { 
                    LOGGER.error("SRCommunicator Operation Returned With SUCCESS But Data Not Found : Operationid : '{}', InvocationId : '{}', serviceId : '{}'", resp.getOperationID(), resp.getCorrelationID(),resp.getReplierServiceID());
                }
            }            
        } catch (OperationExecutionException | IOException exc) {
            LOGGER.error("getMergedDSTDetailsFromSR: Error  occurred while fetching merged dstdetails from SR Excp: ", exc);
        }
        return dstDetail;
    }
    
    private OperationResponse registerDSTToSRLogic(String dstId, DSTDetails dstDetails) throws JsonProcessingException, OperationExecutionException {
        Status status;
        OperationResponse opResponse = null;
        String dstDetailsString = Serialize_JSON.getJSONString(dstDetails);
        // Cache lookup by the DST's own ID, which registerDSTToSR passes as dstId.
        RegisteredDSTDetails registrationDetails = dstIdRegDSTDetailsMap.getIfPresent(dstDetails.getId());
        
        if (null != registrationDetails) {
            DSTDetails registeredDSTDetails = registrationDetails.getDstDetails();
            DSTComparer dstComparer = DSTDetails.compareDST(dstDetails, registeredDSTDetails);
            // If any change in dst schema then only register
            if (dstComparer.getChangedDstPropMap().size() > 0) {
                opResponse = sendRegisterDSTRequestToSR(dstDetailsString);
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Skipping DST Registration on data avaialble since no change detected since last Request, DST Details '{}': ", dstDetailsString);
                }
            }
        } else {
            // Nothing cached for this DST: register unconditionally.
            opResponse = sendRegisterDSTRequestToSR(dstDetailsString);
        }
        
        // A null response means nothing was sent; the cache is refreshed only after a successful
        // registration.
        if (null != opResponse) {
            status = opResponse.getStatus();
            if (Status.SUCCESS == status) {
                registrationDetails = new RegisteredDSTDetails(dstDetails, Boolean.TRUE);
                dstIdRegDSTDetailsMap.put(dstId, registrationDetails);

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("DST Registered successfully, DST Details : '{}' ", dstDetailsString);
                }
            } else {
                // A failure is logged here and returned, and postEventValidationProcessor turns it
                // into RaiseEventException.
                LOGGER.error("Recieved Failure response for register dst operation, error description: '{}', error code: '{}' ,dstDetailsString: {}", opResponse.getErrorDesc(), opResponse.getErrorCode(), dstDetailsString);
            }
        }
        return opResponse;
    }

    /**
     * Builds the registerdst request with the DST JSON as its only inline parameter and sends it
     * as a sixty-second sync operation.
     */
    private OperationResponse sendRegisterDSTRequestToSR(String dstDetailsString) throws OperationExecutionException {
        OperationRequest registerDSTRequest = new OperationRequest();
        List<OperationRequestParameters> registrationParameters = new ArrayList<>();
        registerDSTRequest.setOperationID("registerdst");
        registerDSTRequest.setRequesterServiceID(linkedServiceID);
        registerDSTRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);
        registrationParameters.add(new OperationRequestParameters("dstdetails", OperationRequestParameters.RequestParameterSourceType.INLINE, dstDetailsString));
        registerDSTRequest.setOperationParameters(registrationParameters);
        registerDSTRequest.setExpirationPeriod(60000L);
        return(performSyncOperation(registerDSTRequest));
    }
    
    DataQuery getDataStoreQuery(String queryId)    
    {
        // Data queries are held by the operation execution manager and keyed by the ID given here,
        // a data set ID at the call sites in this class.
        return this.operationExecutionManager.getDataQuery(queryId);
    }
    
    /**
     * Package-level access to the handle stored in initialize; null before it.
     */
    CIDataAccessInterface getDataAccessInterfaceInstance(){
        return this.dataAccessInterface;
    }
    
    /**
     * Same for the service interface passed to DataStoreService for async operations.
     */
    CIServiceInterface getCiServiceInterfaceInstance(){
        return this.serviceInterface;
    }
}
