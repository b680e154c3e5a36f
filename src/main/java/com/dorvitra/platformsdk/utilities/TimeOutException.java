package com.dorvitra.platformsdk.utilities;

/**
 * Thrown when a wait for a connection, a write or a response runs out of time.
 */
public class TimeOutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeOutException(String message) {
		super(message);
	}

	public TimeOutException(Throwable cause) {
		super(cause);
	}
}
