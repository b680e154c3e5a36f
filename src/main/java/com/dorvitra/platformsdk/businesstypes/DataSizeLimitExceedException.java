package com.dorvitra.platformsdk.businesstypes;

/**
 * Thrown when data is larger than the supported limit
 */
public class DataSizeLimitExceedException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public DataSizeLimitExceedException() {
		// With no arguments the message, and therefore toString(), is null.
		super();
	}
	
	/**
	 * Constructs an DataSizeLimitExceedException object with the specified detail message.
	 * 
	 * @param message Detail message string associated with this exception object
	 */
	public DataSizeLimitExceedException(String message)
	{
		super( message );		
	}
	
	/**
	 * Constructs an DataSizeLimitExceedException object with the specified cause.
	 * 
	 * @param cause Underlying cause of exception
	 */
	public DataSizeLimitExceedException (Throwable cause)
	{
		super(cause);		
	}
	
	/**
	 * Returns the detail message of this <tt>DataSizeLimitExceedException</tt> object.
	 * 
	 * @return A String representation of this object  
	 */
	public String toString()
	{
		// Returns only the detail message, with no class name. With the cause constructor that
		// message is the cause's toString().
		return super.getMessage();
	}
}
