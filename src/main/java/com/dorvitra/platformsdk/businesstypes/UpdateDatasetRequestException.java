package com.dorvitra.platformsdk.businesstypes;

/**
 * Handles exceptions that occur while processing Update DataSetRequest requests
 *
 */
public class UpdateDatasetRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public UpdateDatasetRequestException() {
		super();
	}

	/**
	 * Constructor for UpdateDatasetRequestException
	 * 
	 * @param message exception message
	 */
	public UpdateDatasetRequestException(String message) {
		super(message);
	}

	/**
	 * Constructor to handle chained exceptions
	 * 
	 * @param cause underlying cause
	 */
	public UpdateDatasetRequestException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return String containing Exception Message
	 */
	@Override
	public String toString() {
		// Returns only the message, without the class name. This is null for the no-arg
		// constructor and the cause's toString() for the cause constructor.
		return super.getMessage();
	}
}
