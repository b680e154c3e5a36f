/*
 * Collects a managed operation's results as one DSDetails per get-data invocation ID, kept in a
 * HashMap. addDsDetails must register an ID first; only after that do addDsMetaData and addDsData
 * succeed for it. Each method returns false rather than throwing when the ID is missing or, for
 * addDsDetails, already present. getOperationResult then returns all the collected entries.
 */
package com.dorvitra.platformsdk.srbusinessdataobjects;

import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestedOperationData {
	private static final Logger LOGGER = LoggerFactory.getLogger(RequestedOperationData.class);
	private Map<String, DSDetails> dsDetailsMap = null;

	public RequestedOperationData() {
		this.dsDetailsMap = new HashMap<>();
	}

	/**
	 * Replaces, rather than merges, any metadata set earlier for the same ID.
	 */
	public boolean addDsMetaData(String getDataInvocationId, final List<DSTProperty> metaData) {
		boolean isProcessed = false;
		DSDetails dsDetails = dsDetailsMap.get(getDataInvocationId);
		if (null != dsDetails) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("addDsMetaData for managed operation. Get DataSet Req. ID : '{}', Attributes : '{}",
						getDataInvocationId, Serialize_JSON.getJSONStringForLogging(metaData));
			}
			dsDetails.setMetaData(metaData);
			isProcessed = true;
		} else {
			LOGGER.info("addDsMetaData : No DSDetails found for given getDataSet Request : '{}'", getDataInvocationId);
			isProcessed = false;
		}
		return isProcessed;
	}

	public boolean addDsData(String getDataInvocationId, final List<Map<String, Object>> records) {
		boolean isProcessed = false;
		DSDetails dsDetails = dsDetailsMap.get(getDataInvocationId);
		if (null != dsDetails) {
			// records must not be null, because its size is read here before anything is added.
			LOGGER.info("addDsData for managed operation. Get DataSet Req. ID : '{}', Records List Size : '{}",
					getDataInvocationId, records.size());
			List<Map<String, Object>> previousRecords = dsDetails.getData();
			// Appends to the list held by DSDetails, which its constructor creates as an
			// ArrayList, so repeated calls accumulate; for example, batches of 3 and then 2
			// records leave 5.
			previousRecords.addAll(records);
			dsDetails.setData(previousRecords);
			isProcessed = true;
		} else {
			LOGGER.info("addDsData : No DSDetails found for given getDataSet Request : '{}'", getDataInvocationId);
			isProcessed = false;
		}
		return isProcessed;
	}

	public boolean addDsDetails(String getDataInvocationId, final String dst) {
		boolean isProcessed = false;
		// A duplicate ID leaves its first DSDetails untouched, so earlier metadata and records are
		// kept.
		if (!dsDetailsMap.containsKey(getDataInvocationId)) {
			LOGGER.info("addDsDetails for managed operation. Get DataSet Req. ID : '{}', DST : '{}",
					getDataInvocationId, dst);
			dsDetailsMap.put(getDataInvocationId, new DSDetails(dst));
			isProcessed = true;
		} else {
			LOGGER.info(
					"addDsDetails : DSDetails already present for given getDataSet Request. Duplicate getDataSet Request : '{}' found!",
					getDataInvocationId);
			isProcessed = false;
		}
		return isProcessed;
	}

	public Set<String> getAllGetDataReqIds() {
		return dsDetailsMap.keySet();
	}

	public List<DSDetails> getOperationResult() {
		// Copies the values into a new list whose order follows the HashMap, not the order of
		// registration.
		return new ArrayList<>(dsDetailsMap.values());
	}
}
