package com.dorvitra.platformsdk.businesstypes;

/**
 * Identity decoder: it returns the same Message instance, unaltered.
 */
public class Decoder_1_0_0 implements IDecoder
{
	/**
	 * Returns the input message unchanged.
	 */
	@Override
	public Message decode(Message inputMessage)
	{
		return inputMessage;
	}
}
