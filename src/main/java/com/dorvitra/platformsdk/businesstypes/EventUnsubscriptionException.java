package com.dorvitra.platformsdk.businesstypes;

/**
 * This is the exception class of Event Unsubscription (class {@link UnsubscribeEvent})
 */
public class EventUnsubscriptionException extends Exception{
	private static final long serialVersionUID = 1L;

    public EventUnsubscriptionException(){
    }

    public EventUnsubscriptionException(String message)
    {
        super(message);
    }

    public EventUnsubscriptionException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Prints only the message, without the class name. This is null after the no-argument
     * constructor.
     */
    @Override
    public String toString()
    {
        return super.getMessage();
    }


}
