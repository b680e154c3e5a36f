package com.dorvitra.platformsdk.businesstypes;

/**
 * This object represents a DSSchema Attribute
 *
 */
public class UpdateDSSchemaAttribute {

	/**
	 * Enum to updating a DSSchema.
	 *
	 */
	public enum UpdateDSSchemaMode {
		/**
		 * Add or update attributes in the schema.
		 */
		ADD_UPDATE, 
		
		/**
		 * Replaces the schema. Only those attributes that are specified will be included 
		 * in the replaced schema.
		 */
		REPLACE
	}

	/**
	 * There is no default mode; callers get null until setUpdateMode is called.
	 */
	private UpdateDSSchemaMode updateMode = null;

	/**
	 * Both changes default to allowed; callers must explicitly pass false to forbid them.
	 */
	private boolean allowDataTypeChange = true;

	private boolean allowMultiValueChange = true;
	
	/**
	 * Returns the DS Schema update mode
	 * 
	 * @return update mode
	 */
	
	public UpdateDSSchemaMode getUpdateMode() {
		return updateMode;
	}

	/**
	 * Sets the DS Schema update mode. If you are replacing the schema be sure to complete the structure with all the attributes needed by the DataSet.
	 * 
	 * @param updateMode update mode
	 */
	public void setUpdateMode(UpdateDSSchemaMode updateMode) {
		// Null is accepted and simply clears the mode.
		this.updateMode = updateMode;
	}

	/**
	 * Returns whether a data type change is allowed or not
	 * 
	 * @return true if a change in data type is to be allowed
	 */
	public boolean isAllowDataTypeChange() {
		return allowDataTypeChange;
	}

	/**
	 * Sets whether a data type change is allowed or not. A value of true would mean a data type change is allowed.
	 *  
	 * @param allowDataTypeChange true or false to specify a data type change is allowed
	 */
	public void setAllowDataTypeChange(boolean allowDataTypeChange) {
		this.allowDataTypeChange = allowDataTypeChange;
	}

	/**
	 * Returns whether a multi-value change is allowed or not
	 * 
	 * @return true if a multi-value change is allowed and false otherwise
	 */
	public boolean isAllowMultiValueChange() {
		return allowMultiValueChange;
	}

	/**
	 * Sets whether a multi-value change is allowed or not. A value of true would mean multi-value change is allowed.
	 * 
	 * @param allowMultiValueChange true or false to specify whether a multi-value change is allowed or not
	 */
	public void setAllowMultiValueChange(boolean allowMultiValueChange) {
		this.allowMultiValueChange = allowMultiValueChange;
	}

}
