package com.dorvitra.platformsdk.businesstypes;

/**
 * Thrown when a message type or a channel is not supported for the requested send.
 */
public class NotSupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotSupportedException(String message) {
		super(message);
	}
}
