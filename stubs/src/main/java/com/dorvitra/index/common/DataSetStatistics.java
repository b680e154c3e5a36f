// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.common;

import com.dorvitra.platformsdk.businesstypes.DSTDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts and details of a data set after a write, a delete or a statistics request.
 */
public class DataSetStatistics {

	private String explorationId;
	private long totalRecordsPresent;
	private long totalNewRecords;
	private long totalUpdatedRecords;
	private long totalDeletedRecords;
	private long updateTime;
	private Set<String> updatedColumnIds = new HashSet<>();
	private List<String> deletedRecordIDs = new ArrayList<>();
	private DSTDetails dstDetails;

	public DataSetStatistics() {
	}

	public String getExplorationId() {
		return explorationId;
	}

	public void setExplorationId(String explorationId) {
		this.explorationId = explorationId;
	}

	public long getTotalRecordsPresent() {
		return totalRecordsPresent;
	}

	public void setTotalRecordsPresent(long totalRecordsPresent) {
		this.totalRecordsPresent = totalRecordsPresent;
	}

	public long getTotalNewRecords() {
		return totalNewRecords;
	}

	public void setTotalNewRecords(long totalNewRecords) {
		this.totalNewRecords = totalNewRecords;
	}

	public long getTotalUpdatedRecords() {
		return totalUpdatedRecords;
	}

	public void setTotalUpdatedRecords(long totalUpdatedRecords) {
		this.totalUpdatedRecords = totalUpdatedRecords;
	}

	public long getTotalDeletedRecords() {
		return totalDeletedRecords;
	}

	public void setTotalDeletedRecords(long totalDeletedRecords) {
		this.totalDeletedRecords = totalDeletedRecords;
	}

	/**
	 * Time of the last update of the data set, in epoch milliseconds.
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Ids of the columns changed by an update; never null.
	 */
	public Set<String> getUpdatedColumnIds() {
		return updatedColumnIds;
	}

	/**
	 * Ids of the deleted records; never null.
	 */
	public List<String> getDeletedRecordIDs() {
		return deletedRecordIDs;
	}

	public DSTDetails getDstDetails() {
		return dstDetails;
	}

	public void setDstDetails(DSTDetails dstDetails) {
		this.dstDetails = dstDetails;
	}
}
