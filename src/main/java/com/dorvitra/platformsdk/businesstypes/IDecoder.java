/*
 * Converts a message from a source version; EncoderDecoderFactory selects the implementation.
 */
package com.dorvitra.platformsdk.businesstypes;

public interface IDecoder {

	public Message decode(Message inputMessage);
	
}
