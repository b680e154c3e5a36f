package com.dorvitra.platformsdk.businesstypes;

import java.io.File;

/**
 * <p>
 * Title: StoreFileRequest
 * </p>
 * <p>
 * Description: StoreFileRequest is a sub type of {@link RequestMessage}.
 * Responsible to intimate central repository about the file path to be stored
 * in it. After storing file in central repository, {@link StoreFileResponse}
 * will have file identifier to fetch it.
 * </p>
 */
public class StoreFileRequest extends RequestMessage {

	public StoreFileRequest() {
		// Sets the request type; a copied message keeps whatever type it already had.
		setType(BusinessTypes.STORE_FILE_REQUEST);
	}

	StoreFileRequest(Message m) {
		super(m);
	}

	/**
	 * Sets file path of file to be stored in central repository.
	 * 
	 * @param filePath
	 *            file path to be stored in central repository
	 */
	public void setFilePath(String filePath) {
		// Checks run in order: non-empty, exists, not a directory. Any failure throws before
		// storing, so the previous path is kept.
		if (null == filePath || filePath.isEmpty()) // Verify file path is not
													// null or empty
			throw new IllegalArgumentException("filePath cannot be null or empty");
		// Existence is checked only now, on this machine. Only the path string is stored, so the
		// file must still be there when it is read.
		File file = new File(filePath);
		if (!file.exists())
			throw new IllegalArgumentException("File does not exist at specified filePath");
		if (file.isDirectory())
			throw new IllegalArgumentException("Directory can't be stored.");
		setBodyMessage("FILE_PATH", new MessageEntry(filePath, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Returns file path of file to be stored in central repository.
	 * 
	 * @return file path
	 */
	public String getFilePath() {
		return (String) getBodyMessage("FILE_PATH", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Sets file name of the stored file
	 * 
	 * @param fileName
	 *            file name of stored file
	 */
	public void setFileName(String fileName) {
		if (null == fileName || fileName.isEmpty()) // Verify file name is not
													// null or empty
			throw new IllegalArgumentException("fileName cannot be null or empty");
		setBodyMessage("FILE_NAME", new MessageEntry(fileName, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Returns file name of the stored file.
	 * 
	 * @return file name
	 */
	public String getFileName() {
		return (String) getBodyMessage("FILE_NAME", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Sets expiration time in mill seconds after which file is removed from
	 * central repository.
	 * 
	 * @param fileExiprationPeriod
	 *            expiration time in mill second.
	 */
	public void setFileExpirationPeriod(long fileExiprationPeriod) {
		// Zero is rejected too, so the smallest accepted period is 1 ms.
		if (fileExiprationPeriod <= 0) // Verify expiration time period is
										// positive
			throw new IllegalArgumentException("fileExiprationPeriod cannot be negative or zero.");

		setBodyMessage("FILE_EXPIRY_TIME", new MessageEntry(fileExiprationPeriod, Message.SupportedDataTypes.LONG));
	}

	/**
	 * Returns expiration time in mill seconds after which file is removed from
	 * central repository.
	 * 
	 * @return expiration time in mill seconds
	 */
	public long getFileExpirationPeriod() {
		// The value is cast to Long and unboxed, so a null result from getBodyMessage throws
		// NullPointerException.
		return (Long) getBodyMessage("FILE_EXPIRY_TIME", Message.SupportedDataTypes.LONG);
	}

}
