package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Title: SendTransferDatasetResponseException
 * </p>
 * <p>
 * Description: Exception is thrown by Platform SDK, if unable to send transfer
 * data set response request to given destination service.
 * </p>
 * 
 */
public class SendTransferDatasetResponseException extends Exception {
	/** Serializable. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public SendTransferDatasetResponseException()
	{
		super();
	}
	
	/**
	 * Constructor with input error message string.
	 * @param message input message string.
	 */
	public SendTransferDatasetResponseException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructor with Inputthrorwable 
	 */
	public SendTransferDatasetResponseException(Throwable cause)
	{
		// Throwable fills the message from the cause's toString, so toString below is not null for
		// this constructor.
		super(cause);
	}

	/**
	 * Method to get string representation of SendTransferDatasetResponseException.
	 */
	public String toString()
	{
		// Only the bare message is returned, without the class name prefix, so it is null after
		// the no-argument constructor.
		return super.getMessage(); 
	}

}
