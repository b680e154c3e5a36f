package com.dorvitra.platformsdk.businesstypes;

/** 
 * Exception containing information about a dst schema request failure.
 */
public class DSTSchemaRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public DSTSchemaRequestException() {
		super();
	}
	
	/**
	 * Constructs an DSTSchemaRequestException object with the specified detail message.
	 * 
	 * @param message Detail message string associated with this exception object
	 */
	public DSTSchemaRequestException(String message)
	{
		super( message );		
	}
	
	/**
	 * Constructs an DSTSchemaRequestException object with the specified cause.
	 * 
	 * @param cause Underlying cause of exception
	 */
	public DSTSchemaRequestException (Throwable cause)
	{
		super(cause);		
	}	
	
	/**
	 * Returns the detail message of this <tt>DSTSchemaRequestException</tt> object.
	 * 
	 * @return A String representation of this object  
	 */
	public String toString()
	{
		// Returns only the detail message, without the class name. It is null for the no-argument
		// constructor; with the cause constructor it is the cause's toString().
		return super.getMessage();
	}
}
