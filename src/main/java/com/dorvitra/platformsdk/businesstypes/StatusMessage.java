package com.dorvitra.platformsdk.businesstypes;

import java.util.List;

/**
 * <p>
 * Title: StatusMessage
 * <p>
 * Description: StatusMessage is a sub type of {@link ResponseMessage}. User has
 * the ability to detect the status of operation as Success and Failed.
 */
public class StatusMessage extends ResponseMessage {

	/**
	 * Constructor
	 */
	public StatusMessage(TransferDataSetDetails dataSetDetails) {
		super(dataSetDetails);
		setType(BusinessTypes.TRANSFER_DATA_SET_RESPONSE);
	}

	/**
	 * Constructor
	 */
	public StatusMessage(TransferCancelDetails cancelDetails) {
		super(cancelDetails);
		setType(BusinessTypes.TRANSFER_CANCEL_RESPONSE);
	}

	public StatusMessage(GetDataSetRequestDetails dataSetDetails) {
		super(dataSetDetails);
		setType(BusinessTypes.GET_DATA_SET_RESPONSE);
	}

	public StatusMessage(ProcessDataSetRequest dataSet) {
		super(dataSet);
		// Process, update and delete requests all share the generic STATUS_MESSAGE type.
		setType(BusinessTypes.STATUS_MESSAGE);
	}

	public StatusMessage(UpdateDataSetRequest dataSet) {
		super(dataSet);
		setType(BusinessTypes.STATUS_MESSAGE);
	}

	public StatusMessage(DeleteDataSetRequest dataSet) {
		super(dataSet);
		setType(BusinessTypes.STATUS_MESSAGE);
	}

	public StatusMessage(ProcessDataSetMetaDataRequest dataSetMetaData) {
		super(dataSetMetaData);
		setType(BusinessTypes.STATUS_MESSAGE);
		// Only the metadata constructor also sets the call type to RESPONSE explicitly.
		setCallType(Message.CallType.RESPONSE);
	}

	/**
	 * Wraps an existing message without setting a type, so the type of m is kept.
	 */
	StatusMessage(Message m) {
		super(m);
	}

	/**
	 * Sets list of failed record ids.
	 * 
	 * @param failedRecordIds list of failed record id
	 */
	public void setFailedRecordIds(List<String> failedRecordIds) {
		// An empty list is rejected, so a message never carries an empty FAILED_RECORD_IDS entry.
		if (null == failedRecordIds || failedRecordIds.isEmpty())
			// Verify failed record ids are not null or empty
			throw new IllegalArgumentException("Failed Record Ids cannot be null or empty");

		setBodyMessage("FAILED_RECORD_IDS", new MessageEntry(failedRecordIds, Message.SupportedDataTypes.STRING_ARRAY));
	}

	/**
	 * Returns failed record ids.
	 * 
	 * @return list of failed record id
	 */
	@SuppressWarnings("unchecked")
	public List<String> getFailedRecordIds() {
		// Unchecked cast of the STRING_ARRAY entry stored by setFailedRecordIds.
		return (List<String>) getBodyMessage("FAILED_RECORD_IDS", Message.SupportedDataTypes.STRING_ARRAY);
	}
}
