package com.dorvitra.platformsdk.businesstypes;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dataset records plus header flags for a PROCESS_DATA_SET_REQUEST. CR_TYPE decides whether
 * CORRELATION_ID can still be written: once it is "operation", setCorrelationID stops storing
 * values.
 */
public class ProcessDataSetRequest extends RequestMessage {
	
	/**
	 * CR_TYPE value under which setCorrelationID keeps storing new correlation IDs.
	 */
	public static final String CR_TYPE_DATASET = "dataset";
	
	/**
	 * CR_TYPE value set by initializeParam; after it, setCorrelationID calls are ignored.
	 */
	public static final String CR_TYPE_OPERATION = "operation";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessDataSetRequest.class);
	
	@Deprecated
	public ProcessDataSetRequest() {
		this.setType(BusinessTypes.PROCESS_DATA_SET_REQUEST);
		this.setDataSetToReplace(false);
		this.setCorrelationType(CR_TYPE_DATASET);
		this.setDataConversionRequired(true);
	}

	ProcessDataSetRequest(Message message) {
		super(message);
		// Forces DATA_CONVERT to true whatever the wrapped message held.
		this.setDataConversionRequired(true);
	}


	public ProcessDataSetRequest(TransferDataSetDetails transferDetails) {
		super();
		// Routing info is copied only when present, so a null leaves ROUTING_INFO unset.
		if (transferDetails.getRoutingInfo() != null) {
			setRoutingInfo(transferDetails.getRoutingInfo());
		}

		// The invocation ID becomes the correlation ID and the transfer's correlation ID becomes
		// the parent; both must be non-empty or initializeParam throws.
		initializeParam(transferDetails.getInvocationID(), transferDetails.getCorrelationID());		
		
		setRaisedEventName(transferDetails.getRaisedEventName());
	}
	
	public ProcessDataSetRequest(GetDataSetRequestDetails getDataSetDetails) {
		super();
		// With a correlation ID this takes the operation path; without one it logs and falls back
		// to the invocation ID, CR_TYPE dataset and no parent ID.
		if (null != getDataSetDetails.getCorrelationID()) {
			initializeParam(getDataSetDetails.getInvocationID(), getDataSetDetails.getCorrelationID());
		} else {
			LOGGER.warn("ProcessDataSetRequest getCorrelationID not found in GetDataSetRequestDetails request for inovationId {}, "
					+ "datasetId {}", getDataSetDetails.getInvocationID(), getDataSetDetails.getDataSetID());
			this.setType(BusinessTypes.PROCESS_DATA_SET_REQUEST);
			this.setDataSetToReplace(false);
			this.setDataConversionRequired(true);
			this.setCorrelationID(getDataSetDetails.getInvocationID());
			this.setCorrelationType(CR_TYPE_DATASET);			
		}
	}
	
	public void setRaisedEventName(String dataEventRaised) {
		setBodyMessage("EventRaised", new MessageEntry(dataEventRaised, Message.SupportedDataTypes.STRING));
	}
	
	/**
	 * An absent event name yields an empty string, never null.
	 */
	public String getRaisedEventName() {
		if(null == getBodyMessage("EventRaised", Message.SupportedDataTypes.STRING)) {
			return "";
		}
		return (String)getBodyMessage("EventRaised", Message.SupportedDataTypes.STRING);
	}
	
	// For operation request update dataset 
	public ProcessDataSetRequest(OperationRequest request) {
		super();
		// Both arguments are the invocation ID, so parent and correlation ID end up equal.
		this.initializeParam(request.getInvocationID(), request.getInvocationID());
	}
	
	public ProcessDataSetRequest(UpdateDataSetRequest updateDataSetRequest) {
		super();
		// The parent invocation ID serves as both parent and correlation ID.
		this.initializeParam(updateDataSetRequest.getParentInvocationId(), updateDataSetRequest.getParentInvocationId());
	}

	/**
	 * Sets defaults and IDs for the operation correlation path. Throws IllegalArgumentException if
	 * either ID is null or empty.
	 */
	private void initializeParam(String currentInvocationId, String parentOperationInvocationId) {

		this.setType(BusinessTypes.PROCESS_DATA_SET_REQUEST);
		this.setDataSetToReplace(false); 
		this.setDataConversionRequired(true);
		this.setParentInvocationId(parentOperationInvocationId);
		// Must run before setCorrelationType below: setCorrelationID only stores while CR_TYPE is
		// unset or dataset, so swapping these lines would drop the ID silently.
		this.setCorrelationID(currentInvocationId);
		this.setCorrelationType(CR_TYPE_OPERATION);
	}
	/**
	 * Sets the records.
	 *
	 * @param records the new records. This is must to have parameter.
	 */
	public void setRecords(List<Map<String,Object>> records){
		// An empty list is rejected as well as null, so no part can be sent with zero records.
		if ( null != records && !records.isEmpty() ) {
			setBodyMessage("DATASET", new MessageEntry(records, Message.SupportedDataTypes.ARRAY_RECORDS ) );
		} else {
			throw new IllegalArgumentException("Records null or empty");
		}
	}
	
	/**
	 * Gets the records.
	 *
	 * @return the records
	 */
	public List<Map<String,Object>> getRecords(){
		return (List<Map<String,Object>>)getBodyMessage("DATASET", Message.SupportedDataTypes.ARRAY_RECORDS);
	}
	
	/**
	 * Sets the part number.
	 *
	 * @param partNumber the new part number. This is optional parameter.
	 */
	public void setPartNumber(int partNumber) {
		setHeaderMessage("PART_NUMBER", new MessageEntry(partNumber, Message.SupportedDataTypes.INTEGER ) );
	}
	
	/**
	 * Gets the part number.
	 *
	 * @return the part number, or -1 if not set
	 */
	public int getPartNumber() {
		Object value = getHeaderMessage("PART_NUMBER", Message.SupportedDataTypes.INTEGER);
		if (null == value) {
			return -1;
		}

		return ((Integer)value).intValue();
		
	}

	/**
	 * Sets whether the last part of the data set is sent or not.
	 *
	 * @param isLastPart the new end of data.  This is optional parameter i.e.default is false. 
	 */
	public void setIsLastPart(Boolean isLastPart) {
		setHeaderMessage("EOR", new MessageEntry(isLastPart, Message.SupportedDataTypes.BOOLEAN ) );
	}
	
	/**
	 * To get the end of data. 
	 *
	 * @return the is last part
	 */
	public Boolean getIsLastPart() {
		Object value = getHeaderMessage("EOR", Message.SupportedDataTypes.BOOLEAN);
		if (null == value) {
			return false;
		}
		return ((Boolean)value).booleanValue();
	}
	
	/**
	 * This is used to correlate multiple requests OR part of obtaining data set.
	 * The value is only stored while the correlation type is unset or dataset.
	 * 
	 * @param correlationID the new correlation id
	 */
	@Deprecated
	public void setCorrelationID(String correlationID) {
		if ( null != correlationID && !correlationID.isEmpty() ) {
			// The validation above runs first, so an empty ID throws even when this check would
			// have ignored it; a skipped store returns without error or log.
			if ( null == getCorrelationType() || getCorrelationType().equals(CR_TYPE_DATASET)) {
				setHeaderMessage("CORRELATION_ID", new MessageEntry(correlationID, Message.SupportedDataTypes.STRING ) );			
			} 
		} else {
			throw new IllegalArgumentException("Correlation ID cannot be null or empty");
		}
	}

	/**
	 * Returns correlation id.
	 * @return the correlation id
	 */
	@Override
	public String getCorrelationID() {
		return (String)getHeaderMessage("CORRELATION_ID", Message.SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the data set ID. This is must to have parameter.
	 *
	 * @param datasetID the new data set ID
	 */
	public void setDataSetID(String datasetID){
		if ( null != datasetID && !datasetID.isEmpty() ) {
			setBodyMessage("DSID", new MessageEntry(datasetID, Message.SupportedDataTypes.STRING ) );
		} else {
			throw new IllegalArgumentException("Dataset Id cannot be null or empty");
		}

	}
	
	/**
	 * Gets the data set ID.
	 *
	 * @return the data set ID
	 */
	public String getDataSetID(){
		return (String)getBodyMessage("DSID", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Sets the data set type id. This is must to have parameter. 
	 *
	 * @param datasetTypeId the new data set type id
	 */
	public void setDSTId(String datasetTypeId){
		if ( null != datasetTypeId && !datasetTypeId.isEmpty() ) {
			setBodyMessage("DST", new MessageEntry(datasetTypeId, Message.SupportedDataTypes.STRING ) );
		} else {
			throw new IllegalArgumentException("Dataset Type cannot be null or empty");
		}
	}
	
	/**
	 * Gets the data set type id.
	 *
	 * @return the DST id
	 */
	public String getDSTId(){
		return (String)getBodyMessage("DST", Message.SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the data set to replace. This is optional parameter, i.e. default is false mearing that dataset is appended. 
	 *
	 * @param datasetToReplace the true:if dataset can be replace.
	 */
	public void setDataSetToReplace(boolean datasetToReplace){
		setBodyMessage("DS_REPLACE", new MessageEntry(datasetToReplace, Message.SupportedDataTypes.BOOLEAN ) );
	}
	
	/**
	 * Gets the data set to replace. 
	 *
	 * @return true the true:if data set can be replace.
	 */
	public boolean getDataSetToReplace(){
		// Unboxes the stored value, so DS_REPLACE must have been written; every constructor except
		// the Message one writes it.
		return (Boolean)getBodyMessage("DS_REPLACE", Message.SupportedDataTypes.BOOLEAN);
	}
	
	/**
	 * Sets the data conversion required. This is optional parameter, i.e. default is true mearing that data conversion is required. 
	 *
	 * @param dataConversionRequired true if data conversion is required.
	 */
	public void setDataConversionRequired(boolean dataConversionRequired){
		setBodyMessage("DATA_CONVERT", new MessageEntry(dataConversionRequired, Message.SupportedDataTypes.BOOLEAN ) );
	}
	
	/**
	 * Gets the data conversion required. 
	 *
	 * @return true if data conversion is required.
	 */
	public boolean getDataConversionRequired(){
		// Unboxes the stored value, so DATA_CONVERT must have been written first.
		return (Boolean)getBodyMessage("DATA_CONVERT", Message.SupportedDataTypes.BOOLEAN);
	}
	
	/**
	 * Sets the isDataSetActive. This is optional parameter.
	 *
	 * @param isActive the isActive
	 */
	public void setIsDataSetActive(Boolean isActive) {
		setHeaderMessage("IS_DS_ACTIVE", new MessageEntry(isActive, Message.SupportedDataTypes.BOOLEAN ) );
	}
	
	/**
	 * To get the isDataSetActive. This is optional parameter. 
	 *
	 * @return the isDataSetActive
	 */
	public Boolean isDataSetActive() {
		Object value = getHeaderMessage("IS_DS_ACTIVE", Message.SupportedDataTypes.BOOLEAN);
		if (null == value) {
			return false;
		}
		return ((Boolean)value).booleanValue();
	}
	
	/**
	 * Sets the data set version. This is optional parameter. 
	 *
	 * @param datasetVersion the new data set version
	 */
	public void setDataSetVersion(int datasetVersion){
		setBodyMessage("DS_Version", new MessageEntry(datasetVersion, Message.SupportedDataTypes.INTEGER ) );
	}
	
	/**
	 * Gets the data set version.
	 *
	 * @return the data set version, or -1 if not set
	 */
	public int getDataSetVersion(){
		Object version = getBodyMessage("DS_Version", Message.SupportedDataTypes.INTEGER);
		if (null == version) {
			return -1;
		}
		return (Integer)version;
	}
	
	/**
	 * Sets the data set properties. This is optional parameter.
	 *
	 * @param listProperties the new data set attributes
	 */
	public void setDataSetProperties(List<DSTProperty> listProperties){
		if ( null != listProperties && !listProperties.isEmpty() ) { 
			List<DSTProperty> propertiesToSet = listProperties;
	
			// DSTDetails is used to reject duplicate properties; the list stored is the one it
			// returns, not necessarily the caller's instance.
			DSTDetails details = new DSTDetails();
			try {
				details.setProperties(listProperties);
				propertiesToSet = details.getProperties();
			} catch(DuplicateDSTPropertyExist exp) {
				// The DuplicateDSTPropertyExist cause is not attached to the thrown exception.
				throw new IllegalArgumentException("Duplicate DST Property exist.");				
			}
			
			setBodyMessage("DATA_SET_PROP", new MessageEntry(propertiesToSet, Message.SupportedDataTypes.ARRAY_DSTPROPERTY ) );
		} else {
			throw new IllegalArgumentException("Data set attributes cannot be null or empty");
		}
	}
	
	/**
	 * To get the data set properties.
	 *
	 * @return datasetProperties the data set attributes
	 */
	public List<DSTProperty> getDataSetProperties() {
		List<DSTProperty> propertyArray = null;
		
		// Returns null when no properties were set.
		if ( null != getBodyMessage("DATA_SET_PROP", Message.SupportedDataTypes.ARRAY_DSTPROPERTY)) {
			propertyArray = (List<DSTProperty>)getBodyMessage("DATA_SET_PROP", Message.SupportedDataTypes.ARRAY_DSTPROPERTY);
		}
		
		return propertyArray;
	}
	
	/**
	 * This define correlation ID is belongs to operation or data set.
	 * @param correlationType
	 */
	void setCorrelationType(String correlationType) { 
		if ( null != correlationType && !correlationType.isEmpty() ) {
			setHeaderMessage("CR_TYPE", new MessageEntry(correlationType, Message.SupportedDataTypes.STRING ) );
		} else { 
			throw new IllegalArgumentException("Correlation Type cannot be null or empty");
		}
	}
	
	/**
	 * To get the correlation ID type. 
	 *
	 * @return correlation type
	 */
	public String getCorrelationType() { 
		return (String)getHeaderMessage("CR_TYPE", Message.SupportedDataTypes.STRING);
	}
	
	/**
	 * This will set the parent operation invocation id.
	 * @param transferId
	 */
	void setParentInvocationId(String transferId) {
		if ( null != transferId && !transferId.isEmpty() ) {
			setHeaderMessage("PR_ID", new MessageEntry(transferId, Message.SupportedDataTypes.STRING ) );
		} else { 
			throw new IllegalArgumentException("parentTransferID cannot be null or empty");
		}
	}
	
	/**
	 * Gets the parent operation invocation ID.
	 *
	 * @return the parent invocation ID
	 */
	public String getParentInvocationId() { 
		return (String)getHeaderMessage("PR_ID", Message.SupportedDataTypes.STRING);
	}
	
	
	public void setUpdateDataSetRequest(boolean isUpdateRequest) {
		setHeaderMessage("IS_UPDATE_REQUEST", new MessageEntry(isUpdateRequest, Message.SupportedDataTypes.BOOLEAN ) );
	}
	
	public Boolean isUpdateDataSetRequest() {
		Object value = getHeaderMessage("IS_UPDATE_REQUEST", Message.SupportedDataTypes.BOOLEAN);
		// An absent flag reads as false.
		if (null == value) {
			return false;
		}
		return ((Boolean)value);
	}

}
