package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Title: SendTransferCancelResponseException
 * </p>
 * <p>
 * Description: Exception is thrown by Platform SDK, if unable to send transfer
 * cancel response request to given destination service.
 * </p>
 * 
 */
public class SendTransferCancelResponseException extends Exception {
	/** Serializable. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public SendTransferCancelResponseException()
	{
		super();
	}
	
	/**
	 * Constructor with input error message string.
	 * @param message input message string.
	 */
	public SendTransferCancelResponseException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructor with Inputthrorwable 
	 */
	public SendTransferCancelResponseException(Throwable cause)
	{
		// Throwable sets the message to the cause's toString here, so toString below shows the
		// cause rather than null.
		super(cause);
	}

	/**
	 * Method to get string representation of send cancel transfer Response Exception.
	 */
	public String toString()
	{
		// Only the bare message is returned, with no class name; it is null after the no-argument
		// constructor.
		return super.getMessage();
	}
}
