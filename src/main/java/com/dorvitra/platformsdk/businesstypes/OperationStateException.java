/*
 * Checked exception whose toString returns only the message, without the class name, so it is null
 * after the no-argument constructor.
 */
package com.dorvitra.platformsdk.businesstypes;

public class OperationStateException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public OperationStateException() {}

	public OperationStateException(String message) {
		super(message);
	}

	public OperationStateException(Throwable cause) {
		super(cause);
	}
	
	public String toString(){
		return super.getMessage();
	}

}
