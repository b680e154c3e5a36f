/*
 * Converts a message for a destination version before EncoderProcessor serializes it.
 */
package com.dorvitra.platformsdk.businesstypes;

public interface IEncoder {

	public Message encode(Message inputMessage);
	
}
