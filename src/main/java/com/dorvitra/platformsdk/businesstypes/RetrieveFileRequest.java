package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * Instances of this class hold information about the request message 
 * informing some other component to get the named file stored on local disc.
 *
 */
@SuppressWarnings("serial")
public class RetrieveFileRequest extends RequestMessage {

	/**
	 * constructor of type RetrieveFileRequest
	 */
	public RetrieveFileRequest() {
		super();
		// The type is set after super() so the message is tagged as a retrieve-file request.
		setType(BusinessTypes.RETRIEVE_FILE_REQUEST);
	}

	/**
	 * constructor of type RetrieveFileRequest
	 * @param message
	 */
	RetrieveFileRequest(Message message) {
		// Wraps an existing message. The type is not reset here.
		super(message);
	}
	
	/**
	 * Sets the unique file identifier.
	 * @param fileIdentifier The file identifier.
	 */
	public void setFileIdentifier(String fileIdentifier) {
		// A null or empty identifier throws, and no entry is written.
		if (null != fileIdentifier && !fileIdentifier.isEmpty()) {
			this.setBodyMessage("FILE_IDENTIFIER", new MessageEntry(fileIdentifier, SupportedDataTypes.STRING));
		} else {
			throw new IllegalArgumentException("fileIdentifier cannot be null or empty");
		}
	}

	/**
	 * Gets the unique file identifier.
	 * @return The file identifier.
	 */
	public String getFileIdentifier() {
		return (String) this.getBodyMessage("FILE_IDENTIFIER", SupportedDataTypes.STRING);
	}
	
	/**
	 * Gets the persistSourceFile flag.
	 * @return The boolean value of persistSourceFile
	 */
	public boolean isPersistSourceFile() {		
		// The entry is read twice. A stored Boolean is returned as-is.
		if(getBodyMessage("PERSIST_SOURCE_FILE", SupportedDataTypes.BOOLEAN) != null) {
			return (Boolean)getBodyMessage("PERSIST_SOURCE_FILE", SupportedDataTypes.BOOLEAN);
		} 
		//Returning true if the persistSourceFile is not set
		return true;		 
	}	
	
	/**
	 * Sets the boolean value of persistSourceFile Flag
	 * @param persistSourceFile the flag to persist source file
	 */
	public void setPersistSourceFile(boolean persistSourceFile) {		
		// Storing false is the only way isPersistSourceFile returns false, because an absent entry
		// reads as true.
		this.setBodyMessage("PERSIST_SOURCE_FILE", new MessageEntry(persistSourceFile, SupportedDataTypes.BOOLEAN));
	}
}
