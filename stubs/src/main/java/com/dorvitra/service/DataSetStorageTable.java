// Part of the service registry stand-in: the data set storage table, written from what the SDK's
// DataStoreCommunicator sends the registry. Records themselves live in the index stand-in.
package com.dorvitra.service;

import static com.dorvitra.service.ServiceRegistryService.value;

import com.dorvitra.index.common.StorageInformation.PersistenceType;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.businesstypes.DSTDetails;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.DuplicateDSTPropertyExist;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.UpdateDSSchemaAttribute;
import com.dorvitra.platformsdk.businesstypes.UpdateDSSchemaAttribute.UpdateDSSchemaMode;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per data set, its exploration, DST details, title, data limit settings and storage
 * version, answers the storage operations, and keeps the data set's record in the index's
 * dataset_meta_info storage and its storage's record in storage_meta_info up to date.
 */
class DataSetStorageTable {

	static final Set<String> OPERATIONS = Set.of("CREATDSSTORAGE", "GETDSSTORAGE", "UPDATEDSSCEHMA",
			"UPDATEDSPROPERTIES", "UPDATEDSTITLE", "UPDATETTLVALUESINDSMETA", "UPDATEDATALIMITREACHEDSTATUS",
			"DELETEDSSTORAGE", "CREATSYSTEMSTORAGE", "UPDATESYSTEMSTORAGE", "CREATEDSSTORAGECACHE", "UPDATEDSCACHE",
			"DELETEDSSTORAGECACHE", "CLEARDSRECORDS");
	private static final String UNKNOWN_DATA_SET = "DS_104";
	/** The system data set naming each storage (storageId) and the DST it is allocated to (allocation_value). */
	private static final String STORAGE_META_INFO = "storage_meta_info";

	/** The data set's meta record, by data set ID. */
	private final Map<String, Map<String, Object>> dataSets = new ConcurrentHashMap<>();
	private final DataStoreCommunicator store;

	DataSetStorageTable(DataStoreCommunicator store) {
		this.store = store;
	}

	void answer(String operation, Map<String, OperationRequestParameters> parameters, OperationResponse response)
			throws IOException, DataStoreException, DuplicateDSTPropertyExist {
		switch (operation) {
		case "CREATDSSTORAGE": {
			Map<String, Object> request = Serialize_JSON.getObject(value(parameters, "createdsrequestparam"),
					new TypeReference<Map<String, Object>>() {
					});
			DSTDetails details = Serialize_JSON.getObjectFromMap(map(request.get("details")), DSTDetails.class);
			Map<String, Object> dataSet = new HashMap<>();
			dataSet.put("PRIMARYKEY", request.get("dsid"));
			dataSet.put("dsId", request.get("dsid"));
			dataSet.put("dstId", details.getId());
			dataSet.put("dstitle", details.getName());
			dataSet.put("dsdetails", Serialize_JSON.getJSONString(details));
			dataSet.put("explorationId", request.get("explorationid"));
			dataSet.put("status", "ACTIVE");
			dataSet.put("storageVersion", 1);
			dataSet.put("DSCreationTime", System.currentTimeMillis());
			dataSet.put("isdatalimitapplied", Boolean.FALSE);
			dataSet.put("datalimitreachedstatus", 0);
			dataSets.put((String) request.get("dsid"), dataSet);
			save(dataSet);
			// The data set's storage, allocated to its DST.
			Map<String, Object> storage = new HashMap<>(Map.of("storageId", request.get("dsid")));
			storage.put("allocation_value", details.getId());
			store.ingestRecordsInSystemDS(STORAGE_META_INFO, List.of(storage), "storageId");
			break;
		}
		case "GETDSSTORAGE": {
			Map<String, Object> dataSet = dataSet(parameters);
			DSTDetails details = Serialize_JSON.getObject((String) dataSet.get("dsdetails"), DSTDetails.class);
			Map<String, String> storage = new HashMap<>();
			storage.put("dstproperties", Serialize_JSON.getJSONString(details.getProperties()));
			storage.put("exid", (String) dataSet.get("explorationId"));
			storage.put("status", (String) dataSet.get("status"));
			storage.put("storageVersion", String.valueOf(dataSet.get("storageVersion")));
			storage.put("storageId", (String) dataSet.get("dsId"));
			storage.put("cachedStorageId", dataSet.get("dsId") + "_cache");
			response.setOperationResponseData(Serialize_JSON.getJSONString(storage));
			break;
		}
		case "UPDATEDSSCEHMA": {
			Map<String, Object> request = Serialize_JSON.getObject(value(parameters, "createdsrequestparam"),
					new TypeReference<Map<String, Object>>() {
					});
			Map<String, Object> dataSet = dataSet((String) request.get("dsid"));
			DSTDetails details = Serialize_JSON.getObjectFromMap(map(request.get("details")), DSTDetails.class);
			UpdateDSSchemaAttribute attribute = Serialize_JSON.getObject(value(parameters, "updateattribute"),
					UpdateDSSchemaAttribute.class);
			if (UpdateDSSchemaMode.ADD_UPDATE == attribute.getUpdateMode()) {
				// Properties not named in the request are kept.
				details.setProperties(merge(Serialize_JSON.getObject((String) dataSet.get("dsdetails"), DSTDetails.class)
						.getProperties(), details.getProperties(), null));
			}
			dataSet.put("dsdetails", Serialize_JSON.getJSONString(details));
			dataSet.put("storageVersion", (Integer) dataSet.get("storageVersion") + 1);
			save(dataSet);
			break;
		}
		case "UPDATEDSPROPERTIES": {
			Map<String, Object> dataSet = dataSet(parameters);
			DSTDetails details = Serialize_JSON.getObject((String) dataSet.get("dsdetails"), DSTDetails.class);
			List<DSTProperty> changed = Serialize_JSON.getObject(value(parameters, "addupdatedproperties"),
					new TypeReference<List<DSTProperty>>() {
					});
			List<String> deleted = Serialize_JSON.getObject(value(parameters, "deletedproperties"),
					new TypeReference<List<String>>() {
					});
			details.setProperties(merge(details.getProperties(), changed, deleted));
			dataSet.put("dsdetails", Serialize_JSON.getJSONString(details));
			save(dataSet);
			break;
		}
		case "UPDATEDSTITLE": {
			Map<String, Object> dataSet = dataSet(parameters);
			dataSet.put("dstitle", value(parameters, "dstitle"));
			save(dataSet);
			break;
		}
		case "UPDATETTLVALUESINDSMETA": {
			Map<String, Object> dataSet = dataSet(parameters);
			dataSet.put("isdatalimitapplied", Boolean.valueOf(value(parameters, DataStoreCommunicator.IS_TTL_APPLIED)));
			dataSet.put("datalimittype", optional(parameters, DataStoreCommunicator.TTL_TYPE));
			dataSet.put("datalimitcolumn", optional(parameters, DataStoreCommunicator.TTL_COLUMN));
			dataSet.put("datalimitvalueforrecord", number(optional(parameters, DataStoreCommunicator.TTL_VALUE_FOR_RECORD)));
			dataSet.put("datalimitvaluefortime", number(optional(parameters, DataStoreCommunicator.TTL_VALUE_FOR_TIME)));
			dataSet.put("datalimitimevalueunit", optional(parameters, DataStoreCommunicator.TTL_TIME_VALUE_UNIT));
			save(dataSet);
			break;
		}
		case "UPDATEDATALIMITREACHEDSTATUS": {
			Map<String, Object> dataSet = dataSet(parameters);
			dataSet.put("datalimitreachedstatus", Integer.valueOf(value(parameters, "datalimitreachedstatus")));
			save(dataSet);
			break;
		}
		case "DELETEDSSTORAGE": {
			String dsId = value(parameters, DataStoreCommunicator.PARAM_DSID);
			dataSet(dsId);
			store.deletaAllRecords(dsId);
			dataSets.remove(dsId);
			store.deleteRecordsFromSystemDS("dataset_meta_info", Set.of(dsId));
			store.deleteRecordsFromSystemDS(STORAGE_META_INFO, Set.of(dsId));
			break;
		}
		case "CLEARDSRECORDS":
			dataSet(parameters);
			store.deletaAllRecords(value(parameters, DataStoreCommunicator.PARAM_DSID));
			break;
		case "DELETEDSSTORAGECACHE":
			dataSet(parameters);
			store.deletaAllRecords(value(parameters, DataStoreCommunicator.PARAM_DSID), PersistenceType.CACHE);
			break;
		default:
			// CREATSYSTEMSTORAGE, UPDATESYSTEMSTORAGE, CREATEDSSTORAGECACHE, UPDATEDSCACHE: the index
			// stand-in keeps every storage in one table, so there is nothing to allocate.
			response.setOperationResponseData("true");
		}
	}

	/**
	 * The properties with those changed replaced or added (matched by id) and those deleted left
	 * out.
	 */
	private static List<DSTProperty> merge(List<DSTProperty> properties, List<DSTProperty> changed, List<String> deleted) {
		List<DSTProperty> merged = new ArrayList<>();
		for (DSTProperty property : properties) {
			boolean replaced = null != changed && changed.stream().anyMatch(c -> c.getId().equals(property.getId()));
			if (!replaced && (null == deleted || !deleted.contains(property.getId()))) {
				merged.add(property);
			}
		}
		if (null != changed) {
			merged.addAll(changed);
		}
		return merged;
	}

	private Map<String, Object> dataSet(Map<String, OperationRequestParameters> parameters) throws IOException {
		return dataSet(value(parameters, DataStoreCommunicator.PARAM_DSID));
	}

	private Map<String, Object> dataSet(String dsId) throws IOException {
		Map<String, Object> dataSet = dataSets.get(dsId);
		if (null == dataSet) {
			throw new UnknownDataSetException("Data set does not exist: " + dsId);
		}
		return dataSet;
	}

	private void save(Map<String, Object> dataSet) throws DataStoreException {
		store.ingestDataSetMetaInfo(List.of(new HashMap<>(dataSet)), ServiceRegistryService.SERVICE_ID,
				System.currentTimeMillis());
	}

	/**
	 * Answers FAILURE with the code its callers branch on when the data set is unknown.
	 */
	static void fail(OperationResponse response, Exception ex) {
		response.setStatus(Status.FAILURE);
		response.setErrorDesc(ex.getMessage());
		if (ex instanceof UnknownDataSetException) {
			response.setErrorCode(UNKNOWN_DATA_SET);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	private static String optional(Map<String, OperationRequestParameters> parameters, String name) {
		OperationRequestParameters parameter = parameters.get(name);
		return null == parameter ? null : parameter.getValue();
	}

	private static Long number(String value) {
		return null == value || value.isEmpty() ? null : Long.valueOf(value);
	}

	private static class UnknownDataSetException extends IOException {
		private static final long serialVersionUID = 1L;

		UnknownDataSetException(String message) {
			super(message);
		}
	}
}
