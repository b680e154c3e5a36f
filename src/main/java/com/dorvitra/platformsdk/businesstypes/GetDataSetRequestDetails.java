package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * This class represents the mandatory and optional request details for including to request invocation when invoking request operation {@link GetDataSetOperation}.
 */
public class GetDataSetRequestDetails extends RequestMessage {
	
    /**
     * Constructor to create Data Set get Request Details. If required, other request details will be specified later but before invocation through setter. 
     * */
	public GetDataSetRequestDetails(){
        // Only the type is set here. Data set ID, correlation ID and the other details go through
        // setters before invocation.
        setType(BusinessTypes.GET_DATA_SET_REQUEST);
    }
	
	/**
	 * Wraps an existing message without setting the type.
	 */
	GetDataSetRequestDetails(Message message) {
		super(message);
	}	

	/**
	 * Sets the Data set ID, as {@code DSID} for Pull Operation.
	 * @param dst Source Data Set Plugin ID, as {@link DataSetIDBase#getUniqueDataSetID()} field of DataSetID instance
	 */
	public void setDataSetID(String dst){
		
		if(null != dst && !dst.isEmpty()){
			setBodyMessage("DSID", new MessageEntry(dst, SupportedDataTypes.STRING));
		}
		else{		
			throw new IllegalArgumentException("Data set id cannot be null or empty");
		}
	}
	
	/**
	 * Gets the Data Set ID, as {@code DSID} for Pull Operation.
	 * @return Source Data Set Plugin ID, as {@link DataSetIDBase#getUniqueDataSetID()} field of DataSetID instance
	 */
	public String getDataSetID(){
		return (String) getBodyMessage("DSID", SupportedDataTypes.STRING);
	}
	
    /**
     * Rejects null or empty, so a stored DST entry is never empty.
     */
    public void setDSTId(String datasetTypeId){
        if(null == datasetTypeId || datasetTypeId.isEmpty()){
            throw new IllegalArgumentException("Dataset Type cannot be null or empty");
        }
        setBodyMessage("DST", new MessageEntry(datasetTypeId, SupportedDataTypes.STRING));
    }
    
    public String getDSTId(){
        return (String) getBodyMessage("DST", SupportedDataTypes.STRING);
    }
	
	
	/**
	 * Sets the Data set version
	 * @param version Data set version
	 */
	public void setDataSetVersion(int version){
		setBodyMessage("DS_Version", new MessageEntry(version, SupportedDataTypes.INTEGER));
	}
	/**
	 * Gets the Data set version
	 * @return Data set version, or -1 if not set
	 */
	public int getDataSetVersion(){
		Object version = getBodyMessage("DS_Version", SupportedDataTypes.INTEGER);
		if(null == version) {
			return -1;
		}
		return (int)version;
	}

	/**
	 * Sets the Correlation Id, as {@code CORRELATION_ID} for Pull Operation.
	 * @param correlationID Correlation ID
	 */
	public void setCorrelationID(String correlationID){
		if(null != correlationID && !correlationID.isEmpty()) {
			setHeaderMessage("CORRELATION_ID", new MessageEntry(correlationID, SupportedDataTypes.STRING));
		}else{
            throw new IllegalArgumentException("Correlation ID cannot be null or empty");
         }
	}
	@Override
	public String getCorrelationID() {
		return (String)getHeaderMessage("CORRELATION_ID", SupportedDataTypes.STRING);			
	}

}
