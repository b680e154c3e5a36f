package com.dorvitra.platformsdk.businesstypes;

/***
 * This class <code>TransferCancelRequestException</code> is provides API level exception for all the failures in 
 * requesting/publishing a tranfer datset cancel request.
 *
 * <p>
 * It is exception class API level and can be used by external services to understand the reason for failure.
 * 
 */

public class TransferCancelRequestException extends Exception
{
	private static final long serialVersionUID = 1L;
	public TransferCancelRequestException() {
		super();
	}
	public TransferCancelRequestException(String message) {
		super(message);
	}
	public TransferCancelRequestException(Throwable cause) {
		super(cause);
	}
	/**
	 * Returns only the message: null for the no-argument form, and the cause's toString for the
	 * cause form.
	 */
	public String toString()
	{
		return super.getMessage();
	}
	
}
