package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Thrown to indicate that an error occurred in after sending operation life cycle event
 *
 */
public class OperationLifeCycleEventException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public OperationLifeCycleEventException() {}
	
	public OperationLifeCycleEventException(String message) {
		super(message);
	}
	
	public OperationLifeCycleEventException(Throwable cause) {
		super(cause);
	}
	
	@Override
	public String toString() {
		// Returns only the message, which is null for the no-argument constructor.
		return super.getMessage();
	}
}
