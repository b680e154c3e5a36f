package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo;

/**
 * ResponseMessage inherits the properties of Message and provides 
 * functionality for Services to generate a response to a Request 
 * Message. ResponseMessages will be sent to the service that 
 * originated the corresponding Request Message. The ResponseMessage 
 * should have the same Correlation Id and Invocation Id as 
 * specified in the corresponding RequestMessage. In addition to the 
 * data structure defined by the Message object, a ResponseMessage 
 * has several fields that are responsible in instructing an 
 * internal component to perform a certain functionality. Some of 
 * the fields are the message data, status description 
 * and status, which instructs the component towards the 
 * functionality to be performed. Hence, the message data, status 
 * description and status are the most important fields 
 * that a ResponseMessage encapsulates.
 * </br>
 */

 public class ResponseMessage extends MessageBase {

	/**
	 * Instantiates a new ResponseMessage answering the request specified as parameter
	 * @param request
	 */
	public ResponseMessage(RequestMessage request) {
		super();

		if (request == null)
			throw new IllegalArgumentException("Request Message can not be null in constructor parameter");

		// The correlation ID is the request's invocation ID. setCorrelationID throws if that is
		// null or empty, so a request without an invocation ID cannot be answered.
		setCorrelationID(request.getInvocationID());
		setReplierServiceID(request.getReplierServiceID());
		setRequesterServiceID(request.getRequesterServiceID());		
		// Unlike the correlation ID, null or empty correlation info is ignored here, so the
		// response simply carries none.
		setCorrelationInfo(request.getCorrelationInfo());		
		setResponseType(request.getResponseType());
		setExpirationPeriod(request.getExpirationPeriod());
		
		setCallType(Message.CallType.RESPONSE);
		// Every response built from a request starts as SUCCESS. A failure must be set explicitly
		// with setStatus.
		setStatus(Status.SUCCESS);
		// Routing info is copied only when the request had some. A null RoutingInfo is ignored by
		// the setter.
		setRoutingInfo(request.getRoutingInfo());
	}

	/**
	 * Instantiates a new ResponseMessage using the message specified as parameter
	 * @param message
	 */
	ResponseMessage(Message message) {
		// Wraps an existing message as-is. No request fields are copied and no status default is
		// set, so getStatus may return NOT_SET.
		super(message);
	}
	
	/**
	 * Sentinel for "no expiration". setExpirationPeriod clamps any value below it to this value.
	 */
	static final public Long INFINITE_EXPIRATION = -1L;
	
	/*
	 * 
	 * Return The String Containing serviceID to which request is sent
	 */
	public String getReplierServiceID()
	{
		return (String) this.getHeaderMessage("REPLIER_ID", SupportedDataTypes.STRING);
	}

    void setReplierServiceID(String setReplierServiceID)
    {
        this.setHeaderMessage(
            "REPLIER_ID", 
            new MessageEntry(setReplierServiceID, 
                    SupportedDataTypes.STRING));
    }
	
	/**
	 * <br> The service that requested this Response message 
	 * <br> @return The String Containing the service ID
	 * <br> 
	 * <br> 
	 */
	public String getRequesterServiceID()
	{
		return (String) this.getHeaderMessage("SERVICE_ID", SupportedDataTypes.STRING);
	}

	void setRequesterServiceID(String serviceID)
	{
		this.setHeaderMessage(
				"SERVICE_ID", 
			new MessageEntry(serviceID, 
					SupportedDataTypes.STRING));
	}
	
	/**
	 * Sets the correlation ID, which is the invocation ID of the request message
	 * @param correlationID
	 */
	void setCorrelationID(String correlationID)
	{
		if (null != correlationID && !correlationID.isEmpty())
		{
		    this.setHeaderMessage("CORRELATION_ID", 
			       new MessageEntry(correlationID,
			           SupportedDataTypes.STRING));
		}
		else
		{
			throw new IllegalArgumentException("Correlation ID cannot be null or empty");
		}
	}

	/**
	 * Returns the correlation ID of request message
	 * @return The correlation ID
	 */
	@Override
	public String getCorrelationID()
	{
		return (String) this.getHeaderMessage("CORRELATION_ID", SupportedDataTypes.STRING);
	}
	
	public void setExpirationPeriod(long millisecs)
	{
		// Examples: 5000 is stored as 5000, 0 is stored as 0 (0 > -1), and -7 is stored as -1.
		if (millisecs > INFINITE_EXPIRATION)
			setHeaderMessage("TTL", new MessageEntry(millisecs, SupportedDataTypes.LONG));
		else
			setHeaderMessage("TTL", new MessageEntry(INFINITE_EXPIRATION, SupportedDataTypes.LONG));
	}
	
	public long getExpirationPeriod()
	{
		Object expirationPeriod = getHeaderMessage("TTL", SupportedDataTypes.LONG);
		// A missing TTL header reads back as INFINITE_EXPIRATION.
		long returnExpiration = INFINITE_EXPIRATION;
		if (null != expirationPeriod)
			returnExpiration = (Long) expirationPeriod; 
			
		return returnExpiration;
	}
	
	public void setErrorDesc(String errorDesc)
	{
		// Null is stored as an empty string, so after any call the entry exists.
		if (null == errorDesc)
			errorDesc = "";
		
		this.setBodyMessage("ERROR_DESC", 
				new MessageEntry(errorDesc, SupportedDataTypes.STRING));
	}
	
	public String getErrorDesc()
	{
		return (String)this.getBodyMessage("ERROR_DESC", SupportedDataTypes.STRING);
	}
	
	public void setStatus(Status status)
	{
		// The status is stored as the enum name string and mapped back by Status.getEnum in
		// getStatus. A null status throws NullPointerException on name().
		this.setBodyMessage("STATUS", 
				new MessageEntry(status.name(), SupportedDataTypes.STRING));
	}
	
	public Status getStatus()
	{
		Object obj = this.getBodyMessage("STATUS", SupportedDataTypes.STRING);
		
		// NOT_SET only when no status entry exists. The public constructor always stores SUCCESS.
		if (null == obj)
			return Status.NOT_SET;
		else
			return Status.getEnum((String)obj);
	}
	
	public void setErrorCode(String errorCode)
	{
		if (null == errorCode)
			errorCode = "";
		
		this.setBodyMessage("ERROR_CODE", 
				new MessageEntry(errorCode, SupportedDataTypes.STRING));
	}
	
	public String getErrorCode()
	{
		return (String)this.getBodyMessage("ERROR_CODE", SupportedDataTypes.STRING);		
	}

	/**
	 * Sets the correlation info. For a response message null or empty info
	 * is ignored instead of throwing an exception.
	 * @param info The correlation info
	 */
	void setCorrelationInfo(String info)
	{		
		// Null or empty info is skipped, and any value already stored is kept.
		if (null != info && !info.isEmpty())
		{
			setBodyMessage("CORRELATION_INFO", new MessageEntry(info, SupportedDataTypes.STRING));
		}
	}

	/**
	 * Returns the correlation info
	 * @return The correlation info
	 */
	public String getCorrelationInfo()
	{
		return (String) this.getBodyMessage("CORRELATION_INFO", SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the description of operation status
	 * @param statusString
	 */
	public void setStatusDescription(String statusString)
	{
		// Unlike the error code and description, an empty status description is rejected rather
		// than stored.
		if (null != statusString && !statusString.isEmpty())
		{
			setBodyMessage("STATUS_DESC", new MessageEntry(statusString, SupportedDataTypes.STRING));
		}
		else
		{
			throw new IllegalArgumentException("Status description cannot be null or empty");
		}
	}

	/**
	 * Get the description of operation status
	 * @return
	 */
	public String getStatusDescription()
	{
		return (String) this.getBodyMessage("STATUS_DESC", SupportedDataTypes.STRING);
	}	

	/**
	 * <br> This setter is used to store routing information to this class. 
	 * The primary purpose of this routingkey map is to represent location information of dataset file
	 * <br> 
	 * @param routingKey
	 * @param routingValue
	 */
	public void setRoutingInfo(RoutingInfo.RoutingKey routingKey, String routingValue)
	{
		if (null != routingKey && routingValue!= null)
		{
			// Read-modify-write. The stored routing string is decoded, the key is added, and the
			// whole map is re-encoded. Keys already present are kept.
			RoutingInfo routingInfo = getRoutingInfo();
			
			if (routingInfo == null)
			{
				routingInfo = new RoutingInfo();
			}
			
			routingInfo.setRoutingInfo(routingKey, routingValue);
			setRoutingInfo(routingInfo);
		}
		else
		{
			throw new IllegalArgumentException("Routing Information cannot be null or empty");
		}
	}
	
	/**
	 * The Setter to be used to store routing information to this class. 
	 * The primary purpose of this routingkey map is to represent location information of dataset file
	 * @param routingInfoMap	The routing information
	 */
	void setRoutingInfo(RoutingInfo routingInfoMap)
	{
		// Null is ignored, leaving any stored routing info unchanged.
		if (null != routingInfoMap)
		{
		    this.setBodyMessage("ROUTING_INFO", 
			       new MessageEntry(routingInfoMap.generateRoutingKey(),
			           SupportedDataTypes.STRING));
		}
	}
	
	/**
	 *This getter is used to get routing information for current dataset
	 * @return
	 */
	public RoutingInfo getRoutingInfo()
	{
		RoutingInfo routingInfoInstance = null;
		// Routing info is stored as the string from generateRoutingKey. The result is null when
		// nothing was stored.
		String routingInfo = (String)this.getBodyMessage("ROUTING_INFO", SupportedDataTypes.STRING);
		
		if (null != routingInfo)
		{
			routingInfoInstance = RoutingInfo.getRoutingInfoInstance(routingInfo);
		}
			        
		return routingInfoInstance;
	}

}
