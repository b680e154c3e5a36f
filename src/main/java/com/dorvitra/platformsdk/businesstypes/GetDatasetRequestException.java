/*
 * Checked exception for get-dataset request failures; toString returns just the message, so it
 * prints null for the no-argument form and hides the class name.
 */
package com.dorvitra.platformsdk.businesstypes;

/**
 * This is the exception class of class {@link GetDataSetRequestDetails}
 */
public class GetDatasetRequestException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GetDatasetRequestException (){	
    }
    
    public GetDatasetRequestException(String message)
    {
        super(message);
    }

    public GetDatasetRequestException(Throwable cause)
    {
        super(cause);
    }
    
    @Override
    public String toString()
    {
        return super.getMessage();
    }
	

}
