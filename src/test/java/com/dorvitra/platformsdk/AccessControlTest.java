/*
 * Checks that the records a request carries are narrowed by the requesting user. Each request
 * holds four records, a to d, plus user and exploration routing info; the test stores them in a
 * fresh data set and reads them back, or gets them as result data from a sync or an async call.
 * For "alice" only a and c must remain, and for "bob" all four. Async replies are taken from a
 * shared queue by matching correlation IDs.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Records a request's user may see, as the access control stand-in's data queries
 * (stubs/config/rbac/DataQueries.json) narrow them: "alice" sees the records named a or c, "bob"
 * is not listed.
 */
@ExtendWith(Platform.class)
class AccessControlTest {

	/**
	 * Only the name field is compared; the ids just make the records distinct.
	 */
	private static final String RECORDS = "[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"},"
			+ "{\"id\":3,\"name\":\"c\"},{\"id\":4,\"name\":\"d\"}]";
	/**
	 * The order matches RECORDS, so an unnarrowed result compares equal without sorting.
	 */
	private static final List<Object> ALL = List.of("a", "b", "c", "d");
	private final PlatformSDKInterface sdk = Platform.sdk();

	@Test
	void dataSetSentToTheDatastoreIsNarrowed() throws Exception {
		assertEquals(List.of("a", "c"), storedFor("alice"));
	}

	@Test
	void resultDataOfSyncAndAsyncResponsesIsNarrowed() throws Exception {
		assertEquals(List.of("a", "c"), names(sdk.performSyncOperation(request("result", "alice"))));
		OperationRequest async = request("result", "alice");
		// The reply does not come back from this call; response collects it from the service's
		// queue.
		sdk.performAsyncOperation(async);
		assertEquals(List.of("a", "c"), names(response(async)));
	}

	@Test
	void userWithoutDataQueriesSeesEveryRecord() throws Exception {
		assertEquals(ALL, storedFor("bob"));
		assertEquals(ALL, names(sdk.performSyncOperation(request("result", "bob"))));
	}

	/**
	 * The records the replier peer's data set holds once it stored the test records for the user.
	 */
	private List<Object> storedFor(String user) throws Exception {
		// A fresh data set per call keeps records stored by another test out of the comparison.
		String dsId = DatastoreTest.dataSet();
		OperationResponse response = sdk.performSyncOperation(request("store", user, "dsid", dsId));
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		return DatastoreTest.names(DatastoreTest.stored(dsId));
	}

	/**
	 * A request to the replier peer carrying the test records, with routing info naming the user.
	 */
	private static OperationRequest request(String operation, String user, String... parameters) {
		// Parameters are key/value pairs with records first, e.g. storedFor passes "dsid", dsId,
		// giving ["records", RECORDS, "dsid", dsId].
		String[] all = new String[parameters.length + 2];
		all[0] = "records";
		all[1] = RECORDS;
		System.arraycopy(parameters, 0, all, 2, parameters.length);
		OperationRequest request = Platform.request(operation, all);
		request.setRoutingInfo(RoutingInfo.RoutingKey.ROUTING_KEY_USERID, user);
		request.setRoutingInfo(RoutingInfo.RoutingKey.ROUTING_KEY_EXPLORATIONID, "exploration1");
		return request;
	}

	private static List<Object> names(OperationResponse response) {
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		// Only the first result data set is read.
		return response.getResultData().get(0).getData().stream().map(record -> record.get("name")).toList();
	}

	private static OperationResponse response(OperationRequest request) throws InterruptedException {
		// Waits up to 20 seconds in all, polling one second at a time.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			OperationResponse response = Platform.SERVICE.responses.poll(1, TimeUnit.SECONDS);
			// Replies for other invocations are taken off the queue and dropped, so they are lost
			// to later waits.
			if (null != response && request.getInvocationID().equals(response.getCorrelationID())) {
				return response;
			}
		}
		throw new AssertionError("no response to " + request.getOperationID());
	}
}
