package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import java.util.List;
import java.util.Map;

/**
 * This object represents a update DataSet request.
 *
 */
public class UpdateDataSetRequest extends RequestMessage {
	
	/**
	 * Wraps an existing Message without setting type, replace flag or parent id, so those come
	 * only from the wrapped message.
	 */
	UpdateDataSetRequest(Message m)
	{
		super(m);
	}
	
	/**
	 * Constructor to create an instance of an UpdateDataSetRequest using the parameters from a TransferDataSetDetails object.
	 * Copies the RoutingInfo if present, uses the correlation id as the parent invocation id and copies the raised event name.
	 * Sets the type of message to UPDATE_DATA_SET_REQUEST.
	 * 
	 * @param transferDetails datasets details to copy from
	 */
	public UpdateDataSetRequest(TransferDataSetDetails transferDetails)
	{
		super();
		
		// Routing info is copied only when present, so any existing value is never overwritten
		// with null.
		if(transferDetails.getRoutingInfo()!=null)
			setRoutingInfo(transferDetails.getRoutingInfo());
		
		// The correlation id becomes the parent invocation id; null or empty throws
		// IllegalArgumentException.
		initializeParam(transferDetails.getInvocationID(), transferDetails.getCorrelationID());
		
		// Stored even when null; getRaisedEventName then returns "".
		setRaisedEventName(transferDetails.getRaisedEventName());
	}
	
	/**
	 * Type and replace flag are set before the parent id check, so a rejected id throws after
	 * those two headers are written.
	 */
	private void initializeParam(String currentInvocationId, String parentOperationInvocationId)
	{
		setType(BusinessTypes.UPDATE_DATA_SET_REQUEST);

		setDataSetToReplace(false);
		
		setParentInvocationId(parentOperationInvocationId);
	}
	
	/**
	 * Constructor to create an instance of an UpdateDataSetRequest from an OperationRequest object. The invocation id
	 * of the request is used as the parent invocation id. The message type is set to UPDATE_DATA_SET_REQUEST.
	 * 
	 * @param request operation request to copy from
	 */
	public UpdateDataSetRequest(OperationRequest request)
	{
		// Repeats the steps of initializeParam inline; keep both paths in step. The request's
		// invocation id must be non-empty or this throws.
		setType(BusinessTypes.UPDATE_DATA_SET_REQUEST);

		setDataSetToReplace(false);

		setParentInvocationId(request.getInvocationID());
	}
	
	/**
	 * Sets the raised event name.
	 * 
	 * @param dataEventRaised event name to populate
	 */
	public void setRaisedEventName(String dataEventRaised)
	{
		setBodyMessage("EventRaised", new MessageEntry(dataEventRaised, SupportedDataTypes.STRING));
	}
	
	/**
	 * Returns the name of the raised event, or an empty string if none is set.
	 * 
	 * @return data event raised
	 */
	public String getRaisedEventName()
	{
		// An absent name reads as "" rather than null.
		if(null==getBodyMessage("EventRaised", SupportedDataTypes.STRING))
			return "";
			
		return (String)getBodyMessage("EventRaised", SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the records of this DataSet. It is a List of Map representing the structure with the 
	 * Key-Value representing an Attribute and its corresponding Value. Key is the name 
	 * of the Attribute and Value is the Value of the Attribute. Cannot be null or empty.
	 * 
	 * @param records records to populate
	 * 
	 */
	public void setRecords(List<Map<String, Object>> records)
	{
		// An empty list is rejected as well as null.
		if (null != records && !records.isEmpty())
		{
			setBodyMessage("DATASET", new MessageEntry(records, SupportedDataTypes.ARRAY_RECORDS));
		}
		else
		{
			throw new IllegalArgumentException("Records null or empty");
		}
	}

	/**
	 * Returns the list of records of this DataSet received. It is a List of Map 
	 * representing the structure with the Key-Value representing an Attribute and 
	 * its corresponding Value.
	 * 
	 * @return records of the dataset
	 */
	public List<Map<String, Object>> getRecords()
	{
		return (List<Map<String, Object>>) getBodyMessage("DATASET", SupportedDataTypes.ARRAY_RECORDS);
	}
	
	/**
	 * Sets the part number of this DataSet received. It is used during 
	 * chunking records to indicate the part number of this message.
	 * 
	 * @param partNumber part number of the data set
	 */
	public void setPartNumber(int partNumber)
	{
		setHeaderMessage("PART_NUMBER", new MessageEntry(partNumber, SupportedDataTypes.INTEGER));
	}

	/**
	 * Returns the part number of this DataSet received, or -1 if not set
	 *
	 *@return dataset part number
	 */
	public int getPartNumber()
	{	
		// Returns -1 as the "not set" marker.
		Object value = getHeaderMessage("PART_NUMBER", SupportedDataTypes.INTEGER);
		if (null == value)
		{
			return -1;
		}
		return (int)value;
	}

	/**
	 * Sets if the following part is the last part of records for this DataSet. It is used during 
	 * chunking records to indicate the end of this message
	 * 
	 * @param isLastPart last part - end of records for this data set
	 */
	public void setIsLastPart(Boolean isLastPart)
	{
		// A null Boolean is accepted, and getIsLastPart then reports false.
		setHeaderMessage("EOR", new MessageEntry(isLastPart, SupportedDataTypes.BOOLEAN));
	}
	
	/**
	 * Returns if the following part is the last part of records for this DataSet. It is used during 
	 * chunking records to indicate the end of this message
	 * 
	 * @return true if last part
	 */
	public Boolean getIsLastPart()
	{
		// An absent flag is treated as "not the last part".
		Object value = getHeaderMessage("EOR", SupportedDataTypes.BOOLEAN);
		if (null == value)
		{
			return false;
		}
		return (boolean)value;
	}

	/**
	 * Returns the correlation Id
	 * 
	 * @return correlation id
	 */
	@Override
	public String getCorrelationID() {
		
		// Reads the correlation id straight from the header map.
		return (String)getHeaderMessage("CORRELATION_ID", SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the DataSet Id of the instance of the business context.
	 * 
	 * @param datasetID id of the dataset
	 */
	public void setDataSetID(String datasetID)
	{
		if (null != datasetID && !datasetID.isEmpty())
		{
			setBodyMessage("DSID", new MessageEntry(datasetID, SupportedDataTypes.STRING));
		}
		else
		{
			throw new IllegalArgumentException("Dataset Id cannot be null or empty");
		}
	}
	
	/**
	 * Returns the DataSet Id of the instance of the business context.
	 * 
	 * @return dataset id
	 */
	public String getDataSetID()
	{
		return (String)getBodyMessage("DSID", SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the DataSetType Id associated with this dataset.
	 * 
	 * @param datasetTypeId id of the dataset type
	 */
	public void setDSTId(String datasetTypeId)
	{
		if (null != datasetTypeId && !datasetTypeId.isEmpty())
		{
			setBodyMessage("DST", new MessageEntry(datasetTypeId, SupportedDataTypes.STRING));
		}
		else
		{
			throw new IllegalArgumentException("Dataset Type cannot be null or empty");
		}
	}
	
	/**
	 * Returns the DataSetType Id associated with this dataset being updated
	 * 
	 * @return dataset type id
	 */
	public String getDSTId()
	{
		return (String)getBodyMessage("DST", SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets a boolean value identifying whether the previous DataSet needs to be replaced or not. A value of true would mean
	 * the dataset needs to be replaced.
	 * 
	 * @param datasetToReplace identify whether the dataset needs to be replaced
	 */
	public void setDataSetToReplace(boolean datasetToReplace)
	{
		setBodyMessage("DS_REPLACE", new MessageEntry(datasetToReplace, SupportedDataTypes.BOOLEAN));
	}
	
	/**
	 * Returns a boolean value identifying whether the previous DataSet needs to be replaced or not. A value of true would mean 
	 * the dataset needs to be replaced.
	 * 
	 * @return true if to replace
	 */
	public boolean getDataSetToReplace()
	{
		// No null check here. Both public constructors store false, so the value is always present
		// for them. With the Message constructor, an absent value makes the unboxing throw.
		return (boolean)getBodyMessage("DS_REPLACE", SupportedDataTypes.BOOLEAN);
	}
	
	/**
	 * Sets the version of the DataSet to be replaced.
	 * 
	 * @param version Dataset version
	 */
	public void setDataSetVersion(int version)
	{
		setBodyMessage("DS_Version", new MessageEntry(version, SupportedDataTypes.INTEGER));
	}
	
	/**
	 * Returns the DataSet version, or -1 if not set.
	 * 
	 * @return dataset version
	 * 
	 */
	public int getDataSetVersion()
	{
		// Returns -1 when no version was set.
		Object version = getBodyMessage("DS_Version", SupportedDataTypes.INTEGER);
		if (null == version)
		{
			return -1;
		}
		return (int)version;
	}
	
	/**
	 * Sets the set of DSTProperty objects that can be used to supply custom metadata. Cannot be null or empty.
	 * 
	 * @param listProperties dataset properties
	 */
	public void setDataSetProperties(List<DSTProperty> listProperties)
	{
		if (null != listProperties && !listProperties.isEmpty())
		{
			setBodyMessage("DATA_SET_PROP", new MessageEntry(listProperties, SupportedDataTypes.ARRAY_DSTPROPERTY));
		}
		else
		{
			throw new IllegalArgumentException("Data set attributes cannot be null or empty");
		}
	}
	
	/**
	 * Returns the list of DSTProperty objects associated with the DataSet for supplying metadata. 
	 * 
	 * @return DSTProperty data properties
	 */
	public List<DSTProperty> getDataSetProperties()
	{
		List<DSTProperty> propertyArray = null;
		// Returns null, not an empty list, when no properties were set.
		if (null != getBodyMessage("DATA_SET_PROP", SupportedDataTypes.ARRAY_DSTPROPERTY))
		{
			propertyArray = (List<DSTProperty>)getBodyMessage("DATA_SET_PROP", SupportedDataTypes.ARRAY_DSTPROPERTY);
		}
		return propertyArray;
	}	
	
	void setParentInvocationId(String parentInvocationId)
	{
		// Only null and "" are rejected; the error text names parentTransferID.
		if (null != parentInvocationId && !parentInvocationId.isEmpty())
		{
			setHeaderMessage("PR_ID", new MessageEntry(parentInvocationId, SupportedDataTypes.STRING));
		}
		else
		{
			throw new IllegalArgumentException("parentTransferID cannot be null or empty");
		}
	}
	
	/**
	 * Returns the parent invocation id of this request.
	 * 
	 * @return parent request invocation id
	 * 
	 */
	public String getParentInvocationId()
	{
		return (String)getHeaderMessage("PR_ID", SupportedDataTypes.STRING);
	}
}
