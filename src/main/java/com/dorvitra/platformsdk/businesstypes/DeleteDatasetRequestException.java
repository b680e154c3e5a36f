/*
 * Checked exception for delete-dataset request failures; toString returns only the message, so the
 * class name is dropped and the no-argument form yields null.
 */
package com.dorvitra.platformsdk.businesstypes;

public class DeleteDatasetRequestException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DeleteDatasetRequestException (){	
    }
    
    public DeleteDatasetRequestException(String message)
    {
        super(message);
    }

    public DeleteDatasetRequestException(Throwable cause)
    {
        super(cause);
    }
    
    @Override
    public String toString()
    {
        return super.getMessage();
    }
	

}
