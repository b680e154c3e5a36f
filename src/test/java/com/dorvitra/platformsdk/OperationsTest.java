/*
 * Checks operation calls from the requester, set up once by the Platform extension, to the replier
 * peer. These cover sync, async and deprecated calls, timeouts, status and state changes, aborts,
 * event subscriptions, data sets and refused requests. Async answers and events arrive on
 * TestService's responses and events queues, which all tests share. The helpers therefore poll
 * with deadlines and filter by invocation or correlation id, skipping items left by other tests,
 * while paint clears the event queue before draining it.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.OperationProgressUpdateEvent;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.OperationResponseException;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStateChangeResponse;
import com.dorvitra.platformsdk.businesstypes.OperationStateEnum;
import com.dorvitra.platformsdk.businesstypes.OperationStatusRequest;
import com.dorvitra.platformsdk.businesstypes.OperationStatusResponse;
import com.dorvitra.platformsdk.businesstypes.RaiseEventException;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.SubscriptionDetails;
import com.dorvitra.platformsdk.businesstypes.UnsubscriptionDetails;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.srbusinessdataobjects.DSDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Platform.class)
class OperationsTest {

	/**
	 * Read when the test instance is built, which JUnit does after the extension's beforeAll has
	 * set it up.
	 */
	private final PlatformSDKInterface sdk = Platform.sdk();

	@Test
	void deprecatedPerformOperationIsAnswered() throws Exception {
		OperationResponse response = sdk.performOperation(Platform.request("sum", "a", "1", "b", "1"));
		assertEquals("2", response.getOperationResponseData());
	}

	/**
	 * A 2000 ms expiry and a wait operation that does not answer make the call return a FAILURE
	 * response with the code below rather than throw.
	 */
	@Test
	void syncOperationWithoutAnswerTimesOut() throws Exception {
		OperationRequest request = Platform.request("wait");
		request.setExpirationPeriod(2000);
		OperationResponse response = sdk.performSyncOperation(request);
		assertEquals(Status.FAILURE, response.getStatus());
		assertEquals("PSEC_4000", response.getErrorCode());
	}

	@Test
	void asyncOperationAnswersAndRaisesLifecycleEvents() throws Exception {
		// Subscribes by OPERATION_ID alone, with no event name, so every lifecycle event of sum
		// operations is expected to reach this service.
		String subscription = sdk.subscribeEvent(subscription(null, "OPERATION_ID", "sum"));
		OperationRequest request = Platform.request("sum", "a", "4", "b", "5", "events", "true");
		sdk.performAsyncOperation(request);
		OperationResponse response = response(request);
		assertEquals("9", response.getOperationResponseData());
		Set<String> names = new HashSet<>();
		// Polls for up to 20 s, one second at a time, until the four names have been seen; events
		// of other invocations are ignored, and the set counts repeats once.
		long deadline = System.currentTimeMillis() + 20000;
		while (names.size() < 4 && System.currentTimeMillis() < deadline) {
			Event event = Platform.SERVICE.events.poll(1, TimeUnit.SECONDS);
			if (null != event && request.getInvocationID().equals(event.getCorrelationID())) {
				names.add(event.getEventName());
			}
		}
		assertEquals(Set.of("OPERATION_ACCEPTED", "OPERATION_PROCESSING_STARTED", "OPERATION_PROGRESS_UPDATE",
				"OPERATION_COMPLETED"), names);
		sdk.unSubscribeEvent(unsubscription(subscription), true);
	}

	@Test
	void deprecatedAsyncResponseReachesTheRequester() throws Exception {
		// Only the extra deprecated=true parameter differs from a normal async sum; the answer
		// must still arrive on the responses queue.
		OperationRequest request = Platform.request("sum", "a", "6", "b", "1", "deprecated", "true");
		sdk.performAsyncOperation(request);
		assertEquals("7", response(request).getOperationResponseData());
	}

	@Test
	void operationStatusNamesTheOperationAskedAbout() throws Exception {
		// An async wait is used so the invocation exists on the replier when its status is asked
		// for.
		OperationRequest running = Platform.request("wait");
		sdk.performAsyncOperation(running);
		OperationStatusRequest request = new OperationStatusRequest();
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(TestService.REPLIER);
		request.setOperationID("wait");
		request.setOperationInvocationID(running.getInvocationID());
		request.setExpirationPeriod(30000);
		OperationStatusResponse response = sdk.getOperationStatus(request);
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		assertEquals(running.getInvocationID(), response.getOperationInvocationID());
	}

	@Test
	void pauseAndResumeReachTheReplier() throws Exception {
		OperationRequest running = Platform.request("wait");
		sdk.performAsyncOperation(running);
		assertEquals(OperationStateEnum.PAUSE, changeState(running, OperationStateEnum.PAUSE).getCurrentOperationState());
		assertEquals(OperationStateEnum.RESUME, changeState(running, OperationStateEnum.RESUME).getCurrentOperationState());
	}

	@Test
	void abortOfARunningOperationAnswersItAbortedAndClosesItsProgress() throws Exception {
		String subscription = sdk.subscribeEvent(subscription(OperationProgressUpdateEvent.NAME, "OPERATION_ID", "wait"));
		OperationRequest running = Platform.request("wait", "events", "true");
		sdk.performAsyncOperation(running);
		// Gives the replier a second with the wait before the abort is sent, so this covers an
		// abort of an operation in progress, unlike the next test.
		Thread.sleep(1000);
		changeState(running, OperationStateEnum.ABORT);
		OperationResponse response = response(running);
		assertEquals(Status.ABORTED, response.getStatus());
		assertEquals("PESC_2001", response.getErrorCode());
		Map<String, String> closing = null;
		long deadline = System.currentTimeMillis() + 10000;
		// Looks for up to 10 s for this invocation's progress event with value 100; closing stays
		// null if none arrives, and the assertion then reports null.
		while (null == closing && System.currentTimeMillis() < deadline) {
			Event event = Platform.SERVICE.events.poll(1, TimeUnit.SECONDS);
			if (null != event && running.getInvocationID().equals(event.getCorrelationID())
					&& "100".equals(event.getEventData().get(OperationProgressUpdateEvent.DataKeys.PROGRESS_VALUE.toString()))) {
				closing = event.getEventData();
			}
		}
		assertEquals("Operation Aborted", null == closing ? null
				: closing.get(OperationProgressUpdateEvent.DataKeys.OPERATION_PROGRESS_DETAIL.toString()));
		sdk.unSubscribeEvent(unsubscription(subscription), true);
	}

	@Test
	void abortBeforeTheOperationArrivesAnswersItAborted() throws Exception {
		// The invocation id already exists on the new request, so ABORT can name it before
		// performAsyncOperation sends it; the expected error code differs from the running case.
		OperationRequest later = Platform.request("sum", "a", "1", "b", "2");
		changeState(later, OperationStateEnum.ABORT);
		sdk.performAsyncOperation(later);
		OperationResponse response = response(later);
		assertEquals(Status.ABORTED, response.getStatus());
		assertEquals("PESC_2000", response.getErrorCode());
	}

	@Test
	void eventsReachMatchingSubscribersUntilUnsubscribed() throws Exception {
		// The two subscriptions differ only in the color identifier, so a red PAINTED event must
		// reach the first and not the second.
		String red = sdk.subscribeEvent(subscription("PAINTED", "color", "red"));
		String blue = sdk.subscribeEvent(subscription("PAINTED", "color", "blue"));
		Set<String> reached = paint("red");
		assertTrue(reached.contains(red) && !reached.contains(blue), reached.toString());
		// One unsubscribe uses the two-argument form and the other the single-argument form, and
		// both must stop delivery.
		sdk.unSubscribeEvent(unsubscription(red), true);
		sdk.unSubscribeEvent(unsubscription(blue));
		// Waits 2 s before raising again, giving the unsubscriptions time to take effect.
		Thread.sleep(2000);
		assertFalse(paint("red").contains(red));
		assertFalse(paint("blue").contains(blue));
	}

	/**
	 * The subscription to all events stays: unsubscribing it is refused for its empty identifiers.
	 */
	@Test
	void subscribeAllReceivesEveryEvent() throws Exception {
		// The all-events key and value come from SubscriptionDetails with no event name, so even
		// green, which no other subscription here names, must reach it.
		String all = sdk.subscribeEvent(subscription(null, SubscriptionDetails.CI_ALL_EVENT_SUBCRIPTION_KEY,
				SubscriptionDetails.CI_ALL_EVENT_SUBCRIPTION_VALUE));
		assertTrue(paint("green").contains(all));
	}

	@Test
	void dataAvailableDataSetComesWithTheSyncResponse() throws Exception {
		// publish must be answered with one data set whose records equal TestService.records().
		OperationResponse response = sdk.performSyncOperation(Platform.request("publish"));
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		List<DSDetails> result = response.getResultData();
		assertEquals(1, result.size());
		assertEquals("dst1", result.get(0).getDST());
		assertEquals(TestService.records(), result.get(0).getData());
		// Then the registry is asked for dst1's details, which must contain the name Points.
		OperationRequest registered = Platform.request("getdstdetails", "dstID", "dst1");
		registered.setReplierServiceID("com.dorvitra.service.ServiceRegistryService");
		assertTrue(sdk.performSyncOperation(registered).getOperationResponseData().contains("\"name\":\"Points\""));
	}

	@Test
	void closedDataChannelIsOpenedAgain() throws Exception {
		// Endpoint passed to forcefullyCloseChannel; the first sum before the close makes sure a
		// channel has been opened.
		DataChannelEndpoint replier = new DataChannelEndpoint();
		replier.setIPAddress("127.0.0.1");
		replier.setPortNumber(19103);
		sdk.performSyncOperation(Platform.request("sum", "a", "1", "b", "1"));
		sdk.forcefullyCloseChannel(replier);
		// A second sum after the close must still be answered, 2 + 2 giving 4.
		assertEquals("4", sdk.performSyncOperation(Platform.request("sum", "a", "2", "b", "2")).getOperationResponseData());
	}

	@Test
	void requestsWithoutIdsOrWithInfiniteExpiryAreRefused() {
		// Three requests, each missing one id: an empty requester, no replier and no operation;
		// both the sync and the async call must refuse each one.
		OperationRequest noRequester = Platform.request("sum");
		noRequester.setRequesterServiceID("");
		OperationRequest noReplier = new OperationRequest();
		noReplier.setRequesterServiceID(Platform.REQUESTER);
		noReplier.setOperationID("sum");
		OperationRequest noOperation = new OperationRequest();
		noOperation.setRequesterServiceID(Platform.REQUESTER);
		noOperation.setReplierServiceID(TestService.REPLIER);
		for (OperationRequest request : new OperationRequest[] { noRequester, noReplier, noOperation }) {
			assertThrows(IllegalArgumentException.class, () -> sdk.performSyncOperation(request));
			assertThrows(IllegalArgumentException.class, () -> sdk.performAsyncOperation(request));
		}
		OperationRequest infinite = Platform.request("sum");
		// An expiry of -1 is checked only against the sync call.
		infinite.setExpirationPeriod(-1);
		assertThrows(IllegalArgumentException.class, () -> sdk.performSyncOperation(infinite));
	}

	@Test
	void lifecycleEventOrResponseOfAnUnknownOperationIsRefused() {
		// An OPERATION_ACCEPTED event whose correlation id names no known invocation must be
		// refused.
		Event accepted = new Event();
		accepted.setEventName("OPERATION_ACCEPTED");
		accepted.setEventPublisherServiceID(Platform.REQUESTER);
		accepted.setCorrelationID("unknown-invocation");
		accepted.setEventIdentifiers(Map.of("OPERATION_ID", "sum"));
		assertThrows(RaiseEventException.class, () -> sdk.raiseEvent(accepted));
		// A response built from a request that was never sent has no matching invocation, so
		// sending it must fail.
		OperationResponse response = new OperationResponse(Platform.request("sum"));
		assertThrows(OperationResponseException.class, () -> sdk.sendOperationResponse(response));
	}

	/**
	 * Sends the state change with a 30 s expiry and fails the test unless the status is SUCCESS,
	 * showing the error description otherwise.
	 */
	private OperationStateChangeResponse changeState(OperationRequest operation, OperationStateEnum state)
			throws Exception {
		OperationStateChangeRequest request = new OperationStateChangeRequest();
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(TestService.REPLIER);
		request.setOperationID(operation.getOperationID());
		request.setOperationInvocationID(operation.getInvocationID());
		request.setNewOperationState(state);
		request.setExpirationPeriod(30000);
		OperationStateChangeResponse response = sdk.changeOperationState(request);
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		return response;
	}

	/**
	 * The subscriptions through which the event the replier raises for a color reached this service.
	 */
	private Set<String> paint(String color) throws Exception {
		// Clears the queue first so events from earlier tests are not counted.
		Platform.SERVICE.events.clear();
		sdk.performSyncOperation(Platform.request("raise", "event", "PAINTED", "color", color));
		Set<String> subscriptions = new HashSet<>();
		Event event;
		// Drains events until none arrives for 3 s, collecting the event raised for this color
		// along with any others arriving meanwhile.
		while (null != (event = Platform.SERVICE.events.poll(3, TimeUnit.SECONDS))) {
			subscriptions.add(event.getSubscriptionID());
		}
		return subscriptions;
	}

	/**
	 * Polls the responses queue for up to 20 s, one second at a time; responses to other
	 * invocations are removed and lost to later calls.
	 */
	private static OperationResponse response(OperationRequest request) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			OperationResponse response = Platform.SERVICE.responses.poll(1, TimeUnit.SECONDS);
			if (null != response && request.getInvocationID().equals(response.getCorrelationID())) {
				return response;
			}
		}
		throw new AssertionError("no response to " + request.getOperationID());
	}

	private static SubscriptionDetails subscription(String eventName, String key, String value) {
		SubscriptionDetails details = new SubscriptionDetails();
		details.setRequesterServiceID(Platform.REQUESTER);
		// A null name leaves the event name unset, so the subscription matches by identifier
		// alone.
		if (null != eventName) {
			details.setEventName(eventName);
		}
		details.setEventIdentifiers(Map.of(key, value));
		return details;
	}

	private static UnsubscriptionDetails unsubscription(String subscriptionId) {
		UnsubscriptionDetails details = new UnsubscriptionDetails();
		details.setRequesterServiceID(Platform.REQUESTER);
		details.setSubscriptionID(subscriptionId);
		return details;
	}
}
