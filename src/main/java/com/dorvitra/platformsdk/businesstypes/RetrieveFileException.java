/*
 * Checked exception whose toString yields only the detail message, dropping the class name; with
 * no message that is null.
 */
package com.dorvitra.platformsdk.businesstypes;

public class RetrieveFileException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public RetrieveFileException() {
		super();
	}

	public RetrieveFileException(String message) {
		super(message);
	}

	public RetrieveFileException(Throwable cause) {
		super(cause);
	}

	@Override
	public String toString() {
		return super.getMessage();
	}
}
