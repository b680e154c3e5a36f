/*
 * Holds the metadata of one dataset type and its list of column properties, and reshapes that list
 * whenever it is set. setProperties first rejects repeated ids. It then works on the same list it
 * was given: it demotes user primary keys to row ids, appends any missing system key, edit status
 * and storage columns, and settles which column is the row id. Last, it adds system business types
 * from DSTUtility. The copy constructor rebuilds each property and goes through the same
 * setProperties path, and compareDST hands two instances to DSTComparer.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dorvitra.platformsdk.businesstypes.DSTComparer.ComparisionMode;
import com.dorvitra.platformsdk.businesstypes.DSTProperty.SupportedPropertyType;
import com.dorvitra.platformsdk.utilities.DSTUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Dataset Type (DST) contains a list of properties (columns) and a type.
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DSTDetails implements Serializable {

	/**
	 * Parses an edit type while ignoring case. Null throws IllegalArgumentException with the
	 * message " null : is not a valid edit type", and an unknown name throws from valueOf.
	 */
	public enum EditType {
        NEW, UPDATED, DELETED;

        public static EditType getEnum(String value) {
            if (value == null)
                throw new IllegalArgumentException(new StringBuilder(" ").append(value)
                        .append(" : is not a valid edit type").toString());
            return EditType.valueOf(value.toUpperCase());
        }

    }

	/**
	 * Uses the same parsing rule as EditType: null and unknown names both end in
	 * IllegalArgumentException, and other values are upper-cased first.
	 */
	public enum DataSetAccessMode {
		READWRITE, READONLY;
		public static DataSetAccessMode getEnum(String value) {
			if (value == null)
				throw new IllegalArgumentException(new StringBuilder(" ").append(value)
						.append(" : is not a valid data access mode").toString());
			return DataSetAccessMode.valueOf(value.toUpperCase());
		}
	}

	/**
	 * System reserved sub-name for the string containing the primary key of the
	 * Object.
	 */
	public static final String PRIMARY_KEY_COLUMN_ID = "_dorvitra_id_";
	public static final String PRIMARY_KEY_COLUMN_ID_STORAGE_FIELD_COLUMN = "_id";
	
	public static final String EDIT_STATUS_COLUMN_ID = "_dorvitra_edit_";
	public static final String EDIT_STATUS_COLUMN_NAME = "System(Edit Status)";

	public static final String SYSTEM_RECORD_UPDATE_TIME_COLUMN_ID = "sys_recordupdatetime_c57d41f4";
    public static final String SYSTEM_RECORD_UPDATE_TIME_COLUMN_NAME = "System(Record Update Time)";
    
	public static final String EDIT_STATUS_DETAIL_COLUMN_ID = "_dorvitra_edit_detail_";
	public static final String EDIT_STATUS_DETAIL_COLUMN_NAME = "System(Edit Detail)";
	
	public static final String SYSTEM_DATASET_ID_STORAGE_FIELD_COLUMN = "sys_dsid_c57d41f4";
	public static final String SYSTEM_DATASET_ID_STORAGE_FIELD_COLUMN_NAME = "System(Dataset Id)";
	public static final String SYSTEM_OPERATION_ID_STORAGE_FIELD_COLUMN = "sys_opid_c57d41f4";
	public static final String SYSTEM_OPERATION_ID_STORAGE_FIELD_COLUMN_NAME = "System(Operation Id)";
	public static final String SYSTEM_OP_INSTANCE_ID_STORAGE_FIELD_COLUMN = "sys_instanceid_c57d41f4";
	public static final String SYSTEM_OP_INSTANCE_ID_STORAGE_FIELD_COLUMN_NAME = "System(Operation Instance Id)";
	public static final String SYSTEM_CREATION_TIME_STORAGE_FIELD_COLUMN = "sys_creationtime_c57d41f4";
	public static final String SYSTEM_CREATION_TIME_STORAGE_FIELD_COLUMN_NAME = "System(Record Creation Time)";
	public static final String SYSTEM_OP_START_TIME_STORAGE_FIELD_COLUMN = "sys_opstarttime_c57d41f4";
	public static final String SYSTEM_OP_START_TIME_STORAGE_FIELD_COLUMN_NAME = "System(Operation Start Time)";
	public static final String SYSTEM_COLUMN_DESCRIPTION = "System defined columns";
	public static final String DEFAULT_GLOBAL_ORGANIZATION_ID = "globalOrgId_e8c18b36-2352-4d0f-a5d8-95f7d21cdc6b";
	private static final long serialVersionUID = 1L;

	/**
	 * An object built with the no-argument constructor is read-write unless the setter is called.
	 */
	private DataSetAccessMode datasetAccessMode= DataSetAccessMode.READWRITE;
	public DataSetAccessMode getDatasetAccessMode() {
		return datasetAccessMode;
	}
	public void setDatasetAccessMode(DataSetAccessMode datasetAccessModeParam) {
		this.datasetAccessMode = datasetAccessModeParam;
	}
	/**
	 * The Id of the DST.
	 */
	private String id = null;
	/**
	 * The display name of the DST.
	 */
	private String name = null;

	/**
	 * The description of the DST.
	 */
	private String description = null;

	/**
	 * The a string representing the type of the Dataset Type.
	 */
	private String type = null;

	/**
	 * The colour code of the Dataset Type.
	 */
	private String colourCode = null;

	/**
	 * The icon of the Dataset Type.
	 */
	private String icon = null;

	/**
	 * The properties for the Dataset Type.
	 */
	private ArrayList<DSTProperty> dstProperties = null;
	private long dstcreatetime = 0;
	private long dstlastupdatetime = 0;
	

	private String groupPreferences = null;
	private boolean initialDatasetPopulated = false;
	/**
	 * Starts at DEFAULT_GLOBAL_ORGANIZATION_ID rather than null.
	 */
	private String organizationId  =DEFAULT_GLOBAL_ORGANIZATION_ID;


	public DSTDetails() {
	}


	/**
	 * Copies the scalar fields, then builds every property again with DSTProperty's copy
	 * constructor, so the new list holds new DSTProperty objects instead of the old ones. A null
	 * argument throws IllegalArgumentException.
	 */
	public DSTDetails(DSTDetails oldDetails) throws DuplicateDSTPropertyExist {

		if (oldDetails != null) {
			this.id = oldDetails.getId();
			this.name = oldDetails.getName();
			this.description = oldDetails.getDescription();
			this.type = oldDetails.getType();
			this.colourCode = oldDetails.getColourCode();
			this.icon = oldDetails.getIcon();
			this.dstcreatetime = oldDetails.getDstcreatetime();
			this.dstlastupdatetime = oldDetails.getDstlastupdatetime();
			this.groupPreferences = oldDetails.getGroupPreferences();
			this.datasetAccessMode = oldDetails.getDatasetAccessMode();
			this.initialDatasetPopulated = oldDetails.isInitialDatasetPopulated();

			// If the source has no properties, the copy's list stays null. Otherwise the copied
			// list goes through setProperties, so it is validated again and can gain system
			// columns the source lacked. DuplicateDSTPropertyExist can therefore come out of this
			// constructor.
			List<DSTProperty> oldProp = oldDetails.getProperties();
			if (oldProp != null) {
				// Built as an ArrayList because setProperties casts its argument to ArrayList.
				List<DSTProperty> dstPropertyList = new ArrayList<DSTProperty>(oldProp.size());
				DSTProperty prop;
				for (DSTProperty oldProperty : oldProp) {
					prop = new DSTProperty(oldProperty);
					dstPropertyList.add(prop);
				}
				setProperties(dstPropertyList);
			}

		} else {
			throw new IllegalArgumentException("Can not creat copy object of null object.");
		}

	}
	public String getName() {
		return name;
	}

	public void setName(String displayName) {
		this.name = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it bypass the checks in
	 * setProperties.
	 */
	public List<DSTProperty> getProperties() {
		return dstProperties;
	}

	/**
	 * Validation changes the given list in place, and then that same list is stored. It must
	 * therefore be a modifiable ArrayList; any other List type fails at the cast with
	 * ClassCastException. A null list is accepted and clears the properties. The DST id passed to
	 * DSTUtility is whatever id is set when this method runs.
	 */
	public void setProperties(List<DSTProperty> properties) throws DuplicateDSTPropertyExist {
		if (isDstPropertiesValid(properties)) {
			this.dstProperties = (ArrayList<DSTProperty>) properties;
			if (properties != null) {
				addSystemBSTInPropertiesIfNotExists();
			}
		} else {
			// Reached only when two properties share an id, and in that case nothing in the list
			// has been changed yet.
			throw new DuplicateDSTPropertyExist("Duplicate id exist in DSTProperty");

		}
	}

	/**
	 * For each property, asks DSTUtility for a system business type, using the property id and
	 * this DST's id. A property with no business types gets a one-element list, a property that
	 * lacks the value gets it appended, and a property that already has it is left alone, so
	 * repeated calls add no duplicates.
	 */
	@JsonIgnore
	private void addSystemBSTInPropertiesIfNotExists() {

		// Check If supported properties has system defined BST, also supplement BST if it is not added
		for (DSTProperty prop : dstProperties) {
			String systemBST = DSTUtility.getSystemBSTForProperty(prop.getId(), getId());

			if (prop.getBusinessType() == null && systemBST != null) {

				prop.setBusinessType(Arrays.asList(systemBST));
			} else if (systemBST != null && !prop.getBusinessType().contains(systemBST)) {
				prop.getBusinessType().add(systemBST);

			}

		}

	}


	public String getType() {
		return type;
	}

	/**
	 * For use as an informal and internal filter categorizer.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getColourCode() {
		return colourCode;
	}

	public void setColourCode(String colourCode) {
		this.colourCode = colourCode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Returns false only when an id repeats, and then changes nothing. In every other case, null
	 * included, it reshapes the list and returns true. Example, [a with primaryKey, b]: a becomes
	 * a row id, and the system key, edit status and edit detail columns are appended. The system
	 * key is not made the row id because a already is one. Six storage columns follow, giving 11
	 * properties.
	 */
	private boolean isDstPropertiesValid(List<DSTProperty> properties) {
		boolean isSystemPrimaryKeyExists=false;
		boolean isEditStatusColumnExists=false;
		boolean isEditStatusDetailColumnExists=false;
		boolean isRowIdExists=false;
		boolean isRowIdOtherThanDorvitraExist=false;
		DSTProperty keyProperty=null;
		if (properties != null) {
			List<String> addedDstId = new ArrayList<String>();
			// Duplicates are found before anything in the list is changed or appended. Ids are
			// compared with equals, so two null ids also count as a duplicate.
			for (DSTProperty property : properties) {
				if (addedDstId.contains(property.getId())) {
					return false;
				}
				addedDstId.add(property.getId());
			}
			for (DSTProperty property : properties) {

				// An existing system key keeps its flags but is always marked as system defined.
				if(PRIMARY_KEY_COLUMN_ID.equals(property.getId())) {
					isSystemPrimaryKeyExists=true;
					property.setPropertyType(SupportedPropertyType.SYSTEMDEFINEDPROPERTY);
					keyProperty=property;
				} else if(property.getIsPrimaryKey()) {
					property.setPrimaryKey(false);
					property.setRowId(true);
					isRowIdExists=true;
				}
				if(EDIT_STATUS_COLUMN_ID.equals(property.getId())) {
					isEditStatusColumnExists=true;
					
				}
				if(EDIT_STATUS_DETAIL_COLUMN_ID.equals(property.getId())) {
					isEditStatusDetailColumnExists=true;
				}
				// This runs after the demotion above, so a demoted primary key also counts as a
				// row id other than the system key.
				if(property.getIsRowId()) {
					isRowIdExists=true;
					if(!PRIMARY_KEY_COLUMN_ID.equals(property.getId())) {
						isRowIdOtherThanDorvitraExist=true;
					}
				}
				
			}
			// keyProperty is never null after this block.
			if(!isSystemPrimaryKeyExists) {
				// Appended as the primary key, hidden and not user enabled, with its id also used
				// as its name.
				keyProperty=new DSTProperty();
				keyProperty.setDataType(SystemDataType.STRING);
				keyProperty.setId(DSTDetails.PRIMARY_KEY_COLUMN_ID);
				keyProperty.setName(DSTDetails.PRIMARY_KEY_COLUMN_ID);
				keyProperty.setPrimaryKey(true);
				keyProperty.setPropertyType(SupportedPropertyType.SYSTEMDEFINEDPROPERTY);
				keyProperty.setVisible(false);
				keyProperty.setUserEnabled(false);
				properties.add(keyProperty);
			} 
			if(!isEditStatusColumnExists) {
				DSTProperty editStatusProperty=new DSTProperty();
				editStatusProperty.setDataType(SystemDataType.STRING);
				editStatusProperty.setId(DSTDetails.EDIT_STATUS_COLUMN_ID);
				editStatusProperty.setName(DSTDetails.EDIT_STATUS_COLUMN_NAME);
				editStatusProperty.setPrimaryKey(false);
				editStatusProperty.setPropertyType(SupportedPropertyType.SYSTEMDEFINEDPROPERTY);
				editStatusProperty.setVisible(true);
				editStatusProperty.setUserEnabled(false);
				properties.add(editStatusProperty);
			}
			if(!isEditStatusDetailColumnExists) {
				DSTProperty editDetailProperty=new DSTProperty();
				editDetailProperty.setDataType(SystemDataType.STRING);
				editDetailProperty.setId(DSTDetails.EDIT_STATUS_DETAIL_COLUMN_ID);
				editDetailProperty.setName(DSTDetails.EDIT_STATUS_DETAIL_COLUMN_NAME);
				editDetailProperty.setPrimaryKey(false);
				editDetailProperty.setPropertyType(SupportedPropertyType.SYSTEMDEFINEDPROPERTY);
				editDetailProperty.setVisible(false);
				editDetailProperty.setUserEnabled(false);
				editDetailProperty.setFilterable(false);
				properties.add(editDetailProperty);
			}
			// Together with the next check, this leaves the system key as the row id only when no
			// other column is one. With no row id at all, the key takes the role; with another row
			// id present, its flag is cleared.
			if(!isRowIdExists) {
				keyProperty.setRowId(true);
			}
			if(isRowIdOtherThanDorvitraExist && keyProperty.getIsRowId()) {
				keyProperty.setRowId(false);
			}
		
			// addedDstId holds only the caller's ids from the first loop. That is enough here
			// because the columns appended above use other ids.
			addOtherSystemColumns(properties, addedDstId) ;
				
		}
		return true;
	}

	/**
	 * Appends these columns in this order: dataset id, operation id and operation instance id as
	 * strings, then creation time, operation start time and record update time as date-times. Each
	 * one is added only if the caller's list did not already hold its id.
	 */
	private void addOtherSystemColumns(List<DSTProperty> properties, List<String> addedColumnId) {

		if (!addedColumnId.contains(DSTDetails.SYSTEM_DATASET_ID_STORAGE_FIELD_COLUMN)) {
			properties.add(getSystemColumnProperty(DSTDetails.SYSTEM_DATASET_ID_STORAGE_FIELD_COLUMN, SystemDataType.STRING,
					DSTDetails.SYSTEM_DATASET_ID_STORAGE_FIELD_COLUMN_NAME));
		}

		if (!addedColumnId.contains(DSTDetails.SYSTEM_OPERATION_ID_STORAGE_FIELD_COLUMN)) {
			properties.add(getSystemColumnProperty(DSTDetails.SYSTEM_OPERATION_ID_STORAGE_FIELD_COLUMN, SystemDataType.STRING,
					DSTDetails.SYSTEM_OPERATION_ID_STORAGE_FIELD_COLUMN_NAME));
		}

		if (!addedColumnId.contains(DSTDetails.SYSTEM_OP_INSTANCE_ID_STORAGE_FIELD_COLUMN)) {
			properties.add(getSystemColumnProperty(DSTDetails.SYSTEM_OP_INSTANCE_ID_STORAGE_FIELD_COLUMN, SystemDataType.STRING,
					DSTDetails.SYSTEM_OP_INSTANCE_ID_STORAGE_FIELD_COLUMN_NAME));
		}

		if (!addedColumnId.contains(DSTDetails.SYSTEM_CREATION_TIME_STORAGE_FIELD_COLUMN)) {
			properties.add(getSystemColumnProperty(DSTDetails.SYSTEM_CREATION_TIME_STORAGE_FIELD_COLUMN, SystemDataType.DATETIME,
					DSTDetails.SYSTEM_CREATION_TIME_STORAGE_FIELD_COLUMN_NAME));
		}

		if (!addedColumnId.contains(DSTDetails.SYSTEM_OP_START_TIME_STORAGE_FIELD_COLUMN)) {
			properties.add(getSystemColumnProperty(DSTDetails.SYSTEM_OP_START_TIME_STORAGE_FIELD_COLUMN, SystemDataType.DATETIME,
					DSTDetails.SYSTEM_OP_START_TIME_STORAGE_FIELD_COLUMN_NAME));
		}
		
		if (!addedColumnId.contains(DSTDetails.SYSTEM_RECORD_UPDATE_TIME_COLUMN_ID)) {
			properties.add(getSystemColumnProperty(DSTDetails.SYSTEM_RECORD_UPDATE_TIME_COLUMN_ID, SystemDataType.DATETIME,
					DSTDetails.SYSTEM_RECORD_UPDATE_TIME_COLUMN_NAME));
		}
	}
	/**
	 * Unlike the key and edit detail columns, these come out visible and user enabled, and they
	 * all share the system column description.
	 */
	private DSTProperty getSystemColumnProperty(String propertyId,SystemDataType dataType,String name) {
		DSTProperty property= new DSTProperty();
		property.setId(propertyId);
		property.setDataType(dataType);
		property.setName(name);
		property.setPropertyType(SupportedPropertyType.SYSTEMDEFINEDPROPERTY);
		property.setDescription(DSTDetails.SYSTEM_COLUMN_DESCRIPTION);
		property.setUserEnabled(true);
		property.setVisible(true);
		return property;
	}

	public long getDstcreatetime() {
		return dstcreatetime;
	}

	public void setDstcreatetime(long createtime) {
		this.dstcreatetime = createtime;
	}

	public long getDstlastupdatetime() {
		return dstlastupdatetime;
	}

	public void setDstlastupdatetime(long createtime) {
		this.dstlastupdatetime = createtime;
	}

	public String getGroupPreferences() {
		return groupPreferences;
	}

	public void setGroupPreferences(String groupPreferences) {
		this.groupPreferences = groupPreferences;
	}

	
	/**
	 * Shorthand for the three-argument form with DST_AND_COLUMN_DETAILS; the latest version is
	 * passed first.
	 */
	public static DSTComparer compareDST(DSTDetails latest, DSTDetails old) {
		return new DSTComparer(latest, old,ComparisionMode.DST_AND_COLUMN_DETAILS);
	}
	
	public static DSTComparer compareDST(DSTDetails latest, DSTDetails old, ComparisionMode mode) {
		return new DSTComparer(latest, old,mode);
	}


	public boolean isInitialDatasetPopulated() {
		return initialDatasetPopulated;
	}


	public void setInitialDatasetPopulated(boolean initialDatasetPopulated) {
		this.initialDatasetPopulated = initialDatasetPopulated;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}




}
