package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * Request for the meta data related to a dataset
 * and to its dataset type properties 
 * 
 * <ul>
 * <li>Request name is <b>DATA_SET_META_DATA_REQUEST</b></li>
 * </ul>
 * 
 * 
 * <table border="1" cellpadding="1" cellspacing="0">
 * <tr>
 * <td><b>Portion</b></td>
 * <td><b>Name</b></td>
 * <td><b>Data Type</b></td>
 * <td><b>Description</b></td>
 * </tr>
 * <tr>
 * <td>Header</td>
 * <td><b>DSID</b></td>
 * <td>String</td>
 * <td>Dataset identifier to which request is targeted</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST</b></td>
 * <td>String</td>
 * <td>Dataset type to which request is targeted</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>INCLUDE_SYSTEM_COLUMNS</b></td>
 * <td>Boolean</td>
 * <td>Used to indicate whether system columns should be included or not.</td>
 * </tr>
 * </table>
 */
public class DataSetMetaDataRequest extends RequestMessage
{
	public DataSetMetaDataRequest()
	{
		setType(BusinessTypes.DATA_SET_META_DATA_REQUEST);
		// Writes an explicit false so that getIncludeSystemColumns returns false rather than null
		// when the caller never sets it.
		setIncludeSystemColumns(false);
	}	
	
	DataSetMetaDataRequest(final Message m)
	{
		super(m);  
		// Runs after super(m), so false is written only when the wrapped message
		// carries no INCLUDE_SYSTEM_COLUMNS value.
		if (null == getIncludeSystemColumns())
			setIncludeSystemColumns(false);
	}
	
	/**
	 * Sets Id for DataSet instance for which to fetch related dataset metadata
	 * @param datasetID Unique Id of Dataset instance
	 */
	public void setDataSetID( final String datasetID ) {

		if ( null == datasetID || datasetID.isEmpty() )
			throw new IllegalArgumentException("Dataset ID cannot be null or empty");

		// DSID goes in the header, while DST and INCLUDE_SYSTEM_COLUMNS go in the body.
		setHeaderMessage("DSID", new MessageEntry(datasetID, SupportedDataTypes.STRING));
	}

	/**
	 * Gets Data Set Instance Id from request
	 * 
	 * @return String containing Id of Dataset instance 
	 */
	public String getDataSetID() {
		return (String)getHeaderMessage("DSID" , SupportedDataTypes.STRING);
	}

	/**
	 * Sets Dataset Type Id for which additional information for Dataset Type properties
	 * needs to be fetched
	 * 
	 * @param datasetTypeId Unique Id of Dataset Type id
	 */
	public void setDSTId(final String datasetTypeId)
	{
		if ( null == datasetTypeId || datasetTypeId.isEmpty() )
			throw new IllegalArgumentException("DST cannot be null or empty");

		setBodyMessage("DST" , new MessageEntry(datasetTypeId, SupportedDataTypes.STRING));
	}

	/**
	 * Gets Data Set Type Id from request
	 * 
	 * @return String containing Id of Dataset Type
	 */
	public String getDSTId() {
		return (String)getBodyMessage("DST"  , SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets whether system columns should be included.
	 * By default, system columns are not included.
	 * @param includeSystemColumn - can be true or false  
	 */
	public void setIncludeSystemColumns(final boolean includeSystemColumn)
	{
		// Stored as a BOOLEAN entry, which the getter casts back to Boolean.
		setBodyMessage("INCLUDE_SYSTEM_COLUMNS", new MessageEntry(includeSystemColumn, SupportedDataTypes.BOOLEAN));
	}

	/**
	 * To get the value of field include-system-columns from request 
	 * @return return boolean value
	 */
	public Boolean getIncludeSystemColumns()
	{
		// Boxed return. The constructors' default makes it false unless the setter changes it.
		return (Boolean)getBodyMessage("INCLUDE_SYSTEM_COLUMNS", SupportedDataTypes.BOOLEAN);
	}
}
