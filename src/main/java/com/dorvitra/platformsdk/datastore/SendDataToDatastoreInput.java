/*
 * Carries everything one send of records to the datastore needs: the dataset and DST ids, the
 * records, whether the dataset is replaced, the communicator and SDK interface to use, insert
 * details and the requesting service's id. Every field is set once in the constructor and only
 * read afterwards, since the class has no setters.
 */
package com.dorvitra.platformsdk.datastore;

import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.util.List;
import java.util.Map;

public class SendDataToDatastoreInput {

	private String datasetId;

	private String dstId;

	private List<Map<String, Object>> records;
	private boolean isReplaceDataset;
	private DataStoreCommunicator datastoreCommunicator;
	private PlatformSDKInterface platformSDkInterface;
	private DataSetInsertOtherInfo otherInfo;
	private String requesterServiceId;

	/**
	 * Stores each argument as given and checks none for null. The records list is kept by
	 * reference, so later changes by the caller show through getRecords.
	 */
	public SendDataToDatastoreInput(String datasetId, String dstId, List<Map<String, Object>> records,
			boolean isReplaceDataset, DataStoreCommunicator datastoreCommunicator,
			PlatformSDKInterface platformSDkInterface, DataSetInsertOtherInfo otherInfo, String requesterServiceId) {
		this.datasetId = datasetId;
		this.dstId = dstId;
		this.records = records;
		this.isReplaceDataset = isReplaceDataset;
		this.datastoreCommunicator = datastoreCommunicator;
		this.platformSDkInterface = platformSDkInterface;
		this.otherInfo = otherInfo;

		this.requesterServiceId = requesterServiceId;

	}

	/**
	 * @return the datasetId
	 */
	public String getDatasetId() {
		return datasetId;
	}

	/**
	 * @return the dstId
	 */
	public String getDstId() {
		return dstId;
	}

	/**
	 * @return the records
	 */
	public List<Map<String, Object>> getRecords() {
		return records;
	}

	/**
	 * @return the isReplaceDataset
	 */
	public boolean isReplaceDataset() {
		return isReplaceDataset;
	}

	/**
	 * @return the datastoreCommunicator
	 */
	public DataStoreCommunicator getDatastoreCommunicator() {
		return datastoreCommunicator;
	}

	/**
	 * @return the platformSDkInterface
	 */
	public PlatformSDKInterface getPlatformSDkInterface() {
		return platformSDkInterface;
	}

	/**
	 * @return the otherInfo
	 */
	public DataSetInsertOtherInfo getOtherInfo() {
		return otherInfo;
	}

	
	public String getRequesterServiceId() {
		return requesterServiceId;
	}
}
