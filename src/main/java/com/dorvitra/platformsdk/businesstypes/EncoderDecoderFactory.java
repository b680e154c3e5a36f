/*
 * Hands out single shared encoder and decoder instances for version "1.0.0" (any case) or an empty
 * string. Any other version yields null, and a null version throws NullPointerException.
 */
package com.dorvitra.platformsdk.businesstypes;

public class EncoderDecoderFactory {
	
	private static Encoder_1_0_0 encoder = new Encoder_1_0_0();
	private static Decoder_1_0_0 decoder = new Decoder_1_0_0();

    private EncoderDecoderFactory(){
    	
    }

    public static IEncoder getEncoder(String destinationVersion){
    
    	IEncoder returnValue = null;
        if(destinationVersion.isEmpty() || destinationVersion.equalsIgnoreCase("1.0.0")){
            returnValue = encoder;
        }

        return returnValue;
    }
    
    public static IDecoder getDecoder(String sourceVersion){

        IDecoder returnValue = null;
        if(sourceVersion.isEmpty() || sourceVersion.equalsIgnoreCase("1.0.0")){
            returnValue = decoder;
        }

        return returnValue;
    }
}
