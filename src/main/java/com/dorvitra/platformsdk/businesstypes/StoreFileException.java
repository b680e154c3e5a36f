package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Title: StoreFileException
 * </p>
 * <p>
 * Description: Enclosed the exception details message that occurred during
 * storing of local file to Central Repository in a Platform SDK.
 * </p>
 */
public class StoreFileException extends Exception {

	/** Used to verify compatibility with classes serialized previously. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public StoreFileException() {
		super();
	}

	/**
	 * Constructor with input error message string.
	 * 
	 * @param message
	 *            input message string
	 */
	public StoreFileException(String message) {
		super(message);
	}

	/**
	 * Constructor with input throwable
	 */
	public StoreFileException(Throwable cause) {
		// The message comes from the cause's toString, so toString below is not null for this
		// constructor.
		super(cause);
	}

	/**
	 * Returns exception message details in string format.
	 * 
	 * @return Store file Exception message as string
	 */
	public String toString() {
		// Returns only the message without the class name; this is null after the no-argument
		// constructor.
		return super.getMessage();
	}

}
