package com.dorvitra.index.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitra.datastorequery.common.Constants.FilterCondition;
import com.dorvitra.datastorequery.common.Constants.FilterCriteria;
import com.dorvitra.datastorequery.common.Constants.LimitCriteria;
import com.dorvitra.datastorequery.common.Constants.SortDirection;
import com.dorvitra.datastorequery.common.Constants.TransformationType;
import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.datastorequery.queries.FilterQueryObject;
import com.dorvitra.datastorequery.queries.OuterFilterObject;
import com.dorvitra.datastorequery.queries.SortQueryObject;
import com.dorvitra.datastorequery.queries.TransformationQueryObject;
import com.dorvitra.datastorequery.queries.transformation.AggregationTransform;
import com.dorvitra.datastorequery.queries.transformation.Dimension;
import com.dorvitra.datastorequery.queries.transformation.Measure;
import com.dorvitra.datastorequery.queries.transformation.ReductionAlgorithm;
import com.dorvitra.index.common.DataSetStatistics;
import com.dorvitra.index.common.IndexCommunicationConfiguration;
import com.dorvitra.index.common.StorageInformation;
import com.dorvitra.index.common.StorageInformation.StorageInformationUpdateMode;
import com.dorvitra.index.common.StorageInformation.StorageType;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.index.interfaces.ResultCallBackInterface;
import com.dorvitra.platformsdk.businesstypes.DSTDetails;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.datastore.DataStoreService;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stand-in index layer stores records in H2 and evaluates queries over them as the SDK's
 * callers expect. Five people are stored once; tests that change data use data sets of their own.
 */
class CommunicatorManagerTest {

	private static final long DAY0 = 1_700_006_400_000L;
	private static final long HOUR = 3_600_000L;
	private static final String RUN = UUID.randomUUID().toString().substring(0, 8);

	private static CommunicatorManager manager;
	private static StorageInformation people;
	private static StorageInformation meta;
	private static DataSetStatistics ingested;

	@BeforeAll
	static void storePeople() throws Exception {
		// Another test may have created the instance with the default folder; start a fresh one.
		CommunicatorManager.getInstance(null).deInitialize();
		IndexCommunicationConfiguration configuration = new IndexCommunicationConfiguration();
		configuration.genericConfig.dataDirectory = "target/communicatormanagertest";
		manager = CommunicatorManager.getInstance(configuration);
		meta = new StorageInformation("dataset_meta_info", "dataset_meta_info", StorageInformationUpdateMode.NEWSTORAGE, StorageType.META, null, 8);
		meta.setRowId("PRIMARYKEY");
		people = dataSet("people");
		ingested = manager.ingestRecordsInIndex(records(people), true, people, meta);
	}

	@AfterAll
	static void close() throws Exception {
		manager.deleteAllDatasetRecords(people, StorageInformation.PersistenceType.STORAGE);
		manager.deInitialize();
	}

	@Test
	void writesKeepValueTypesCountChangesAndUpdateTheMetaRecord() throws Exception {
		assertEquals(5, ingested.getTotalNewRecords());
		assertEquals(5, ingested.getTotalRecordsPresent());
		assertEquals("ex1", ingested.getExplorationId());

		StorageInformation ds = dataSet("writes");
		DSTDetails details = new DSTDetails();
		details.setId("dst1");
		details.setProperties(new ArrayList<>(ds.getDstProperties()));
		Map<String, Object> metaRecord = new HashMap<>();
		metaRecord.put("PRIMARYKEY", ds.getDsId());
		metaRecord.put("dsId", ds.getDsId());
		metaRecord.put("dstitle", "Writes");
		metaRecord.put("dsdetails", Serialize_JSON.getJSONString(details));
		metaRecord.put("explorationId", "ex1");
		metaRecord.put("isdatalimitapplied", Boolean.TRUE);
		metaRecord.put("datalimitreachedstatus", 2);
		metaRecord.put("datalimitvalueforrecord", 10L);
		manager.ingestDataSetMetaInfo(List.of(metaRecord), meta, "test", System.currentTimeMillis());

		List<Map<String, Object>> records = records(ds);
		assertEquals(5, manager.ingestRecordsInIndex(records, false, ds, meta).getTotalNewRecords());
		records.get(0).put("age", 31);
		DataSetStatistics changed = manager.ingestRecordsInIndex(records.subList(0, 2), false, ds, meta);
		assertEquals(0, changed.getTotalNewRecords());
		assertEquals(2, changed.getTotalUpdatedRecords());
		assertEquals(Set.of("age"), changed.getUpdatedColumnIds());

		Map<String, Object> partial = new HashMap<>();
		partial.put("_dorvitra_id_", "Ann" + ds.getDsId());
		partial.put("note", "changed");
		assertEquals(Set.of("note"), manager.updateRecordsInIndex(List.of(partial), ds, meta).getUpdatedColumnIds());
		Map<String, Object> ann = manager.getDataSet(null, ds).get(0);
		assertEquals(31, ann.get("age"));
		assertEquals(100L, ann.get("score"));
		assertEquals(Boolean.TRUE, ann.get("active"));
		assertEquals(new ArrayList<>(List.of("red", "blue")), ann.get("tags"));
		assertEquals("changed", ann.get("note"));

		Map<String, Object> stored = manager.getAllDSMetaInfo(ds.getDsId(), meta);
		assertEquals(Integer.valueOf(2), stored.get("datalimitreachedstatus"));
		assertEquals(Boolean.TRUE, stored.get("isdatalimitapplied"));
		assertEquals(Long.valueOf(10L), stored.get("datalimitvalueforrecord"));
		assertInstanceOf(Long.class, stored.get("dsLastUpdateTime"));
		Map<String, Object> metaInfo = manager.getDSMetaInfo(ds.getDsId(), meta);
		DSTDetails readDetails = (DSTDetails) metaInfo.get("dsdetails");
		assertEquals("Writes", metaInfo.get("dstitle"));
		assertEquals("ex1", metaInfo.get("explorationId"));
		readDetails.getProperties().clear();
		assertFalse(manager.getDSTDetails(ds.getDsId(), meta).getProperties().isEmpty());
		assertEquals("ex1", manager.getExplorationIdForDataset(ds.getDsId(), meta));
		assertTrue(manager.getAllDSMetaInfo("unknown" + RUN, meta).isEmpty());

		DataSetStatistics statistics = manager.getDSStatisticsForDSId(ds.getDsId(), ds);
		assertEquals(5, statistics.getTotalRecordsPresent());
		assertEquals(stored.get("dsLastUpdateTime"), statistics.getUpdateTime());
		assertNotNull(statistics.getDstDetails());

		assertEquals(1, manager.ingestRecordsInIndex(records.subList(4, 5), true, ds, meta).getTotalRecordsPresent());
		assertEquals(1, manager.getDSRecordsCount(ds.getDsId(), ds));
		manager.deleteRecordsFromSystemDS(Set.of(ds.getDsId()), meta);
		assertThrows(DataStoreException.class, () -> manager.getDSMetaInfo(ds.getDsId(), meta));
		manager.deleteAllDatasetRecords(ds, StorageInformation.PersistenceType.STORAGE);
	}

	@Test
	void everyFilterCriterionFollowsTheFilterUtilityRules() throws Exception {
		assertEquals(List.of("Ann"), names(filter(FilterCriteria.EQUALS, "name", SystemDataType.STRING, "ANN")));
		FilterQuery caseSensitive = filter(FilterCriteria.EQUALS, "name", SystemDataType.STRING, "ANN");
		caseSensitive.setCaseSensitive(true);
		assertEquals(List.of(), names(caseSensitive));
		assertEquals(List.of("Ann", "Eve"), names(filter(FilterCriteria.EQUALS, "name", SystemDataType.STRING, "ann", "eve")));
		assertEquals(List.of("bob", "Dee"), names(filter(FilterCriteria.EQUALS, "age", SystemDataType.INT, "25.0")));
		assertEquals(List.of("Ann", "Cid", "Eve"), names(filter(FilterCriteria.NOTEQUALS, "age", SystemDataType.INT, "25")));
		assertEquals(List.of("Ann", "Cid", "Dee"), names(filter(FilterCriteria.EQUALS, "active", SystemDataType.BOOL, "TRUE")));
		assertEquals(5, names(filter(FilterCriteria.EQUALS, "sys_instanceid_c57d41f4", SystemDataType.STRING, "inv1")).size());

		assertEquals(List.of("bob", "Cid"), names(filter(FilterCriteria.GREATERTHEN, "score", SystemDataType.LONG, "150")));
		assertEquals(List.of("bob", "Cid", "Eve"), names(filter(FilterCriteria.GREATERTHENEQUAL, "score", SystemDataType.LONG, "150")));
		assertEquals(List.of("Dee"), names(filter(FilterCriteria.LESSTHEN, "score", SystemDataType.LONG, "100")));
		assertEquals(List.of("Ann", "bob", "Dee"), names(filter(FilterCriteria.LESSTHENEQUAL, "age", SystemDataType.INT, "30")));

		assertEquals(List.of("Ann"), names(filter(FilterCriteria.CONTAINS, "note", SystemDataType.STRING, "WORLD")));
		assertEquals(List.of("Ann", "bob", "Eve"), names(filter(FilterCriteria.CONTAINS, "tags", SystemDataType.STRING, "re")));
		assertEquals(List.of("bob", "Cid", "Dee"), names(filter(FilterCriteria.DOESNOTCONTAINS, "tags", SystemDataType.STRING, "red")));

		assertEquals(List.of("bob", "Cid"), names(filter(FilterCriteria.ISEMPTY, "note", SystemDataType.STRING)));
		assertEquals(List.of("Ann", "Dee", "Eve"), names(filter(FilterCriteria.ISNOTEMPTY, "note", SystemDataType.STRING)));
		assertEquals(List.of("Cid"), names(filter(FilterCriteria.ISNULL, "tags", SystemDataType.STRING)));
		assertEquals(List.of("Ann", "bob", "Dee", "Eve"), names(filter(FilterCriteria.ISNOTNULL, "tags", SystemDataType.STRING)));

		assertEquals(List.of("Ann", "Cid"), names(filter(FilterCriteria.DATEEQUAL, "born", SystemDataType.DATE, String.valueOf(DAY0 + 5 * HOUR))));
		assertEquals(List.of("Ann", "Dee", "Eve"), names(filter(FilterCriteria.TIMEEQUAL, "born", SystemDataType.TIME, String.valueOf(DAY0 + 9 * 24 * HOUR + HOUR))));
	}

	@Test
	void groupsNestWithTheirConditionsAndDisabledPartsDoNotCount() throws Exception {
		FilterQuery ann = filter(FilterCriteria.EQUALS, "name", SystemDataType.STRING, "ann");
		FilterQuery eve = filter(FilterCriteria.EQUALS, "name", SystemDataType.STRING, "eve");
		FilterQuery active = filter(FilterCriteria.EQUALS, "active", SystemDataType.BOOL, "true");
		FilterQuery age25 = filter(FilterCriteria.EQUALS, "age", SystemDataType.INT, "25");
		assertEquals(List.of("Ann", "Eve"), names(where(FilterCondition.OR, group("1", FilterCondition.AND, ann), group("2", null, eve))));
		assertEquals(List.of("Ann", "bob", "Cid", "Dee"), names(where(FilterCondition.AND, group("1", FilterCondition.OR, age25, active))));
		assertEquals(List.of("Dee"), names(where(null, group("1", null, age25, active))));

		FilterQueryObject nested = group("1", FilterCondition.AND, active);
		nested.setInnerQueries(Map.of("a", group("a", FilterCondition.OR, filter(FilterCriteria.EQUALS, "age", SystemDataType.INT, "30"),
				filter(FilterCriteria.EQUALS, "age", SystemDataType.INT, "40"))));
		assertEquals(List.of("Ann", "Cid"), names(where(FilterCondition.AND, nested)));

		FilterQuery disabled = filter(FilterCriteria.EQUALS, "name", SystemDataType.STRING, "nobody");
		disabled.setEnable(false);
		FilterQueryObject disabledGroup = group("2", FilterCondition.AND, eve);
		disabledGroup.setEnable(false);
		assertEquals(List.of("Ann"), names(where(FilterCondition.AND, group("1", FilterCondition.AND, ann, disabled), disabledGroup)));
		assertEquals(5, names(where(FilterCondition.OR, group("1", FilterCondition.AND, disabled))).size());

		DataStoreQuery prePost = where(FilterCondition.AND, group("1", FilterCondition.AND, active));
		prePost.setPostFilterQuery(where(FilterCondition.AND, group("1", FilterCondition.AND, age25)).getPreFilterQuery());
		assertEquals(List.of("Dee"), names(prePost));
	}

	@Test
	void sortsSelectedColumnsAndLimitsShapeTheResult() throws Exception {
		DataStoreQuery query = new DataStoreQuery();
		query.setSortQueries(new ArrayList<>(List.of(new SortQueryObject(new ColumnInfo("age", SystemDataType.INT), SortDirection.ASCENDING),
				new SortQueryObject(new ColumnInfo("score", SystemDataType.LONG), SortDirection.DESCENDING))));
		assertEquals(List.of("bob", "Dee", "Ann", "Eve", "Cid"), names(query));
		query.setViewDataLimit(4);
		query.setReductionAlgorithm(new ReductionAlgorithm(2, LimitCriteria.TOP));
		assertEquals(List.of("bob", "Dee"), names(query));
		query.setViewDataLimit(0);
		query.setReductionAlgorithm(new ReductionAlgorithm(3, LimitCriteria.TOP));
		assertEquals(List.of("bob", "Dee", "Ann"), names(query));

		DataStoreQuery all = new DataStoreQuery();
		assertFalse(manager.getDataSet(all, people).get(0).containsKey("sys_instanceid_c57d41f4"));
		all.setAddSystemColumns(true);
		assertEquals("inv1", manager.getDataSet(all, people).get(0).get("sys_instanceid_c57d41f4"));
		DataStoreQuery selected = new DataStoreQuery();
		selected.setSelectedColumnIds(List.of("name", "sys_instanceid_c57d41f4"));
		assertEquals(Set.of("name", "sys_instanceid_c57d41f4", "_dorvitra_id_"), manager.getDataSet(selected, people).get(0).keySet());
	}

	@Test
	void aggregationGroupsByDimensionsSummingNumbersAndCountingOthers() throws Exception {
		DataStoreQuery query = aggregate(List.of("active"), List.of(new ColumnInfo("score", SystemDataType.LONG), new ColumnInfo("name", SystemDataType.STRING)));
		List<Map<String, Object>> rows = manager.getAggregatedData(query, people, new AtomicBoolean(), new AtomicBoolean());
		assertEquals(List.of(Map.of("active", true, "score", 450L, "name", 3L), Map.of("active", false, "score", 350L, "name", 2L)), rows);
		assertEquals(4, manager.getDataSet(aggregate(List.of("age"), List.of()), people).size());
		assertEquals(Map.of("active", 2L), manager.getUniqueCountForDimentionColumn(people, query));
	}

	@Test
	void chunkedReadsSendNumberedPartsWithTheLastFlagged() throws Exception {
		Parts parts = new Parts();
		manager.getAndProcessRecords(people.getDsId(), null, parts, true, people, 5000, 2);
		assertEquals(List.of("1:2:false", "2:2:false", "3:1:true"), parts.parts);
		assertNotNull(parts.query);

		parts = new Parts();
		manager.getAndProcessRecords(people.getDsId(), new DataStoreQuery(), parts, true, people, -1, 3, 1, false);
		assertEquals(List.of("1:1:false", "2:3:false", "3:1:true"), parts.parts);

		parts = new Parts();
		manager.getAndProcessRecords(people.getDsId(), new DataStoreQuery(), parts, true, people, -1, -1);
		assertEquals(List.of("1:5:true"), parts.parts);

		parts = new Parts();
		manager.getAndProcessRecords(people.getDsId(), query(filter(FilterCriteria.EQUALS, "name", SystemDataType.STRING, "nobody")), parts, true, people, -1, 2);
		assertEquals(List.of("1:0:true"), parts.parts);
	}

	@Test
	void deletesByIdsBusinessKeysAndQuery() throws Exception {
		StorageInformation ds = dataSet("deletes");
		manager.ingestRecordsInIndex(records(ds), false, ds, meta);
		DataSetStatistics byKey = manager.deleteRecordsFromDS(List.of("Ann", "nobody"), ds, meta, false);
		assertEquals(List.of("Ann" + ds.getDsId()), byKey.getDeletedRecordIDs());
		assertEquals(4, byKey.getTotalRecordsPresent());
		assertTrue(manager.deleteRecordsFromDS(List.of("Ann"), ds, meta, true).getDeletedRecordIDs().isEmpty());

		DataStoreQuery inactive = query(filter(FilterCriteria.EQUALS, "active", SystemDataType.BOOL, "false"));
		assertEquals(2, manager.getDSMatchedRecordsCount(inactive, ds));
		DataSetStatistics byQuery = manager.deleteDatasetRecordsByQuery(ds, meta, inactive);
		assertEquals(List.of("bob" + ds.getDsId(), "Eve" + ds.getDsId()), byQuery.getDeletedRecordIDs());
		assertEquals(2, byQuery.getTotalDeletedRecords());
		assertEquals(List.of("Cid", "Dee"), names(new DataStoreQuery(), ds));
		assertEquals(List.of("Dee" + ds.getDsId()), manager.deleteRecordsFromIndex(Set.of("Dee" + ds.getDsId()), ds));
		manager.deleteAllDatasetRecords(ds, StorageInformation.PersistenceType.STORAGE);
		assertEquals(0, manager.getDSRecordsCount(ds.getDsId(), ds));
	}

	@Test
	void unknownDataSetsAndColumnsFailWithTheTextsCallersMatch() {
		DataStoreException unknown = assertThrows(DataStoreException.class, () -> manager.getDSMetaInfo("unknown" + RUN, meta));
		assertEquals("DS_104", unknown.getErrorCode());

		DataStoreException column = assertThrows(DataStoreException.class,
				() -> manager.getDataSet(query(filter(FilterCriteria.EQUALS, "missing", SystemDataType.STRING, "x")), people));
		assertTrue(column.getMessage().startsWith(DataStoreService.COLUMN_NOT_FOUND_EXCEPTION_PREFIX + " missing "), column.getMessage());
		DataStoreQuery sort = new DataStoreQuery();
		sort.setSortQueries(List.of(new SortQueryObject(new ColumnInfo("missing", SystemDataType.STRING), SortDirection.ASCENDING)));
		assertThrows(DataStoreException.class, () -> manager.getDataSet(sort, people));
	}

	/**
	 * Records each part as "number:size:last" and the query passed back.
	 */
	private static class Parts implements ResultCallBackInterface {
		private final List<String> parts = new ArrayList<>();
		private DataStoreQuery query;

		@Override
		public boolean isAcceptResult() {
			return true;
		}

		@Override
		public void processResult(String srcDataSetId, List<Map<String, Object>> records, int partNumber, boolean isLastPart,
				DataStoreQuery dataStoreQuery, long recordsSent, long expectedTotalRecords) {
			parts.add(partNumber + ":" + records.size() + ":" + isLastPart);
			query = dataStoreQuery;
		}

		@Override
		public void processDSStroageStatus(StorageStatus storageStatus) {
		}

		@Override
		public void setIsCompleteAggregationResult(boolean isCompleteAggregationResult) {
		}

		@Override
		public void setIsIncompleteResultDueToShardFailed(boolean isIncompleteResultDueToShardFailed) {
		}

		@Override
		public void processUpdateCountInResultSet(long recordsSent, long totalRecords, Boolean isLastUpdate) {
		}
	}

	private static StorageInformation dataSet(String name) {
		String dsId = name + "_" + RUN;
		List<DSTProperty> properties = new ArrayList<>();
		properties.add(new DSTProperty("name", "Name", SystemDataType.STRING, false));
		properties.add(new DSTProperty("age", "Age", SystemDataType.INT, false));
		properties.add(new DSTProperty("score", "Score", SystemDataType.LONG, false));
		properties.add(new DSTProperty("active", "Active", SystemDataType.BOOL, false));
		properties.add(new DSTProperty("tags", "Tags", SystemDataType.STRING, false));
		properties.add(new DSTProperty("born", "Born", SystemDataType.DATE, false));
		properties.add(new DSTProperty("note", "Note", SystemDataType.STRING, false));
		properties.get(0).setRowId(true);
		StorageInformation storage = new StorageInformation(dsId, dsId, StorageInformationUpdateMode.REUSESTORAGE, StorageType.DATA, properties, 1);
		storage.setExplorationId("ex1");
		return storage;
	}

	private static List<Map<String, Object>> records(StorageInformation storage) {
		List<Map<String, Object>> records = new ArrayList<>();
		records.add(person(storage, "Ann", 30, 100L, true, List.of("red", "blue"), DAY0 + HOUR, "hello world"));
		records.add(person(storage, "bob", 25, 200L, false, List.of("green"), DAY0 + 24 * HOUR + 2 * HOUR, ""));
		records.add(person(storage, "Cid", 40, 300L, true, List.of(), DAY0 + 2 * HOUR, null));
		records.add(person(storage, "Dee", 25, 50L, true, List.of("blue"), DAY0 + 48 * HOUR + HOUR, "Hello"));
		records.add(person(storage, "Eve", 35, 150L, false, List.of("red"), DAY0 + 24 * HOUR + HOUR, "bye"));
		return records;
	}

	private static Map<String, Object> person(StorageInformation storage, String name, int age, long score, boolean active, List<String> tags, long born,
			String note) {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("_dorvitra_id_", storage.getSystemPrimaryKey(name, null));
		record.put("sys_instanceid_c57d41f4", "inv1");
		record.put("name", name);
		record.put("age", age);
		record.put("score", score);
		record.put("active", active);
		record.put("tags", new ArrayList<>(tags));
		record.put("born", born);
		record.put("note", note);
		return record;
	}

	private static FilterQuery filter(FilterCriteria criteria, String column, SystemDataType type, String... values) {
		FilterQuery filter = new FilterQuery(criteria, new ColumnInfo(column, type));
		filter.setValues(Arrays.asList(values));
		return filter;
	}

	private static FilterQueryObject group(String id, FilterCondition condition, FilterQuery... filters) {
		FilterQueryObject group = new FilterQueryObject(id, condition);
		group.setQueries(new ArrayList<>(Arrays.asList(filters)));
		return group;
	}

	private static DataStoreQuery where(FilterCondition condition, FilterQueryObject... groups) {
		OuterFilterObject outer = new OuterFilterObject();
		outer.setFilterCondition(condition);
		for (FilterQueryObject group : groups) {
			outer.addFilterQuery(group);
		}
		DataStoreQuery query = new DataStoreQuery();
		query.setPreFilterQuery(outer);
		return query;
	}

	private static DataStoreQuery query(FilterQuery filter) {
		return where(FilterCondition.AND, group("1", FilterCondition.AND, filter));
	}

	private static DataStoreQuery aggregate(List<String> dimensionIds, List<ColumnInfo> measureColumns) {
		AggregationTransform aggregation = new AggregationTransform();
		aggregation.setDimensions(new LinkedHashSet<>());
		for (String dimensionId : dimensionIds) {
			aggregation.getDimensions().add(new Dimension(new ColumnInfo(dimensionId, SystemDataType.STRING)));
		}
		aggregation.setMeasures(new LinkedHashSet<>());
		for (ColumnInfo column : measureColumns) {
			Measure measure = new Measure();
			measure.setColumnInfo(column);
			aggregation.getMeasures().add(measure);
		}
		TransformationQueryObject transformation = new TransformationQueryObject();
		transformation.setTransformationType(TransformationType.AGGREGATE);
		transformation.setAggregationTransform(aggregation);
		DataStoreQuery query = new DataStoreQuery();
		query.setTransformationQueries(transformation);
		return query;
	}

	private static List<String> names(FilterQuery filter) throws DataStoreException {
		return names(query(filter));
	}

	private static List<String> names(DataStoreQuery query) throws DataStoreException {
		return names(query, people);
	}

	private static List<String> names(DataStoreQuery query, StorageInformation storage) throws DataStoreException {
		List<String> names = new ArrayList<>();
		for (Map<String, Object> record : manager.getDataSet(query, storage)) {
			names.add((String) record.get("name"));
		}
		return names;
	}
}
