package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * This class represents DST Schema request message, requesting the schema
 * details of a given DST.<br/>
 * 
 * <ul>  
 * <li>Request Name is <b>DST_SCHEMA_REQUEST</b></li>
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
 * <td>Unique Id of Data set type whose schema is requested</td>
 * </tr>
 * </table>
 */
public class DSTSchemaRequest extends RequestMessage
{
	public DSTSchemaRequest()
	{
		// Only the public constructor sets the type; the package-private one leaves it to the
		// wrapped message.
		setType(BusinessTypes.DST_SCHEMA_REQUEST);
	}

	DSTSchemaRequest(final Message m)
	{
		super(m);
	}

	/**
	 * Sets the Dataset Type Id against which dataset schema details are requested.
	 * 
	 * @param datasetTypeId Dataset Type Id whose schema is requested.
	 */
	public void setDSTId(final String datasetTypeId)
	{
		// A null or empty ID throws before anything is written, so the body never carries a blank
		// DST entry.
		if ( null == datasetTypeId || datasetTypeId.isEmpty() )
			throw new IllegalArgumentException("Data set type cannot be null or empty");

		setBodyMessage("DST" , new MessageEntry(datasetTypeId, SupportedDataTypes.STRING));
	}

	/**
	 * Gets the Id of Dataset Type whose schema is needed.
	 *
	 * @return String
	 */
	public String getDSTId() {
		// Reads the same "DST" body key that setDSTId writes.
		return (String) getBodyMessage("DST" , SupportedDataTypes.STRING);
	}
}
