package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Title: SendDatasetRequestException
 * </p>
 * <p>
 * Description: Exception is thrown by Platform SDK, if unable to send Dataset
 * request to given destination service.
 * </p>
 */
public class SendDatasetRequestException extends Exception {
	/** Serializable */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public SendDatasetRequestException()
	{
		super();
	}
	
	/**
	 * Constructor with input error message string.
	 * @param message input message string.
	 */
	public SendDatasetRequestException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructor with Inputthrorwable 
	 */
	public SendDatasetRequestException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Method to get string representation of Send Dataset Exception.
	 */
	public String toString()
	{
		// Returns only the bare message, without the class name Throwable.toString adds, so it is
		// null after the no-argument constructor.
		return super.getMessage();
	}

}
