package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Title: StoreDataSetException
 * </p>
 * <p>
 * Description: Enclosed the exception details message that occurred during
 * storing data set import in a Platform SDK.
 * </p>
 */
public class StoreDataSetException extends Exception {

	/** Used to verify compatibility with classes serialized previously. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public StoreDataSetException() {
		super();
	}

	/**
	 * Constructor with input error message string.
	 * 
	 * @param message
	 *            input message string.
	 */
	public StoreDataSetException(String message) {
		super(message);
	}

	/**
	 * Constructor with input throwable
	 */
	public StoreDataSetException(Throwable cause) {
		// Throwable takes the message from the cause's toString, so toString below is not null for
		// this constructor.
		super(cause);
	}

	/**
	 * Returns exception message details in string format.
	 * 
	 * @return Store Data Set Exception message as string
	 */
	public String toString() {
		// Returns only the message without the class name, so it is null after the no-argument
		// constructor.
		return super.getMessage();
	}

}
