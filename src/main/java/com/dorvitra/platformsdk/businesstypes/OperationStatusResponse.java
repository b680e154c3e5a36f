/*
 * Response to a status request that reports an operation's status, progress percentage and number
 * of generated records as body entries, keyed by the operation and invocation IDs in the header.
 * The public constructor copies only the operation ID from the request, so the invocation ID must
 * be set separately. The numeric getters return 0 and getOperationStatus returns NOT_SET when the
 * body entry is absent.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

public class OperationStatusResponse extends ResponseMessage {

	public OperationStatusResponse(OperationStatusRequest operationStatusRequest){
		super(operationStatusRequest);
		setType(BusinessTypes.OPERATION_STATUS_RESPONSE);	
		setOperationID(operationStatusRequest.getOperationID());
	}

	OperationStatusResponse(Message message) {
		super(message);
	}

	public String getOperationID(){
		return (String) getHeaderMessage("OP_ID", SupportedDataTypes.STRING);
	}

	void setOperationID(String operationID){
		setHeaderMessage("OP_ID", new MessageEntry(operationID, SupportedDataTypes.STRING));
	}

	public void setOperationInvocationID(String operationInvocationID){
		// Null or empty invocation IDs throw IllegalArgumentException before the header is
		// touched.
		if(null==operationInvocationID || operationInvocationID.isEmpty()){
			throw new IllegalArgumentException("Operation Invocation ID cannot be null or empty");
		}
		setHeaderMessage("OP_INVOCATION_ID", new MessageEntry(operationInvocationID, SupportedDataTypes.STRING));
	}

	public String getOperationInvocationID() {
		return (String) getHeaderMessage("OP_INVOCATION_ID", SupportedDataTypes.STRING);
	}

	public void setProgressInPercent(double progressPercent){
		setBodyMessage("PROGPERC", new MessageEntry(progressPercent, SupportedDataTypes.DOUBLE));
	}

	public double getProgressInPercent(){
		Object value = getBodyMessage("PROGPERC", SupportedDataTypes.DOUBLE);
		if(null==value){
			return 0;
		}
		return (Double) value;
	}

	public void setTotalRecordsGenerated(long numberOfRecords){
		setBodyMessage("TOTAL_REC_GENERATED", new MessageEntry(numberOfRecords, SupportedDataTypes.LONG));
	}

	public long getTotalRecordsGenerated(){
		Object value = getBodyMessage("TOTAL_REC_GENERATED", SupportedDataTypes.LONG);
		if(null==value){
			return 0;
		}
		return (Long) value;
	}

	public void setOperationStatus(OperationStatus status){
		// NOT_SET is refused here; getOperationStatus reports NOT_SET when the entry is missing.
		if(OperationStatus.NOT_SET == status){
			throw new IllegalArgumentException("Operation status cannot be NA");
		}
		setBodyMessage("OP_STATUS", new MessageEntry(status.name(), SupportedDataTypes.STRING));
	}

	public OperationStatus getOperationStatus(){
		Object value = getBodyMessage("OP_STATUS", SupportedDataTypes.STRING);
		if(null==value){
			return OperationStatus.NOT_SET;
		}
		// Stored as the constant name and mapped back case-insensitively; text matching no
		// constant throws IllegalArgumentException.
		return OperationStatus.getEnum((String)value);
	}

}
