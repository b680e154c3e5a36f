/*
 * Sends a service's outgoing requests and responses over one of four channels and passes incoming
 * messages back to the SDK adapter. Blocking calls register a ResponseMonitor in syncRequestsMap
 * under the request's invocation ID, send the request, and then block in waitForSyncResponse. They
 * resume when processSyncCallResponse signals that monitor or when the expiration period runs out,
 * and they turn every exception into a FAILURE response that carries a PSEC error code. IN_PROC
 * destinations use the in-VM group channel, other synchronous traffic needs the data channel, and
 * asynchronous traffic uses the message or pub/sub channel. The expected call order is initialize,
 * then start and startAsyncListening, and finally stop and deInitialize.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.groupcommunicator.IGroupInVMChannel;
import com.dorvitra.groupcommunicator.IGroupServiceRegistry;
import com.dorvitra.platformsdk.channel.DataChannelFactory;
import com.dorvitra.platformsdk.channel.DataChannelProperties;
import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;
import com.dorvitra.platformsdk.channel.IDataChannel;
import com.dorvitra.platformsdk.channel.IMessageChannel;
import com.dorvitra.platformsdk.channel.IPubSubChannel;
import com.dorvitra.platformsdk.channel.MessageChannelFactory;
import com.dorvitra.platformsdk.channel.MessageChannelProperties;
import com.dorvitra.platformsdk.channel.PubsubChannelFactory;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.datastore.DataSetPreprocessorUtil;
import com.dorvitra.platformsdk.srbusinessdataobjects.DSDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.utilities.CommunicationException;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CommunicationManager.
 */
public class CommunicationManager implements ICommunicationManagerChannel {

	/**
	 * Placed between the linked service ID and the other side's service ID in
	 * NotSupportedException messages, giving text shaped like the prefix below, then service A,
	 * then " to :", then service B.
	 */
	private static final String TO = " to :";
	/**
	 * Prefix of the NotSupportedException message raised when a destination is not IN_PROC but
	 * config.datachannelconfig.isEnabled is false. Synchronous traffic to such a destination can
	 * only go over the data channel.
	 */
	private static final String IS_NETTY_CHANNEL_REQUIRED = "isNettyChannelRequired is configured as false for the service ";
	/**
	 * SLF4J template with five placeholders. Callers pass five values followed by the exception,
	 * and SLF4J logs that extra last argument as the throwable with its stack trace rather than as
	 * text.
	 */
	private static final String ERROR_IN_SENDING_PERFORM_OPERATION_FOR_REQUEST = "Error in sending Perform Operation for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', Operation DST: '{}', error : ";
	/**
	 * Five-placeholder template used by processDataSetMetaData. The exception passed after the
	 * five values becomes the logged throwable.
	 */
	private static final String ERROR_IN_SENDING_PROCESS_DATA_SET_META_DATA = "Error in sending processDataSetMetaData for request: DST ID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ";
	/**
	 * Five-placeholder template used by processDataSet for the same purpose. The DST ID comes
	 * first and the correlation ID last.
	 */
	private static final String ERROR_IN_SENDING_PROCESS_DATA_SET = "Error in sending processDataSet for request: DST ID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ";
	/** The Constant PARAM_DATASETID. */
	public static final String PARAM_DATASETID = "datasetid";

	/** The service interface. */
	CIServiceInterface serviceInterface;

	/** The data transfer interface. */
	CIDataAccessInterface dataTransferInterface;

	/** The sync requests map. */
	private Map<String, ResponseMonitor> syncRequestsMap = new ConcurrentHashMap<>();

	/** The message channel interface. */
	private IMessageChannel messageChannelInterface = null;

	/** The data channel interface. */
	private IDataChannel dataChannelInterface = null;

	/** The pub sub channel interface. */
	private IPubSubChannel pubsubChannelInterface = null;

	/** The group in VM channel interface. */
	private IGroupInVMChannel groupInVMChannelInterface = null;

	/** The registry manager. */
	private IGroupServiceRegistry registryManager = null;

	/** The adapter. */
	private PlatformSDKManager adapter;

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationManager.class);

	/** The config. */
	private PlatformSDKConfig config = null;

	/**
	 * Initialize the application communication channel with the platform services.
	 *
	 * @param config                     The configuration object that contains the
	 *                                   application configuration for message
	 *                                   channel , pub sub channel and dat channel.
	 * @param platformSDKadapter         the platform SDK adapter
	 * @param registryManager            the registry manager
	 * @param threadNameBasedOnServiceId the thread name based on the service id
	 * @throws InterruptedException      the interrupted exception
	 * @throws IOException               Signals that an I/O exception has occurred.
	 * @throws TimeOutException          the time out exception
	 */
	void initialize(PlatformSDKConfig config, PlatformSDKManager platformSDKadapter,
			IGroupServiceRegistry registryManager, String threadNameBasedOnServiceId)
			throws InterruptedException, IOException, TimeOutException {

		// The config is kept because start, stop, deInitialize and every data-channel send read
		// config.datachannelconfig.isEnabled again later. The adapter supplies the linked service
		// ID and receives the incoming messages that process dispatches.
		this.config = config;
		this.adapter = platformSDKadapter;
		this.registryManager = registryManager;
		// The message channel is created unconditionally, because many send methods below use
		// messageChannelInterface without checking any configuration flag.
		messageChannelInterface = MessageChannelFactory.getMessageChannel(config.messagechannelconfig,
				threadNameBasedOnServiceId);
		// When the data channel is disabled, dataChannelInterface stays null. Every later use of
		// it is guarded by this same isEnabled check, so the flag is expected to keep its value
		// after initialization.
		if (config.datachannelconfig.isEnabled) {
			dataChannelInterface = DataChannelFactory.getDataChannel(config.datachannelconfig);
		} else {
			LOGGER.info("CommunicationManager Data Channel Not Initiated.as config.datachannelconfig.isEnabled : '{}'",
					config.datachannelconfig.isEnabled);
		}
		// The pub/sub channel is also created unconditionally. subscribeEvent, unSubscribeEvent
		// and raiseEvent use it with no null check.
		pubsubChannelInterface = PubsubChannelFactory.getPubsubChannel(config.pubsubchannelconfig,
				threadNameBasedOnServiceId);

		// Group registration runs after all channels exist. Any exception inside it is caught and
		// logged at debug level, so a failed registration does not make initialize fail.
		initializeGroupServiceRegistry();

		LOGGER.info("CommunicationManager Initialization : SUCCESS.");
	}

	/**
	 * Starts the communication channel between the applications and the platform
	 * services.
	 *
	 * @throws InterruptedException the interrupted exception
	 */
	void start() throws InterruptedException {
		// Only the data channel starts listening here, with this manager as the listener, so its
		// messages come back through process. The message and pub/sub listeners are started
		// separately by startAsyncListening.
		if (config.datachannelconfig.isEnabled) {
			dataChannelInterface.startMessageListening(this);
			LOGGER.info("CommunicationManager Sync Channel START : SUCCESS.");
		} else {
			LOGGER.info("CommunicationManager Data Channel Not Started.as config.datachannelconfig.isEnabled : '{}'",
					config.datachannelconfig.isEnabled);
		}
	}

	/**
	 * Start async listening.
	 *
	 * @throws InterruptedException the interrupted exception
	 * @throws IOException          Signals that an I/O exception has occurred.
	 * @throws TimeOutException     the time out exception
	 */
	void startAsyncListening() throws InterruptedException, IOException, TimeOutException {
		// This manager is registered as the listener on both channels, so events and messages from
		// them are decoded and dispatched by the two process methods below.
		messageChannelInterface.startMessageListening(this);
		pubsubChannelInterface.startEventListening(this);

		LOGGER.info("CommunicationManager Async Channel START : SUCCESS.");
	}

	/**
	 * Stops the communication channel.
	 */
	void stop() {
		// Stops the listeners in the order pub/sub, message, data. The channel objects stay
		// created until deInitialize releases them.
		pubsubChannelInterface.stopEventListening();
		messageChannelInterface.stopMessageListening();
		if (config.datachannelconfig.isEnabled) {
			dataChannelInterface.stopMessageListening();
		} else {
			LOGGER.info("Data Channel STOP not Initiated: as config.datachannelconfig.isEnabled : '{}'",
					config.datachannelconfig.isEnabled);
		}
		LOGGER.info("CommunicationManager STOP : SUCCESS.");
	}

	/**
	 * De-Initialize the communication channel.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	void deInitialize() throws IOException {
		// Releases the channels in the order message, pub/sub, data. Unlike
		// initializeGroupServiceRegistry, this method catches nothing, so an exception from
		// deRegisterService reaches the caller.
		messageChannelInterface.deInitialize();
		pubsubChannelInterface.deInitialize();
		if (config.datachannelconfig.isEnabled) {
			dataChannelInterface.deInitialize();
		} else {
			LOGGER.info("Data Channel deInitialize not Initiated: as config.datachannelconfig.isEnabled : '{}'",
					config.datachannelconfig.isEnabled);
		}
		// A null registry manager means the service was set up outside a group. In that case there
		// is nothing to deregister.
		if (null != registryManager) {
			registryManager.deRegisterService(adapter.getLinkedServiceId());
		}
	}

	/**
	 * Sends a request to change the state of the requested Operation in the
	 * remote service and waits for the response.
	 *
	 * @param operationStateChangeRequest the changeOperationStateRequest object
	 * @param endPointDetails             the endpointdetails of the service to
	 *                                    which the request need to be sent
	 * @return the operation state change response
	 */
	OperationStateChangeResponse changeOperationState(OperationStateChangeRequest operationStateChangeRequest,
			EndPointDetails endPointDetails) {
		// The result stays null only until one of the paths below assigns it, so the method always
		// returns a response object. A success yields a response built from the reply, and each
		// failure yields a FAILURE response built from the request.
		OperationStateChangeResponse response = null;
		try {
			// The message is serialized before any monitor is registered. An encoding failure
			// therefore ends in the catch-all PSEC_0 branch with nothing left behind in
			// syncRequestsMap.
			byte[] payload = EncoderProcessor.encode(operationStateChangeRequest.getMessage(), "");
			// TYPE_OF_MESSAGE tells the receiving side which business type the encoded bytes hold.
			EnumMap<MessageChannelProperties, Object> props = new EnumMap<MessageChannelProperties, Object>(
					MessageChannelProperties.class);
			props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.OPERATION_STATE_CHANGE_REQUEST);
			// The monitor carries everything waitForSyncResponse needs: the key to remove, how
			// long to wait, and the replier ID for timeout messages. It also gives the lock that
			// processSyncCallResponse notifies.
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = operationStateChangeRequest.getInvocationID();
			monitor.isSignalledToResume = false;
			// A value equal to RequestMessage.INFINITE_EXPIRATION makes waitForSyncResponse wait
			// with no time limit. Any other value is treated as milliseconds.
			monitor.maxWaitTime = operationStateChangeRequest.getExpirationPeriod();
			monitor.replierServiceID = operationStateChangeRequest.getReplierServiceID();
			// The monitor is registered before sending so a reply that arrives before the wait
			// starts can still find it. A second request with the same invocation ID replaces the
			// earlier monitor, and that earlier waiter is then no longer signalled.
			syncRequestsMap.put(operationStateChangeRequest.getInvocationID(), monitor);
			messageChannelInterface.sendMessage(payload, endPointDetails.getMessageChannelEndpoint(), props);
			// The request is sent through messaging channel and the call would be
			// waiting for the response
			Message responseMessage = waitForSyncResponse(monitor);
			// The response object is built from the Message that processSyncCallResponse stored in
			// the monitor.
			response = new OperationStateChangeResponse(responseMessage);
		} catch (TimeOutException tx) {
			// The entry must be removed here because a failed send never reaches
			// waitForSyncResponse. After a timeout, waitForSyncResponse has already removed it, so
			// this second remove does nothing.
			syncRequestsMap.remove(operationStateChangeRequest.getInvocationID());
			LOGGER.debug(
					"Timeout occured in sending change operation state for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error :",
					operationStateChangeRequest.getOperationID(), operationStateChangeRequest.getInvocationID(),
					operationStateChangeRequest.getReplierServiceID(), operationStateChangeRequest.getCorrelationID(),
					tx);
			// Failure responses are built from the request, so they keep its identifiers.
			// PSEC_4000 marks a timeout in every blocking call of this class.
			response = new OperationStateChangeResponse(operationStateChangeRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(tx.toString());
		} catch (InterruptedException iex) {
			syncRequestsMap.remove(operationStateChangeRequest.getInvocationID());
			LOGGER.debug(
					"Interrupt occured while sending change operation state for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error :",
					operationStateChangeRequest.getOperationID(), operationStateChangeRequest.getInvocationID(),
					operationStateChangeRequest.getReplierServiceID(), operationStateChangeRequest.getCorrelationID(),
					iex);
			response = new OperationStateChangeResponse(operationStateChangeRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			// Restores the interrupt flag that catching InterruptedException cleared, so code up
			// the call stack can still see that the thread was interrupted.
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			syncRequestsMap.remove(operationStateChangeRequest.getInvocationID());
			LOGGER.error(
					"Error in sending change operation state for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error :",
					operationStateChangeRequest.getOperationID(), operationStateChangeRequest.getInvocationID(),
					operationStateChangeRequest.getReplierServiceID(), operationStateChangeRequest.getCorrelationID(),
					ex);
			// Catch-all branch for encoding or channel errors, marked PSEC_0.
			response = new OperationStateChangeResponse(operationStateChangeRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Gets the statistics of a data set.
	 *
	 * @param dataSetStatisticsRequest the data set statistics request
	 * @param destination              the destination
	 * @return the data set statistics response
	 */
	DataSetStatisticsResponse getDataSetStatistics(DataSetStatisticsRequest dataSetStatisticsRequest,
			EndPointDetails destination) {
		// Follows the same steps as changeOperationState: encode, tag the message type, register
		// the monitor, send on the message channel, and wait. Only the business type and the
		// logged fields differ.
		DataSetStatisticsResponse response = null;
		try {
			byte[] payload = EncoderProcessor.encode(dataSetStatisticsRequest.getMessage(), "");
			EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
			props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.DATA_SET_STATISTICS_REQUEST);
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = dataSetStatisticsRequest.getInvocationID();
			monitor.isSignalledToResume = false;
			monitor.maxWaitTime = dataSetStatisticsRequest.getExpirationPeriod();
			monitor.replierServiceID = dataSetStatisticsRequest.getReplierServiceID();
			syncRequestsMap.put(dataSetStatisticsRequest.getInvocationID(), monitor);
			messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
			// The request is sent through messaging channel and the call would be waiting
			// for the response
			Message responseMessage = waitForSyncResponse(monitor);
			response = new DataSetStatisticsResponse(responseMessage);
		} catch (TimeOutException tx) {
			// Cleanup matches changeOperationState. Timeouts map to PSEC_4000, interrupts to
			// PSEC_4001 and anything else to PSEC_0.
			syncRequestsMap.remove(dataSetStatisticsRequest.getInvocationID());
			LOGGER.debug(
					"Timeout occured in sending getDataSetStatistics for request: DSTID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error :",
					dataSetStatisticsRequest.getDSTId(), dataSetStatisticsRequest.getDataSetID(),
					dataSetStatisticsRequest.getInvocationID(), dataSetStatisticsRequest.getReplierServiceID(),
					dataSetStatisticsRequest.getCorrelationID(), tx);
			response = new DataSetStatisticsResponse(dataSetStatisticsRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(tx.toString());
		} catch (InterruptedException iex) {
			syncRequestsMap.remove(dataSetStatisticsRequest.getInvocationID());
			LOGGER.debug(
					"Interrupt occured while sending getDataSetStatistics for request: DSTID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error :",
					dataSetStatisticsRequest.getDSTId(), dataSetStatisticsRequest.getDataSetID(),
					dataSetStatisticsRequest.getInvocationID(), dataSetStatisticsRequest.getReplierServiceID(),
					dataSetStatisticsRequest.getCorrelationID(), iex);
			response = new DataSetStatisticsResponse(dataSetStatisticsRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			syncRequestsMap.remove(dataSetStatisticsRequest.getInvocationID());
			LOGGER.error(
					"Error in sending getDataSetStatistics for request: DSTID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataSetStatisticsRequest.getDSTId(), dataSetStatisticsRequest.getDataSetID(),
					dataSetStatisticsRequest.getInvocationID(), dataSetStatisticsRequest.getReplierServiceID(),
					dataSetStatisticsRequest.getCorrelationID(), ex);
			response = new DataSetStatisticsResponse(dataSetStatisticsRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Gets the meta data of the input data set type requested from a given
	 * application.
	 *
	 * @param dstMetaDataRequest the DST metadata request
	 * @param destination        the destination
	 * @return the DST schema response
	 */
	DSTSchemaResponse getDSTMetaData(DSTSchemaRequest dstMetaDataRequest, EndPointDetails destination) {
		// Another message-channel blocking call with the same monitor life cycle and the same
		// three failure codes, tagged as DST_SCHEMA_REQUEST.
		DSTSchemaResponse response = null;
		try {
			byte[] payload = EncoderProcessor.encode(dstMetaDataRequest.getMessage(), "");
			EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
			props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.DST_SCHEMA_REQUEST);
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = dstMetaDataRequest.getInvocationID();
			monitor.isSignalledToResume = false;
			monitor.maxWaitTime = dstMetaDataRequest.getExpirationPeriod();
			monitor.replierServiceID = dstMetaDataRequest.getReplierServiceID();
			syncRequestsMap.put(dstMetaDataRequest.getInvocationID(), monitor);
			messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
			// The request is sent through messaging channel and the call would be waiting
			// for the response
			Message responseMessage = waitForSyncResponse(monitor);
			// A reply is matched only if its correlation ID equals the invocation ID registered
			// here, because processSyncCallResponse looks the monitor up by correlation ID.
			response = new DSTSchemaResponse(responseMessage);
		} catch (TimeOutException tx) {
			syncRequestsMap.remove(dstMetaDataRequest.getInvocationID());
			LOGGER.debug(
					"Timeout occured in sending getDSTMetaData for request: DSTID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dstMetaDataRequest.getDSTId(), dstMetaDataRequest.getInvocationID(),
					dstMetaDataRequest.getReplierServiceID(), dstMetaDataRequest.getCorrelationID(), tx);
			response = new DSTSchemaResponse(dstMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(tx.toString());
		} catch (InterruptedException iex) {
			syncRequestsMap.remove(dstMetaDataRequest.getInvocationID());
			LOGGER.debug(
					"Interrupt occured while sending getDSTMetaData for request: DSTID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dstMetaDataRequest.getDSTId(), dstMetaDataRequest.getInvocationID(),
					dstMetaDataRequest.getReplierServiceID(), dstMetaDataRequest.getCorrelationID(), iex);
			response = new DSTSchemaResponse(dstMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			syncRequestsMap.remove(dstMetaDataRequest.getInvocationID());
			LOGGER.error(
					"Error in sending getDSTMetaData for request: DSTID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dstMetaDataRequest.getDSTId(), dstMetaDataRequest.getInvocationID(),
					dstMetaDataRequest.getReplierServiceID(), dstMetaDataRequest.getCorrelationID(), ex);
			response = new DSTSchemaResponse(dstMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Gets the data. set meta data
	 *
	 * @param dataSetMetaDataRequest the data set meta data request
	 * @param destination            the destination
	 * @return the data. set meta data
	 * @throws NotSupportedException the not supported exception
	 */
	DataSetMetaDataResponse getDataSetMetaData(DataSetMetaDataRequest dataSetMetaDataRequest,
			EndPointDetails destination) throws NotSupportedException {
		// Unlike the message-channel calls above, this one picks its channel from the
		// destination's communication type. It also reports size-limit errors as PSEC_3000 and
		// communication errors as PSEC_1000.
		DataSetMetaDataResponse response = null;
		try {
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = dataSetMetaDataRequest.getInvocationID();
			monitor.isSignalledToResume = false;
			monitor.maxWaitTime = dataSetMetaDataRequest.getExpirationPeriod();
			monitor.replierServiceID = dataSetMetaDataRequest.getReplierServiceID();

			syncRequestsMap.put(dataSetMetaDataRequest.getInvocationID(), monitor);
			// IN_PROC sends pass the Message object itself to the group channel with no encoding
			// step. groupInVMChannelInterface is set only by initializeGroupServiceRegistry when a
			// registry manager was supplied.
			if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
				groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(),
						dataSetMetaDataRequest.getMessage());
			} else {
				// This exception is thrown inside the try block, so one of the catch blocks below
				// turns it into a FAILURE response rather than letting it reach the caller. The
				// monitor registered above is removed there.
				if (!config.datachannelconfig.isEnabled) {
					throw new NotSupportedException(IS_NETTY_CHANNEL_REQUIRED + adapter.getLinkedServiceId() + TO
							+ monitor.replierServiceID);
				}
				EnumMap<DataChannelProperties, Object> props = new EnumMap<>(DataChannelProperties.class);
				// Data-channel sends carry the expiration period as EXPIRATION_TIME instead of a
				// message-type tag.
				props.put(DataChannelProperties.EXPIRATION_TIME, dataSetMetaDataRequest.getExpirationPeriod());

				// Encoding happens only after the data-channel check passes, so a disabled
				// configuration never serializes the request.
				byte[] payload = EncoderProcessor.encode(dataSetMetaDataRequest.getMessage(), "");

				dataChannelInterface.sendMessage(payload, destination.getDataChannelEndpoint(), props);
			}

			// The request is sent and the call would be waiting for the response
			Message responseMessage = waitForSyncResponse(monitor);
			response = new DataSetMetaDataResponse(responseMessage);
		} catch (DataSizeLimitExceedException dx) {
			syncRequestsMap.remove(dataSetMetaDataRequest.getInvocationID());
			LOGGER.error("Error in sending getDataSetMetaData for request: InvocationId: "
					+ dataSetMetaDataRequest.getInvocationID() + "Requester ServiceId:"
					+ dataSetMetaDataRequest.getRequesterServiceID() + ",Replier serviceId: "
					+ dataSetMetaDataRequest.getReplierServiceID() + ", DST: " + dataSetMetaDataRequest.getDSTId()
					+ ", DatasetId: " + dataSetMetaDataRequest.getDataSetID() + " sendTime: "
					+ dataSetMetaDataRequest.getSendTime() + ", error : ", dx);
			response = new DataSetMetaDataResponse(dataSetMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_3000");
			response.setErrorDesc(dx.toString());
		} catch (CommunicationException cx) {
			// CommunicationException maps to PSEC_1000. Like every other branch, it first removes
			// the monitor so the map does not keep a request that no longer waits.
			syncRequestsMap.remove(dataSetMetaDataRequest.getInvocationID());
			LOGGER.error(
					"Error in sending getDataSetMetaData for request: DSTID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataSetMetaDataRequest.getDSTId(), dataSetMetaDataRequest.getDataSetID(),
					dataSetMetaDataRequest.getInvocationID(), dataSetMetaDataRequest.getReplierServiceID(),
					dataSetMetaDataRequest.getCorrelationID(), cx);
			response = new DataSetMetaDataResponse(dataSetMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_1000");
			response.setErrorDesc(cx.toString());
		} catch (InterruptedException iex) {
			syncRequestsMap.remove(dataSetMetaDataRequest.getInvocationID());
			LOGGER.error(
					"Interrupt occured while sending getDataSetMetaData for request: DSTID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataSetMetaDataRequest.getDSTId(), dataSetMetaDataRequest.getDataSetID(),
					dataSetMetaDataRequest.getInvocationID(), dataSetMetaDataRequest.getReplierServiceID(),
					dataSetMetaDataRequest.getCorrelationID(), iex);
			response = new DataSetMetaDataResponse(dataSetMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			Thread.currentThread().interrupt();
		} catch (TimeOutException tx) {
			// Timeout branch. waitForSyncResponse has already removed the entry, so this remove
			// only matters when the exception came from somewhere else.
			syncRequestsMap.remove(dataSetMetaDataRequest.getInvocationID());
			LOGGER.debug(
					"Timeout occured in sending getDataSetMetaData for request: DSTID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataSetMetaDataRequest.getDSTId(), dataSetMetaDataRequest.getDataSetID(),
					dataSetMetaDataRequest.getInvocationID(), dataSetMetaDataRequest.getReplierServiceID(),
					dataSetMetaDataRequest.getCorrelationID(), tx);
			response = new DataSetMetaDataResponse(dataSetMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(tx.toString());
		} catch (Exception ex) {
			syncRequestsMap.remove(dataSetMetaDataRequest.getInvocationID());
			LOGGER.error(
					"Error in sending getDataSetMetaData for request: DSTID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataSetMetaDataRequest.getDSTId(), dataSetMetaDataRequest.getDataSetID(),
					dataSetMetaDataRequest.getInvocationID(), dataSetMetaDataRequest.getReplierServiceID(),
					dataSetMetaDataRequest.getCorrelationID(), ex);
			response = new DataSetMetaDataResponse(dataSetMetaDataRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Gets the state of a requested Operation in the remote service
	 *
	 * @param operationStatusRequest the operation status request
	 * @param destination            the destination
	 * @return the operation status response
	 */
	OperationStatusResponse getOperationStatus(OperationStatusRequest operationStatusRequest,
			EndPointDetails destination) {
		// A message-channel blocking call tagged OPERATION_STATUS_REQUEST. Its timeout and
		// interrupt branches log at error level, while the other calls here log these cases at
		// debug level.
		OperationStatusResponse response = null;
		try {
			byte[] payload = EncoderProcessor.encode(operationStatusRequest.getMessage(), "");
			EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
			props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.OPERATION_STATUS_REQUEST);
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = operationStatusRequest.getInvocationID();
			monitor.isSignalledToResume = false;
			monitor.maxWaitTime = operationStatusRequest.getExpirationPeriod();
			monitor.replierServiceID = operationStatusRequest.getReplierServiceID();
			syncRequestsMap.put(operationStatusRequest.getInvocationID(), monitor);
			messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
			// The request is sent through messaging channel and the call would be waiting
			// for the response
			Message responseMessage = waitForSyncResponse(monitor);
			// The reply Message is wrapped as an OperationStatusResponse. The timeout, interrupt
			// and catch-all branches below use the codes PSEC_4000, PSEC_4001 and PSEC_0, as in
			// the other blocking calls.
			response = new OperationStatusResponse(responseMessage);
		} catch (TimeOutException ex) {
			syncRequestsMap.remove(operationStatusRequest.getInvocationID());
			LOGGER.error(
					"Timeout occured in sending getOperationStatus for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					operationStatusRequest.getOperationID(), operationStatusRequest.getInvocationID(),
					operationStatusRequest.getReplierServiceID(), operationStatusRequest.getCorrelationID(), ex);
			response = new OperationStatusResponse(operationStatusRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(ex.toString());
		} catch (InterruptedException iex) {
			syncRequestsMap.remove(operationStatusRequest.getInvocationID());
			LOGGER.error(
					"Interrupt occured while sending getOperationStatus for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					operationStatusRequest.getOperationID(), operationStatusRequest.getInvocationID(),
					operationStatusRequest.getReplierServiceID(), operationStatusRequest.getCorrelationID(), iex);
			response = new OperationStatusResponse(operationStatusRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			syncRequestsMap.remove(operationStatusRequest.getInvocationID());
			LOGGER.error(
					"Error in sending getOperationStatus for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					operationStatusRequest.getOperationID(), operationStatusRequest.getInvocationID(),
					operationStatusRequest.getReplierServiceID(), operationStatusRequest.getCorrelationID(), ex);
			response = new OperationStatusResponse(operationStatusRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Used to subscribe to an event.
	 *
	 * @param subscriptionDetails the SubscriptionDetails object
	 * @throws EventSubscriptionException
	 */
	void subscribeEvent(SubscriptionDetails subscriptionDetails) throws EventSubscriptionException {
		// Passes the event identifiers straight to the pub/sub channel. Any
		// EventSubscriptionException goes to the caller unchanged.
		pubsubChannelInterface.subscribeEvent(subscriptionDetails.getEventIdentifiers());
	}

	/**
	 * Used to unsubscribe from an subscribed event.
	 *
	 * @param unsubscriptionDetails the UnsubscriptionDetails object
	 * @throws EventUnsubscriptionException
	 */
	void unSubscribeEvent(UnsubscriptionDetails unsubscriptionDetails) throws EventUnsubscriptionException {
		// Mirrors subscribeEvent. Failures arrive as EventUnsubscriptionException and go to the
		// caller.
		pubsubChannelInterface.unsubscribeEvent(unsubscriptionDetails.getEventIdentifiers());
	}

	/**
	 * Used to raise an event.
	 *
	 * @param event the Event object
	 * @throws RaiseEventException
	 * @throws IOException
	 * @throws TimeOutException
	 */
	void raiseEvent(Event event) throws RaiseEventException, IOException, TimeOutException {
		// Events are serialized like every other remote message and then published without waiting
		// for anything. The context ID and persistence flag are passed to the pub/sub channel
		// unchanged.
		byte[] payload = EncoderProcessor.encode(event.getMessage(), "");
		pubsubChannelInterface.publishEvent(payload, event.getEventIdentifiers(), event.getEventContextId(),
				event.getIsPersistenceRequired());
	}

	/**
	 * Sends the asynchronous operation request through the message channel.
	 *
	 * @param operationRequest the OperationRequest object
	 * @param destination      the destination
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void performAsyncOperationRequest(OperationRequest operationRequest, EndPointDetails destination)
			throws InterruptedException, IOException, TimeOutException, NotSupportedException {
		// No monitor is registered here. Any reply comes in through process and is passed to the
		// adapter. A service of the same group gets it through the in-VM group channel.
		if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
			// The Message object is passed to the group channel as it is, and the early return
			// keeps the message channel out of IN_PROC delivery.
			groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(), operationRequest.getMessage());
			return;
		}
		// Non-IN_PROC requests are encoded and tagged OPERATION_REQUEST. Channel errors go
		// straight to the caller, because no monitor exists that would need cleaning up.
		byte[] payload = EncoderProcessor.encode(operationRequest.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.OPERATION_REQUEST);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Used by a microservice to give a response of the received operation request.
	 *
	 * @param operationResponse the OperationResponse object
	 * @param destination       the destination
	 * @throws IOException
	 * @throws NotSupportedException
	 * @throws DataSizeLimitExceedException
	 * @throws InterruptedException
	 * @throws TimeOutException
	 * @throws CommunicationException
	 * @throws OperationResponseException
	 * @throws DSTPropertyMismatchException
	 */
	void processOperationResponse(OperationResponse operationResponse, EndPointDetails destination,
			Map<String, List<FilterQuery>> securityPermissionsMap) throws IOException, NotSupportedException,
			DataSizeLimitExceedException, InterruptedException, TimeOutException, CommunicationException,
			OperationResponseException, DSTPropertyMismatchException {
		// SYNC responses go back over the in-VM group channel or the data channel, and ASYNC
		// responses go over the message channel. Channel failures here are thrown to the caller,
		// not turned into failure responses.
		// Both response types carry the result data. Null or empty result data still sends the
		// response, just without any DATASET or DST entries.
		if (operationResponse.getResultData() != null && !operationResponse.getResultData().isEmpty()) {
			// Every result entry is a DSDetails. The first is stored under "DATASET" and
			// "DST", and later entries under "DATASET_i" and "DST_i". For example, three
			// results give DATASET, DST, DATASET_1, DST_1, DATASET_2, DST_2.
			DSDetails details = operationResponse.getResultData().get(0);
			// IN_PROC results carry only the raw records. The security filtering and the metadata
			// map built in the other branch are not added.
			if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
				operationResponse.setBodyMessage("DATASET",
						new MessageEntry(details.getData(), Message.SupportedDataTypes.ARRAY_RECORDS));
			} else {
				// securityPermissionsMap.get returns null when the map has no entry for the DST.
				// The condition below treats that null the same as an empty list.
				List<FilterQuery> securityPermissions = new ArrayList<>();
				if (null != securityPermissionsMap) {
					securityPermissions = securityPermissionsMap.get(details.getDST());
				}
				Object[] processedData = new Object[2];
				// Conversion runs only when both the records and the permission list are
				// non-empty. For example, a DST with two filter queries and ten records is
				// converted, while a DST missing from the map is sent as its raw records plus a
				// metadata map.
				if (null != details.getData() && !details.getData().isEmpty() && null != securityPermissions
						&& !securityPermissions.isEmpty()) {
					processedData = DataSetPreprocessorUtil.convertDataSetForMessage(details.getData(),
							details.getMetaData(), true, securityPermissions);
				} else {
					// Index 0 holds the records and index 1 holds the metadata map, matching the
					// two-element array that the conversion call above returns.
					processedData[0] = details.getData();
					processedData[1] = DataSetPreprocessorUtil.getMetaDataMapForRecords(details.getMetaData());
				}
				operationResponse.setBodyMessage("DATASET",
						new MessageEntry(processedData, Message.SupportedDataTypes.ARRAY_RECORDS));
			}
			// The DST name is added for both channel types. The receiver then knows which type the
			// DATASET entry holds.
			operationResponse.setBodyMessage("DST",
					new MessageEntry(details.getDST(), Message.SupportedDataTypes.STRING));

			// The loop starts at 1 because entry 0 was stored above under the unsuffixed keys.
			// Each later entry repeats the same branch with the index as a key suffix.
			for (int i = 1; i < operationResponse.getResultData().size(); i++) {
				DSDetails addDetails = operationResponse.getResultData().get(i);
				if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
					operationResponse.setBodyMessage("DATASET_" + i,
							new MessageEntry(addDetails.getData(), Message.SupportedDataTypes.ARRAY_RECORDS));
				} else {
					List<FilterQuery> securityPermissions = new ArrayList<>();
					if (null != securityPermissionsMap) {
						securityPermissions = securityPermissionsMap.get(addDetails.getDST());
					}
					Object[] processedData = new Object[2];
					if (null != addDetails.getData() && !addDetails.getData().isEmpty() && null != securityPermissions
							&& !securityPermissions.isEmpty()) {
						processedData = DataSetPreprocessorUtil.convertDataSetForMessage(
								addDetails.getData(), addDetails.getMetaData(), true, securityPermissions);
					} else {
						processedData[0] = addDetails.getData();

						processedData[1] = DataSetPreprocessorUtil
								.getMetaDataMapForRecords(addDetails.getMetaData());
					}
					operationResponse.setBodyMessage("DATASET_" + i,
							new MessageEntry(processedData, Message.SupportedDataTypes.ARRAY_RECORDS));
				}
				operationResponse.setBodyMessage("DST_" + i,
						new MessageEntry(addDetails.getDST(), Message.SupportedDataTypes.STRING));
			}
		}
		// The body entries above are already set on operationResponse before this switch. They
		// stay on the object even when nothing is sent or an exception is thrown below.
		switch (operationResponse.getResponseType()) {
		case SYNC:
			if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
				groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(),
						operationResponse.getMessage());
			} else {
				// Nothing here catches this exception, so it reaches the caller, as stated in the
				// method's throws clause.
				if (!config.datachannelconfig.isEnabled) {
					throw new NotSupportedException(IS_NETTY_CHANNEL_REQUIRED + adapter.getLinkedServiceId() + TO
							+ operationResponse.getRequesterServiceID());
				}
				byte[] payload = EncoderProcessor.encode(operationResponse.getMessage(), "");
				EnumMap<DataChannelProperties, Object> props = new EnumMap<>(DataChannelProperties.class);
				// The expiration period travels with the data-channel payload. No message-type tag
				// is added on this path.
				props.put(DataChannelProperties.EXPIRATION_TIME, operationResponse.getExpirationPeriod());
				dataChannelInterface.sendMessage(payload, destination.getDataChannelEndpoint(), props);
			}
			break;
		case ASYNC:
			// IN_PROC ASYNC responses use the group channel and break out before the message
			// channel is touched.
			if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
				groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(), operationResponse.getMessage());
				break;
			}
			byte[] payload = EncoderProcessor.encode(operationResponse.getMessage(), "");
			EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
			// Non-IN_PROC ASYNC responses go over the message channel with the OPERATION_RESPONSE
			// tag, so the receiver handles them through the asynchronous path.
			props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.OPERATION_RESPONSE);
			messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
			break;
		// NOT_SET only logs an error. No channel is used and no exception is raised, so the caller
		// gets no sign that nothing was sent.
		case NOT_SET:
			LOGGER.error("Operation Response Type not supported Error : '{}'", operationResponse.getResponseType());
			break;
		default:
			break;
		}
	}

	/**
	 * Send transfer data set response.
	 *
	 * @param status      the status
	 * @param destination the destination
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void sendTransferDataSetResponse(StatusMessage status, EndPointDetails destination)
			throws IOException, InterruptedException, TimeOutException, NotSupportedException {
		// Fire-and-forget send on the message channel. Channel and encoding failures go to the
		// caller because this method has no try block.
		byte[] payload = EncoderProcessor.encode(status.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.TRANSFER_DATA_SET_RESPONSE);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Send transfer canel response.
	 *
	 * @param status      the status
	 * @param destination the destination
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void sendTransferCanelResponse(StatusMessage status, EndPointDetails destination)
			throws IOException, InterruptedException, TimeOutException, NotSupportedException {
		// Same send pattern as sendTransferDataSetResponse, tagged TRANSFER_CANCEL_RESPONSE.
		byte[] payload = EncoderProcessor.encode(status.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.TRANSFER_CANCEL_RESPONSE);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Send get DS response.
	 *
	 * @param status      the status
	 * @param destination the destination
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void sendGetDataSetResponse(StatusMessage status, EndPointDetails destination)
			throws IOException, InterruptedException, TimeOutException, NotSupportedException {
		// Same send pattern, tagged GET_DATA_SET_RESPONSE.
		byte[] payload = EncoderProcessor.encode(status.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.GET_DATA_SET_RESPONSE);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Gets the data set.
	 *
	 * @param getDataSetDetails the get data set details
	 * @param destination       the destination
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void getDataSet(GetDataSetRequestDetails getDataSetDetails, EndPointDetails destination)
			throws IOException, InterruptedException, TimeOutException, NotSupportedException {
		// Sent on the message channel with no monitor. Any reply comes back later as an incoming
		// message through process.
		byte[] payload = EncoderProcessor.encode(getDataSetDetails.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.GET_DATA_SET_REQUEST);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Transfer data.
	 *
	 * @param dataSetDetails the data set details
	 * @param destination    the destination
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void transferData(TransferDataSetDetails dataSetDetails, EndPointDetails destination)
			throws InterruptedException, IOException, TimeOutException, NotSupportedException {
		// Same message-channel send, tagged with the constant shown below. No response is awaited.
		byte[] payload = EncoderProcessor.encode(dataSetDetails.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.GET_DATA_SET_REQUEST);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Cancel transfer data.
	 *
	 * @param cancelTransferDetails the cancel transfer details
	 * @param destination           the destination
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void cancelTransferData(TransferCancelDetails cancelTransferDetails, EndPointDetails destination)
			throws InterruptedException, IOException, TimeOutException, NotSupportedException {
		// Same message-channel send, tagged with the constant shown below. The method returns as
		// soon as the channel accepts the bytes.
		byte[] payload = EncoderProcessor.encode(cancelTransferDetails.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.GET_DATA_SET_REQUEST);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);

	}

	/**
	 * Sends SYNC operation request to the operation target microservice.
	 *
	 * @param operationRequest the OperationRequest object
	 * @param destination      the destination
	 * @return OperationResponse
	 * @throws NotSupportedException
	 */
	OperationResponse performOperationRequest(OperationRequest operationRequest, EndPointDetails destination)
			throws NotSupportedException {
		// This is the blocking form of performAsyncOperationRequest. It uses the group channel or
		// data channel instead of the message channel and waits for a reply under the request's
		// invocation ID.
		OperationResponse response = null;
		try {
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = operationRequest.getInvocationID();
			monitor.isSignalledToResume = false;
			monitor.maxWaitTime = operationRequest.getExpirationPeriod();
			monitor.replierServiceID = operationRequest.getReplierServiceID();

			// The monitor is registered before either send so an IN_PROC reply that is delivered
			// at once still finds it in the map.
			syncRequestsMap.put(operationRequest.getInvocationID(), monitor);
			if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
				groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(),
						operationRequest.getMessage());
			} else {
				// Thrown inside the try block, so the caller receives a FAILURE response built by
				// one of the catch blocks below and the monitor is removed there.
				if (!config.datachannelconfig.isEnabled) {
					throw new NotSupportedException(IS_NETTY_CHANNEL_REQUIRED + adapter.getLinkedServiceId() + TO
							+ monitor.replierServiceID);
				}
				EnumMap<DataChannelProperties, Object> props = new EnumMap<>(DataChannelProperties.class);
				props.put(DataChannelProperties.EXPIRATION_TIME, operationRequest.getExpirationPeriod());

				byte[] payload = EncoderProcessor.encode(operationRequest.getMessage(), "");

				dataChannelInterface.sendMessage(payload, destination.getDataChannelEndpoint(), props);
			}
			// The request is sent and the call would be waiting for the response
			Message responseMessage = waitForSyncResponse(monitor);
			response = new OperationResponse(responseMessage);
		} catch (DataSizeLimitExceedException dx) {
			syncRequestsMap.remove(operationRequest.getInvocationID());
			// The shared template logs the operation DST along with the identifiers. The exception
			// is appended as the throwable.
			LOGGER.error(ERROR_IN_SENDING_PERFORM_OPERATION_FOR_REQUEST, operationRequest.getOperationID(),
					operationRequest.getInvocationID(), operationRequest.getReplierServiceID(),
					operationRequest.getCorrelationID(), operationRequest.getOperationDst(), dx);
			response = new OperationResponse(operationRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_3000");
			response.setErrorDesc(dx.toString());
		} catch (CommunicationException cx) {
			syncRequestsMap.remove(operationRequest.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PERFORM_OPERATION_FOR_REQUEST, operationRequest.getOperationID(),
					operationRequest.getInvocationID(), operationRequest.getReplierServiceID(),
					operationRequest.getCorrelationID(), operationRequest.getOperationDst(), cx);
			response = new OperationResponse(operationRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_1000");
			response.setErrorDesc(cx.toString());
		} catch (InterruptedException iex) {
			// Interrupt branch. It returns PSEC_4001 and re-sets the thread's interrupt flag.
			syncRequestsMap.remove(operationRequest.getInvocationID());
			LOGGER.debug(
					"Interrupt occured while sending Perform Operation for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', Operation DST: '{}', error : ",
					operationRequest.getOperationID(), operationRequest.getInvocationID(),
					operationRequest.getReplierServiceID(), operationRequest.getCorrelationID(),
					operationRequest.getOperationDst(), iex);
			response = new OperationResponse(operationRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			Thread.currentThread().interrupt();
		} catch (TimeOutException tx) {
			syncRequestsMap.remove(operationRequest.getInvocationID());
			LOGGER.debug(
					"Timeout occured in sending Perform Operation for request: Operation ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', Operation DST: '{}', error : ",
					operationRequest.getOperationID(), operationRequest.getInvocationID(),
					operationRequest.getReplierServiceID(), operationRequest.getCorrelationID(),
					operationRequest.getOperationDst(), tx);
			response = new OperationResponse(operationRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(tx.toString());
		} catch (Exception ex) {
			syncRequestsMap.remove(operationRequest.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PERFORM_OPERATION_FOR_REQUEST, operationRequest.getOperationID(),
					operationRequest.getInvocationID(), operationRequest.getReplierServiceID(),
					operationRequest.getCorrelationID(), operationRequest.getOperationDst(), ex);
			response = new OperationResponse(operationRequest);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Sends Sync call for the data set meta data.
	 *
	 * @param dataSetMetaData the ProcessDataSetMetaDataRequest object
	 * @param destination     the destination
	 * @return StatusMessage specifying the status of the request
	 * @throws NotSupportedException
	 */
	StatusMessage processDataSetMetaData(ProcessDataSetMetaDataRequest dataSetMetaData, EndPointDetails destination)
			throws NotSupportedException {
		// Uses the same channel choice and failure mapping as performOperationRequest. The reply
		// is read back as a StatusMessage.
		StatusMessage response = null;
		try {
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = dataSetMetaData.getInvocationID();
			monitor.isSignalledToResume = false;
			monitor.maxWaitTime = dataSetMetaData.getExpirationPeriod();
			monitor.replierServiceID = dataSetMetaData.getReplierServiceID();

			// The key is the invocation ID, which the replier's status message must echo as its
			// correlation ID for processSyncCallResponse to match it.
			syncRequestsMap.put(dataSetMetaData.getInvocationID(), monitor);

			if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
				groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(),
						dataSetMetaData.getMessage());
			} else {
				if (!config.datachannelconfig.isEnabled) {
					throw new NotSupportedException(IS_NETTY_CHANNEL_REQUIRED + adapter.getLinkedServiceId() + TO
							+ monitor.replierServiceID);
				}

				EnumMap<DataChannelProperties, Object> props = new EnumMap<>(DataChannelProperties.class);
				props.put(DataChannelProperties.EXPIRATION_TIME, dataSetMetaData.getExpirationPeriod());

				byte[] payload = EncoderProcessor.encode(dataSetMetaData.getMessage(), "");

				dataChannelInterface.sendMessage(payload, destination.getDataChannelEndpoint(), props);
			}
			// The request is sent and the call would be waiting for the response
			Message responseMessage = waitForSyncResponse(monitor);
			response = new StatusMessage(responseMessage);
		} catch (DataSizeLimitExceedException dx) {
			syncRequestsMap.remove(dataSetMetaData.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PROCESS_DATA_SET_META_DATA, dataSetMetaData.getDSTId(),
					dataSetMetaData.getDataSetID(), dataSetMetaData.getInvocationID(),
					dataSetMetaData.getReplierServiceID(), dataSetMetaData.getCorrelationID(), dx);
			response = new StatusMessage(dataSetMetaData);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_3000");
			response.setErrorDesc(dx.toString());
		} catch (CommunicationException cx) {
			syncRequestsMap.remove(dataSetMetaData.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PROCESS_DATA_SET_META_DATA, dataSetMetaData.getDSTId(),
					dataSetMetaData.getDataSetID(), dataSetMetaData.getInvocationID(),
					dataSetMetaData.getReplierServiceID(), dataSetMetaData.getCorrelationID(), cx);
			response = new StatusMessage(dataSetMetaData);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_1000");
			response.setErrorDesc(cx.toString());
		} catch (InterruptedException iex) {
			syncRequestsMap.remove(dataSetMetaData.getInvocationID());
			LOGGER.debug(
					"Interrupt occured while sending processDataSetMetaData for request: DST ID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataSetMetaData.getDSTId(), dataSetMetaData.getDataSetID(), dataSetMetaData.getInvocationID(),
					dataSetMetaData.getReplierServiceID(), dataSetMetaData.getCorrelationID(), iex);
			response = new StatusMessage(dataSetMetaData);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			Thread.currentThread().interrupt();
		} catch (TimeOutException tx) {
			syncRequestsMap.remove(dataSetMetaData.getInvocationID());
			LOGGER.debug(
					"Timeout occured in sending processDataSetMetaData for request: DST ID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataSetMetaData.getDSTId(), dataSetMetaData.getDataSetID(), dataSetMetaData.getInvocationID(),
					dataSetMetaData.getReplierServiceID(), dataSetMetaData.getCorrelationID(), tx);
			response = new StatusMessage(dataSetMetaData);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(tx.toString());
		} catch (Exception ex) {
			syncRequestsMap.remove(dataSetMetaData.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PROCESS_DATA_SET_META_DATA, dataSetMetaData.getDSTId(),
					dataSetMetaData.getDataSetID(), dataSetMetaData.getInvocationID(),
					dataSetMetaData.getReplierServiceID(), dataSetMetaData.getCorrelationID(), ex);
			response = new StatusMessage(dataSetMetaData);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Send SYNC data set.
	 *
	 * @param dataset       the dataset
	 * @param destination   the destination
	 * @param processedData the processed data
	 * @return the status message
	 * @throws NotSupportedException the not supported exception
	 */
	StatusMessage processDataSet(ProcessDataSetRequest dataset, EndPointDetails destination, Object[] processedData)
			throws NotSupportedException {
		// processedData is prepared by the caller. It is used only for non-IN_PROC destinations,
		// where it becomes the DATASET body entry.
		StatusMessage response = null;
		try {
			ResponseMonitor monitor = new ResponseMonitor();
			monitor.invocationID = dataset.getInvocationID();
			monitor.isSignalledToResume = false;
			monitor.maxWaitTime = dataset.getExpirationPeriod();
			monitor.replierServiceID = dataset.getReplierServiceID();

			syncRequestsMap.put(dataset.getInvocationID(), monitor);

			if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
				// On the IN_PROC path the dataset message goes to the group channel without the
				// DATASET entry that the other branch adds from processedData.
				groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(), dataset.getMessage());

			} else {
				// The entry is set before the data-channel check. The request object is therefore
				// changed even when that check then fails.
				dataset.setBodyMessage("DATASET",
						new MessageEntry(processedData, Message.SupportedDataTypes.ARRAY_RECORDS));
				if (!config.datachannelconfig.isEnabled) {
					throw new NotSupportedException(IS_NETTY_CHANNEL_REQUIRED + adapter.getLinkedServiceId() + TO
							+ monitor.replierServiceID);
				}
				byte[] payload = EncoderProcessor.encode(dataset.getMessage(), "");

				EnumMap<DataChannelProperties, Object> props = new EnumMap<>(DataChannelProperties.class);
				props.put(DataChannelProperties.EXPIRATION_TIME, dataset.getExpirationPeriod());

				dataChannelInterface.sendMessage(payload, destination.getDataChannelEndpoint(), props);
			}
			// The request is sent and the call would be waiting for the response
			Message responseMessage = waitForSyncResponse(monitor);
			// The reply becomes a StatusMessage. Failures below build one from the request, using
			// the same code scheme as the other blocking calls.
			response = new StatusMessage(responseMessage);
		} catch (DataSizeLimitExceedException dx) {
			syncRequestsMap.remove(dataset.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PROCESS_DATA_SET, dataset.getDSTId(), dataset.getDataSetID(),
					dataset.getInvocationID(), dataset.getReplierServiceID(), dataset.getCorrelationID(), dx);
			response = new StatusMessage(dataset);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_3000");
			response.setErrorDesc(dx.toString());
		} catch (CommunicationException cx) {
			syncRequestsMap.remove(dataset.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PROCESS_DATA_SET, dataset.getDSTId(), dataset.getDataSetID(),
					dataset.getInvocationID(), dataset.getReplierServiceID(), dataset.getCorrelationID(), cx);
			response = new StatusMessage(dataset);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_1000");
			response.setErrorDesc(cx.toString());
		} catch (InterruptedException iex) {
			syncRequestsMap.remove(dataset.getInvocationID());
			LOGGER.debug(
					"Interrupt occured while sending processDataSet for request: DST ID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataset.getDSTId(), dataset.getDataSetID(), dataset.getInvocationID(),
					dataset.getReplierServiceID(), dataset.getCorrelationID(), iex);
			response = new StatusMessage(dataset);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4001");
			response.setErrorDesc(iex.toString());
			Thread.currentThread().interrupt();
		} catch (TimeOutException cx) {
			syncRequestsMap.remove(dataset.getInvocationID());
			LOGGER.debug(
					"Timeout occured in sending processDataSet for request: DST ID: '{}', Data Set ID: '{}', Invocation ID: '{}', Replier service ID: '{}', Correlation ID: '{}', error : ",
					dataset.getDSTId(), dataset.getDataSetID(), dataset.getInvocationID(),
					dataset.getReplierServiceID(), dataset.getCorrelationID(), cx);
			response = new StatusMessage(dataset);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_4000");
			response.setErrorDesc(cx.toString());
		} catch (Exception ex) {
			syncRequestsMap.remove(dataset.getInvocationID());
			LOGGER.error(ERROR_IN_SENDING_PROCESS_DATA_SET, dataset.getDSTId(), dataset.getDataSetID(),
					dataset.getInvocationID(), dataset.getReplierServiceID(), dataset.getCorrelationID(), ex);
			response = new StatusMessage(dataset);
			response.setStatus(Status.FAILURE);
			response.setErrorCode("PSEC_0");
			response.setErrorDesc(ex.toString());
		}
		return response;
	}

	/**
	 * Sends the DataSet Meta Data response to the client.
	 *
	 * @param response    the DataSetMetaDataResponse object
	 * @param destination the destination
	 * @throws NotSupportedException
	 * @throws DataSizeLimitExceedException
	 * @throws TimeOutException
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws CommunicationException
	 */
	void sendDataSetMetaDataResponse(DataSetMetaDataResponse response, EndPointDetails destination)
			throws NotSupportedException, DataSizeLimitExceedException, CommunicationException, TimeOutException,
			InterruptedException, IOException {
		// Reply-side send that does not wait. IN_PROC goes over the group channel, and everything
		// else needs the data channel. Exceptions reach the caller.
		if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
			groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(), response.getMessage());
		} else {
			// No try block surrounds this check, so the NotSupportedException reaches the caller
			// directly.
			if (!config.datachannelconfig.isEnabled) {
				throw new NotSupportedException(IS_NETTY_CHANNEL_REQUIRED + adapter.getLinkedServiceId() + TO
						+ response.getRequesterServiceID());
			}
			EnumMap<DataChannelProperties, Object> props = new EnumMap<>(DataChannelProperties.class);
			props.put(DataChannelProperties.EXPIRATION_TIME, response.getExpirationPeriod());
			byte[] payload = EncoderProcessor.encode(response.getMessage(), "");
			dataChannelInterface.sendMessage(payload, destination.getDataChannelEndpoint(), props);
		}
	}

	/**
	 * Sends the response/(status message) for any request, through the in-VM
	 * group channel or the data channel.
	 *
	 * @param statusMessage the StatusMessage object
	 * @param destination   the destination
	 * @throws InterruptedException
	 * @throws NotSupportedException
	 * @throws IOException
	 * @throws TimeOutException
	 * @throws CommunicationException
	 * @throws DataSizeLimitExceedException
	 */
	void sendStatusMessage(StatusMessage statusMessage, EndPointDetails destination)
			throws InterruptedException, NotSupportedException, IOException, TimeOutException, CommunicationException,
			DataSizeLimitExceedException {
		// Status messages answer synchronous requests over the same two channels those requests
		// use: the group channel for IN_PROC destinations and the data channel otherwise.
		if (EndPointDetails.CommunicationType.IN_PROC.equals(destination.getCommunicationType())) {
			groupInVMChannelInterface.sendMessage(destination.getGroupCommunicatorEndPoint(),
					statusMessage.getMessage());
		} else {
			if (!config.datachannelconfig.isEnabled) {
				throw new NotSupportedException(IS_NETTY_CHANNEL_REQUIRED + adapter.getLinkedServiceId() + TO
						+ statusMessage.getRequesterServiceID());
			}
			// Logged at info level for each data-channel status message, with the sender's and
			// requester's service IDs.
			LOGGER.info("Using dataChannelInterface from : '{}', to : '{}'", adapter.getLinkedServiceId(),
					statusMessage.getRequesterServiceID());
			EnumMap<DataChannelProperties, Object> props = new EnumMap<>(DataChannelProperties.class);
			props.put(DataChannelProperties.EXPIRATION_TIME, statusMessage.getExpirationPeriod());
			byte[] payload = EncoderProcessor.encode(statusMessage.getMessage(), "");
			dataChannelInterface.sendMessage(payload, destination.getDataChannelEndpoint(), props);
		}
	}

	/**
	 * Sends the DST Meta Data response to the client.
	 *
	 * @param dstMetaData the DSTSchemaResponse object
	 * @param destination the destination
	 * @throws IOException
	 * @throws NotSupportedException
	 * @throws TimeOutException
	 * @throws InterruptedException
	 */
	void sendDSTMetaData(DSTSchemaResponse dstMetaData, EndPointDetails destination)
			throws IOException, NotSupportedException, TimeOutException, InterruptedException {
		// Message-channel reply tagged DST_SCHEMA_RESPONSE, the type that pairs with the
		// DST_SCHEMA_REQUEST sent by getDSTMetaData.
		byte[] payload = EncoderProcessor.encode(dstMetaData.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.DST_SCHEMA_RESPONSE);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Send data set statistics.
	 *
	 * @param dataSetStatistics the data set statistics
	 * @param destination       the destination
	 * @throws IOException
	 * @throws NotSupportedException
	 * @throws TimeOutException
	 * @throws InterruptedException
	 */
	void sendDataSetStatistics(DataSetStatisticsResponse dataSetStatistics, EndPointDetails destination)
			throws IOException, NotSupportedException, TimeOutException, InterruptedException {
		// Message-channel reply tagged DATA_SET_STATISTICS_RESPONSE, pairing with the request sent
		// by getDataSetStatistics.
		byte[] payload = EncoderProcessor.encode(dataSetStatistics.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.DATA_SET_STATISTICS_RESPONSE);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Send operation state change response.
	 *
	 * @param operationStateChangeResponse the operation state change response
	 * @param destination                  the destination
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void sendOperationStateChangeResponse(OperationStateChangeResponse operationStateChangeResponse,
			EndPointDetails destination)
			throws IOException, InterruptedException, TimeOutException, NotSupportedException {
		// Message-channel reply tagged OPERATION_STATE_CHANGE_RESPONSE, pairing with the request
		// sent by changeOperationState.
		byte[] payload = EncoderProcessor.encode(operationStateChangeResponse.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.OPERATION_STATE_CHANGE_RESPONSE);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Send operation status response.
	 *
	 * @param operationStatusResponse the operation status response
	 * @param destination             the destination
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws TimeOutException
	 * @throws NotSupportedException
	 */
	void sendOperationStatusResponse(OperationStatusResponse operationStatusResponse, EndPointDetails destination)
			throws IOException, InterruptedException, TimeOutException, NotSupportedException {

		// Message-channel reply tagged OPERATION_STATUS_RESPONSE, pairing with the request sent by
		// getOperationStatus.
		byte[] payload = EncoderProcessor.encode(operationStatusResponse.getMessage(), "");
		EnumMap<MessageChannelProperties, Object> props = new EnumMap<>(MessageChannelProperties.class);
		props.put(MessageChannelProperties.TYPE_OF_MESSAGE, BusinessTypes.OPERATION_STATUS_RESPONSE);
		messageChannelInterface.sendMessage(payload, destination.getMessageChannelEndpoint(), props);
	}

	/**
	 * Wait for sync response to be received.
	 *
	 * @param monitor the monitor
	 * @return the message
	 * @throws TimeOutException     the time out exception
	 * @throws InterruptedException the interrupted exception
	 */
	private Message waitForSyncResponse(ResponseMonitor monitor) throws TimeOutException, InterruptedException {

		Message responseMessage = null;
		// Long.MAX_VALUE means no deadline. With an infinite expiration, the timeout check below
		// can never fire.
		long timeToResume = Long.MAX_VALUE;
		// A wait time of 0 makes Object.wait block until notified. This is how the
		// infinite-expiration case waits without a limit.
		long timeToWait = 0;
		long currentTime = 0;
		LOGGER.debug("Started waiting for the inovocation ID : '{}' , Time to Wait : '{}'", monitor.invocationID,
				monitor.maxWaitTime);
		if (monitor.maxWaitTime != RequestMessage.INFINITE_EXPIRATION.longValue()) {
			timeToWait = monitor.maxWaitTime;
			// Worked example: maxWaitTime 5000 at a clock of 1000 gives a deadline of 6000. A
			// negative maxWaitTime would make Object.wait throw IllegalArgumentException, which
			// the calling method's catch-all turns into PSEC_0.
			timeToResume = System.currentTimeMillis() + monitor.maxWaitTime;
		}

		boolean isContinue = true;
		while (isContinue) {
			// The flag is checked while holding the lock before waiting. A response stored between
			// sending and this point is therefore seen at once instead of being missed.
			synchronized (monitor.getSyncObject()) {
				if (monitor.isSignalledToResume) {
					responseMessage = monitor.messageResponse;
					syncRequestsMap.remove(monitor.invocationID);
					break;
				}
				// wait releases the lock so processSyncCallResponse can take it. It returns on
				// notifyAll, when the time runs out, or on a spurious wakeup, so the checks below
				// decide what happened.
				monitor.getSyncObject().wait(timeToWait);
			}
			currentTime = System.currentTimeMillis();
			// The flag is checked again after waking. A notifyAll that set the flag ends the loop
			// here with the stored message.
			if (monitor.isSignalledToResume) {
				responseMessage = monitor.messageResponse;
				syncRequestsMap.remove(monitor.invocationID);
				isContinue = false;
				continue;
			}
			// Worked example: with a deadline of 6000, waking at 6000 or later removes the monitor
			// and throws. Waking at 3000 falls through and waits again.
			if (timeToResume <= currentTime) {
				syncRequestsMap.remove(monitor.invocationID);
				throw new TimeOutException("Timeout occured for the inovocation ID : " + monitor.invocationID
						+ ", Time to Wait : " + monitor.maxWaitTime + " , replierservicedid : "
						+ monitor.replierServiceID);
			}
			// The remaining time is recomputed on every pass. Waking at 3000 with a deadline of
			// 6000 gives a next wait of 3000.
			timeToWait = timeToResume - currentTime;
			// This guard prevents a zero value, which Object.wait would treat as waiting forever.
			// The next pass then wakes within 1 ms and reaches the timeout check.
			if (timeToWait <= 0) {
				timeToWait = 1;
			}
		}
		// The loop ends only after a signal, so a null here means the response was signalled with
		// a null message. That case is also reported as a timeout.
		if (responseMessage == null) {
			LOGGER.debug("Timeout occured for the inovocation ID : '{}' , Time to Wait : '{}', replierservicedid : '{}'",
					monitor.invocationID, monitor.maxWaitTime, monitor.replierServiceID);
			throw new TimeOutException("Timeout occured for the inovocation ID : " + monitor.invocationID
					+ ", Time to Wait : " + monitor.maxWaitTime + " , replierservicedid : " + monitor.replierServiceID);
		} else {
			LOGGER.debug(
					"Response got for the inovocation ID : '{}' , Time to Wait : '{}', from replier service id : '{}'",
					monitor.invocationID, monitor.maxWaitTime, monitor.replierServiceID);
		}
		return responseMessage;
	}

	/**
	 * Used for writing the sync response to ResponseMonitor object.
	 *
	 * @param messageResponse the message response
	 * @param correlationID   the correlation id
	 */
	void processSyncCallResponse(Message messageResponse, String correlationID) {
		// The lookup key is the incoming message's correlation ID. It must equal the invocation ID
		// under which the waiting request registered its monitor.
		ResponseMonitor monitor = syncRequestsMap.get(correlationID);
		if (monitor != null) {
			// Both fields are written under the monitor's lock, so the waiter reads the message
			// and the flag together. notifyAll wakes the thread blocked in waitForSyncResponse.
			synchronized (monitor.getSyncObject()) {
				monitor.messageResponse = messageResponse;
				monitor.isSignalledToResume = true;
				monitor.getSyncObject().notifyAll();
			}
		} else {
			// A missing monitor means the wait already ended, by timeout, failure or an earlier
			// response, or the ID was never registered. The response is only logged and dropped.
			LOGGER.debug("No request found for the correlation id: '{}', Invocation ID: '{}', Response Type: '{}'",
					messageResponse.getCorrelationID(), messageResponse.getInvocationID(),
					messageResponse.getResponseType());
		}
	}

	/**
	 * Call-back method to receive the objects of byte array from communication
	 * channel.
	 *
	 * @param serializedObject the serialized object
	 */
	@Override
	public void process(byte[] serializedObject) {
		try {
			// Bytes from any channel are decoded and passed to the Message overload. A decoding
			// IOException is logged and the message is dropped.
			Message message = DecoderProcessor.decode(serializedObject);
			process(message);
		} catch (IOException e) {
			LOGGER.error("Error occured in decoding the message object, Exception: ", e);
		}
	}

	/**
	 * Call-back method to receive the objects of user object from communication
	 * channel.
	 *
	 * @param messageObject the message object
	 */
	@Override
	public void process(Message messageObject) {
		try {
			// Requests go to the adapter: SYNC ones through processAsyncIncomingMessage and all
			// others through processIncomingMessage.
			switch (messageObject.getCallType()) {
			case REQUEST:
				if (messageObject.getResponseType() == Message.ResponseType.SYNC) {
					adapter.processAsyncIncomingMessage(messageObject);
				} else {
					adapter.processIncomingMessage(messageObject);
				}
				break;
			case RESPONSE:
				// SYNC responses release a blocked caller in this class. Other responses are
				// handed to the adapter as ordinary incoming messages.
				if (messageObject.getResponseType() == Message.ResponseType.SYNC) {
					processSyncCallResponse(messageObject, messageObject.getCorrelationID());
				} else {
					adapter.processIncomingMessage(messageObject);
				}
				break;
			default:
				// Any call type other than REQUEST or RESPONSE ends up in the catch below, which
				// logs the message as JSON and does nothing else.
				throw new NotSupportedException("Unhandled Call Type Found. Type: " + messageObject.getCallType());
			}
		} catch (Exception e) {
			// All exceptions are caught here so that one bad message does not propagate into the
			// channel that delivered it.
			LOGGER.error("Error occured in processing the message object, Message: '{}' , Exception: ",
					Serialize_JSON.getJSONStringForLogging(messageObject), e);
		}
	}

	/**
	 * Forcefully closes the client data channel of the given destination when the
	 * data channel is enabled.
	 *
	 * @param destination the destination
	 */
	@Override
	public void forcefullyCloseChannel(DataChannelEndpoint destination) {
		// When the data channel is disabled this does nothing, because dataChannelInterface is
		// null in that configuration.
		if (config.datachannelconfig.isEnabled) {
			dataChannelInterface.forcefullyCloseClienDataChannel(destination);
		}
	}

	/**
	 * Initialize group service registry.
	 */
	private void initializeGroupServiceRegistry() {
		try {
			if (null != registryManager) {
				// Uses the shared in-VM communicator and gives it this manager. The in-VM channel
				// interface and the registration below both use that one communicator instance.
				GroupInVMCommunicator inVMCommunicator = GroupInVMCommunicator.getVmCommunicator();
				inVMCommunicator.setCommunicationManager(this);
				// The field is set before registerService runs. If registration then throws, the
				// IN_PROC channel stays set even though the service was not registered.
				groupInVMChannelInterface = inVMCommunicator;
				registryManager.registerService(adapter.getLinkedServiceId(), groupInVMChannelInterface);
			} else {
				LOGGER.debug("Not running in group Service ID :- '{}'", adapter.getLinkedServiceId());
			}
		} catch (Exception exc) {
			// Exceptions are swallowed and logged at debug level, so initialize still reports
			// success when group registration fails.
			LOGGER.debug("Not running in group or not able to register it", exc);
		}
	}

	/**
	 * Checks if is running in group.
	 */
	public boolean isRunningInGroup() {
		// The result depends only on whether a registry manager was supplied, not on whether
		// registration succeeded.
		boolean isRunningInGroup = false;
		if (null != registryManager) {
			isRunningInGroup = true;
		}
		return isRunningInGroup;
	}

	/**
	 * Checks if the target service is running in the same group.
	 */
	public boolean isServiceRunningInSameGroup(String targetServiceID) {
		// Returns false without asking anyone when no registry manager exists. Otherwise the
		// answer comes from the registry.
		boolean isRunningInGroup = false;
		if (null != registryManager) {
			isRunningInGroup = registryManager.isRunningInSameGroup(targetServiceID);
		}
		return isRunningInGroup;
	}

	/**
	 * Gets the group registry manager.
	 */
	IGroupServiceRegistry getGroupRegistryManager() {
		// Returns the registry manager that initialize stored, or null when the service runs
		// outside a group.
		return registryManager;
	}
}
