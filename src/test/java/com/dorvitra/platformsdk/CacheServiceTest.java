/*
 * Exercises data set retrieval through RETRIEVEDATASET operations whose query is serialized JSON.
 * stored sends a, b, c or a prefix of them to a new data set; query builds a filter on the name
 * column; retrieve wraps it with extra key/value parameters. The tests cover filtering, attribute
 * selection and limits, async delivery in one part or in chunks, reads after an update, the cache
 * service as direct replier for send, delete, update and retrieve, and the failure cases. names
 * sorts the results, so the assertions do not depend on record order.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.platformsdk.businesstypes.DataQuery;
import com.dorvitra.platformsdk.businesstypes.DeleteDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.businesstypes.UpdateDataSetRequest;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Data sets read from the datastore and kept by the cache service stand-in.
 */
@ExtendWith(Platform.class)
class CacheServiceTest {

	/**
	 * Set as replier to address the cache service instead of the datastore.
	 */
	private static final String CACHESERVICE = "com.dorvitra.cacheservice";
	private final PlatformSDKInterface sdk = Platform.sdk();

	@Test
	void retrieveFiltersSelectsAndLimits() throws Exception {
		String dsId = stored(3);
		// NOTEQUALS "b" leaves a and c, selectedattributes keeps only name, and recordslimit 1
		// keeps one record, so the test only checks that it is a or c and has no id.
		OperationResponse response = sdk.performSyncOperation(retrieve(dsId,
				query(dsId, Constants.FilterCriteria.NOTEQUALS, "b"), "selectedattributes", "[\"name\"]", "recordslimit", "1"));
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		List<Map<String, Object>> records = response.getResultData().get(0).getData();
		assertEquals(1, records.size());
		assertTrue(List.of("a", "c").contains(records.get(0).get("name")));
		assertTrue(!records.get(0).containsKey("id"), records.get(0).toString());
	}

	@Test
	void asyncRetrieveReachesProcessDataSetWholeAndInChunks() throws Exception {
		String dsId = stored(3);
		// Runs the same retrieval twice, first as one part and then in chunks.
		for (String chunked : new String[] { "false", "true" }) {
			// Clears the queue so parts left from the earlier round are not counted.
			Platform.SERVICE.dataSets.clear();
			sdk.performAsyncOperation(retrieve(dsId, query(dsId, Constants.FilterCriteria.ISNOTNULL, null),
					"retrievedatainchunk", chunked));
			List<Object> names = new ArrayList<>();
			ProcessDataSetRequest part;
			do {
				// If no part arrives within 20 seconds, poll returns null and the next line
				// throws, which fails the test.
				part = Platform.SERVICE.dataSets.poll(20, TimeUnit.SECONDS);
				names.addAll(DatastoreTest.names(part.getRecords()));
			} while (!Boolean.TRUE.equals(part.getIsLastPart()));
			// Sorting removes any dependence on the order in which chunks arrive.
			names.sort(null);
			assertEquals(List.of("a", "b", "c"), names, chunked);
		}
	}

	@Test
	void updatedRecordsAreReadFromTheCache() throws Exception {
		String dsId = stored(2);
		UpdateDataSetRequest update = new UpdateDataSetRequest(Platform.request("sum"));
		update.setRequesterServiceID(Platform.REQUESTER);
		update.setReplierServiceID(DatastoreTest.DATASTORE);
		update.setDataSetID(dsId);
		update.setDSTId("dst1");
		update.setDataSetProperties(TestService.dst().getProperties());
		// Record 2, "b", is renamed to "B"; the record map is a HashMap, so it can be changed.
		update.setRecords(List.of(new HashMap<>(Map.of("id", 2, "name", "B"))));
		assertEquals(Status.SUCCESS, sdk.updateDataSet(update).getStatus());
		// "B" sorts before "a" because uppercase letters have lower code points (66 against 97).
		assertEquals(List.of("B", "a"), names(sdk.performSyncOperation(retrieve(dsId, query(dsId, Constants.FilterCriteria.ISNOTNULL, null)))));
	}

	@Test
	void cacheServiceRepliersReachTheCacheService() throws Exception {
		String dsId = DatastoreTest.dataSet();
		ProcessDataSetRequest send = DatastoreTest.records(dsId, TestService.records());
		send.setReplierServiceID(CACHESERVICE);
		assertEquals(Status.SUCCESS, sdk.sendDataSet(send).getStatus());
		// Data sent to the cache service replier is not in the datastore at this point.
		assertEquals(List.of(), DatastoreTest.stored(dsId));
		assertEquals(List.of("a", "b"), names(sdk.performSyncOperation(retrieve(dsId, query(dsId, Constants.FilterCriteria.ISNOTNULL, null)))));
		// includesystemcolumns adds the _dorvitra_id_ column, whose value is the record id the
		// delete below needs.
		Object idOfA = sdk.performSyncOperation(retrieve(dsId, query(dsId, Constants.FilterCriteria.EQUALS, "a"),
				"includesystemcolumns", "true")).getResultData().get(0).getData().get(0).get("_dorvitra_id_");
		DeleteDataSetRequest delete = new DeleteDataSetRequest(DatastoreTest.transfer(dsId));
		delete.setRequesterServiceID(Platform.REQUESTER);
		delete.setReplierServiceID(CACHESERVICE);
		delete.setDataSetID(dsId);
		delete.setDSTId("dst1");
		delete.setRecordIds(List.of((String) idOfA));
		delete.setExpirationPeriod(30000);
		assertEquals(Status.SUCCESS, sdk.deleteDataSetRecord(delete).getStatus());
		assertEquals(List.of("b"), names(sdk.performSyncOperation(retrieve(dsId, query(dsId, Constants.FilterCriteria.ISNOTNULL, null)))));
		UpdateDataSetRequest update = new UpdateDataSetRequest(Platform.request("sum"));
		update.setRequesterServiceID(Platform.REQUESTER);
		update.setReplierServiceID(CACHESERVICE);
		update.setDataSetID(dsId);
		update.setDSTId("dst1");
		update.setDataSetProperties(TestService.dst().getProperties());
		update.setRecords(List.of(new HashMap<>(Map.of("id", 2, "name", "B"))));
		assertEquals(Status.SUCCESS, sdk.updateDataSet(update).getStatus());
		// An operation on a cache service replier persists what the cache service holds.
		OperationRequest forwarded = retrieve(dsId, query(dsId, Constants.FilterCriteria.ISNOTNULL, null));
		forwarded.setReplierServiceID(CACHESERVICE);
		assertEquals(List.of("B"), names(sdk.performSyncOperation(forwarded)));
		// After the forwarded retrieve, the datastore holds the cache's state: a deleted and b
		// renamed to B.
		assertEquals(List.of("B"), DatastoreTest.names(DatastoreTest.stored(dsId)));
	}

	@Test
	void unknownDataSetUnparsableQueryAndUnknownColumnFail() throws Exception {
		// A query on a data set that was never stored must fail.
		OperationResponse unknown = sdk.performSyncOperation(retrieve("unknown", query("unknown", Constants.FilterCriteria.ISNOTNULL, null)));
		assertEquals(Status.FAILURE, unknown.getStatus());
		String dsId = stored(1);
		OperationRequest unparsable = DatastoreTest.operation("RETRIEVEDATASET");
		DataQuery broken = new DataQuery();
		broken.setQueryid(dsId);
		// A definition that is not valid JSON must fail rather than match everything.
		broken.setQuerydefination("{not json");
		unparsable.setDataQuery(List.of(broken));
		assertEquals(Status.FAILURE, sdk.performSyncOperation(unparsable).getStatus());
		// The records have no colour column, and the failure must carry the code DS_STO_108.
		DataStoreQuery unknownColumn = DataStoreCommunicator.getQueryForGivenAttribute("colour", SystemDataType.STRING,
				List.of("red"), Constants.FilterCriteria.EQUALS);
		unknownColumn.setDatasetId(dsId);
		OperationResponse column = sdk.performSyncOperation(retrieve(dsId, unknownColumn));
		assertEquals(Status.FAILURE, column.getStatus());
		assertEquals("DS_STO_108", column.getErrorCode());
	}

	/**
	 * A new data set holding the first count of the records a, b, c.
	 */
	private String stored(int count) throws Exception {
		String dsId = DatastoreTest.dataSet();
		List<Map<String, Object>> records = List.of(Map.of("id", 1, "name", "a"), Map.of("id", 2, "name", "b"),
				Map.of("id", 3, "name", "c"));
		// subList(0, count) picks a prefix, e.g. count 2 stores a and b.
		assertEquals(Status.SUCCESS, sdk.sendDataSet(DatastoreTest.records(dsId, records.subList(0, count))).getStatus());
		return dsId;
	}

	private static DataStoreQuery query(String dsId, Constants.FilterCriteria criteria, String name) {
		DataStoreQuery query = DataStoreCommunicator.getQueryForGivenAttribute("name", SystemDataType.STRING,
				null == name ? List.of() : List.of(name), criteria);
		query.setDatasetId(dsId);
		query.setDatasetType("dst1");
		return query;
	}

	private static OperationRequest retrieve(String dsId, DataStoreQuery query, String... parameters) throws Exception {
		OperationRequest request = DatastoreTest.operation("RETRIEVEDATASET", parameters);
		DataQuery dataQuery = new DataQuery();
		// The query id is the data set id, and the query itself travels as its JSON string.
		dataQuery.setQueryid(dsId);
		dataQuery.setQuerydefination(Serialize_JSON.getJSONString(query));
		request.setDataQuery(List.of(dataQuery));
		return request;
	}

	private static List<Object> names(OperationResponse response) {
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		// Copied before sorting so the list can be sorted in place; names that mix "B" and "a" put
		// "B" first.
		List<Object> names = new ArrayList<>(DatastoreTest.names(response.getResultData().get(0).getData()));
		names.sort(null);
		return names;
	}
}
