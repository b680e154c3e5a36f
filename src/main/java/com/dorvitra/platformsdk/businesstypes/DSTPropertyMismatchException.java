/*
 * Checked exception whose toString returns only the detail message: null from the no-argument
 * constructor, or the cause's toString from the cause constructor.
 */
package com.dorvitra.platformsdk.businesstypes;

public class DSTPropertyMismatchException extends Exception {

	private static final long serialVersionUID = 1L;


	public DSTPropertyMismatchException()
	{
		
	}

	public DSTPropertyMismatchException(String message)
	{
		super(message);
	}

	public DSTPropertyMismatchException(Throwable cause)
	{
		super(cause);
	}

	public String toString()
	{
		return super.getMessage();
	}
}
