// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.exception;

/**
 * Checked failure of the index layer, optionally carrying an error code (for example DS_104,
 * DS_STO_105) that callers branch on.
 */
public class DataStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public DataStoreException(String message) {
		super(message);
		this.errorCode = null;
	}

	public DataStoreException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * The message stays cause.toString(); callers match on that text.
	 */
	public DataStoreException(Throwable cause) {
		super(cause);
		this.errorCode = null;
	}

	/**
	 * Returns the error code, or null when none was given.
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
