package com.dorvitra.platformsdk.businesstypes;

/** 
 * Exception containing information about a dataset statistics failure.
 */
public class DatasetStatisticsException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public DatasetStatisticsException() {
		super();
	}

	/**
	 * Constructs an DatasetStatisticsException object with the specified detail message.
	 * 
	 * @param message Detail message string associated with this exception object
	 */
	public DatasetStatisticsException(String message)
	{
		super( message );		
	}

	/**
	 * Constructs an DatasetStatisticsException object with the specified cause.
	 * 
	 * @param cause Underlying cause of exception
	 */
	public DatasetStatisticsException (Throwable cause)
	{
		super(cause);		
	}	

	/**
	 * Returns the detail message of this <tt>DatasetStatisticsException</tt> object.
	 * 
	 * @return A String representation of this object  
	 */
	public String toString()
	{
		// Returns only the detail message, with no class name. It is null for the no-argument
		// constructor; with the cause constructor it is the cause's toString().
		return super.getMessage();
	}
}
