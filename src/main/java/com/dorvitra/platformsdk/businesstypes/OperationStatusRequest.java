/*
 * Request message asking for an operation's status, identified by operation ID and invocation ID
 * header entries; the public constructor only sets the message type, so callers set both IDs
 * afterwards.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

public class OperationStatusRequest extends RequestMessage {

	public OperationStatusRequest() {
		setType(BusinessTypes.OPERATION_STATUS_REQUEST);
	}

	OperationStatusRequest(Message message) {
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

}
