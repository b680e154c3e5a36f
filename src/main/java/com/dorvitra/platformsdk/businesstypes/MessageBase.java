package com.dorvitra.platformsdk.businesstypes;

import java.util.Date;
import java.util.Map;

import com.dorvitra.platformsdk.businesstypes.Message.CallType;
import com.dorvitra.platformsdk.businesstypes.Message.MessageState;
import com.dorvitra.platformsdk.businesstypes.Message.ResponseType;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * Message base class
 *
 */
public class MessageBase {
	
	//Defines null part number    
	public static final int NULL_PART_NUMBER = -1; 
	
	//Defines null version
	public static final int NULL_VERSION = -1;
	
	//Defines null dataset version
	public static final int NULL_DATASET_VERSION = -1;
	
	// Message object
	private Message msg = null;
	
	MessageBase(Message message) {
		// Holds a new Message built from the argument rather than the argument reference itself.
		msg = new Message(message);
	}

	public MessageBase() {
		msg = new Message();
	}
	
	Message getMessage() {
		return msg;
	}
	
	/**
	 * Returns the number of header elements
	 * 
	 * @return number of header elements
	 */
	int getHeaderElementCount() {
		return msg.getHeaderElementCount();
	}
	
	/**
	 * Returns the number of body elements
	 * 
	 * @return number of body elements
	 */
	int getBodyElementCount() {
		return msg.getBodyElementCount();
	}
	
	/**
	 * Returns message in string format
	 * 
	 * @return message in string format
	 */
	@Override
	public String toString(){
		return msg.toString();
	}
	
	// Returns headers
	Map<String, MessageEntry> getHeaders() {
		return msg.getHeaders();
	}
	
	// Returns body
	Map<String, MessageEntry> getBody() {
		return msg.getBody();
	}
	
	// Sets a header entry
	void setHeaderMessage(String key, MessageEntry entry) {
		msg.setHeaderMessage(key, entry);
	}
	
	// Gets the header entry
	Object getHeaderMessage(String key, SupportedDataTypes dataType) {
		return msg.getHeaderMessage( key, dataType);
	}
	
	// Sets a body entry
	void setBodyMessage(String key, MessageEntry entry) {
		msg.setBodyMessage(key, entry);
	}
	
	// Gets the body entry
	Object getBodyMessage(String key, SupportedDataTypes dataType) {
		return msg.getBodyMessage( key, dataType);
	}
	
	/**
	 * Sets the type of message like AUTH, ACCESSCONTROL, etc.
	 * 
	 * @param type  type of message
	 */
	void setType(BusinessTypes type)	{

		msg.setHeaderMessage("TYPE", new MessageEntry(type.toString(), SupportedDataTypes.STRING) );
	}


	/**
	 * Returns the type of message
	 * 
	 * @return  type of message
	 */
	BusinessTypes getType()	{

		BusinessTypes type = null;
		// Cast relies on TYPE being stored as a STRING entry, as setType does.
		String businessType = (String) getHeaderMessage("TYPE", SupportedDataTypes.STRING);

		// A missing or empty TYPE header reads as NOT_SET; any other value must match a
		// BusinessTypes constant name exactly or valueOf throws IllegalArgumentException.
		if(null == businessType || businessType.isEmpty()){

			type =  BusinessTypes.NOT_SET;
		}
		else{
			type =  BusinessTypes.valueOf(businessType); 
		}

		return type;
	}


	/**
	 * Sets the type of response expected by the client for the request.
	 * 
	 * @param type  type of response -request
	 */
	void setResponseType(ResponseType type)	{

		setHeaderMessage("RES_TYPE", new MessageEntry(type.toString(), SupportedDataTypes.STRING) );
	}


	/**
	 * Returns the type of response from the request.
	 * 
	 * @return  type of response
	 */
	ResponseType getResponseType()	{

		ResponseType type = null;
		String responseType = (String)getHeaderMessage("RES_TYPE", SupportedDataTypes.STRING);

		// A missing or empty RES_TYPE header reads as NOT_SET; any other value must be an exact
		// ResponseType constant name or valueOf throws.
		if(null == responseType || responseType.isEmpty() ){

			type = ResponseType.NOT_SET; 
		}
		else{
			type =  ResponseType.valueOf(responseType);
		}
		return type;
	}

	/**
	 * Sets the call type of the message
	 * 
	 * @param type  call type of message
	 */
	void setCallType(CallType type)	{

		setHeaderMessage("CallType", new MessageEntry(type.toString(), SupportedDataTypes.STRING) );
	}

	/**
	 * Returns the call type of the message, REQUEST if not set
	 * 
	 * @return  call type of message
	 */
	CallType getCallType()	{

		CallType type = null;

		String callType = (String)getHeaderMessage("CallType", SupportedDataTypes.STRING);

		// A missing or empty call type defaults to REQUEST, not to a NOT_SET value as TYPE and
		// RES_TYPE do.
		if ( null == callType || callType.isEmpty() ){
			type = CallType.REQUEST;
		}
		else{
			type = CallType.valueOf(callType);
		}
		return type;
	}

	/**
	 * @return invocationID
	 * 
	 * Indicates invocation ID of the operation executed
	 */
	public String getInvocationID()	{

		return (String)getHeaderMessage("INVOCATION_ID", SupportedDataTypes.STRING);
	}


	/**
	 * This function specifies the send time stamp - in milliseconds since the epoch.  
	 * @param timeInMillis
	 */
	void setSendTime(long timeInMillis){
		// The raw long is stored under SEND_T_EPOCH, and getSendTime passes it unchanged to
		// Date.setTime.
		setHeaderMessage("SEND_T_EPOCH", new MessageEntry(timeInMillis, SupportedDataTypes.LONG));
	} 

	/**
	 * This function gives send time stamp.
	 * 
	 * @return send time stamp
	 */
	public Date getSendTime(){

		Object sendTimeObject = getHeaderMessage("SEND_T_EPOCH", SupportedDataTypes.LONG);
		// A fresh Date is returned on every call, so changing it does not touch the header.
		Date returnSendTime = new Date();

		// A missing send time yields a Date at epoch zero rather than null.
		if(null == sendTimeObject) {
			returnSendTime.setTime(0);
		}
		else {
			// The unboxing cast requires the stored entry to be a Long, which setSendTime
			// guarantees.
			returnSendTime.setTime((long) sendTimeObject);
		}
		
		return returnSendTime;
	}

	/**
	 *  Retrieves the Access token from BusinessMessage which is part of headers.
	 *   
	 * @return accessToken
	 */
	public String getAccessToken() {
		return (String) getHeaderMessage("ACCESS_INFO", SupportedDataTypes.STRING);
	}

	/**
	 * Sets the Access token to the BusinessMessage headers.
	 * 
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		// A null token is ignored and any earlier token stays in place; an empty string is still
		// stored.
		if(null != accessToken){
			setHeaderMessage("ACCESS_INFO", new MessageEntry(accessToken, SupportedDataTypes.STRING) );
		}
	}



	/**
	 * This function specifies the version of Business API. 
	 * 
	 * @param version
	 */
	void setAPIVersion(String version){

		setHeaderMessage("API_VER", new MessageEntry(version, SupportedDataTypes.STRING) );
	}

	/**
	 * @return the version of message type. 
	 */
	String getAPIVersion(){  

		return (String) getHeaderMessage("API_VER", SupportedDataTypes.STRING);
	}
	
	/**
	 * @return CORRELATION_ID

	 */
	String getCorrelationID(){  

		return (String) getHeaderMessage("CORRELATION_ID", SupportedDataTypes.STRING);
	}
	

	/**
	 * Setting current state of the status message.
	 * 
	 * @see {@link MessageState};
	 * @param currentState
	 */
	void setCurrentMessageState(MessageState currentState) {
		// Message state is kept on the Message itself, not in the header map.
		msg.setCurrentMessageState(currentState);
	}


	/**
	 * Returning the status message state.
	 * 
	 * @see {@link MessageState};
	 * @return currentMessageState;
	 */
	MessageState getCurrentMessageState() {

		return msg.getCurrentMessageState();
	}
}
