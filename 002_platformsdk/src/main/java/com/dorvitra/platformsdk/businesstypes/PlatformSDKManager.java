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

/**
 * Adapter lifecycle: initialize, then start, then stop, then deInitialize. The isPCAInitialized
 * and isPCAStarted flags enforce this order, and each step throws IllegalStateException when
 * called out of order. After deInitialize both flags are false, so initialize can run again.
 */
final class PlatformSDKManager implements PlatformSDKInterface {
	private static final String TABULARCACHE = "tabularcache";
	private static final String DATASTORE = "datastore";
	private static final String CACHESTORE = "cacheservice";
	private static final String OPERATION_ID_CANNOT_BE_NULL_OR_EMPTY = "Operation ID cannot be null or empty";
	private static final String REPLIER_SERVICE_ID_CANNOT_BE_NULL_OR_EMPTY = "Replier Service ID cannot be null or empty";
	private static final String REQUESTER_SERVICE_ID_CANNOT_BE_EMPTY_OR_NULL = "Requester Service ID cannot be empty or null";
	private static final String DATA_SET_ID_CANNOT_BE_NULL_OR_EMPTY = "Data Set ID cannot be null or empty";
	private static final String NULL_RESPONSE_RECIEVED_FROM_THE_REPLIER_SERVICE = "Null response recieved from the replier service";
	public static final String PARAM_SERVICEINSTANCEID = "serviceinstanceid";
	public static final String PARAM_LINKEDEXPLORATIONID = "linkedexplorationid";
	public static final String SRCDSDATAQUERIES = "srcdsdataqueries";
	public static final String PARAM_USER_ID = "userid";
	public static final String PARAM_DSTIDDSTDETAILS = "dstidpropertieslist";
	public static final String PARAM_TARGETSERVICEID = "targetserviceid";
	public static final String PARAM_EXECUTEDOPERATIONID = "executedoperationid";
	private static final String ROLEBASEDACCESSCONTROL_SERVICE = "com.dorvitra.service.rolebasedaccesscontrol";
	private static final String GET_DATA_QUERIES = "GETDATAQUERIESFORRESULTDATA";
	private CommunicationManager manager = null;
	private ServiceEndpointManager endpointManager = null;
	private CIServiceInterface serviceInterface;
	private CIDataAccessInterface dataAccessInterface;
	private RequestedOperationManager requestedOperationManager;
	private boolean isPCAInitialized = false;
	private boolean isPCAStarted = false;
	private PlatformSDKConfig configuration = null;
	private FileWatcher configFileWatcher = null;
	private AsyncUnsubscribeEventHandler asyncUnsubscribeEventHandler = null;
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

	private String heartbeatRequestSubcriptionId = null;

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

	public static final String SERVICE_HEARTBEAT_COMMAND = "serviceheartbeatstatus";
	public static final String SR_SERVICE_GETDSSTORAGE = "GETDSSTORAGE";
	public static final String HEARTBEAT_THREAD_NAME = "HeartBeatThread";
	public static final String ASYNC_UNSUBSCRIBE_EVENT_THREAD_NAME = "AsyncUnsubscribeEventThread";
	public static final String EXPIRED_ABORT_REQUEST_DISCARDER_THREAD_NAME = "ExpiredAbortRequestDiscarderThread";
	public static final String INPROCPROCESS = "inProc";
	public static final String REGISTERDST_OP_NAME = "registerdst";
	public static final String PARAM_DSTDETAILS = "dstdetails";
	private static final String SR_SERVICE_GET_MERGED_DST_DETAIL = "getMergedDSTDetails";
	public static final int SYNC_CALL_TIMEOUT = 60000;
	private static final String DST_PROPERTIES_DATATYPE_MISMATCH = "PSDK_ERR_DST_PROPERTIES_DATATYPE_MISMATCH";
	private static final String DST_PROPERTIES_DATATYPE_MISMATCH_VER = "1.0";
	private static final String DATATYPE_MISMATCH_RECORD = "DATATYPE_MISMATCH_RECORD";
	private static final String HEARTBEAT_REQUEST_EVENT = "heartbeatrequest";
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
	private ThreadPoolExecutor requestExecutor = null;

	private IGroupServiceRegistry registryManager = null;

	/**
	 * <p>
	 * Create the PlatformSDKManager object.
	 * </p>
	 */
	public PlatformSDKManager() {
		// 1- Creating Abort request map
		abortRequestMap = new ConcurrentHashMap<>();
		// ConcurrentHashMap rejects null keys and values, so a service ID or time entry must be
		// non-null before it is stored.
		serviceLastRequestTime = new ConcurrentHashMap<>();
		// The group registry is looked up before anything else. When it is found, the global
		// Elastic connection managers and organization-id cache are set here, once per instance,
		// before initialize runs.
		initializeGroupServiceRegistry();
		if (null != registryManager) {
			ElasticConnectionManager elasticDataNodeConnectionManager =
					(ElasticConnectionManager) registryManager.getDataNodeESConnectionManager();
			ElasticConnectionManager elasticMetaNodeConnectionManager =
					(ElasticConnectionManager) registryManager.getMetaNodeESConnectionManager();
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
		String threadNameBasedOnServiceId = null;
		if (!isPCAInitialized && !isPCAStarted) {
			try {
				// 1 Create the communication manager and requested operation manager
				manager = new CommunicationManager();
				requestedOperationManager = new RequestedOperationManager();

				PlatformSDKConfig.setConfigFilePath(configurationFilePath);
				PlatformSDKConfig.deSerializeXML();
				configuration = PlatformSDKConfig.getPlatformSDkConfig();
				if (null != serviceID) {
					// The thread-name tag is the last dot-separated segment of the service ID. It
					// is cut to maxServiceIdCharsInThreadName characters, the configured regex
					// then removes characters, and the result is uppercased. With a limit of 10,
					// "com.dorvitra.service.rolebasedaccesscontrol" becomes "ROLEBASEDA", assuming
					// the regex removes nothing. Because truncation happens before the regex
					// removal, the tag can end up shorter than the limit.
					String[] splittedServiceId = serviceID.split("\\.");
					threadNameBasedOnServiceId = splittedServiceId[splittedServiceId.length - 1];
					if (threadNameBasedOnServiceId.length() > configuration.maxServiceIdCharsInThreadName) {
						threadNameBasedOnServiceId =
								threadNameBasedOnServiceId.substring(0, configuration.maxServiceIdCharsInThreadName);
					}
					threadNameBasedOnServiceId =
							threadNameBasedOnServiceId.replaceAll(configuration.regexToRestrictThreadNameFormation, "");
					threadNameBasedOnServiceId = threadNameBasedOnServiceId.toUpperCase();
				} else {
					// With no service ID the tag is empty, so threads are named like
					// "DATASTORE_ASYNC_-0".
					threadNameBasedOnServiceId = "";
				}

				// Fixed pool sized by maxDataStoreAsyncThreads. The cast holds because
				// newFixedThreadPool returns a ThreadPoolExecutor. ThreadFactoryBuilder fills %d
				// with 0, 1, 2 and so on.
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
				maxWaitTimeForAbortRequest = configuration.maxWaitTimeForAbortRequest;
				// 17 Initialize the FileWatcher
				configFileWatcher = new FileWatcher();
				configFileWatcher.initialize();
				// 18 Create a SRCommunicator instance.
				srCommunicator = new SRCommunicator(configuration, this);
				// 19 Create async unsubscribe- event handler thread.
				asyncUnsubscribeEventHandler = new AsyncUnsubscribeEventHandler(configuration, subscriptionMap);
				// The thread is only created here. It is started in start(), after the handler has
				// been told the adapter is started.
				asyncUnsubscribeEventHandlerThread = new Thread(asyncUnsubscribeEventHandler);
				asyncUnsubscribeEventHandlerThread.setName(ASYNC_UNSUBSCRIBE_EVENT_THREAD_NAME);
				// initialize the datastore
				initializeDataStore(configurationFilePath);

				// setting initialized to true
				isPCAInitialized = true;

				// Guava evicts entries once the cache holds more than maxDSTToCache registered DST
				// details.
				dstIdRegDSTDetailsMap = CacheBuilder.newBuilder().maximumSize(configuration.maxDSTToCache).build();

				LOGGER.warn("Started '{}' service successfully", serviceID);
			} catch (JAXBException | TimeOutException | IOException | InterruptedException ex) {
				throw new PlatformSDKInitializeException(ex);
			}
		} else {
			throw new IllegalStateException("Platform channel adapter is already initialized. ");
		}
	}

	// Looks up the group service registry by reflection, if this service runs in a group
	private void initializeGroupServiceRegistry() {
		try {
			// Any failure, such as a missing class or field or a failed cast, is caught below and
			// only logged at debug level. registryManager then stays null, and everything that
			// receives it must accept null.
			Class<?> serviceRegistry = Class.forName("com.dorvitra.commuicator.GroupServiceRegistry");
			Field registryField = serviceRegistry.getDeclaredField("self");
			registryField.setAccessible(true);
			// Reads the static field "self", so no instance is passed.
			Object serviceRegistryObj = registryField.get(null);
			if (null != serviceRegistryObj) {
				registryManager = (IGroupServiceRegistry) serviceRegistryObj;
			} else {
				// At construction time linkedServiceID has not been set yet, so this logs null.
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
			// file. A bare file name has no parent, so config stays null and null is passed to the
			// DataStoreCommunicator.
			Path indexBasePath = Paths.get(configurationFilePath).getParent();
			if (null != indexBasePath) {
				config = IndexCommunicationConfiguration.deSerializeXML(indexBasePath.toString());
			} else {
				LOGGER.debug("Unable to find folder for DataStoreIndex file. CommunicatorManager not initialized");
			}
			datastoreCommunicator = DataStoreCommunicator.getInstance(config, this);
		} catch (DataStoreException | JAXBException e) {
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

	boolean isRunningInGroup() {
		return manager.isRunningInGroup();
	}

	boolean isServiceRunningInSameGroup(String targetServiceID) {
		return manager.isServiceRunningInSameGroup(targetServiceID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface#deInitialize()
	 */
	@Override
	public void deInitialize() {
		// Teardown requires the adapter to be initialized and already stopped.
		if (isPCAInitialized) {
			// 1 if pca is in initialized state then we will deinitialize it.
			// IllegalStateException if platform channel adaptor is still in "started" mode
			if (!isPCAStarted) {
				// 4 setting the initialized flag to false.
				isPCAInitialized = false;

				// The flag is cleared before teardown begins. If a step below throws, the
				// remaining steps are skipped, the exception is only logged, and the adapter still
				// counts as deinitialized.
				try {
					// Data Store Communicator is deinitialized first
					datastoreCommunicator.deInitialize();
					// 5 Stopping requested operation manager
					requestedOperationManager.deinit();
					// 6 Stopping the communication manager
					manager.deInitialize();
					// stopping executor
					platformAsyncMessageExecutor.shutdown();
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
		// Start requires initialize to have succeeded and the adapter not already started.
		if (isPCAInitialized) {
			if (!isPCAStarted) {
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

					String endpointDetailsJSON = Serialize_JSON.getJSONString(endPointDetails);

					// creating operation request
					OperationRequest operationRequest = new OperationRequest();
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
					// The request expires after 60000 ms.
					operationRequest.setExpirationPeriod(60000L);
					operationRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);

					OperationResponse response = performSyncOperation(operationRequest);
					// On a failed registration, the request manager and the communication manager
					// are torn down, and isPCAStarted stays false.
					if (response.getStatus() == Status.FAILURE) {
						// we need to stop the communication manager
						requestedOperationManager.deinit();
						manager.stop();
						manager.deInitialize();
						LOGGER.error(
								"Failure in registering the endpoint on Service Registry Service Error Message : '{}' and Error Code : '{}'",
								response.getErrorDesc(), response.getErrorCode());
						throw new PlatformSDKStartException(response.getErrorDesc());
					} else if (!linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid)) {
						// subscribe for endpoint detail update
						SubscriptionDetails subscriptionDetail = new SubscriptionDetails();
						subscriptionDetail.setEventName("ENDPOINT_DETAIL_UPDATE");
						subscriptionDetail.setEventIdentifiers(new HashMap<>());
						subscriptionDetail.setRequesterServiceID(linkedServiceID);
						// The returned subscription ID is kept in
						// endpointDetailUpdateSubcriptionID.
						endpointDetailUpdateSubcriptionID = subscribeEvent(subscriptionDetail);

						// heart beat request
						SubscriptionDetails heartbeatSubscriptionDetail = new SubscriptionDetails();
						heartbeatSubscriptionDetail.setEventName(HEARTBEAT_REQUEST_EVENT);
						heartbeatSubscriptionDetail.setRequesterServiceID(linkedServiceID);

						// subscriptionID for heartbeat
						heartbeatRequestSubcriptionId = subscribeEvent(heartbeatSubscriptionDetail);
					}
					// Subscribe for the data available event
					requestedOperationManager.subscribeDataAvailableEvent(linkedServiceID);
					// Async listening begins only after all subscriptions are in place. The
					// started flag is set after that and before any background thread is launched.
					manager.startAsyncListening();
					isPCAStarted = true;

					// 4 Starting heartbeat
					if (!linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid)) {
						// Only services other than the Service Registry send heartbeats, matching
						// the subscription check above.
						startHeartBeatStatusThread();
					}
					// 5 Starting Expired Abort Request Discarder thread
					startExpiredAbortRequestDiscarderThread();
					// 6 Starts the async event unsubscribe event handler thread.
					asyncUnsubscribeEventHandler.setPCAStarted(isPCAStarted);
					asyncUnsubscribeEventHandlerThread.start();
				} catch (InterruptedException | OperationExecutionException | EventSubscriptionException | IOException
						| TimeOutException ex) {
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
		long heartbeattimeoutSec = configuration.heartbeattimeoutSec * 1000L;
		String serviceRegistryServiceId = configuration.serviceRegsitryConfig.serviceid;
		// Whether the registry runs in the same group is checked once, here. The heartbeat task
		// keeps using this value and does not re-check it.
		boolean isServiceRunningInSameGroup = isServiceRunningInSameGroup(serviceRegistryServiceId);
		Runnable heartbeatTask = () -> serviceHeartbeatCommand(heartbeattimeSec, heartbeattimeoutSec,
				serviceRegistryServiceId, isServiceRunningInSameGroup);
		Thread heartbeatThread = new Thread(heartbeatTask, HEARTBEAT_THREAD_NAME);
		heartbeatThread.start();
	}

}
