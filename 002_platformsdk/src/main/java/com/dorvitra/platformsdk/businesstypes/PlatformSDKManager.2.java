package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.utilities.FileWatcher;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PlatformSDKManager implements PlatformSDKInterface
{
    private CommunicationManager manager = null;
    private ServiceEndpointManager endpointManager = null;
    private RequestedOperationManager requestedOperationManager;
    private boolean isPCAInitialized = false;
    private boolean isPCAStarted = false;
    private PlatformSDKConfig configuration = null;
    private FileWatcher configFileWatcher = null;
    private AsyncUnsubscribeEventHandler asyncUnsubscribeEventHandler = null;
    private Thread asyncUnsubscribeEventHandlerThread = null;
    private final static Logger LOGGER = LoggerFactory.getLogger(PlatformSDKManager.class);
    private String linkedServiceID = null;
    private SubscriptionMap subscriptionMap = null;
    private String endpointDetailUpdateSubcriptionID = null;
    private String heartbeatRequestSubcriptionId = null;
    private String allEventSubcriptionID = null;
    /**
     * These monitors exist only so stop() can cut a worker's timed wait short.
     */
    private Object heartbeatThreadStopObject = new Object();
    private Object discarderThreadStopObject = new Object();
    private OperationExecutionManager operationExecutionManager = null;
    private long waitTimeIntervalForAbortRequestDiscarderThread = 0;

    private void serviceHeartbeatCommand(long heartbeattimeSec, long heartbeattimeoutSec,
        String serviceRegistryServiceId, boolean isServiceRunningInSameGroup) {
        // Heartbeats repeat until stop() clears isPCAStarted. A service in the same group stops
        // earlier, after its first success.
        while (isPCAStarted) {
            try {
                OperationRequest registerRequest = new OperationRequest();
                registerRequest.setOperationID("serviceheartbeatstatus");
                registerRequest.setRequesterServiceID(linkedServiceID);
                registerRequest.setReplierServiceID(serviceRegistryServiceId);
                registerRequest.setExpirationPeriod(heartbeattimeoutSec);
                if(isServiceRunningInSameGroup){
                    OperationRequestParameters requestParam = new OperationRequestParameters("inProc",
                        OperationRequestParameters.RequestParameterSourceType.INLINE, "true");
                     List<OperationRequestParameters> params = new ArrayList<>();
                    params.add(requestParam);
                    registerRequest.setOperationParameters(params);
                }
                OperationResponse response = performSyncOperation(registerRequest);
                if (response.getStatus() == Status.FAILURE) {
                    LOGGER.warn("Failure response for heartbeat status operation request for service : '{}'", linkedServiceID);
                }else{
                    // a service in the same group stops after one successful heartbeat
                    if(isServiceRunningInSameGroup){
                        break;
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("Failure in starting heartbeat status thread for service : '{}', Expetion :'{}'", linkedServiceID, ex);
            } catch (ThreadDeath e) {
                LOGGER.error("Exception occured in heartbeat status thread  : '{}', Expetion :'{}'", linkedServiceID, e);
                throw e;
            } finally {
                try {
                    synchronized (heartbeatThreadStopObject) {
                        heartbeatThreadStopObject.wait(heartbeattimeSec);
                    }
                } catch (Exception e) {
                    LOGGER.info("Heartbeat status sending thread stopped for service : '{}', Exception: {}", linkedServiceID, e);
                }
            }
        }
    }

    private void startExpiredAbortRequestDiscarderThread() {
        Runnable cleaupTask = () -> {
            while (isPCAStarted) {
                try {
                    discardExpiredAbortRequests();
                } catch (Exception ex) {
                    LOGGER.error("Failure in starting map cleanup thread: '{}', Expetion :'{}'", linkedServiceID, ex);
                } catch (ThreadDeath e) {
                    LOGGER.error("Exception occured in map cleanup thread  : '{}', Expetion :'{}'", linkedServiceID, e);
                    throw e;
                } finally {
                    try {
                        synchronized (discarderThreadStopObject) {
                            // The wait(0) call waits until notified, so while the interval stays 0
                            // the discarder runs once and then sleeps until stop() wakes it.
                            discarderThreadStopObject.wait(waitTimeIntervalForAbortRequestDiscarderThread);
                        }
                    } catch (Exception e) {
                        LOGGER.info("Map cleanup thread is stopped, Exception: {}", e);
                    }
                }
            }
        };
        Thread cleanupThread = new Thread(cleaupTask,"ExpiredAbortRequestDiscarderThread");
        cleanupThread.start();
    }

    /**
     * The manager must be both initialized and started, otherwise IllegalStateException is thrown
     * before anything is torn down.
     */
    @Override
    public void stop() {
        if (!isPCAInitialized) {
            throw new IllegalStateException("Platform channel adapter is not initialized.");
        }
        if (!isPCAStarted) {
            throw new IllegalStateException("Platform channel adapter is not started.");
        }
        // Any failure is logged and swallowed, so stop() never reports it to the caller, and the
        // steps after the failing one do not run.
        try {
            // The flag is cleared before any monitor is notified, so the heartbeat and discarder
            // loops see false when they wake and exit. It also means a second stop() throws "not
            // started" even if a later step failed.
            isPCAStarted = false;
            requestedOperationManager.unsubscribeDataAvailableEvent();
            // For the registry service itself, the endpoint and heartbeat unsubscribes and the
            // heartbeat wake-up are skipped. A null linkedServiceID throws here, and the catch
            // below then skips every later step.
            if (!linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid)) {
                UnsubscriptionDetails details = new UnsubscriptionDetails();
                // Both unsubscribes pass isSyncCallRequired as true, so the entries leave
                // subscriptionMap directly instead of being queued on the async handler that is
                // about to be stopped.
                unsubscribeEndpointDetailUpdateEvent(details);
                UnsubscriptionDetails heartbeatDetails = new UnsubscriptionDetails();
                unsubscribeHearbeatRequestEvent(heartbeatDetails);
                synchronized (heartbeatThreadStopObject) {
                    heartbeatThreadStopObject.notifyAll();
                }
            }
            // The handler is told it has stopped and then interrupted. The join below waits up to
            // 10000 ms for it to finish before the communication manager is stopped.
            asyncUnsubscribeEventHandler.setPCAStarted(isPCAStarted);
            asyncUnsubscribeEventHandlerThread.interrupt();
            // Leftover non-durable subscriptions are only counted in a warning and are not
            // removed.
            List<String> nonDurableSubscriptionIds = subscriptionMap.getAllNonDurableSubscriptionIds();
            if (null != nonDurableSubscriptionIds && !nonDurableSubscriptionIds.isEmpty()) {
                LOGGER.warn("Event subscriptions leak identified, Total subscriptions still present: '{}'", nonDurableSubscriptionIds.size());
            }
            synchronized (discarderThreadStopObject) {
                discarderThreadStopObject.notifyAll();
            }
            configFileWatcher.stopWatcher();
            asyncUnsubscribeEventHandlerThread.join(10000);
            manager.stop();
        } catch (Exception ex) {
            LOGGER.error("Error occured in stopping the Platform SDK Manager, Exception", ex);
        }
    }

    private void unsubscribeHearbeatRequestEvent(UnsubscriptionDetails heartbeatDetails) {
        try {
            heartbeatDetails.setSubscriptionID(heartbeatRequestSubcriptionId);
            heartbeatDetails.setRequesterServiceID(linkedServiceID);
            unSubscribeEvent(heartbeatDetails, true);
        } catch (Exception ex) {
            LOGGER.error("Failed to unsubscribed heartBeatRequestEvent subscription, Subscription ID : '{}', identifiers: '{}', Error : ",
                heartbeatDetails.getSubscriptionID(), Serialize_JSON.getJSONStringForLogging(heartbeatDetails.getEventIdentifiers()), ex);
        }
    }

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
        // Subscriptions made through this overload are non-durable, so stop() counts them as leaks
        // if they remain.
        return subscribeEvent(subscribeEvent, false);
    }

    @Override
    public String subscribeEvent(SubscriptionDetails subscribeEvent, boolean isDurable) throws EventSubscriptionException {

        Map<String, String>  subscriptionIdentifiers = subscribeEvent.getEventIdentifiers();

        if ((null == subscribeEvent.getRequesterServiceID()) || (subscribeEvent.getRequesterServiceID().isEmpty())) {
            throw new IllegalArgumentException("Requester Service ID cannot be empty");
        } else if (null ==  subscriptionIdentifiers || 0 == subscriptionIdentifiers.size()) {
            throw new IllegalArgumentException("Subscription identifiers cannot be empty");
        }
        // A state other than CREATED means this message object was handled before. It throws only
        // under strict checking. Otherwise it is processed again with the same invocation-derived
        // subscription ID.
        if (Message.MessageState.CREATED != subscribeEvent.getCurrentMessageState()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for subscribing an event with invocation ID: '{}', complete request: '{}'",
                    subscribeEvent.getInvocationID(), Serialize_JSON.getJSONStringForLogging(subscribeEvent));
            }
            if (configuration.duplicateSubscribeEventStrictChecking) {
                throw new EventSubscriptionException("Got duplicate request for subscribing an event with invocation ID: " + subscribeEvent.getInvocationID());
            }
        }
        // A second identifier next to the CI all-event value is rejected. With any other value,
        // the key is treated as an ordinary identifier. As the only key with any value, it goes to
        // subscribeAllEvent. For example, {subscribe_all_event: X, region: Y} subscribes normally
        // when X is not the CI value.
        String allEventValue = subscriptionIdentifiers.get("subscribe_all_event");
        if (1 < subscriptionIdentifiers.size() && null != allEventValue && SubscriptionDetails.CI_ALL_EVENT_SUBCRIPTION_VALUE.equalsIgnoreCase(allEventValue)) {
            throw new IllegalArgumentException("CI All EVENT can't subcribed with additional parameter");
        } else if (1 == subscriptionIdentifiers.size() && null != allEventValue) {
            return subscribeAllEvent(subscribeEvent, isDurable);
        }
        subscribeEvent.setResponseType(Message.ResponseType.ASYNC);
        subscribeEvent.setCallType(Message.CallType.REQUEST);
        // The subscription ID is always the invocation ID, so callers can unsubscribe with the ID
        // they sent.
        subscribeEvent.setSubscriptionID(subscribeEvent.getInvocationID());
        subscriptionMap.setSusbcriptionDetails(subscribeEvent, isDurable);
        // Marking the message PROCESSED makes a resubmission of the same object count as a
        // duplicate.
        subscribeEvent.setCurrentMessageState(Message.MessageState.PROCESSED);
        return subscribeEvent.getSubscriptionID();
    }
    /**
     * There is at most one all-event subscription per manager. Later calls only log and return the
     * first ID. If the value is not the CI all-event value, nothing is registered and the current
     * ID is returned, which is null on a first call.
     */
    private String subscribeAllEvent(SubscriptionDetails  subscribeEvent,boolean isDurable)
            throws EventSubscriptionException {
        if (null == allEventSubcriptionID) {
            LOGGER.info("all event subscribed by service {}",linkedServiceID);
            Map<String, String>  subscriptionIdentifiers = subscribeEvent.getEventIdentifiers();
            // This removes the key from the caller's own identifier map, so the stored
            // subscription no longer carries it.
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
        // The default path is asynchronous removal through the handler thread.
        unSubscribeEvent(unsubscriptionDetails, false);
    }

    @Override
    public void unSubscribeEvent(UnsubscriptionDetails unsubscriptionDetails, boolean isSyncCallRequired) throws EventUnsubscriptionException {
        validateNullOrEmpty(unsubscriptionDetails.getRequesterServiceID(), "Requester Service ID cannot be empty");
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
            // An unknown subscription ID is logged at debug only, and the request is still marked
            // PROCESSED.
            if (!subscriptionMap.isSusbscriptionPresent(unsubscriptionDetails.getSubscriptionID())) {
                LOGGER.debug("No subscription present for the subscription id: '{}' ", unsubscriptionDetails.getSubscriptionID());
            } else if (!isSyncCallRequired) {
                unsubscriptionDetails.setResponseType(Message.ResponseType.ASYNC);
                unsubscriptionDetails.setCallType(Message.CallType.REQUEST);
                asyncUnsubscribeEventHandler.addUnsubscriptionRequest(unsubscriptionDetails);
            } else {
                subscriptionMap.removeSubscriptionDetails(unsubscriptionDetails);
            }
        }
        else {
            unsubscribeAllEvents(unsubscriptionDetails);
        }
        unsubscriptionDetails.setCurrentMessageState(Message.MessageState.PROCESSED);
    }
    /**
     * Every subscription, durable or not, is removed synchronously whatever isSyncCallRequired
     * says. The same details object is reused, so afterwards it holds the last ID removed.
     */
    private void unsubscribeAllEvents(UnsubscriptionDetails unsubscriptionDetails)
            throws EventUnsubscriptionException {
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
        if (null == event) {
            throw new IllegalArgumentException("Event cannot be null");
        }
        if ((null == event.getEventPublisherServiceID()) || (event.getEventPublisherServiceID().isEmpty())) {
            throw new IllegalArgumentException("Event Publisher Service ID cannot be empty");
        } else if (null == event.getEventIdentifiers() || 0 == event.getEventIdentifiers().size()) {
            throw new IllegalArgumentException("Event Identifiers not set.");
        }
        if (Message.MessageState.CREATED != event.getCurrentMessageState()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got duplicate request for raising an event with invocation ID: '{}', complete request: '{}'",
                    event.getInvocationID(), Serialize_JSON.getJSONStringForLogging(event));
            }
            if (configuration.duplicateRaiseEventStrictChecking) {
                throw new RaiseEventException("Got duplicate request for raising an event with invocation ID: " + event.getInvocationID());
            }
        }
        // When this service is the registry and publishes ENDPOINT_DETAIL_UPDATE, the requester's
        // endpoint is marked dirty before the event goes out. The key is the lower-cased enum
        // name, "operation_requester_service_id".
        if (linkedServiceID.equalsIgnoreCase(configuration.serviceRegsitryConfig.serviceid) && null != event.getEventName()
            && event.getEventName().equalsIgnoreCase("ENDPOINT_DETAIL_UPDATE")) {
            endpointManager.setEndPointDetailDirty((String) event.getEventIdentifiers().get(EndpointDetailUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID.name().toLowerCase()));
        }
        event.setResponseType(Message.ResponseType.ASYNC);
        try {
            // An event that fails validation is not sent but is still marked PROCESSED.
            boolean raiseEvent = operationExecutionManager.validateOperationEvent(event);
            if (raiseEvent) {
                postEventValidationProcessor(event);
                manager.raiseEvent(event);
            }
            event.setCurrentMessageState(Message.MessageState.PROCESSED);
        } catch (OperationLifeCycleEventException | TimeOutException | DataAvailableEventException | IOException
            | DataUpdateEventException ex) {
            // On these failures the state stays unchanged, so a retry of the same object is not
            // seen as a duplicate.
            throw new RaiseEventException(ex);
        }
    }

    @Override
    public OperationStatusResponse getOperationStatus(OperationStatusRequest operationStatusRequest) throws OperationStatusException {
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
            // The endpoint is looked up by replier ID on every call. A lookup failure is wrapped
            // and leaves the request in its current state.
            EndPointDetails endpoint = endpointManager.getserviceEndpoint(operationStatusRequest.getReplierServiceID());
            status = manager.getOperationStatus(operationStatusRequest, endpoint);
            operationStatusRequest.setCurrentMessageState(Message.MessageState.PROCESSED);
            return status;
        } catch (EndpointDetailsException ex) {
            throw new OperationStatusException(ex);
        }
    }
}
