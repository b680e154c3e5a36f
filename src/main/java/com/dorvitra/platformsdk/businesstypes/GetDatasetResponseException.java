/*
 * Checked exception for get-dataset response failures; toString returns only the message, so
 * nothing shows when it is null and no class name appears.
 */
package com.dorvitra.platformsdk.businesstypes;

/**
 * This is the exception class for get data set responses.
 */
public class GetDatasetResponseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GetDatasetResponseException (){	
    }
    
    public GetDatasetResponseException(String message)
    {
        super(message);
    }

    public GetDatasetResponseException(Throwable cause)
    {
        super(cause);
    }
    
    @Override
    public String toString()
    {
        return super.getMessage();
    }
	

}
