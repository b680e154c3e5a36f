package com.dorvitra.platformsdk.businesstypes;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing Request Message used for handling dataset metadata from
 * LIS.
 */
public class ProcessDataSetMetaDataRequest extends RequestMessage {
    /**
     * The Constant CR_TYPE_DATASET.
     */
    public static final String CR_TYPE_DATASET = "dataset";

    /**
     * The Constant CR_TYPE_OPERATION.
     */
    public static final String CR_TYPE_OPERATION = "operation";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessDataSetMetaDataRequest.class);
	
    /**
     * Instantiates a new process data set meta data request.
     *
     * @deprecated constructor was used to pass by custom microservices at the time of parsing and processing dataset.
     * Please use one of the other constructor.     
     */
    @Deprecated
    public ProcessDataSetMetaDataRequest() {
        // Marks the request as a dataset correlation with no correlation ID and no parent ID set.
        setType(BusinessTypes.PROCESS_DATA_SET_META_DATA_REQUEST);

        // Initialize Data set version to -1 (invalid)
        setDataSetVersion(-1);
        
        setCorrelationType(CR_TYPE_DATASET);
    }
    
	/**
	 * The invocation ID becomes the correlation ID, and the transfer's correlation ID becomes the
	 * parent. Either one being null or empty throws IllegalArgumentException.
	 */
	public ProcessDataSetMetaDataRequest(TransferDataSetDetails transferDetails) {
		initializeParam(transferDetails.getInvocationID(), transferDetails.getCorrelationID());
	}
	
	public ProcessDataSetMetaDataRequest(final GetDataSetRequestDetails getDataSetDetails) {
		// Only null takes the fallback. An empty correlation ID still goes to initializeParam,
		// which throws.
		if(null != getDataSetDetails.getCorrelationID()) {
			initializeParam(getDataSetDetails.getInvocationID(), getDataSetDetails.getCorrelationID());
		}
		else {
			LOGGER.warn("ProcessDataSetMetaDataRequest getCorrelationID not found in GetDataSetRequestDetails request for inovationId {}, datasetId {}", getDataSetDetails.getInvocationID(), getDataSetDetails.getDataSetID());
			setType(BusinessTypes.PROCESS_DATA_SET_META_DATA_REQUEST);

			// Initialize Data set version to -1 (invalid)
			setDataSetVersion(-1);
			// Fallback: the invocation ID serves as the correlation ID, the type stays dataset,
			// and no parent ID is set.
			setCorrelationID(getDataSetDetails.getInvocationID());
			setCorrelationType(CR_TYPE_DATASET);
		}
	}
	
	public ProcessDataSetMetaDataRequest(OperationRequest request) {
		// For an operation request, both the correlation ID and the parent ID are that request's
		// invocation ID.
		initializeParam(request.getInvocationID(), request.getInvocationID()); // operation invocation ID is only parent
	}
	
	/**
	 * The parent ID is set before the correlation ID. If the parent ID is invalid, the exception
	 * leaves the correlation ID and type unset.
	 */
	private void initializeParam(String currentInvocationId, String parentOperationInvocationId) {
		setType(BusinessTypes.PROCESS_DATA_SET_META_DATA_REQUEST);

		// Initialize Data set version to -1 (invalid)
		setDataSetVersion(-1);
		
		setParentInvocationId(parentOperationInvocationId);
		setCorrelationID(currentInvocationId);
		setCorrelationType(CR_TYPE_OPERATION);
	}
	
	/**
	 * Wraps an already built Message instead of setting the defaults.
	 */
	ProcessDataSetMetaDataRequest(final Message m) {
		super(m);
	}

	/**
	 * Set the metadata for the dataset as list of properties.
	 *
	 * @param listProperties list of properties
	 */
	public void setDataSetProperties(final List<DSTProperty> listProperties) {
		// Null or empty input throws, so this setter never clears a stored list.
		if (null != listProperties && !listProperties.isEmpty()) {
			setBodyMessage("DATA_SET_PROP", new MessageEntry(listProperties, Message.SupportedDataTypes.ARRAY_DSTPROPERTY));
		} else {
			throw new IllegalArgumentException("Data set attributes cannot be null or empty");
		}
	}

	/**
	 * Returns the list of properties associated with the dataset as list of
	 * DSTProperty.
	 *
	 * @return Returns the list of properties of the dataset as list of DSTProperty.
	 */
	public List<DSTProperty> getDataSetProperties() {
		// Returns null when the property list was never set.
		List<DSTProperty> propertyArray = null;
		if (null != this.getBodyMessage("DATA_SET_PROP", Message.SupportedDataTypes.ARRAY_DSTPROPERTY)) {
			propertyArray = (List<DSTProperty>) this.getBodyMessage("DATA_SET_PROP",
					Message.SupportedDataTypes.ARRAY_DSTPROPERTY);
		}
		return propertyArray;
	}

	/**
	 * Set the dataset id.
	 *
	 * @param datasetID dataset id
	 */
	public void setDataSetID(final String datasetID) {
		if (null != datasetID && !datasetID.isEmpty()) {
			setBodyMessage("DSID", new MessageEntry(datasetID, Message.SupportedDataTypes.STRING));
		} else {
			throw new IllegalArgumentException("Dataset Id cannot be null or empty");
		}
	}

	/**
	 * Gets the dataset id.
	 *
	 * @return dataset id
	 */
	public String getDataSetID() {
		return (String) getBodyMessage("DSID", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Set the dataset type id for which the client is interested to perform the GET operation.
	 *
	 * @param datasetTypeId dataset type id
	 */
	public void setDSTId(final String datasetTypeId) {
		if (null != datasetTypeId && !datasetTypeId.isEmpty()) {
			setBodyMessage("DST", new MessageEntry(datasetTypeId, Message.SupportedDataTypes.STRING));
		} else {
			throw new IllegalArgumentException("Dataset Type cannot be null or empty");
		}
	}

	/**
	 * Possible types are {@link BusinessTypes.DataSetFields#DST_NAME} while sending
	 * the request message to LIS service for processing the dataset metadata
	 *
	 * @return the dst id of the desired dataset
	 */
	public String getDSTId() {
		return (String) getBodyMessage("DST", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Set the correlation id
	 *
	 * @param correlationID correlation id
	 */
	@Deprecated
	public void setCorrelationID(final String correlationID) {
		// Still called by the constructors, so it must keep rejecting null and empty values.
		if (null != correlationID && !correlationID.isEmpty()) {
			setHeaderMessage("CORRELATION_ID", new MessageEntry(correlationID, Message.SupportedDataTypes.STRING));
		} else {
			throw new IllegalArgumentException("Correlation ID cannot be null or empty");
		}
	}

	/**
	 * Get the correlation id
	 *
	 * @return correlation id
	 */
	@Override
	public String getCorrelationID() {
		return (String) getHeaderMessage("CORRELATION_ID", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Set the specific dataset version.
	 *
	 * @param version Version of the dataset.
	 */
	public void setDataSetVersion(final int version) {
		setBodyMessage("DS_Version", new MessageEntry(version, Message.SupportedDataTypes.INTEGER));
	}

	/**
	 * Get the specific dataset version.
	 *
	 * @return Version of the dataset. -1 (invalid) when nothing is set.
	 */
	public int getDataSetVersion() {
		// Absent yields -1, the same value the constructors store as "invalid".
		Object version = getBodyMessage("DS_Version", Message.SupportedDataTypes.INTEGER);
		if(null == version) {
		    return -1;
		}

		return (int) version;
	}
	
	 /**
	  * Only CR_TYPE_DATASET and CR_TYPE_OPERATION are passed in from this class.
	  */
	 void setCorrelationType(final String correlationType) {
			if (null != correlationType && !correlationType.isEmpty()) {
				setHeaderMessage("CR_TYPE", new MessageEntry(correlationType, Message.SupportedDataTypes.STRING));
			} else {
				throw new IllegalArgumentException("Correlation Type cannot be null or empty");
			}
		}
		
		public String getCorrelationType() {
			return (String) getHeaderMessage("CR_TYPE", Message.SupportedDataTypes.STRING);
		}
	
	void setParentInvocationId(final String setParentInvocationId) {
		if (null != setParentInvocationId && !setParentInvocationId.isEmpty()) {
			setHeaderMessage("PR_ID", new MessageEntry(setParentInvocationId, Message.SupportedDataTypes.STRING));
		} else {
			throw new IllegalArgumentException("setParentInvocationId cannot be null or empty");
		}
	}
	
	/**
	 * Get the parent invocation id
	 *
	 * @return parent invocation id
	 */
	public String getParentInvocationId() {
		return (String)getHeaderMessage("PR_ID", Message.SupportedDataTypes.STRING);
	}
}
