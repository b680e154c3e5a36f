package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Title: StoreFileResponse
 * </p>
 * <p>
 * Description: StoreFileResponse is a sub type of {@link ResponseMessage}.
 * Returns the file identifier after successfully storing the file in the
 * central repository. File can be fetched back using this file identifier.
 * </p>
 */
public class StoreFileResponse extends ResponseMessage {

	public StoreFileResponse(StoreFileRequest storeFileRequest) {
		// Built from the request it answers, through the ResponseMessage constructor.
		super(storeFileRequest);
		setType(BusinessTypes.STORE_FILE_RESPONSE);
	}

	StoreFileResponse(Message m) {
		super(m);
	}

	public void setFileIdentifier(String fileIdentifier) {
		// Null and empty identifiers are rejected, because the identifier is what fetches the file
		// back.
		if (null == fileIdentifier || fileIdentifier.isEmpty()) // Verify file
																// identifier
																// is not null
																// or empty
			throw new IllegalArgumentException("fileIdentifier cannot be null or empty");

		setBodyMessage("FILE_IDENTIFIER", new MessageEntry(fileIdentifier, Message.SupportedDataTypes.STRING));
	}

	public String getFileIdentifier() {
		return (String) getBodyMessage("FILE_IDENTIFIER", Message.SupportedDataTypes.STRING);
	}

}
