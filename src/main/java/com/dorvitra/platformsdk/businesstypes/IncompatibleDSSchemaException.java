package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Thrown to indicate that dataset schema created is incompatible with the earlier created dataset schema. Or
 * user tries to execute the operation on incompatible dataset and operation schema. 
 *
 */

public class IncompatibleDSSchemaException extends Exception {

	/**
	 * Fixed serialVersionUID keeps serialized instances readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 4438355910835943744L;
	
	// Following are a list of Allowed Error Codes
	public static final String INCOMPATIBLE_DS_SCHEMA_PRIMARYKEY_CHANGE = "INDS_101";
	public static final String INCOMPATIBLE_DS_SCHEMA_DATATYPE_CHANGE = "INDS_102";
	public static final String INCOMPATIBLE_DS_SCHEMA_ISMULTIVALUE_CHANGE = "INDS_103";
	
	/**
	 * Null unless the two-argument constructor is used, so callers of getErrorCode must handle
	 * null.
	 */
	private final String errorCode;
	

	public IncompatibleDSSchemaException() {
		super();
		errorCode = null;
	}

	public IncompatibleDSSchemaException(String message) {
		super(message);
		errorCode = null;
	}
	
	/**
	 * Only constructor that sets an error code; the value is stored as given and is not checked
	 * against the INDS codes above.
	 */
	public IncompatibleDSSchemaException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
	
	
	public IncompatibleDSSchemaException(Throwable cause) {
		super(cause);
		errorCode = null;
	}
	
	public String getErrorCode() {
		return errorCode;
	}	
}
