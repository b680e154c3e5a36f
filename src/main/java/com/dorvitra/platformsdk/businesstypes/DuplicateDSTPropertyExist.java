/*
 * Checked exception whose toString returns only the detail message: null from the no-argument
 * constructor, or the cause's toString from the cause constructor.
 */
package com.dorvitra.platformsdk.businesstypes;

public class DuplicateDSTPropertyExist extends Exception {

	private static final long serialVersionUID = 1L;


	public DuplicateDSTPropertyExist()
	{
		
	}

	public DuplicateDSTPropertyExist(String message)
	{
		super(message);
	}

	public DuplicateDSTPropertyExist(Throwable cause)
	{
		super(cause);
	}

	public String toString()
	{
		return super.getMessage();
	}
}
