/*
 * Calls DataStoreCommunicator directly, as platform services do. The tests cover schema changes,
 * record writes and reads, counts, aggregates, system data sets, execution history and filter
 * metadata. Each test creates its own data set with a random id, mostly through
 * DatastoreTest.dataSet(), so tests never share records. Reads sorted by name, together with the
 * ids() filter, make results comparable as plain lists.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.SortQueryObject;
import com.dorvitra.datastorequery.queries.TransformationQueryObject;
import com.dorvitra.datastorequery.queries.transformation.AggregationTransform;
import com.dorvitra.datastorequery.queries.transformation.Dimension;
import com.dorvitra.datastorequery.queries.transformation.Measure;
import com.dorvitra.index.common.StorageInformation.PersistenceType;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.businesstypes.DSTDetails;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.businesstypes.UpdateDSSchemaAttribute;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The public calls of DataStoreCommunicator that platform services make, each reaching the
 * H2-backed index stand-in through the registry stand-in.
 */
@ExtendWith(Platform.class)
class DataStoreCommunicatorTest {

	private static final String EXPLORATION = "exploration1";
	/**
	 * getInstance is called with a null first argument and the shared SDK; every helper in these
	 * tests obtains the communicator the same way.
	 */
	private final DataStoreCommunicator store = DataStoreCommunicator.getInstance(null, Platform.sdk());

	/**
	 * Declares DataStoreException because the field initializer calls getInstance, which can throw
	 * it, and Java requires a constructor to declare the checked exceptions that instance
	 * initializers throw.
	 */
	DataStoreCommunicatorTest() throws DataStoreException {
	}

	@Test
	void storageIsCreatedAlteredAndDeleted() throws Exception {
		String dsId = DatastoreTest.dataSet();
		DSTDetails added = TestService.dst();
		// The added DST holds only the new property size; in ADD_UPDATE mode it is merged into the
		// existing id and name rather than replacing them.
		added.setProperties(new ArrayList<>(List.of(new DSTProperty("size", "Size", SystemDataType.INT, false))));
		UpdateDSSchemaAttribute addUpdate = new UpdateDSSchemaAttribute();
		addUpdate.setUpdateMode(UpdateDSSchemaAttribute.UpdateDSSchemaMode.ADD_UPDATE);
		store.updateDataSetSchema(EXPLORATION, dsId, added, addUpdate);
		assertEquals(List.of("id", "name", "size"), ids(store.getDSTDetails(dsId)));
		// Adds colour and removes size in one call, giving id, name, colour.
		store.updateDataSetProperties(EXPLORATION, dsId, List.of(new DSTProperty("colour", "Colour", SystemDataType.STRING, false)), List.of("size"));
		store.updateDataSetTitle(EXPLORATION, dsId, "Renamed");
		Map<String, Object> meta = store.getDSMetaInfo(dsId);
		assertEquals("Renamed", meta.get("dstitle"));
		assertEquals(List.of("id", "name", "colour"), ids((DSTDetails) meta.get("dsdetails")));
		// A RECORDS limit of 5 is passed as a string and read back from getAllDsMetaInfo as the
		// Long 5.
		store.updateTTLValuesInDs(EXPLORATION, dsId, "RECORDS", null, null, null, "5", true);
		Map<String, Object> limits = store.getAllDsMetaInfo(dsId);
		assertEquals(Boolean.TRUE, limits.get("isdatalimitapplied"));
		assertEquals(5L, limits.get("datalimitvalueforrecord"));
		// After deletion, both the record read and the metadata read fail with DS_104, the same
		// code that a data set which never existed yields.
		store.deleteDataSet(dsId);
		assertEquals("DS_104", assertThrows(DataStoreException.class, () -> store.getDataSet(dsId, new DataStoreQuery())).getErrorCode());
		assertEquals("DS_104", assertThrows(DataStoreException.class, () -> store.getDSMetaInfo(dsId)).getErrorCode());
	}

	@Test
	void recordsAreWrittenReadCountedAndDeleted() throws Exception {
		String dsId = DatastoreTest.dataSet();
		// The records get _dorvitra_id_ r1, r2 and r3 for a, b and c, so the deletes below can
		// name them.
		assertEquals(3, store.ingestRecordsInIndex(dsId, records("a", "b", "c"), false, null, Platform.REQUESTER).getTotalNewRecords());
		assertEquals(List.of("a", "b", "c"), DatastoreTest.names(store.getRecordsForDS(dsId, byName())));
		assertEquals(3, store.getDSRecordsCount(dsId, PersistenceType.STORAGE));
		// NOTEQUALS b keeps a and c, so the count is 2.
		assertEquals(2, store.getDSMatchedRecordsCount(dsId, where("name", Constants.FilterCriteria.NOTEQUALS, "b"), PersistenceType.STORAGE));
		assertEquals(List.of("r1"), store.deleteRecordsFromIndex(dsId, Set.of("r1")));
		// Deleting by the query name = b removes r2; with r1 already gone, only c is left.
		assertEquals(List.of("r2"), store.deleteDatasetRecordsByQuery(dsId, where("name", Constants.FilterCriteria.EQUALS, "b")).getDeletedRecordIDs());
		assertEquals(List.of("c"), DatastoreTest.names(store.getRecordsForDS(dsId, byName())));
	}

	@Test
	void aggregatesAndUniqueCounts() throws Exception {
		String dsId = DatastoreTest.dataSet();
		store.ingestRecordsInIndex(dsId, records("a", "a", "b", "b"), false, null, Platform.REQUESTER);
		DataStoreQuery sumOfIdsByName = byName();
		AggregationTransform aggregation = new AggregationTransform();
		aggregation.setDimensions(Set.of(new Dimension(new ColumnInfo("name", SystemDataType.STRING))));
		Measure ids = new Measure();
		ids.setColumnInfo(new ColumnInfo("id", SystemDataType.INT));
		aggregation.setMeasures(Set.of(ids));
		TransformationQueryObject transformation = new TransformationQueryObject();
		transformation.setTransformationType(Constants.TransformationType.AGGREGATE);
		transformation.setAggregationTransform(aggregation);
		sumOfIdsByName.setTransformationQueries(transformation);
		// The ids run from 1 to 4 over a, a, b, b, so the sums per name are a = 1 + 2 = 3 and b =
		// 3 + 4 = 7, returned as Long.
		assertEquals(List.of(Map.of("name", "a", "id", 3L), Map.of("name", "b", "id", 7L)), store.getAggregatedData(dsId, sumOfIdsByName, false));
		// The dimension name has two distinct values, a and b.
		assertEquals(Map.of("name", 2L), store.getUniqueCountForDimentionColumn(dsId, sumOfIdsByName));
	}

	@Test
	void systemDataSetRecordsAreWrittenReadUpdatedAndDeleted() throws Exception {
		String sysId = "system-" + UUID.randomUUID();
		// Records are keyed by the key column; the update replaces the whole record for k1, giving
		// value 10.
		store.ingestRecordsInSystemDS(sysId, List.of(Map.of("key", "k1", "value", 1), Map.of("key", "k2", "value", 2), Map.of("key", "k3", "value", 3)), "key");
		store.updateRecordsInSystemDS(sysId, List.of(Map.of("key", "k1", "value", 10)), "key");
		assertEquals(List.of(Map.of("key", "k1", "value", 10)), store.getRecordsForSystemDS(sysId, where("key", Constants.FilterCriteria.EQUALS, "k1")));
		// Deleting by key returns the deleted keys, while deleting by query below returns a count,
		// 1 for k2; only k3 is left, and a null query reads it back.
		assertEquals(List.of("k1"), store.deleteRecordsFromSystemDS(sysId, Set.of("k1")));
		assertEquals(1, store.deleteRecordsFromSystemDSByQuery(sysId, where("key", Constants.FilterCriteria.EQUALS, "k2")));
		assertEquals(List.of(Map.of("key", "k3", "value", 3)), store.getRecordsForSystemDS(sysId, null));
	}

	@Test
	void executionHistoryIsReadFromEveryStorageOfItsDst() throws Exception {
		DSTDetails history = TestService.dst();
		history.setId("executionhistory-" + UUID.randomUUID());
		// Two storages of the same DST, with ids that share a prefix and differ in a random
		// suffix; reading by the DST id must merge a and b from the first with c from the second,
		// sorted by name.
		String first = "executionhistoryds_" + UUID.randomUUID();
		String second = "executionhistoryds_" + UUID.randomUUID();
		store.createDataSet(EXPLORATION, first, history);
		store.createDataSet(EXPLORATION, second, history);
		store.ingestRecordsInIndex(first, records("a", "b"), false, null, Platform.REQUESTER);
		store.ingestRecordsInIndex(second, records("c"), false, null, Platform.REQUESTER);
		assertEquals(List.of("a", "b", "c"), DatastoreTest.names(store.getExecutionHistoryFromAllStorageData(byName(), history.getId())));
	}

	@Test
	void filteredDataSetsOfAnExploration() throws Exception {
		String exploration = "exploration-" + UUID.randomUUID();
		String filtered = "ds-" + UUID.randomUUID();
		String plain = "ds-" + UUID.randomUUID();
		store.createDataSet(exploration, filtered, TestService.dst());
		store.createDataSet(exploration, plain, TestService.dst());
		// A metadata entry keyed by PRIMARYKEY with a dsfilter value marks only that data set as
		// filtered; the plain data set in the same exploration gets no entry.
		Map<String, Object> filter = new HashMap<>(Map.of("PRIMARYKEY", filtered, "dsfilter", "{\"preFilterQuery\":null}"));
		store.ingestDataSetMetaInfo(List.of(filter), Platform.REQUESTER, System.currentTimeMillis());
		assertTrue(store.isFilterAppliedOnDS(filtered));
		assertFalse(store.isFilterAppliedOnDS(plain));
		assertEquals(Set.of(filtered), store.getFilteredDSIdsByExplorationId(exploration));
	}

	/**
	 * Records named as given, with ids r1, r2... and id values 1, 2...
	 */
	private static List<Map<String, Object>> records(String... names) {
		List<Map<String, Object>> records = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			records.add(new HashMap<>(Map.of("_dorvitra_id_", "r" + (i + 1), "id", i + 1, "name", names[i])));
		}
		return records;
	}

	private static DataStoreQuery byName() {
		DataStoreQuery query = new DataStoreQuery();
		// An ascending sort on name fixes the order of the read results for list comparison.
		query.setSortQueries(new ArrayList<>(List.of(new SortQueryObject(new ColumnInfo("name", SystemDataType.STRING), Constants.SortDirection.ASCENDING))));
		return query;
	}

	private static DataStoreQuery where(String column, Constants.FilterCriteria criteria, String value) {
		// Builds a single-value filter on the column, typed as STRING whatever the column holds.
		return DataStoreCommunicator.getQueryForGivenAttribute(column, SystemDataType.STRING, List.of(value), criteria);
	}

	private static List<String> ids(DSTDetails details) {
		// Ids that begin with _ or sys_ are dropped, so comparisons list only the properties the
		// tests define.
		return details.getProperties().stream().map(DSTProperty::getId).filter(id -> !id.startsWith("_") && !id.startsWith("sys_")).toList();
	}
}
