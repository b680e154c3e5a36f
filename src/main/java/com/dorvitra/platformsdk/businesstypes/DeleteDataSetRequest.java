/*
 * Builds and reads a delete-dataset request by storing each field as a typed entry under a fixed
 * string key in the header or body of the inherited message. The public constructor copies routing
 * info, parent invocation id and raised event name from a TransferDataSetDetails. The
 * package-private constructor wraps an existing Message instead. Setters for ids, record lists and
 * the parent invocation id reject null or empty input. Getters cast the stored object back, and
 * the event name and version fall back to "" and -1 when absent.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import java.util.List;

public class DeleteDataSetRequest extends RequestMessage {
	
	public DeleteDataSetRequest(TransferDataSetDetails transferDetails){
		// A null routing info is skipped rather than passed on to setRoutingInfo.
		if (transferDetails.getRoutingInfo() != null)
            setRoutingInfo(transferDetails.getRoutingInfo());
        // The transfer's correlation ID becomes the PR_ID header through setParentInvocationId, so
        // construction throws IllegalArgumentException when that ID is null or empty.
        initializeParam(transferDetails.getInvocationID(), transferDetails.getCorrelationID());
        // No validation here, so a null event name is stored as an entry and getEventRaised turns
        // it into "".
        setRaisedEventName(transferDetails.getRaisedEventName());
    }
	
	DeleteDataSetRequest(Message message){
		super(message);
	}
	
	private void initializeParam(String currentInvocationId,
			String parentOperationInvocationId) {
		setType(BusinessTypes.DELETE_DATA_SET_REQUEST);
		setParentInvocationId(parentOperationInvocationId);
	}
	
	public void setRaisedEventName(String dataEventRaised){
		setBodyMessage("EventRaised", new MessageEntry(dataEventRaised, SupportedDataTypes.STRING));
    }
	
	public String getEventRaised(){
        // Absence is reported as "" rather than null, so callers can compare the result without a
        // null check.
        if(null == getBodyMessage("EventRaised", SupportedDataTypes.STRING)){
            return "";
        }
        return (String) getBodyMessage("EventRaised", SupportedDataTypes.STRING);
    }
	
	/**
	 * Only non-empty lists are accepted; the list object itself is wrapped in the entry.
	 */
	public void setRecordIds(List<String> records){
        if(null == records || records.isEmpty()){
            throw new IllegalArgumentException("Records null or empty");
        }
        setBodyMessage("RECORD_IDS", new MessageEntry(records, SupportedDataTypes.ARRAY_RECORDS));
    }
	
	@SuppressWarnings("unchecked")
    public List<String> getRecordIds(){
        return (List<String>)getBodyMessage("RECORD_IDS", SupportedDataTypes.ARRAY_RECORDS);
    }
	
	@Override
    public String getCorrelationID() {
        return (String)getHeaderMessage("CORRELATION_ID", SupportedDataTypes.STRING);
    }
	
    public void setDataSetID(String datasetID){
        if(null == datasetID || datasetID.isEmpty()){
            throw new IllegalArgumentException("Dataset Id cannot be null or empty");
        }
        setBodyMessage("DSID", new MessageEntry(datasetID, SupportedDataTypes.STRING));
    }
    
    public String getDataSetID(){
        return (String) getBodyMessage("DSID", SupportedDataTypes.STRING);
    }
    
    public void setDSTId(String datasetTypeId){
        if(null == datasetTypeId || datasetTypeId.isEmpty()){
            throw new IllegalArgumentException("Dataset Type cannot be null or empty");
        }
        setBodyMessage("DST", new MessageEntry(datasetTypeId, SupportedDataTypes.STRING));
    }
    
    public String getDSTId(){
        return (String) getBodyMessage("DST", SupportedDataTypes.STRING);
    }
    

   
    public void setDataSetVersion(int version){
        setBodyMessage("DS_Version", new MessageEntry(version, SupportedDataTypes.INTEGER));
    }
 
    /**
     * Returns -1 when no version entry exists; because setDataSetVersion accepts any int, an
     * explicitly stored -1 looks the same.
     */
    public int getDataSetVersion(){
        Object version = getBodyMessage("DS_Version", SupportedDataTypes.INTEGER);
        if(null == version){
            return -1;
        }
        return (int)version;
    }
    
    /**
     * Package-private, and it writes a header entry rather than a body entry.
     */
    void setParentInvocationId(String parentInvocationId) {
        if(null == parentInvocationId || parentInvocationId.isEmpty()){
            throw new IllegalArgumentException("parentTransferID cannot be null or empty");
        }
        setHeaderMessage("PR_ID", new MessageEntry(parentInvocationId, SupportedDataTypes.STRING));
    }
    
    public String getParentInvocationId() {
        return (String)getHeaderMessage("PR_ID", SupportedDataTypes.STRING);
    }
	
}
