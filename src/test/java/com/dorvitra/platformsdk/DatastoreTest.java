/*
 * Sends data sets to the datastore replier through the SDK and reads what was stored back through
 * DataStoreCommunicator. The tests cover storage, deletion by record ID, by key and by criteria,
 * cleaning, statistics, metadata and refused requests. Static helpers build data sets, send
 * requests and do sorted reads; DataLimitTest and DataStoreCommunicatorTest reuse dataSet(),
 * stored(String) and names(). Each data set gets a random id, so tests never see each other's
 * records, while events reach the shared Platform.SERVICE.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.SortQueryObject;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.DeleteDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.SendDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.SubscriptionDetails;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;
import com.dorvitra.platformsdk.businesstypes.UnsubscriptionDetails;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Data sets stored through the SDK in the datastore, read back through DataStoreCommunicator.
 */
@ExtendWith(Platform.class)
class DatastoreTest {

	/**
	 * The replier service ID to which the sends, deletes and operations below are addressed.
	 */
	static final String DATASTORE = "com.dorvitra.datastore";
	private final PlatformSDKInterface sdk = Platform.sdk();

	@Test
	void sentDataSetIsStoredAndAnnounced() throws Exception {
		String dsId = dataSet();
		// Subscribes before sending, so that the announcement of the new records reaches the test
		// service's event queue.
		String subscription = sdk.subscribeEvent(subscription(dsId));
		assertEquals(Status.SUCCESS, sdk.sendDataSet(records(dsId, TestService.records())).getStatus());
		assertEquals(List.of("a", "b"), names(stored(dsId)));
		Event event = Platform.SERVICE.events.poll(10, TimeUnit.SECONDS);
		// The event carries the data set id in lower case, and the count of new records as the
		// string 2.
		assertEquals(dsId.toLowerCase(), event.getEventIdentifiers().get("dsid"));
		assertEquals("2", event.getEventData().get("totalNewRecords"));
		UnsubscriptionDetails unsubscription = new UnsubscriptionDetails();
		unsubscription.setRequesterServiceID(Platform.REQUESTER);
		unsubscription.setSubscriptionID(subscription);
		// Ends the subscription through the ID that subscribeEvent returned.
		sdk.unSubscribeEvent(unsubscription, true);
	}

	@Test
	void deletedRecordsAreGone() throws Exception {
		String dsId = stored();
		List<Map<String, Object>> records = stored(dsId);
		DeleteDataSetRequest delete = new DeleteDataSetRequest(transfer(dsId));
		delete.setRequesterServiceID(Platform.REQUESTER);
		delete.setReplierServiceID(DATASTORE);
		delete.setDataSetID(dsId);
		delete.setDSTId("dst1");
		// The first stored record, sorted by name, is a, so deleting its _dorvitra_id_ leaves b.
		delete.setRecordIds(List.of((String) records.get(0).get("_dorvitra_id_")));
		assertEquals(Status.SUCCESS, sdk.deleteDataSetRecord(delete).getStatus());
		assertEquals(List.of("b"), names(stored(dsId)));
	}

	@Test
	void deleteOperationsRemoveRecords() throws Exception {
		String dsId = stored();
		// Deleting by the record ids ["1"] through the DELETEDATASET operation must also leave
		// only b.
		OperationResponse byKeys = sdk.performSyncOperation(operation("DELETEDATASET", "datasetid", dsId,
				"datasettype", "dst1", "recordids", "[\"1\"]"));
		assertEquals(Status.SUCCESS, byKeys.getStatus(), byKeys.getErrorDesc());
		assertEquals(List.of("b"), names(stored(dsId)));
		dsId = stored();
		// Deletion by criteria uses a fresh data set, a name filter given as JSON, a transfer mode
		// and a new reference invocation ID.
		OperationRequest byCriteriaRequest = operation("DELETEDATASETBYCRITERIA", "datasetid", dsId,
				"datasetDeleteCriteria", "{\"name\":[\"a\"]}", "operationTransferMode", "APPENDUNIQUE");
		byCriteriaRequest.setReferenceOperationInvocationId(UUID.randomUUID().toString());
		OperationResponse byCriteria = sdk.performSyncOperation(byCriteriaRequest);
		assertEquals(Status.SUCCESS, byCriteria.getStatus(), byCriteria.getErrorDesc());
		assertEquals(List.of("b"), names(stored(dsId)));
		// CLEANDATASET removes all records of the data set, so the read afterwards is empty.
		OperationResponse clean = sdk.performSyncOperation(operation("CLEANDATASET", "datasetid", dsId, "dstid", "dst1"));
		assertEquals(Status.SUCCESS, clean.getStatus(), clean.getErrorDesc());
		assertEquals(List.of(), stored(dsId));
	}

	@Test
	void statisticsAndMetaDataOfAStoredDataSet() throws Exception {
		String dsId = stored();
		DataSetStatisticsRequest statistics = new DataSetStatisticsRequest();
		statistics.setRequesterServiceID(Platform.REQUESTER);
		statistics.setReplierServiceID(DATASTORE);
		statistics.setDataSetID(dsId);
		statistics.setExpirationPeriod(30000);
		DataSetStatisticsResponse answer = sdk.getDataSetStatistics(statistics);
		assertEquals(Status.SUCCESS, answer.getStatus(), answer.getErrorDesc());
		// stored() wrote two records, so the statistics report 2.
		assertEquals(2, answer.getTotalRecordsPresent());
		DataSetMetaDataRequest metaData = new DataSetMetaDataRequest();
		metaData.setRequesterServiceID(Platform.REQUESTER);
		metaData.setReplierServiceID(DATASTORE);
		metaData.setDataSetID(dsId);
		metaData.setExpirationPeriod(30000);
		assertTrue(sdk.getDataSetMetaData(metaData).getDataSetProperties().stream().anyMatch(p -> p.getId().equals("name")));
		// A metadata send that carries only the requester and replier IDs is still answered with
		// SUCCESS.
		ProcessDataSetMetaDataRequest sent = new ProcessDataSetMetaDataRequest();
		sent.setRequesterServiceID(Platform.REQUESTER);
		sent.setReplierServiceID(DATASTORE);
		assertEquals(Status.SUCCESS, sdk.sendDataSetMetaData(sent).getStatus());
	}

	@Test
	void unknownDataSetMissingKeyAndMissingPropertiesAreRefused() throws Exception {
		// An unknown data set is refused with DS_104 on a direct read, and with FAILURE from
		// CLEANDATASET.
		DataStoreException unknown = assertThrows(DataStoreException.class,
				() -> DataStoreCommunicator.getInstance(null, sdk).getDataSet("unknown-" + UUID.randomUUID(), new DataStoreQuery()));
		assertEquals("DS_104", unknown.getErrorCode());
		OperationResponse clean = sdk.performSyncOperation(operation("CLEANDATASET", "datasetid", "unknown-" + UUID.randomUUID(), "dstid", "dst1"));
		assertEquals(Status.FAILURE, clean.getStatus());
		String dsId = dataSet();
		List<Map<String, Object>> withoutKey = new ArrayList<>(TestService.records());
		// The added record has only a name and no id, so the send is refused with
		// SendDatasetRequestException.
		withoutKey.add(Map.of("name", "c"));
		assertThrows(SendDatasetRequestException.class, () -> sdk.sendDataSet(records(dsId, withoutKey)));
		// A request with no data set properties and no DST id is refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> sdk.sendDataSet(withoutProperties(dsId)));
	}

	/**
	 * A new data set of the test DST, its storage created through the registry.
	 */
	static String dataSet() throws Exception {
		String dsId = "ds-" + UUID.randomUUID();
		DataStoreCommunicator.getInstance(null, Platform.sdk()).createDataSet("exploration1", dsId, TestService.dst());
		return dsId;
	}

	/**
	 * A new data set holding the two test records.
	 */
	private String stored() throws Exception {
		String dsId = dataSet();
		// Asserting the send lets callers rely on both records being present.
		assertEquals(Status.SUCCESS, sdk.sendDataSet(records(dsId, TestService.records())).getStatus());
		return dsId;
	}

	/**
	 * Builds a send of the given records to the datastore that wraps a transfer with a fresh
	 * correlation ID and carries the test DST's properties.
	 */
	static ProcessDataSetRequest records(String dsId, List<Map<String, Object>> records) throws Exception {
		ProcessDataSetRequest request = new ProcessDataSetRequest(transfer(dsId));
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(DATASTORE);
		request.setDataSetID(dsId);
		request.setDSTId("dst1");
		request.setDataSetProperties(TestService.dst().getProperties());
		request.setRecords(records);
		request.setExpirationPeriod(30000);
		return request;
	}

	private static ProcessDataSetRequest withoutProperties(String dsId) {
		ProcessDataSetRequest request = new ProcessDataSetRequest(transfer(dsId));
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(DATASTORE);
		request.setDataSetID(dsId);
		request.setRecords(TestService.records());
		return request;
	}

	/**
	 * Reads every record of the data set sorted ascending by name, so names() yields a fixed
	 * order.
	 */
	static List<Map<String, Object>> stored(String dsId) throws Exception {
		DataStoreQuery query = new DataStoreQuery();
		query.setSortQueries(new ArrayList<>(List.of(new SortQueryObject(
				new ColumnInfo("name", SystemDataType.STRING),
				Constants.SortDirection.ASCENDING))));
		return DataStoreCommunicator.getInstance(null, Platform.sdk()).getDataSet(dsId, query);
	}

	static List<Object> names(List<Map<String, Object>> records) {
		return records.stream().map(record -> record.get("name")).toList();
	}

	/**
	 * A minimal transfer for send and delete requests to wrap: no DST, target or operation, and a
	 * random correlation ID.
	 */
	static TransferDataSetDetails transfer(String dsId) {
		TransferDataSetDetails transfer = new TransferDataSetDetails();
		transfer.setRequesterServiceID(Platform.REQUESTER);
		transfer.setReplierServiceID(DATASTORE);
		transfer.setDataSetID(dsId);
		transfer.setCorrelationID(UUID.randomUUID().toString());
		return transfer;
	}

	/**
	 * Builds the request as Platform.request does, with the replier switched to the datastore.
	 */
	static OperationRequest operation(String operation, String... parameters) {
		OperationRequest request = Platform.request(operation, parameters);
		request.setReplierServiceID(DATASTORE);
		return request;
	}

	private static SubscriptionDetails subscription(String dsId) {
		SubscriptionDetails details = new SubscriptionDetails();
		details.setRequesterServiceID(Platform.REQUESTER);
		// Subscribes under the identifier dsId with the data set id as given, while the event
		// received names it dsid in lower case.
		details.setEventIdentifiers(Map.of("dsId", dsId));
		return details;
	}
}
