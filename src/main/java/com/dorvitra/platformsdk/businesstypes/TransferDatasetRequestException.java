package com.dorvitra.platformsdk.businesstypes;

/***
 * This class <code>TransferDatasetRequestException</code> is provides API level exception for all the failures in 
 * requesting/publishing a tranfer datset request.
 *
 * <p>
 * It is exception class API level and can be used by external services to understand the reason for failure.
 * 
 */

public class TransferDatasetRequestException extends Exception
{
	private static final long serialVersionUID = 1L;
	public TransferDatasetRequestException() {
		super();
	}
	public TransferDatasetRequestException(String message) {
		super(message);
	}
	public TransferDatasetRequestException(Throwable cause) {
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
