/*
 * Checked exception for failures in sending dataset metadata requests; it reports only its detail
 * message.
 */
package com.dorvitra.platformsdk.businesstypes;

public class SendDatasetMetaDataRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public SendDatasetMetaDataRequestException() {
		super();
	}

	public SendDatasetMetaDataRequestException(String message) {
		super(message);
	}

	/**
	 * Throwable stores the cause's toString as the message, which toString below then prints.
	 */
	public SendDatasetMetaDataRequestException(Throwable cause) {
		super(cause);
	}

	@Override
	public String toString() {
		return super.getMessage();
	}
}
