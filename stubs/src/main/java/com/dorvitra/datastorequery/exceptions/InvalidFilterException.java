// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.exceptions;

public class InvalidFilterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFilterException(String message) {
		super(message);
	}
}
