/*
 * Request message that asks to change an operation's state, identified by operation ID and
 * invocation ID in the header, with the target state and abort initiator as strings in the body.
 * The public constructor stores NOT_SET and USER, and the getters fall back to those same values
 * when a body entry is absent, as it can be for a message wrapped by the package-private
 * constructor.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

public class OperationStateChangeRequest  extends RequestMessage {

	public OperationStateChangeRequest() {
		setType(BusinessTypes.OPERATION_STATE_CHANGE_REQUEST);
		setNewOperationState(OperationStateEnum.NOT_SET);
		setAbortInitiator(AbortInitiatorEnum.USER);
	}

	OperationStateChangeRequest(Message message) {
		super(message);
	}

	public String getOperationID(){
		return (String) getHeaderMessage("OP_ID", SupportedDataTypes.STRING);
	}

	public void setOperationID(String operationID){
		// Null or empty IDs throw IllegalArgumentException before anything is written to the
		// header.
		if(null==operationID || operationID.isEmpty()){
			throw new IllegalArgumentException("Operation ID cannot be null or empty");
		}
		setHeaderMessage("OP_ID", new MessageEntry(operationID, SupportedDataTypes.STRING));
	}
	
	public void setOperationInvocationID(String operationInvocationID){
		if(null==operationInvocationID || operationInvocationID.isEmpty()){
			throw new IllegalArgumentException("Operation Invocation ID cannot be null or empty");
		}
		setHeaderMessage("OP_INVOCATION_ID", new MessageEntry(operationInvocationID, SupportedDataTypes.STRING));
	}
	
	public String getOperationInvocationID() {
		return (String) getHeaderMessage("OP_INVOCATION_ID", SupportedDataTypes.STRING);
	}

	public void setNewOperationState(OperationStateEnum operationState){
		// Stored as the constant's name; a null state throws NullPointerException at toString.
		setBodyMessage("OP_STATE", new MessageEntry(operationState.toString(), SupportedDataTypes.STRING));
	}

	public OperationStateEnum getNewOperationState(){
		Object value = getBodyMessage("OP_STATE", SupportedDataTypes.STRING);
		if(null==value){
			return OperationStateEnum.NOT_SET;
		}
		// valueOf throws IllegalArgumentException unless the stored text is an exact constant
		// name, so lowercase "pause" fails.
		return OperationStateEnum.valueOf((String) value);
	}

	public void setAbortInitiator(AbortInitiatorEnum abortInitiatedBy){
		setBodyMessage("OP_ABORT_INITIATOR", new MessageEntry(abortInitiatedBy.toString(), SupportedDataTypes.STRING));
	}
	
	public AbortInitiatorEnum getAbortInitiator(){
		Object value = getBodyMessage("OP_ABORT_INITIATOR", SupportedDataTypes.STRING);
		if(null==value){
			return AbortInitiatorEnum.USER;
		}
		return AbortInitiatorEnum.valueOf((String) value);
	}

}
