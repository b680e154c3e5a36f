package com.dorvitra.platformsdk.businesstypes;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class/object represents the object that can be shared with the external systems integrating with a KLE
 * The class can serialize and/or de-serilize itself.
 *
 *In case a developer wants to register an operation to Dorvitra platform, the operation is recieved in the message format.
 *Message object contains basic familiar data types as follows:
 *1. Integer, 2. Long, 3. Boolean,  4. Float,  5. Double, 6. String, 7. Array of any of the above defined types
 *Any other developer defined data type can be passed as byte[] as an entry and developer is responsible
 * for converting it back into its original object
 */
public class Message {
	
	/**
	 * This enum contains the information on the various data-types supported by a message
	 */
	public enum SupportedDataTypes{
		/**
		 * Names and declaration order are one list; getEnum resolves most strings through valueOf
		 * on these names, so renaming a constant changes which strings are accepted.
		 */
		INTEGER, LONG, STRING, BOOLEAN, DOUBLE, FLOAT, BYTE_ARRAY,
		INTEGER_ARRAY, LONG_ARRAY, STRING_ARRAY, BOOLEAN_ARRAY, DOUBLE_ARRAY, ARRAY_DSTPROPERTY, MAP_STRING, ARRAY_RECORDS,
		LIST_REQUEST_PARAMETERS, DST_DETAILS, DATA_QUERY_ARRAY, NULL;
		
		/**
		 * This method converts a given data type represented as a string to the corresponding enum
		 * @param enumName : The name of the enum for data type
		 * @return The Supported Enum correpsonding to the string
		 */
		public static SupportedDataTypes getEnum(String enumName){
			//Verify whether the enum is not null. If not throw an exception indicating that a valid data type must be passed
			if(enumName == null){
				// This is the same exception type that valueOf throws for unknown names, so
				// callers can handle both cases with one catch.
				throw new IllegalArgumentException("null cannot be passed as enum for dataTypes");
			}
			
			// Java-style array spellings are matched case-insensitively, so "STRING[]" and
			// "string[]" both give STRING_ARRAY.
			if ("byte[]".equalsIgnoreCase(enumName)) {
				return BYTE_ARRAY;
			}else if ("int[]".equalsIgnoreCase(enumName)) {
				return INTEGER_ARRAY;
			}else if ("long[]".equalsIgnoreCase(enumName)) {
				return LONG_ARRAY;
			}else if ("String[]".equalsIgnoreCase(enumName)) {
				return STRING_ARRAY;
			}else if ("boolean[]".equalsIgnoreCase(enumName)) {
				return BOOLEAN_ARRAY;
			}else if ("double[]".equalsIgnoreCase(enumName)) {
				return DOUBLE_ARRAY;
			} else {
				// Any other name is upper-cased and must match a constant name, e.g. "long" gives
				// LONG and "array_records" gives ARRAY_RECORDS. An unknown name, including an
				// array spelling with no branch above such as "float[]", makes valueOf throw
				// IllegalArgumentException.
				return SupportedDataTypes.valueOf(enumName.toUpperCase());
			}
		}

		/**
		 * This method maps a {@link SystemDataType} to a {@link com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes}
		 * @param dataTypeToMap the system data type to map
		 * @param isMultiValue true if the data type is for a array field, false otherwise
		 * @return The mapped value of the data type
		 */
		public static SupportedDataTypes mapSystemDataTypeToSupportedDataType(SystemDataType dataTypeToMap, boolean isMultiValue){
			SupportedDataTypes mappedDataType = null;
			if(isMultiValue){
				// Switching on a null dataTypeToMap throws NullPointerException before any case is
				// reached.
				switch(dataTypeToMap){
				case BOOL:	mappedDataType = BOOLEAN_ARRAY;
							break;
				case INT:	mappedDataType = INTEGER_ARRAY;
							break;
				// Date and time types are carried as long values in both the array and the
				// single-value form.
				case LONG:
				case DATE:
				case DATETIME:
				case TIME:	mappedDataType = LONG_ARRAY;
							break;
				case DOUBLE:   mappedDataType = DOUBLE_ARRAY;
							break;
				// Geographic, linked-data and resource-descriptor values are carried as strings.
				case STRING:
				case RESOURCECONTENTSDESCRIPTOR:
				case LINKEDDATA:
				case GEOSHAPE:
				case GEOPOINT:  mappedDataType = STRING_ARRAY;
							break;
				case OBJECT:
							throw new IllegalArgumentException("Object System Data type is not Supported");
				// Any SystemDataType constant not listed above is rejected. A new constant has to
				// be added to both switches to be mapped.
				default:
							throw new IllegalArgumentException("Passed System Data Type: "+dataTypeToMap+" is not supported");
				}
			}else{
				switch(dataTypeToMap){
				case BOOL:	mappedDataType = BOOLEAN;
							break;
				case INT:	mappedDataType = INTEGER;
							break;
				case LONG:
				case DATE:
				case DATETIME:
				case TIME:	mappedDataType = LONG;
							break;
				case DOUBLE:   mappedDataType = DOUBLE;
							break;
				case STRING:
				case RESOURCECONTENTSDESCRIPTOR:
				case LINKEDDATA:
				case GEOSHAPE:
				case GEOPOINT:   mappedDataType = STRING;
							break;
				case OBJECT:
							throw new IllegalArgumentException("Object System Data type is not Supported");
				default:
							throw new IllegalArgumentException("Passed System Data Type: "+dataTypeToMap+" is not supported");
				}
			}

			// Every case either assigns a value or throws, so the result is never null.
			return mappedDataType;
		}
	}
	
	/**
	 * This enum identifies whether a message is request or a response
	 */
	public enum CallType {
		/**
		 * getCallType parses the header string with valueOf, so these names must match exactly,
		 * case included, what senders store under KEY_CALL_TYPE.
		 */
		REQUEST, RESPONSE
	}
	
	/**
	 * This enum identifies the type of response and other information for the Response
	 */
	public enum ResponseType{
		/**
		 * getResponseType parses the header string with valueOf, so these names must match exactly
		 * what senders store under KEY_RESPONSE_TYPE.
		 */
		NOT_SET, SYNC, ASYNC
	}
	/**
	 * This enum defines the Message State
	 */
	public enum MessageState {
		CREATED, PROCESSED
	}
	/**
	 * This field contains the header map used to store the message
	 */
	private Map<String, MessageEntry> header = null;

	/**
	 * This field contains the body map used to store the message
	 */
	private Map<String, MessageEntry> body = null;
	
	/**
	 * This contains the serializable version of the message
	 */
	private MessageSerializable serializableMessage = null;
	
	/**
	 * This object will be used to synchronize the access of deserialization of the 
	 * serializable data and updating the header object. If serializableMessage does not exist,
	 * then it will not matter as it will be using header variable only.
	 * If an object is deserilized and passed, then the code will deseralize the object, keeping the
	 * serilaized data intacdt and then will sync through this object in case need arises to access
	 * the serialized data and add to the header or body field
	 */
	private Object headerSerializableSyncObject = null;
	
	/**
	 * Similar to headerSerializableSyncObject, but for updating body and then accessing the
	 * serialized data from a de-serialziated object.
	 */
	private Object bodySerializableSyncObject = null;
	
	/**
	 * This field contains the total number of elements in the header of a message
	 */
	private Integer headerElementCount = null;
	
	/**
	 * this contains the total number of elements in the body of a message
	 */
	private Integer bodyElementCount= null;
	
	/**
	 * This contains the current state of the Message are created or processed
	 */
	private MessageState currentMessageState = MessageState.CREATED;
	
	/**
	 * Constructor to create a Message
	 */
	public Message(){
		//Initialize the class variables
		serializableMessage = new MessageSerializable();
		// The maps and counters must exist before the header setters at the end of this
		// constructor, which write to them.
		header = Collections.synchronizedMap(new HashMap<>());
		body = Collections.synchronizedMap(new HashMap<>());
		// Each new message gets its own locks; only the copy constructor shares them.
		headerSerializableSyncObject = new Object();
		bodySerializableSyncObject = new Object();
		headerElementCount = 0;
		bodyElementCount = 0;
		
		//Initialize the Invocation Id
		setInvocationID(UUID.randomUUID().toString());
		// Together with the invocation id, a new message starts with two header entries and a
		// header count of 2. The first serialize adds SEND_T_EPOCH and makes it 3.
		setAPIVersion("1.0.0");
	}
	
	/**
	 * Constructor to create a message using the given message object.
	 * The new message shares the header, body and serialized data of the given message.
	 * @param deserializedObject The deserialzed message
	 */
	public Message(Message deserializedObject){
		//Initialize the class variables
		this.header = deserializedObject.header;
		// Both messages share the same maps and serialized data, and the same lock objects, so
		// lazy reads through either message are serialized against each other. currentMessageState
		// is not copied, so the copy starts as CREATED.
		this.body = deserializedObject.body;
		this.serializableMessage = deserializedObject.serializableMessage;
		this.headerSerializableSyncObject = deserializedObject.headerSerializableSyncObject;
		this.bodySerializableSyncObject = deserializedObject.bodySerializableSyncObject;
		// The counts are copied by value, not shared. An entry added later through either message
		// shows in both maps but raises only that message's count.
		this.headerElementCount = deserializedObject.headerElementCount;
		this.bodyElementCount = deserializedObject.bodyElementCount;
		
	}
	
	/**
	 * Constructor to create the Message object and pass the Serializable that will be used
	 * for the message and will be preloaded.
	 * All entries from the serialziabale will be deserialzied only on demand.
	 * @param messageSerializer The serialziable object
	 */
	private Message(MessageSerializable messageSerializer) {
		// The maps start empty and the counts start at 0 whatever the serialized data holds;
		// values are pulled from it on first read. No invocation id or API version is added here,
		// so those reads return what the serialized data carries.
		serializableMessage = messageSerializer;
		header = Collections.synchronizedMap(new HashMap<>());
		body = Collections.synchronizedMap(new HashMap<>());
		headerSerializableSyncObject = new Object();
		bodySerializableSyncObject = new Object();
		headerElementCount = 0;
		bodyElementCount = 0;
	}
	
	/**
	 * This function returns the total number of items in the header. This is used for serialization.
	 * @return The number of entries in the Message header
	 */
	public int getHeaderElementCount() {
		return headerElementCount;
	}
	
	/**
	 * This function returns the total number of items in the body. This is used for serialization.
	 * @return The number of entries in the Message body
	 */
	public int getBodyElementCount() {
		return bodyElementCount;
	}
	
	/**
	 * This is a static function for client to get the Message object and be able to get the information out of it.
	 * @param serializedMessage The serialized form of the message
	 * @return The message whose entries are deserialized on demand
	 * @throws IOException If the serialized data cannot be read
	 */
	public static Message deserialize(byte[] serializedMessage) throws IOException{
		Message message = null;
		MessageSerializable serilizable = MessageSerializable.deSerializeMe(serializedMessage);
		message = new Message(serilizable);	
		return message;
	}
	
	/**
	 * This function is used to serialize the entire message and then this serialized is used as the 
	 * serilaized bits for the Message.
	 * @return The serialized form of the message
	 * @throws IOException
	 */
	public byte[] serialize() throws IOException {
		//Before the message goes on wire, the senddTime should be set
		this.setSendTime(new Date().getTime());
		
		// Every call overwrites the send time, so the bytes carry the time of this call. Only the
		// first call raises the header count.
		return serializableMessage.serialize(this);
	}
	
	@Override
	public String toString(){
		StringBuilder stringForm = new StringBuilder();
		// Only entries already in the maps are shown. On a deserialized message, keys that have
		// not been read yet are absent.
		stringForm.append("HEADER: ").append(header).append(" BODY: ").append(body);
		return stringForm.toString();
	}
	
	/**
	 * This function is used by MessageSerializable when serizing the object.
	 * @return The map containing the header fields
	 */
	public Map<String, MessageEntry> getHeaders(){
		// This is the live map. Entries put through it bypass headerElementCount, so the count no
		// longer matches the map.
		return header;
	}
	
	/**
	 * This function is used by MessageSerializable when serizing the object.
	 * @return The map containing the body fields
	 */
	public Map<String, MessageEntry> getBody(){
		// This is the live map. Entries put through it bypass bodyElementCount.
		return body;
	}
	
	/**
	 * This is a generic function to add any entry to the header of the message
	 * @param key the key for the entry
	 * @param entry the object of MessageEntry with value and its type 
	 */
	public void setHeaderMessage(String key, MessageEntry entry){
		MessageEntry oldEntry = header.put(key, entry);
		// put returns null both for a new key and for a key that held a null entry, so both cases
		// add to the count. Replacing an existing entry adds nothing, even when the new entry's
		// type is ARRAY_RECORDS. Example: a STRING entry adds 1 and a new ARRAY_RECORDS entry adds
		// 2.
		if(oldEntry == null){
			//If the key added previously, then don't increase the length
			headerElementCount++;
			if(entry != null && SupportedDataTypes.ARRAY_RECORDS == entry.getDataType()){
				//Two entries, first for actual data and second for dataFieldNames
				headerElementCount++;
			}
		}
	}
	
	/**
	 * This function provides a means to read the value of an entry in the header
	 * @param key The key for which the value is passed
	 * @param dataType The data type as the value is always passed and retrieved as an Object
	 * @return The value for the key in the header 
	 */
	public Object getHeaderMessage(String key, SupportedDataTypes dataType){
		//First check if the key is in the map object. If so return that
		MessageEntry entry = header.get(key);
		
		//In case the header is null, then we need to sync the de-serialization of a serialized object
		//and the updating of the header object.
		if(entry == null){
			//Ok so we need to get the value from the de-serialized object
			synchronized (headerSerializableSyncObject) {
				//We will one more time search the entry as to avoid least a single repeat of de-serialization
				entry = header.get(key);
				Object value = null;
				//If needed now repeat the de-serialization
				if(entry == null){
					//Use the De-serializable object to extract the entry object out
					value = serializableMessage.getDeserializedHeaderValue(key, dataType);
					
					//Create a Message Entry object to pass it back and as one
					//object will have data type and one its value
					entry = new MessageEntry(value, dataType);
					
					//We will put this object within the header map so that next time
					//we don't have to de-serialize the data.
					if(value != null){
						// Null results are not cached, so every later read of such a key
						// deserializes again. A cached entry keeps the dataType of the first
						// non-null read.
						header.put(key, entry);
					}
				}
			}	
		}
		// entry is never null at this point. The result is null when the serialized lookup yields
		// null.
		return entry.getValue();
	}
	
	/**
	 * This is a generic function to add any entry to the body of the message
	 * @param key the key for the entry
	 * @param entry the object of MessageEntry with value and its type 
	 */
	public void setBodyMessage(String key, MessageEntry entry){
		MessageEntry oldEntry = body.put(key, entry);
		// The counting rules match setHeaderMessage: null entries and replacements are treated the
		// same way.
		if(oldEntry == null){
			//If the key was added previously, then don't increase the length
			bodyElementCount++;
			if(entry != null && SupportedDataTypes.ARRAY_RECORDS == entry.getDataType()){
				//Two data object, 1st with actual data and 2 with field names
				bodyElementCount++;
			}
		}
	}
	
	/**
	 * This is an helper function that can be used by any components working with Message to get the value
	 * on the generic message object.
	 * @param key the key for which the value is set
	 * @param dataType The data type as the value is always passed and retrieved as an Object
	 * @return the value of the entry in the body
	 */
	public Object getBodyMessage(String key, SupportedDataTypes dataType){
		//First check if the key is in the map object. If so return that
		MessageEntry entry = body.get(key);

		//In case the body is null, then we need to sync the de-serialization of a serialized object
		//and the updating of the body object.
		if(entry == null){
			//Ok so we need to get the value from the de-serialized object
			synchronized (bodySerializableSyncObject) {
				//We will one more time search the entry as to avoid least a single repeat of de-serialization
				entry = body.get(key);
				Object value = null;
				//If needed now repeat the de-serialization
				if(entry == null){
					//Use the De-serializable object to extract the entry object out
					value = serializableMessage.getDeserializedBodyValue(key, dataType);
					
					//Create a Message Entry object to pass it back and as one
					//object will have data type and one its value
					entry = new MessageEntry(value, dataType);
					
					//We will put this object within the body map so that next time
					//we don't have to de-serialize the data.
					if(value != null){
						// Same caching rule as the header: null values are deserialized again on
						// every read.
						body.put(key, entry);
					}
				} 
			}	
		}
		return entry.getValue();
	}
	
	/**
	 * This method is used to set the API Version on the header
	 * @param version The API version of the message
	 */
	private void setAPIVersion(String version){
		setHeaderMessage(MessageHeaderBodyKeys.KEY_API_VERSION, new MessageEntry(version, SupportedDataTypes.STRING));
	}
	
	/**
	 * This method sets the invocation id of the message so as to track it and also to pass as the correlation id for the response
	 * @param invocationID The invocation ID to be sent along the request
	 */
	private void setInvocationID(String invocationID){
		setHeaderMessage(MessageHeaderBodyKeys.KEY_INVOCATION_ID, new MessageEntry(invocationID, SupportedDataTypes.STRING));
	}
	
	/**
	 * This method sets the send time for the current message
	 * @param timeInMillis The current time in the platform
	 */
	private void setSendTime(long timeInMillis){
		// serialize passes Date.getTime(), which is milliseconds since the epoch.
		setHeaderMessage(MessageHeaderBodyKeys.KEY_SEND_TIME_EPOCH, new MessageEntry(timeInMillis, SupportedDataTypes.LONG));
	}
	
	/**
	 * This sets the current Message state of the message
	 * @param currentState The new state of the message
	 */
	public void setCurrentMessageState(MessageState currentState){
		currentMessageState = currentState;
	}
	
	/**
	 * This returns the current Message state of the message
	 */
	public MessageState getCurrentMessageState(){
		return currentMessageState;
	}
	
	/**
	 * This function provides a means to read the value for the api version
	 * @return The "API Version" value for the header 
	 */
	public String getAPIVersion(){
		return (String) getHeaderMessage(MessageHeaderBodyKeys.KEY_API_VERSION, SupportedDataTypes.STRING);
	}
	
	/**
	 * This function provides a means to read the value for the correlation id
	 * @return The "correlation id" value for the header 
	 */
	public String getCorrelationID(){
		// No setter for this key exists in this class; the value comes from setHeaderMessage or
		// from the serialized data.
		return (String) getHeaderMessage(MessageHeaderBodyKeys.KEY_CORRELATION_ID, SupportedDataTypes.STRING);
	}
	
	/**
	 * This function provides a means to read the value for the response type of the call
	 * @return The "response type" value of the call 
	 */
	public ResponseType getResponseType(){
		String responseType = (String) getHeaderMessage(MessageHeaderBodyKeys.KEY_RESPONSE_TYPE, SupportedDataTypes.STRING);
		ResponseType type = ResponseType.NOT_SET;
		if(responseType != null && !responseType.isEmpty()){
			// Only null or empty gives NOT_SET. Any other string must match a constant name
			// exactly, case included, or valueOf throws IllegalArgumentException.
			type = ResponseType.valueOf(responseType);
		}
		return type;
	}
	
	/**
	 * This function provides a means to read the value for the request type of the call
	 * @return The value of the call type 
	 */
	public CallType getCallType(){
		String callType = (String) getHeaderMessage(MessageHeaderBodyKeys.KEY_CALL_TYPE, SupportedDataTypes.STRING);
		// A missing or empty call type reads as REQUEST.
		CallType type = CallType.REQUEST;
		if(callType != null && !callType.isEmpty()){
			// A string that is not exactly REQUEST or RESPONSE makes valueOf throw
			// IllegalArgumentException.
			type = CallType.valueOf(callType);
		}
		return type;
	}
	
	/**
	 * @return the invocationID a guid generate automatically when the operation/service was invoked
	 */
	public String getInvocationID() {
		return (String) getHeaderMessage(MessageHeaderBodyKeys.KEY_INVOCATION_ID,  SupportedDataTypes.STRING);
	}
	
	/**
	 * @return the type of operation or event
	 */
	public BusinessTypes getType() {
		String businessType = (String) getHeaderMessage(MessageHeaderBodyKeys.KEY_TYPE, SupportedDataTypes.STRING);
		// A missing or empty type reads as NOT_SET. Any other string must match a BusinessTypes
		// constant name exactly.
		BusinessTypes type = BusinessTypes.NOT_SET;
		if(businessType != null && !businessType.isEmpty()){
			type = BusinessTypes.valueOf(businessType);
		}
		return type;
	}
}
