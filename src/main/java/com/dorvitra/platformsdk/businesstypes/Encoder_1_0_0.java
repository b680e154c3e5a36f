package com.dorvitra.platformsdk.businesstypes;

public class Encoder_1_0_0 implements IEncoder{

	/**
	 * Returns the same instance unchanged, so callers see any later edits to the input.
	 */
	@Override
	public Message encode(Message inputMessage) {
		//Down versioning logic for older messages should be implemented here.
		return inputMessage;
	}

}
