package com.dorvitra.platformsdk.businesstypes;

/***
 * <code> TransferCancelDetails</code> Business type will be used while requesting  or getting notification for the transfer cancellation request.
 *
 * <p>
 * Each detail in this class is achieved by getter and setter type of accessor methods 
 * </p>
 * <p>
 * The {@link RequestMessage} class is inherited by this class. 
 * So the functional constraints of the inherited class always apply to this class, if not overridden explicitly .
 * </p>
 */

public class TransferCancelDetails extends RequestMessage
{

	/**
	 * Setting the type makes a new instance go out as a transfer cancel request.
	 */
	public TransferCancelDetails() 
	{
		super();
		this.setType(BusinessTypes.TRANSFER_CANCEL_REQUEST);
	}
	
	/**
	 * This wraps a received Message and does not set the type, so the type comes from m.
	 */
	TransferCancelDetails(Message m)
	{
		super(m);
	}
	
	/**
	 * Method which should be called by the target service to set the error code if the transfer fails. 
	 * @param errorCode the reason for failure
	 */
	public void setErrorCode(String errorCode) 
	{
		// Unlike the ID setters, this stores the code without a null or empty check.
		super.setBodyMessage("ERROR_CODE", new MessageEntry(errorCode, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Method to get the error code
	 * @return String - the reason for failure
	 */
	public String getErrorCode()
	{
		return (String)super.getBodyMessage("ERROR_CODE", Message.SupportedDataTypes.STRING);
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
		// The correlation ID lives in the header rather than the body, and getCorrelationID reads
		// it from there.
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
