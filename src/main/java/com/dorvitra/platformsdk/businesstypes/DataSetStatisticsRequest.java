package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * This class represents a request for the metadata and statistics regarding
 * the Dataset provided.<br/>
 *
 * <ul>
 * <li>Request Name is <b>DATA_SET_STATISTICS_REQUEST</b></li>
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
 * <td>Header</td>
 * <td><b>DSID</b></td>
 * <td>String</td>
 * <td>Dataset identifier to which request is targeted</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST</b></td>
 * <td>String</td>
 * <td>Identifier for Dataset Type mapped to dataset for which statistics is needed</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>CACHE_VIEW_NAME</b></td>
 * <td>String</td>
 * <td>View name from which information regarding total records is required.</td>
 * </tr>
 * </table>
 */
public class DataSetStatisticsRequest extends RequestMessage
{
	public DataSetStatisticsRequest()
	{
		// Only the public constructor sets the type; the package-private one leaves it to the
		// wrapped message.
		setType(BusinessTypes.DATA_SET_STATISTICS_REQUEST);
	}

	DataSetStatisticsRequest(final Message m)
	{
		super(m);
	}

	/**
	 * Sets Id for DataSet instance for which to fetch statistics
	 * @param datasetID Unique Id of Dataset instance
	 */
	public void setDataSetID( final String datasetID ) {

		if ( null == datasetID || datasetID.isEmpty() )
			throw new IllegalArgumentException("Dataset ID cannot be null or empty");

		// DSID goes in the header, while DST and CACHE_VIEW_NAME go in the body.
		setHeaderMessage("DSID", new MessageEntry(datasetID, SupportedDataTypes.STRING));
	}

	/**
	 * Gets Data Set id from the request header.
	 * 
	 * @return String containing Id of Dataset instance
	 */
	public String getDataSetID() {
		return (String)getHeaderMessage("DSID" , SupportedDataTypes.STRING);
	}

	/**
	 * Sets Dataset Type Id mapped to Dataset
	 * @param datasetTypeId Unique Id of Dataset Type id
	 */
	public void setDSTId(final String datasetTypeId)
	{
		// A null or empty DST ID throws IllegalArgumentException before anything is written.
		if ( null == datasetTypeId || datasetTypeId.isEmpty() )
			throw new IllegalArgumentException("Data set type cannot be null or empty");

		setBodyMessage("DST" , new MessageEntry(datasetTypeId, SupportedDataTypes.STRING));
	}

	/**
	 * Gets Dataset Type Id from Request
	 * @return String
	 */
	public String getDSTId() {
		return (String)getBodyMessage("DST"  , SupportedDataTypes.STRING);
	}

	/**
	 * Sets name of view from which data is required.
	 * 
	 * @param cacheViewName Name of view/session from which data is required
	 */
	public void setCacheViewName( final String cacheViewName ) {

		// Only null and "" are rejected; a blank but non-empty name such as " " is stored.
		if ( null == cacheViewName || cacheViewName.isEmpty() ) {
			throw new IllegalArgumentException("Cache View Name Cannot be Null or Empty");
		}

		setBodyMessage("CACHE_VIEW_NAME" , new MessageEntry(cacheViewName , SupportedDataTypes.STRING));
	}

	/**
	 * Gets name of view to get count of total records present.
	 * 
	 * @return String
	 */
	public String getCacheViewName() {
		// Reads the same CACHE_VIEW_NAME body key that setCacheViewName writes.
		return (String) getBodyMessage("CACHE_VIEW_NAME" , SupportedDataTypes.STRING);
	}
}
