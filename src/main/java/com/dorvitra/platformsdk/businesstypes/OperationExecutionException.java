package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Thrown to indicate that an error occurred in execution of operation
 *
 */
public class OperationExecutionException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The class constructor
	 * 
	 */
	public OperationExecutionException() {}
	
	/**
	 * The class constructor with message
	 *      
	 * @param message message to be set
	 */
	public OperationExecutionException(String message) {
		super(message);
	}
	
	/**
	 * The class constructor with Throwable object
	 *   
	 * @param cause Throwable object
	 */
	public OperationExecutionException(Throwable cause) {
		super(cause);
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see java.lang.Throwable#toString()
	 */
	@Override
	public String toString() {
		
		// Returns only the message without the class name, and null for the no-argument
		// constructor; with a non-null cause it is the cause's toString.
		return super.getMessage();
	}
}
