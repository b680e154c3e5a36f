package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * Instances of this class hold information about the response message 
 * to a request to retrieve the named file stored on local disc.
 *
 */
public class RetrieveFileResponse extends ResponseMessage {
	/**
	 * constructor of type RetrieveFileResponse
	 * @param retrieveFileRequest
	 */
	public RetrieveFileResponse(RetrieveFileRequest retrieveFileRequest) {
		// super() copies the correlation ID, service IDs, expiration and routing from the request.
		// It throws if the request is null or has no invocation ID.
		super(retrieveFileRequest);
		setType(BusinessTypes.RETRIEVE_FILE_RESPONSE);
	}
	
	/**
	 * contructor of type RetrieveFileResponse
	 * @param message
	 */
	RetrieveFileResponse(Message message) {
		super(message);
	}
		
	/**
	 * Sets the file name
	 * @param fileName the name of the file which is to be set.
	 */
	public void setFileName(String fileName) {
		if (null != fileName && !fileName.isEmpty()) {
			this.setBodyMessage("FILE_NAME", new MessageEntry(fileName, SupportedDataTypes.STRING));
		} else {
			throw new IllegalArgumentException("fileName cannot be null or empty");
		}
	}

	/**
	 * Gets the name of the file which was set using setFileName method.
	 * @return The name of the file.
	 */
	public String getFileName() {
		return (String) this.getBodyMessage("FILE_NAME", SupportedDataTypes.STRING);
	}

	/**
	 * Set the length of the file in binary form.
	 * @param fileLength The length of the file.
	 */
	public void setFileLength(long fileLength) {
		// Zero is accepted, so an empty file can be described. Only negative lengths throw.
		if (fileLength < 0) {
			throw new IllegalArgumentException("fileLength can not be negative.");
		} else {
			this.setBodyMessage("FILE_LENGTH", new MessageEntry(fileLength, SupportedDataTypes.LONG));
		}
	}

	/**
	 * Gets the length of the file in binary form.
	 * @return The length of the file.
	 */
	public long getFileLength() {
		// Unlike getExpirationPeriod, there is no default. The stored value is unboxed directly,
		// so call only after setFileLength.
		return (Long) this.getBodyMessage("FILE_LENGTH", SupportedDataTypes.LONG);
	}
}
