package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.CallType;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

public class RequestMessage extends MessageBase {

	/**
	 * Sentinel stored in TTL for "never expires"; setExpirationPeriod maps any non-positive period
	 * to it.
	 */
	public static final Long INFINITE_EXPIRATION = -1L;
	
	RequestMessage(Message m){
		super(m);
	}
	
	/**
	 * Creates a request message with call type REQUEST.
	 */
	public RequestMessage(){
		this.setCallType(CallType.REQUEST);
	}
	
	
	/**
	 * It is used to set the Requester Service ID 
	 * @param serviceID the requester service id
	 */
	public void setRequesterServiceID(String serviceID){
		setHeaderMessage( "SERVICE_ID", new MessageEntry(serviceID,SupportedDataTypes.STRING));
	}
	
	/**
	 * It is used to get the Requester Service ID 
	 */
	public String getRequesterServiceID(){
		return (String)getHeaderMessage( "SERVICE_ID", SupportedDataTypes.STRING);
	}
	
	/**
	 * Used to set the Replier Service ID for point to point request messages.
	 * @param replierServiceID the replier service id
	 */
	public void					setReplierServiceID(String replierServiceID) {
		if ( null != replierServiceID && !replierServiceID.isEmpty() ) {
			setHeaderMessage("REPLIER_ID", new MessageEntry(replierServiceID, Message.SupportedDataTypes.STRING ) );
		} else {
			throw new IllegalArgumentException("Replier Service id cannot be null or empty");
		}
	}
	
	/**
	 * It is used to get the Replier Service this request sent to
	 */
	public String					getReplierServiceID(){
		return (String)getHeaderMessage( "REPLIER_ID", SupportedDataTypes.STRING);
	}
	
	
	/**
	 * Sets the period after which the request expires.
	 * @param millisecs The time period to expire value in milliseconds, if this value is less than equal to '0' then its a infinite expiration. 
	 */
	public void setExpirationPeriod(long millisecs) {
		// Zero and negatives collapse to -1: setExpirationPeriod(0) stores -1, while 5000 stores
		// 5000.
		if (0 < millisecs ){
			setHeaderMessage( "TTL", new MessageEntry(millisecs, SupportedDataTypes.LONG ) );
		} else {
			setHeaderMessage( "TTL", new MessageEntry(INFINITE_EXPIRATION, SupportedDataTypes.LONG ) );
		}
	}
	
	public long getExpirationPeriod() {
		Object expirationPeriod = getHeaderMessage("TTL", SupportedDataTypes.LONG);
		// An unset TTL also reads as infinite (-1).
		long returnExpiration = INFINITE_EXPIRATION;
		if(null != expirationPeriod) {
			returnExpiration = (Long)expirationPeriod;
		}
		return returnExpiration;
	}
	
	/**
	 * Adds a routing key and value to the routing information of this request.
	 */
	public void setRoutingInfo( com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo.RoutingKey routingKey, String routingValue){
		// Only a null key or value is rejected; an empty routingValue is accepted.
		if ( null != routingKey && routingValue != null ) {
			// Rebuilt from the stored key so earlier keys are kept; the change only persists
			// through setRoutingInfo below, since the message holds a string, not the object.
			com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo routingInfo = this.getRoutingInfo();
			if (routingInfo == null) {
				routingInfo = new com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo();
			}
			
			routingInfo.setRoutingInfo(routingKey, routingValue);
			setRoutingInfo(routingInfo);
		} else {
			throw new IllegalArgumentException("Routing Information cannot be null or empty");
		}
	}
	
	/**
	 * @return the reference operation invocation id
	 */
	public String getReferenceOperationInvocationId(){
		Object refOpInvocationId = getHeaderMessage("OP_REF_INV_ID", SupportedDataTypes.STRING);
		return refOpInvocationId != null? refOpInvocationId.toString() : null;
	}
	
	
	/**
	 * @param referenceInvocationId the reference operation invocation id
	 */
	public void setReferenceOperationInvocationId(String referenceInvocationId) {
		if ( null != referenceInvocationId && !referenceInvocationId.isEmpty() ) {
			setHeaderMessage("OP_REF_INV_ID", new MessageEntry(referenceInvocationId, Message.SupportedDataTypes.STRING ) );
		} else {
			throw new IllegalArgumentException("spanCall cannot be null");
		}
		
	}
	
	
	/**
	 * Stores the routing information as its generated routing key.
	 */
	public void setRoutingInfo(com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo routingInfoMap){
		// A null argument is ignored and any earlier routing info is kept.
		if ( null != routingInfoMap ) {
			setBodyMessage("ROUTING_INFO", new MessageEntry(routingInfoMap.generateRoutingKey(), SupportedDataTypes.STRING ));
		} 
	}

	
	/**
	 * Rebuilds the routing information from the stored routing key, or returns null if none is set.
	 */
	public com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo getRoutingInfo(){
		com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo info = null;
		// Each call rebuilds the info from the stored key string, so changes to the returned
		// object affect the message only after being passed back to setRoutingInfo.
		String routingKey = (String)getBodyMessage("ROUTING_INFO", SupportedDataTypes.STRING);
		
		if ( null != routingKey ) {
			info = com.dorvitra.platformsdk.srbusinessdataobjects.RoutingInfo.getRoutingInfoInstance(routingKey);
		} 
		return info;
	}

	public void setCorrelationInfo(String info) { 
		// Null or empty input is ignored silently, unlike the other setters, which throw.
		if ( null != info && !info.isEmpty() ) {
			setBodyMessage("CORRELATION_INFO", new MessageEntry(info, Message.SupportedDataTypes.STRING ) );
		}
	}
	
	public String getCorrelationInfo() { 
		return (String)getBodyMessage("CORRELATION_INFO", Message.SupportedDataTypes.STRING);	
	}

}
