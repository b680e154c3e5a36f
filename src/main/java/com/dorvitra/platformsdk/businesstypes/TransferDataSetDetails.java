package com.dorvitra.platformsdk.businesstypes;

/***
 * <code> TransferDataSetDetails</code> Business type will be used while requesting  or getting notification for the transfer to target service request.
 *
 * <p>
 * Each detail in this class is achieved by getter and setter type of accessor methods 
 * </p>
 * <p>
 * The {@link RequestMessage} class is inherited by this class. 
 * So the functional constraints of the inherited class always apply to this class, if not overridden explicitly .
 * </p>
 */

public class TransferDataSetDetails extends RequestMessage 
{

	/**
	 * False is written as the default so that getTargetDataSetToReplace has a value to unbox on a
	 * new instance.
	 */
	public TransferDataSetDetails() 
	{
		super();
		setType(BusinessTypes.TRANSFER_DATA_SET_REQUEST);
		setTargetDataSetToReplace(false);
	}
	
	/**
	 * This wraps a received Message. It sets neither the type nor the DS_REPLACE default, so both
	 * come from m.
	 */
	TransferDataSetDetails(Message m)
	{
		super(m);
	}

	/**
	 * Method to set the raised event name.
	 * @param dataEventRaised  event name raised
	 */
	public void setRaisedEventName(String dataEventRaised) 
	{
		// The name is stored without validation, and null is accepted.
		super.setBodyMessage("EventRaised", new MessageEntry(dataEventRaised, Message.SupportedDataTypes.STRING));
		
	}
	
	/**
	 * Method to get the notification or request raised event name. 
	 * @return String  event name raised, or an empty string if none is set
	 */
	public String getRaisedEventName() 
	{
		// A missing event name comes back as an empty string instead of null, unlike the other
		// getters.
		if(null == super.getBodyMessage("EventRaised", Message.SupportedDataTypes.STRING))
		{
			return "";
		}
		return (String)super.getBodyMessage("EventRaised", Message.SupportedDataTypes.STRING);
	}
	/**
	 * Method to set the dataset id which is requested for transfer. 
	 *  
	 * @param dst the dataset ID	
	 * @throws IllegalArgumentException if the dst is null or empty.
	 */
	public void setDataSetID(String dst)
	{
		// Invalid input throws before anything is written, so an earlier value stays in place.
		if(null == dst || dst.isEmpty())
		{
			throw new IllegalArgumentException("Data set id cannot be null or empty");
		}
		super.setBodyMessage("DSID", new MessageEntry(dst, Message.SupportedDataTypes.STRING));
	}
	
	/**
	 * Method to get the dataset id which is requested for transfer.
	 *  
	 * @return String the dataset ID
	 */
	public String getDataSetID() 
	{
		return (String)super.getBodyMessage("DSID", Message.SupportedDataTypes.STRING);
	}
	
	/**
	 * Method to set the  Dataset Type of the dataset which is requested for transfer. 
	 *  
	 * @param datasetTypeId Dataset Type of the dataset which is requested for transfer. 
	 * @throws IllegalArgumentException if the datasetTypeId is null or empty.
	 */
	public void setDSTId(String datasetTypeId) 
	{
		if(null == datasetTypeId || datasetTypeId.isEmpty())
		{
			throw new IllegalArgumentException("Dataset Type cannot be null or empty");
		}
		super.setBodyMessage("DST", new MessageEntry(datasetTypeId, Message.SupportedDataTypes.STRING));
		
	}
	
	/**
	 * Method to get the dataset type of the dataset which is requested for transfer. 
	 *  
	 * @return String representing dataset type of the dataset which is requested for transfer. 
	 */
	public String getDSTId() 
	{
		return (String)super.getBodyMessage("DST", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Sets the target service id for which the data set has to be transferred. 
	 * @param targetServiceID the target service id , should not be null or empty
	 * @throws IllegalArgumentException if the targetServiceID is null or empty
	 */
	public void setTargetServiceID(String targetServiceID) 
	{
		// The same null or empty rule applies to the target service ID and the target dataset ID.
		if(null == targetServiceID || targetServiceID.isEmpty())
		{
			throw new IllegalArgumentException("Target service id cannot be null or empty");
		}
		super.setBodyMessage("TARG_SERV_ID", new MessageEntry(targetServiceID, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Gets the Target  service id for which the data set has to be transferred.
	 * @return String the Target  service id 
	 */
	public String getTargetServiceID() 
	{
		return (String)super.getBodyMessage("TARG_SERV_ID", Message.SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the target data set id.
	 * @param targetDatasetID the target dataset, this parameetr should not be null or empty
	 * @throws IllegalArgumentException if the targetDatasetID is null or empty
	 */
	public void setTargetDatasetID(String targetDatasetID) 
	{
		if(null == targetDatasetID || targetDatasetID.isEmpty())
		{
			throw new IllegalArgumentException("Target data set id cannot be null or empty");
		}
		super.setBodyMessage("TARG_DS_ID", new MessageEntry(targetDatasetID, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Gets the target dataset id.
	 * @return String the target data set id 
	 */
	public String getTargetDatasetID() 
	{
		return (String)super.getBodyMessage("TARG_DS_ID", Message.SupportedDataTypes.STRING);
	}
	
	
	/**
	 * Indicates whether  the target dataset which is present needs to be replaced or not. 
	 * If set to false  the target dataset should be reused if possible.
	 * It is false by default.
	 *  
	 * @param datasetToReplace true for replacing , false for reusing the data set if present.
	 */
	public void setTargetDataSetToReplace(boolean datasetToReplace) 
	{
		super.setBodyMessage("DS_REPLACE", new MessageEntry(datasetToReplace, Message.SupportedDataTypes.BOOLEAN));
	}
	
	public boolean getTargetDataSetToReplace() 
	{
		// The Boolean is auto-unboxed, so a null body value would throw NullPointerException.
		// Instances built from a Message depend on m carrying DS_REPLACE.
		return  (Boolean) super.getBodyMessage("DS_REPLACE", Message.SupportedDataTypes.BOOLEAN);
	}
	
	/**
	 * Set the target data set reuse mode, indicating which mode of data set has to be reused
	 * if the target dataset can be reused for the current request.
	 * 
	 * @param datasetReuseMode representing the data set reuse mode
	 */
	public void setTargetDataSetReuseMode(String datasetReuseMode) 
	{
		// The reuse mode is not validated, so any string, including null, is stored.
		super.setBodyMessage("DS_REUSE", new MessageEntry(datasetReuseMode, Message.SupportedDataTypes.STRING));
	}
	
	/**
	 * Get the target data set reuse mode, if set.
	 * @return String the data set reuse mode
	 */
	public String getTargetDataSetReuseMode() 
	{
		return (String)super.getBodyMessage("DS_REUSE", Message.SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the correlation additional identifier value, which uniquely identifies the request.
	 * @param correlationID the value uniquely identifying the request. It should not be null or empty.
	 * @throws IllegalArgumentException if the correlationID is null or empty.
	 * 
	 */
	public void setCorrelationID(String correlationID)
	{
		if(null == correlationID || correlationID.isEmpty())
		{
			throw new IllegalArgumentException("Correlation ID cannot be null or empty");
		}
		// The correlation ID is kept in the header, matching getCorrelationID.
		super.setHeaderMessage("CORRELATION_ID", new MessageEntry(correlationID, Message.SupportedDataTypes.STRING));
	}
	
	/**
	 * Gets the correlation additional identifier value. 
	 * This is set by the caller to identify a request to a notification/reply sent corresponding to it.
	 * @return String the value identifying the caller request .
	 */
	@Override
	public String getCorrelationID()
	{
		return (String)super.getHeaderMessage("CORRELATION_ID", Message.SupportedDataTypes.STRING);
	}
}
