package com.dorvitra.platformsdk.businesstypes;

/** 
 * Exception containing information about a dataset failure.
 */
public class DataSetStoreException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public DataSetStoreException() {
		super();
	}
	
	/**
	 * Constructs an DataSetStoreException object with the specified detail message.
	 * 
	 * @param message Detail message string associated with this exception object
	 */
	public DataSetStoreException(String message)
	{
		super( message );		
	}
	
	/**
	 * Constructs an DataSetStoreException object with the specified cause.
	 * 
	 * @param cause Underlying cause of exception
	 */
	public DataSetStoreException (Throwable cause)
	{
		super(cause);		
	}	
	
	/**
	 * Returns the detail message of this <tt>DataSetStoreException</tt> object.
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
