package com.dorvitra.platformsdk.businesstypes;

/**
 * This is the exception class of Event Subscription (class {@link SubscribeEvent})
 */
public class EventSubscriptionException extends Exception{

	private static final long serialVersionUID = 1L;

    public EventSubscriptionException(){
    }

    public EventSubscriptionException(String message)
    {
        super(message);
    }

    public EventSubscriptionException(Throwable cause)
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
