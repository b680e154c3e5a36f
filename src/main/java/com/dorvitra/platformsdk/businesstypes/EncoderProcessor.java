/*
 * Picks the encoder for the destination version, converts the message with it and serializes the
 * result; an unsupported version gives a null encoder and a NullPointerException.
 */
package com.dorvitra.platformsdk.businesstypes;

import java.io.IOException;

class EncoderProcessor {
	
	private EncoderProcessor(){
		
	}
	
	static byte[] encode(Message inputMessage, String destinationVersion) throws IOException{
		
		 IEncoder encoder = EncoderDecoderFactory.getEncoder(destinationVersion);
		 
		 Message newDownVersionedMessage = encoder.encode(inputMessage);
		 
		 return newDownVersionedMessage.serialize();
		
	}

}
