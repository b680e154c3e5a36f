package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * This class represents the response to a DST schema request.<br/>
 * 
 * <ul>  
 * <li>Response Name is <b>DST_SCHEMA_RESPONSE</b></li>
 * </ul>
 * 
 *<table border="1" cellpadding="1" cellspacing="0">
 * <tr>
 * <td><b>Portion</b></td>
 * <td><b>Name</b></td>
 * <td><b>Data Type</b></td>
 * <td><b>Description</b></td>
 * </tr>  
 * <tr>
 * <td>Body</td>
 * <td><b>DST</b></td>
 * <td>String</td>
 * <td>Unique Id of data set type whose data set details are provided</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST_SCHEMA</b></td>
 * <td>{@link DSTDetails}</td>
 * <td>Details of Data set type</td>
 * </tr>
 * </table>
 */
public class DSTSchemaResponse extends ResponseMessage
{
	/**
	 * Message will contain corresponding request Identifier for response identification
	 * @param dstMetaDataRequest dst schema Request Message
	 */
	public DSTSchemaResponse(final DSTSchemaRequest dstMetaDataRequest)
	{
		/* Build a base response with the specified request */
		super(dstMetaDataRequest);
		
		// setType runs after the base response is built from the request, so this is the type the
		// response carries.
		setType(BusinessTypes.DST_SCHEMA_RESPONSE);
	}
	
	DSTSchemaResponse(final Message m)
	{
		super(m);
	}	

	/**
	 * Sets the Id of Dataset Type whose schema is provided.
	 * 
	 * @param datasetTypeId Id of Dataset Type provided with the response
	 */
	public void setDSTId(final String datasetTypeId)
	{
		// Same rule as the request: a null or empty DST ID throws.
		if ( null == datasetTypeId || datasetTypeId.isEmpty() )
			throw new IllegalArgumentException("Data set type cannot be null or empty");

		setBodyMessage("DST" , new MessageEntry(datasetTypeId , SupportedDataTypes.STRING));
	}

	/**
	 * Gets the Dataset Type whose schema is requested.
	 * 
	 * @return String
	 */
	public String getDSTId() {
		return (String) getBodyMessage("DST" , SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets Schema details of Dataset Type
	 * @param dstDetails dstDetails
	 */
	public void setDSTSchema (final DSTDetails dstDetails)
	{
		// Only null is rejected; a DSTDetails object with no content is accepted.
		if ( null == dstDetails )
			throw new IllegalArgumentException("DSTDetails cannot be null or empty");

		setBodyMessage("DST_SCHEMA" , new MessageEntry(dstDetails , SupportedDataTypes.DST_DETAILS)); 
	}

	/**
	 * Gets Schema details of Dataset Type
	 * @return Schema details of Dataset Type, or null if not set
	 */
	public DSTDetails getDSTSchema ()
	{
		// Returns null when no DST_SCHEMA entry exists. Any other type stored under that key makes
		// the cast throw ClassCastException.
		final Object detailsObject = getBodyMessage("DST_SCHEMA" , SupportedDataTypes.DST_DETAILS);

		DSTDetails details = null;

		if ( null != detailsObject) {
			details = (DSTDetails) detailsObject;
		}

		return details;
	}	
}
