package com.dorvitra.platformsdk.businesstypes;

/**
 * Class representing the Exception that is thrown when the SDK failed to start the rabbitMQ channels.
 */
public class PlatformSDKStartException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public PlatformSDKStartException() 
	{
	}

	public PlatformSDKStartException(final String message)
    {
        super(message);
    }

    public PlatformSDKStartException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Gives only the message, without the class name. That is null for the no-arg constructor, and
     * cause.toString() when built from a cause.
     */
    @Override
    public String toString() 
    {
    	return super.getMessage();
    }
}
