package com.dorvitra.platformsdk.businesstypes;

/**
 * This class is used for the message and represents the entry for a key within the message's field.
 * For example header (map) within the message object will have the entries corresponding to any number of keys and their values.
 */
public class MessageEntry{
	
	/**
	 * The value of the Message Entry
	 */
	private Object value;
	
	/**
	 * The data type of the value. The reason to add it separately is that the value
	 * can be null but the data type can be not.
	 */
	private Message.SupportedDataTypes dataType = Message.SupportedDataTypes.STRING;
	
	/**
	 * Gets the datatype of the message entry
	 */
	public Message.SupportedDataTypes getDataType(){
		return dataType;
	}
	
	/**
	 * Constructor to create a message field entry with the message and that entries data-type.
	 * @param value The value of the message entry
	 * @param dataType The data type of the value. 
	 */
	public MessageEntry(Object value, Message.SupportedDataTypes dataType){
		this.value = value;
		// This always replaces the STRING default above, even with null.
		this.dataType = dataType;
	}
	
	@Override
	public String toString(){
		// The value and the type name are joined with no separator, so 5 with INTEGER gives
		// "5INTEGER". A null dataType throws NullPointerException here.
		return value+""+dataType.name();
	}
	
	
	/**
	 * Gets the value of the message entry. 
	 */
	public Object getValue(){
		return value;
	}
	
}
