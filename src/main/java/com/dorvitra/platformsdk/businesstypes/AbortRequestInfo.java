package com.dorvitra.platformsdk.businesstypes;

/**
 * This class encapsulates attributes associated with an invocation to be aborted.<br/>
 */
public class AbortRequestInfo {

	/**
	 * Unique Id for the Operation Invocation
	 */	
	private String operationInvocationId = null;
	
	/**
	 * Time when the request was sent to the Operation.
	 */	
	private long requestSendTime = 0;
	
	/**
	 * Unique ID of the service which has initiated the Operation.
	 */
	private String initiatorServiceId = null;
	
	/**
	 * Gets the Operation Invocation id
	 * 
	 * @return the Operation Invocation id
	 */	
	public String getOperationInvocationId ()
	{
		// Null until setOperationInvocationId is called; the setter accepts any value, including
		// null or empty.
		return this.operationInvocationId;
	}
	
	/**
	 * Sets the Operation Invocation Id
	 * 
	 * @param operationInvocationId Unique operation invocation Id
	 */	
	public void setOperationInvocationId (String operationInvocationId)
	{
		this.operationInvocationId = operationInvocationId;
	}	
	
	/**
	 * Gets the request send time
	 * 
	 * @return the request send time
	 */
	public long getRequestSendTime ()
	{
		// Zero until set. The setter takes milliseconds and does no range check.
		return this.requestSendTime;
	}
	
	/**
	 * Sets the request send time
	 * 
	 * @param requestStartTime Request send time in milli seconds. 
	 */	
	public void setRequestSendTime (long requestStartTime)
	{
		this.requestSendTime = requestStartTime;		
	}
	
	/**
	 * Gets the initiator service id
	 * 
	 * @return the initiator service id
	 */
	public String getInitiatorServiceId ()
	{
		// Null until setInitiatorServiceId is called.
		return this.initiatorServiceId;
	}
	
	/**
	 * Sets the operation requester service Id. 
	 * 
	 * @param initiatorServiceId the initiator service id. 
	 */
	public void setInitiatorServiceId (String initiatorServiceId)
	{
		this.initiatorServiceId = initiatorServiceId;		
	}	
}
