package com.dorvitra.platformsdk.businesstypes;

/**
 * Exception contains information regarding failures related to
 * the DATA_AVAILABLE event
 */
public class DataAvailableEventException extends Exception{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Error code that will used when its found that multiple
	 * DATA_AVAILABLE event have been received. 
	 */
	public static final String ERRORCODE_MULTIPLE_DATA_AVAILABLE = "ERR_MDA_1";
	
	/**
	 * Error code to identify exception
	 */
	private final String errorCode;

	/**
	 * Default constructor
	 */
	public DataAvailableEventException() {
		super();
		// Constructors without an explicit code use "-1", so getErrorCode returns null only if a
		// null code is passed in.
		errorCode = "-1";
	}
	
	/**
	 * Constructor requiring message for exception
	 * 
	 * @param message error message
	 */
	public DataAvailableEventException(String message)
	{
		super( message );
		errorCode = "-1";
	}
	
	/**
	 * Constructor requiring message for exception and error code 
	 * for exception
	 * 
	 * @param message error message
	 * @param errorCode Error code for exception
	 */
	public DataAvailableEventException(String message, String errorCode)
	{
		super( message );
		// Stores the code as given, including null.
		this.errorCode = errorCode;
	}
	
	/**
	 * Constructor requires Throwable as parameter
	 * 
	 * @param cause Underlying causes of exception
	 */

	public DataAvailableEventException(Throwable cause)
	{
		super(cause);
		errorCode = "-1";
	}
	
	/**
	 * Constructor requires Throwable as parameter and errorcode information
	 * 
	 * @param cause Underlying causes of exception
	 * @param errorCode Error code for exception
	 */

	public DataAvailableEventException(Throwable cause, String errorCode)
	{
		super(cause);
		this.errorCode = errorCode;
	}
	
	/**
	 * Return exception information
	 * 
	 * @return String containing error message associated with exception  
	 */

	public String toString()
	{
		// Returns only the message. With the Throwable constructors that is the cause's
		// toString().
		return super.getMessage();
	}
	
	/**
	 * Gets the error code for exception
	 * 
	 * @return string value containing error code
	 */
	public String getErrorCode()
	{
		// Compare against ERRORCODE_MULTIPLE_DATA_AVAILABLE to detect the duplicate-event case.
		return errorCode;
	}
}
