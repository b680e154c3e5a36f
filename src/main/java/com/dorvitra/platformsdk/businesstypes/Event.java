/*
 * Event message: name, correlation id, publisher service id and the identifiers map are header
 * entries, while the data map and version are body entries. Subscription id, persistence flag and
 * context id are plain fields rather than message entries. The public constructor marks the
 * message as an EVENT of call type REQUEST and gives it an empty identifiers map.
 * getEventIdentifiers adds the lowercased name, publisher id and correlation id to the header's
 * identifiers map, so values set before or after setEventIdentifiers all appear. The two enums
 * supply the string keys, exposed through toString.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.CallType;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Event extends MessageBase implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String eventSubscriptionID = null;
	/**
	 * Persistence is on unless a caller turns it off.
	 */
	private boolean isPersistenceRequired = true;
	
	/**
	 * toString yields the wire text; for example EVENT_TYPE_KEY gives "EVENT_TYPE", the same text
	 * as DataKeys.EVENT_TYPE_KEY.
	 */
	public enum Identifiers {
        OPERATION_ID ("OPERATION_ID"),
        /* This is an identifier for operation Requester Service ID. */
        OPERATION_REQUESTER_SERVICE_ID ("OPERATION_REQUESTER_SERVICE_ID"),
        CORRELATION_ID ("CORRELATION_ID"),
        EVENT_NAME ("EVENT_NAME"),
        EVENT_TYPE_KEY("EVENT_TYPE"),
    	EVENT_KEY_EXPLORATION_ID("EXPLORATION_ID"),
    	EVENT_KEY_EXPLORATION_CLIENT_SESSION_ID("EXPLORATION_CLIENT_SESSION_ID");
        
        private final String text;
        
        Identifiers(String text) {
            this.text = text;
        }
        
        @Override
        public String toString() {
            return text;
        }
    }
    
    public enum DataKeys{
		EVENT_KEY_OPERATION_ID("OPERATION_ID"),
		EVENT_TYPE_KEY("EVENT_TYPE"),
		EVENT_KEY_EXPLORATION_ID("EXPLORATION_ID"),
		EVENT_KEY_EXPLORATION_CLIENT_SESSION_ID("EXPLORATION_CLIENT_SESSION_ID"),
		EVENT_KEY_SERVICE_ID("SERVICE_ID"),
		EVENT_KEY_DS_ID_STATUS_MAP("EVENT_KEY_DS_ID_STATUS_MAP"),
		EVENT_KEY_DISABLE_LINK_STATE_MAP("EVENT_KEY_DISABLE_LINK_STATE_MAP");
		
		private final String text;
		
		private DataKeys(String text) {
            this.text = text;
        }
        
        @Override
        public String toString() {
            return text;
        }
		
	}
	
	/**
	 * Null means unset; setEventContextId maps an empty string to null as well.
	 */
	private String eventContextId = null;	

	/**
	 * Constructor for Event
	 * */
	public Event(){
		setType(BusinessTypes.EVENT);
		setCallType(CallType.REQUEST);
		// Starting with an empty map gives getEventIdentifiers a map to add the name, publisher
		// and correlation entries to.
		setEventIdentifiers(new HashMap<String, String>(0));
	}
	
	/**
	 * Only the message content is taken from the wrapped message; subscription id, persistence
	 * flag and context id start at their field defaults.
	 */
	Event(Message baseMessage) {
		super(baseMessage);
	}
	
	public void setCorrelationID(String correlationID){
        if(null == correlationID || correlationID.isEmpty()){
            throw new IllegalArgumentException("Correlation ID cannot be null or empty");
        }
        setHeaderMessage("CORRELATION_ID", new MessageEntry(correlationID, SupportedDataTypes.STRING));
    }
    /**
     * Gets the identifier of an operation request invocation.
     * @return Correlation ID (or Parent Operation Invocation ID) of this operation 
     */
    @Override
    public String getCorrelationID(){
        return (String)getHeaderMessage("CORRELATION_ID", SupportedDataTypes.STRING);
    }
	
	/**
	 * Package-private and strict: unlike setEventContextId, null or empty throws instead of
	 * clearing.
	 */
	void setSubscriptionID(String subscriptionID){
        if(null != subscriptionID && !subscriptionID.isEmpty()){
            eventSubscriptionID = subscriptionID;
        }
        else{
           throw new IllegalArgumentException("Subscription ID cannot be null or empty"); 
        }        
    }
	
	public String getSubscriptionID(){
        return eventSubscriptionID;
    }
	
	public boolean getIsPersistenceRequired(){
		return this.isPersistenceRequired;
	}
	
	public void setIsPersistenceRequired(boolean isPersistenceRequired) {
		this.isPersistenceRequired = isPersistenceRequired;
	}
	
	public void setEventName(String eventName){
        if(null != eventName && !eventName.isEmpty()){
            setHeaderMessage("EVENT_NAME", new MessageEntry(eventName, SupportedDataTypes.STRING));
        }
        else{          
            throw new IllegalArgumentException("Event Name cannot be null or empty");
        }
    }
	
	public String getEventName(){
		return (String)getHeaderMessage("EVENT_NAME", SupportedDataTypes.STRING);
    }
	
	/**
	 * Only null is rejected; an empty map is accepted despite the message text.
	 */
	public void setEventData(Map<String, String> eventData){
        
        if(null == eventData){
            throw new IllegalArgumentException("Event Data cannot be null or empty");
        }
        setBodyMessage("EVENT_DATA", new MessageEntry(eventData, SupportedDataTypes.MAP_STRING));
    }
	
	@SuppressWarnings("unchecked")
    public Map<String, String> getEventData(){
        return (Map<String, String>)getBodyMessage("EVENT_DATA", SupportedDataTypes.MAP_STRING);
    }
	
	public void setEventIdentifiers(Map<String, String> identifiers){        
        if(null == identifiers){
            throw new IllegalArgumentException("Event identifiers cannot be null or empty");
        }
		
		// Keys and values are lowercased into a new map, so {"Region":"EU"} is stored as
		// {"region":"eu"}; a null key or value throws NullPointerException from toLowerCase.
		HashMap<String, String> eventIdentifier = new HashMap<String, String>(identifiers.size());
		
        for(Map.Entry<String, String> entry: identifiers.entrySet()){
            eventIdentifier.put(entry.getKey().toLowerCase(), entry.getValue().toLowerCase());
        }
        
        setHeaderMessage("EVENT_IDENTIFIERS", new MessageEntry(eventIdentifier, SupportedDataTypes.MAP_STRING));
    }
	
	@SuppressWarnings("unchecked")
    public Map<String, String> getEventIdentifiers(){
        // The map from the header is changed in place, so the added entries overwrite any
        // caller-supplied identifier with the same key.
        Map<String, String> eventIdentifiers = (Map<String, String>) getHeaderMessage("EVENT_IDENTIFIERS", SupportedDataTypes.MAP_STRING);
        String eventName = this.getEventName();
        if(null != eventName && !eventName.isEmpty())
            eventIdentifiers.put(Identifiers.EVENT_NAME.toString().toLowerCase(), eventName.toLowerCase());

        String eventPublisherServiceID = getEventPublisherServiceID();
        if(null != eventPublisherServiceID && !eventPublisherServiceID.isEmpty()){        
            // Stored under "publisher_service_id", a key that has no Identifiers constant.
            eventIdentifiers.put("PUBLISHER_SERVICE_ID".toLowerCase(), eventPublisherServiceID.toLowerCase());
        }
        
        String correslationID = getCorrelationID();

        if(null != correslationID && !correslationID.isEmpty()){
            // Stored under "correlation_id", so a lookup with the uppercase Identifiers text
            // misses.
            eventIdentifiers.put(Identifiers.CORRELATION_ID.toString().toLowerCase(), correslationID.toLowerCase());
        }
        return eventIdentifiers;
    }
	
	/**
     * Sets the event version of this event.
     * 
     * @param eventVersion Event Version as String
     */
    public void setEventVersion(String eventVersion){
        if(null != eventVersion && !eventVersion.isEmpty()){
            setBodyMessage("EVENT_VER", new MessageEntry(eventVersion, SupportedDataTypes.STRING));
        }
        else{
            throw new IllegalArgumentException("Event version cannot be null or empty");
        }
    }
    
    /**
     * Gets the event version of this event.
     * 
     * @return Event version as String
     */
    public String getEventVersion(){
        return (String)getBodyMessage("EVENT_VER", SupportedDataTypes.STRING);
    }

	/**
	 * Unvalidated: null or empty is stored, and getEventIdentifiers then skips adding it.
	 */
	public void setEventPublisherServiceID(String serviceID){
		setHeaderMessage("SERVICE_ID", new MessageEntry(serviceID, SupportedDataTypes.STRING));
	}
	
	public String getEventPublisherServiceID(){
		return (String)getHeaderMessage("SERVICE_ID", SupportedDataTypes.STRING);
	}
	
	/**
	 * An empty string is treated like null, so getEventContextId returns null in both cases.
	 */
	public void setEventContextId(String eventContextId){
		if(null != eventContextId && !eventContextId.isEmpty()){
			this.eventContextId = eventContextId;
        }
        else{
        	this.eventContextId = null;
        }
	}
	
	public String getEventContextId(){
		return this.eventContextId;
	}
	
}
