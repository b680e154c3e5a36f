/*
 * Checks that a record-count limit set on a data set is enforced after a synchronous operation
 * writes to it, so that only the newest records within the limit remain.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Data limits applied when an operation that wrote a data set completes.
 */
@ExtendWith(Platform.class)
class DataLimitTest {

	@Test
	void completedOperationLeavesOnlyTheNewestRecordsWithinTheRecordLimit() throws Exception {
		String dsId = DatastoreTest.dataSet();
		// Sets a limit of type RECORDS with value 2 and the applied flag true; the other limit
		// parameters are left null.
		DataStoreCommunicator.getInstance(null, Platform.sdk()).updateTTLValuesInDs("exploration1", dsId, "RECORDS", null, null, null, "2", true);
		store(dsId, "[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]");
		assertEquals(List.of("a", "b"), DatastoreTest.names(DatastoreTest.stored(dsId)));
		store(dsId, "[{\"id\":3,\"name\":\"c\"},{\"id\":4,\"name\":\"d\"}]");
		// After the second write only c and d remain: the two older records, a and b, were dropped
		// to keep the count at 2.
		assertEquals(List.of("c", "d"), DatastoreTest.names(DatastoreTest.stored(dsId)));
	}

	/**
	 * Has the replier peer store the records in the data set inside its operation "store".
	 */
	private static void store(String dsId, String records) throws Exception {
		// The store operation receives the data set ID under dsid and the records as a JSON array
		// under records, and must report SUCCESS.
		OperationResponse response = Platform.sdk().performSyncOperation(Platform.request("store", "dsid", dsId, "records", records));
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
	}
}
