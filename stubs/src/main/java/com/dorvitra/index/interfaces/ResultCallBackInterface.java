// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.interfaces;

import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.index.exception.DataStoreException;

import java.util.List;
import java.util.Map;

/**
 * Receives the records of a read that is delivered in parts.
 */
public interface ResultCallBackInterface {

	/**
	 * Storage status of a data set as reported by the service registry service.
	 */
	enum StorageStatus {
		ACTIVE, PASSIVE;

		/**
		 * Matching ignores case. Null and unknown names throw IllegalArgumentException.
		 */
		public static StorageStatus getEnum(String name) {
			if (null == name) {
				throw new IllegalArgumentException("No StorageStatus specified for name : " + name);
			}
			return StorageStatus.valueOf(name.trim().toUpperCase());
		}
	}

	boolean isAcceptResult();

	/**
	 * Receives one part of the result. Parts are numbered from 1 and the last one is flagged.
	 */
	void processResult(String srcDataSetId, List<Map<String, Object>> records, int partNumber, boolean isLastPart,
			DataStoreQuery dataStoreQuery, long recordsSent, long expectedTotalRecords) throws DataStoreException;

	void processDSStroageStatus(StorageStatus storageStatus);

	void setIsCompleteAggregationResult(boolean isCompleteAggregationResult);

	void setIsIncompleteResultDueToShardFailed(boolean isIncompleteResultDueToShardFailed);

	void processUpdateCountInResultSet(long recordsSent, long totalRecords, Boolean isLastUpdate) throws DataStoreException;
}
