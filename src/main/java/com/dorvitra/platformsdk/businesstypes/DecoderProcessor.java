package com.dorvitra.platformsdk.businesstypes;

import java.io.IOException;

/**
 * Deserializing must come first, because the decoder is chosen from the API version that the raw
 * message carries.
 */
class DecoderProcessor
{
	private DecoderProcessor()
	{
		
	}
	
	/**
	 * Converts the byte[] containing serialized representation of the object into the Message object representing the object.
	 * 
	 * @param serializedData byte [] containing serialized representation of the object is passed in as the input parameter.
	 *
	 * @return the Message object corresponding to the serialized data object is returned to the caller.
	 */
	static Message decode (byte[] serializedData) throws IOException
	{
		//de-serialize the data
		final Message message = Message.deserialize(serializedData);
		
		//get corresponding decoder
		final IDecoder decoder = EncoderDecoderFactory.getDecoder(message.getAPIVersion());
		
		//decode the object and return it
		return decoder.decode(message);
	}
}
