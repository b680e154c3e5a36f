/*
 * Checked exception for endpoint detail errors; toString returns only the message, which for the
 * cause constructor is the cause's own toString.
 */
package com.dorvitra.platformsdk.businesstypes;

public class EndpointDetailsException extends Exception{

	private static final long serialVersionUID = 1L;

	public EndpointDetailsException(){	
    }
    
    public EndpointDetailsException(String message)
    {
        super(message);
    }

    public EndpointDetailsException(Throwable cause)
    {
        super(cause);
    }
    
    @Override
    public String toString()
    {
        return super.getMessage();
    }
			
}
