// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.exceptions;

public class DataStoreQueryParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataStoreQueryParsingException(String message) {
		super(message);
	}

	public DataStoreQueryParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
