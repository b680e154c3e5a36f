// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.common;

import com.dorvitra.index.interfaces.ResultCallBackInterface;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;

import java.util.List;

/**
 * Describes where and how a data set is stored. Built by the caller for every request and passed
 * to the CommunicatorManager.
 */
public class StorageInformation {

	/**
	 * Whether the data set is read from the permanent storage or from its cached copy.
	 */
	public enum PersistenceType {
		STORAGE, CACHE;

		/**
		 * Matching ignores case. Null and unknown names throw IllegalArgumentException.
		 */
		public static PersistenceType getEnum(String name) {
			if (null == name) {
				throw new IllegalArgumentException("No PersistenceType specified for name : " + name);
			}
			return PersistenceType.valueOf(name.trim().toUpperCase());
		}
	}

	/**
	 * DATA is a user data set; META is a system data set such as dataset_meta_info.
	 */
	public enum StorageType {
		DATA, META
	}

	/**
	 * Whether the existing storage is reused or a new one is used.
	 */
	public enum StorageInformationUpdateMode {
		REUSESTORAGE, NEWSTORAGE
	}

	private final String dsId;
	private final String storageId;
	private final StorageInformationUpdateMode updateMode;
	private final StorageType storageType;
	private final List<DSTProperty> dstProperties;
	private final int storageVersion;
	private final PersistenceType persistenceType;
	private DataSetInsertOtherInfo dsInsertOtherInfo;
	private String explorationId;
	private String rowId;
	private ResultCallBackInterface.StorageStatus dsStatus;
	private Long activeDataId;

	public StorageInformation(String dsId, String storageId, StorageInformationUpdateMode updateMode, StorageType storageType,
			List<DSTProperty> dstProperties, int storageVersion) {
		this(dsId, storageId, updateMode, storageType, dstProperties, storageVersion, null, PersistenceType.STORAGE);
	}

	public StorageInformation(String dsId, String storageId, StorageInformationUpdateMode updateMode, StorageType storageType,
			List<DSTProperty> dstProperties, int storageVersion, DataSetInsertOtherInfo dsInsertOtherInfo, PersistenceType persistenceType) {
		this.dsId = dsId;
		this.storageId = storageId;
		this.updateMode = updateMode;
		this.storageType = storageType;
		this.dstProperties = dstProperties;
		this.storageVersion = storageVersion;
		this.dsInsertOtherInfo = dsInsertOtherInfo;
		this.persistenceType = persistenceType;
	}

	public String getDsId() {
		return dsId;
	}

	/**
	 * Id of the storage that holds the records; for a DATA data set read from its cache, the id of
	 * the cached copy.
	 */
	public String getStorageId() {
		return storageId;
	}

	public StorageType getStorageType() {
		return storageType;
	}

	public DataSetInsertOtherInfo getDsInsertOtherInfo() {
		return dsInsertOtherInfo;
	}

	public Long getActiveDataId() {
		return activeDataId;
	}

	public List<DSTProperty> getDstProperties() {
		return dstProperties;
	}

	public String getExplorationId() {
		return explorationId;
	}

	public void setExplorationId(String explorationId) {
		this.explorationId = explorationId;
	}

	/**
	 * Returns the row id that was set, or else the id of the last DST property flagged as row id,
	 * or null when there is none.
	 */
	public String getRowId() {
		if (null != rowId) {
			return rowId;
		}
		String derivedRowId = null;
		if (null != dstProperties) {
			for (DSTProperty property : dstProperties) {
				if (property.getIsRowId()) {
					derivedRowId = property.getId();
				}
			}
		}
		return derivedRowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public void setDsStatus(ResultCallBackInterface.StorageStatus dsStatus) {
		this.dsStatus = dsStatus;
	}

	public void setActiveDataId(Long activeDataId) {
		this.activeDataId = activeDataId;
	}

	public void setDsInsertOtherInfo(DataSetInsertOtherInfo dsInsertOtherInfo) {
		this.dsInsertOtherInfo = dsInsertOtherInfo;
	}

	/**
	 * Returns the system primary key (_dorvitra_id_) of a record with the given business key: the
	 * key joined to the data set id, e.g. key "42" in data set "ds1" gives "42ds1".
	 */
	public String getSystemPrimaryKey(String key, ICLConstants.TransferDataSetMode mode) {
		return key + dsId;
	}
}
