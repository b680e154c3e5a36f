// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.management;

import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.index.common.DataSetStatistics;
import com.dorvitra.index.common.IndexCommunicationConfiguration;
import com.dorvitra.index.common.StorageInformation;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.index.interfaces.ResultCallBackInterface;
import com.dorvitra.index.provider.es.ElasticConnectionManager;
import com.dorvitra.platformsdk.businesstypes.DSTDetails;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point of the index communication library: reads and writes the records of data sets.
 * In this stand-in no storage is available yet; every data method fails with DS_STO_105.
 */
public class CommunicatorManager {

	private static final String NOT_IMPLEMENTED_MSG = "Not implemented";
	private static final String NOT_IMPLEMENTED_CODE = "DS_STO_105";

	private static CommunicatorManager currentInstance = null;

	private static ElasticConnectionManager globalDataNodeConnectionManager = null;
	private static ElasticConnectionManager globalMetaNodeConnectionManager = null;

	private final IndexCommunicationConfiguration configuration;

	private CommunicatorManager(IndexCommunicationConfiguration configuration) {
		this.configuration = (null != configuration) ? configuration : new IndexCommunicationConfiguration();
	}

	/**
	 * Returns the single instance, creating it on the first call. A null configuration means the
	 * defaults. Later calls return the same instance and ignore their argument.
	 */
	public static synchronized CommunicatorManager getInstance(IndexCommunicationConfiguration configuration) {
		if (null == currentInstance) {
			currentInstance = new CommunicatorManager(configuration);
		}
		return currentInstance;
	}

	/**
	 * Sets the connection managers shared by all services of a group.
	 */
	public static synchronized void setGlobalElasticConnectionManager(ElasticConnectionManager dataNodeConnectionManager,
			ElasticConnectionManager metaNodeConnectionManager) {
		globalDataNodeConnectionManager = dataNodeConnectionManager;
		globalMetaNodeConnectionManager = metaNodeConnectionManager;
	}

	/**
	 * Returns the configuration in use, with defaults filled in; never null.
	 */
	public IndexCommunicationConfiguration updatedConfiguration() {
		return configuration;
	}

	/**
	 * Releases the instance, so the next getInstance creates a new one.
	 */
	public void deInitialize() {
		synchronized (CommunicatorManager.class) {
			if (currentInstance == this) {
				currentInstance = null;
			}
		}
	}

	private static DataStoreException notImplemented() {
		return new DataStoreException(NOT_IMPLEMENTED_MSG, NOT_IMPLEMENTED_CODE);
	}

	// Writes

	public DataSetStatistics ingestRecordsInIndex(List<Map<String, Object>> data, boolean isToReplace, StorageInformation storageInfo,
			StorageInformation metaStorageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public DataSetStatistics updateRecordsInIndex(List<Map<String, Object>> data, StorageInformation storageInfo, StorageInformation metaStorageInfo)
			throws DataStoreException {
		throw notImplemented();
	}

	public List<Map<String, Object>> ingestRecordsInSystemDS(List<Map<String, Object>> data, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public void updateRecordsInSystemDS(List<Map<String, Object>> data, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public void ingestDataSetMetaInfo(List<Map<String, Object>> data, StorageInformation metaStorageInfo, String createdBy, long createdOn)
			throws DataStoreException {
		throw notImplemented();
	}

	public void updateDsLastUpdateTime(String dsId, StorageInformation metaStorageInfo, DataSetStatistics datasetStats) throws DataStoreException {
		throw notImplemented();
	}

	// Deletes

	public List<String> deleteRecordsFromIndex(Set<String> recordIds, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public List<String> deleteRecordsFromSystemDS(Set<String> recordIds, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public long deleteRecordsFromSystemDSByQuery(StorageInformation storageInfo, DataStoreQuery query) throws DataStoreException {
		throw notImplemented();
	}

	public void deleteAllDatasetRecords(StorageInformation storageInfo, StorageInformation.PersistenceType persistType) throws DataStoreException {
		throw notImplemented();
	}

	public DataSetStatistics deleteDatasetRecordsByQuery(StorageInformation storageInfo, StorageInformation metaStorageInfo, DataStoreQuery query)
			throws DataStoreException {
		throw notImplemented();
	}

	public void deleteOldDatasetRecordsByQuery(StorageInformation storageInfo, StorageInformation metaStorageInfo, Long lastDeactiveDataId)
			throws DataStoreException {
		throw notImplemented();
	}

	public DataSetStatistics deleteRecordsFromDS(List<String> recordIds, StorageInformation storageInfo, StorageInformation metaStorageInfo,
			boolean isDorvitraPrimaryKey) throws DataStoreException {
		throw notImplemented();
	}

	// Reads

	public List<Map<String, Object>> getDataSet(DataStoreQuery query, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public List<Map<String, Object>> getRecordsForDS(DataStoreQuery query, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public List<Map<String, Object>> getRecordsForSystemDS(DataStoreQuery query, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public List<Map<String, Object>> getRecordsForSystemDSByScroll(DataStoreQuery query, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public List<Map<String, Object>> getAggregatedData(DataStoreQuery query, StorageInformation storageInfo, AtomicBoolean isCompleteRecords,
			AtomicBoolean isIncompleteRecords) throws DataStoreException {
		throw notImplemented();
	}

	public Map<String, Long> getUniqueCountForDimentionColumn(StorageInformation storageInfo, DataStoreQuery query) throws DataStoreException {
		throw notImplemented();
	}

	public boolean isEligibleForCompositeAggregation(DataStoreQuery query) {
		return false;
	}

	public DataSetStatistics getDSStatisticsForDSId(String dsId, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public long getDSRecordsCount(String dsId, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public long getDSMatchedRecordsCount(DataStoreQuery query, StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	// Reads delivered through a callback

	public void getAndProcessRecords(String dsId, DataStoreQuery query, ResultCallBackInterface resultHandler, boolean applyFilter,
			StorageInformation storageInfo, int scrollTimeOut, int scrollBatchSize) throws DataStoreException {
		throw notImplemented();
	}

	public void getAndProcessRecords(String dsId, DataStoreQuery query, ResultCallBackInterface resultHandler, boolean applyFilter,
			StorageInformation storageInfo, int scrollTimeOut, int scrollBatchSize, int firstChunkSize, boolean isRefreshRequired)
			throws DataStoreException {
		throw notImplemented();
	}

	public void getRecordsForSystemDSByScroll(String dsId, ResultCallBackInterface resultHandler, DataStoreQuery query, StorageInformation storageInfo,
			int scrollBatchSize) throws DataStoreException {
		throw notImplemented();
	}

	// Data set meta information

	public DSTDetails getDSTDetails(String dsId, StorageInformation metaStorageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public Map<String, Object> getDSMetaInfo(String dsId, StorageInformation metaStorageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public Map<String, Object> getAllDSMetaInfo(String dsId, StorageInformation metaStorageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public String getExplorationIdForDataset(String dsId, StorageInformation metaStorageInfo) throws DataStoreException {
		throw notImplemented();
	}

	// Filtered data sets

	public boolean isFilterAppliedOnDS(String dsId) {
		return false;
	}

	public Set<String> getFilteredDSIdsByExplorationId(String explorationId) throws DataStoreException {
		throw notImplemented();
	}

	// Execution history

	public void getExecutionHistoryFromAllStorage(ResultCallBackInterface resultHandler, List<String> storageIds, DataStoreQuery query,
			StorageInformation storageInfo) throws DataStoreException {
		throw notImplemented();
	}

	public List<Map<String, Object>> getExecutionHistoryFromAllStorageData(List<String> storageIds, DataStoreQuery query, StorageInformation storageInfo)
			throws DataStoreException {
		throw notImplemented();
	}
}
