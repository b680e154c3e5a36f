/*
 * Reply to a state-change request. It keeps the current operation state and the abort initiator as
 * enum constant names in the string body fields OP_STATE and OP_ABORT_INITIATOR, and reads them
 * back by name with valueOf.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

public class OperationStateChangeResponse extends ResponseMessage {

	/**
	 * Copies the request's abort initiator. The null check skips the copy when no request is
	 * given.
	 */
	public OperationStateChangeResponse(OperationStateChangeRequest operationStateChangeRequest) {
		super(operationStateChangeRequest);
		setType(BusinessTypes.OPERATION_STATE_CHANGE_RESPONSE);
		if(operationStateChangeRequest != null){
			// Without this copy, getAbortInitiator would fall back to USER whatever the request
			// held.
			setAbortInitiator(operationStateChangeRequest.getAbortInitiator());
		}
	}

	OperationStateChangeResponse(Message message) {
		super(message);
	}

	public void setCurrentOperationState(OperationStateEnum operationState){
		// A null state throws NullPointerException at toString.
		setBodyMessage("OP_STATE", new MessageEntry(operationState.toString(), SupportedDataTypes.STRING));
	}

	/**
	 * A missing field reads as NOT_SET. An unknown name makes valueOf throw.
	 */
	public OperationStateEnum getCurrentOperationState(){
		Object value = getBodyMessage("OP_STATE", SupportedDataTypes.STRING);
		if(null==value){
			return OperationStateEnum.NOT_SET;
		}
		return OperationStateEnum.valueOf((String) value);
	}

	public void setAbortInitiator(AbortInitiatorEnum abortInitiatedBy){
		setBodyMessage("OP_ABORT_INITIATOR", new MessageEntry(abortInitiatedBy.toString(), SupportedDataTypes.STRING));
	}
	
	/**
	 * A missing field reads as USER, the same default the request uses. An unknown name makes
	 * valueOf throw IllegalArgumentException.
	 */
	public AbortInitiatorEnum getAbortInitiator(){
		Object value = getBodyMessage("OP_ABORT_INITIATOR", SupportedDataTypes.STRING);
		if(null==value){
			return AbortInitiatorEnum.USER;
		}
		return AbortInitiatorEnum.valueOf((String) value);
	}

}
