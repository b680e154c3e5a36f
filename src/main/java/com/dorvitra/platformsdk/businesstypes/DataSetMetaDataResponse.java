package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import java.util.List;

/**
 * Response providing dataset metadata details including
 * dataset type Id, dataset Id and dataset properties.
 * 
 * <ul>
 * <li>Response name is <b>DATA_SET_META_DATA_RESPONSE</b></li>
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
 * <td>Body</td>
 * <td><b>DSID</b></td>
 * <td>String</td>
 * <td>Identifier for Dataset instance</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST</b></td>
 * <td>String</td>
 * <td>Identifier for Dataset Type</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DATA_SET_PROP</b></td>
 * <td>Array of {@link DSTProperty}</td>
 * <td>Array of Dataset Type properties</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST_SCHEMA</b></td>
 * <td>{@link DSTDetails}</td>
 * <td>Contains Dataset Type details</td>
 * </tr>
 * </table>
 */
public class DataSetMetaDataResponse extends ResponseMessage
{
	public DataSetMetaDataResponse(final DataSetMetaDataRequest dataSetMetaDataRequest)
	{
		/* Build a base response with the specified request */
		super(dataSetMetaDataRequest);
		
		// setType runs after the base response is built from the request, so this is the type the
		// response carries.
		setType(BusinessTypes.DATA_SET_META_DATA_RESPONSE);
	}
	
	DataSetMetaDataResponse(final Message m)
	{
		super(m);
	}	

	/**
	 * Sets list of properties associated with Dataset Type
	 * @param listDataSetProperties Array of {@link DSTProperty}
	 */
	public void setDataSetProperties(final List<DSTProperty> listDataSetProperties)
	{
		// Empty lists are rejected as well as null, so a DATA_SET_PROP entry written here always
		// holds at least one property.
		if ( null == listDataSetProperties || listDataSetProperties.isEmpty() ) {
			throw new IllegalArgumentException("Data set properties cannot be null or empty");
		}
		setBodyMessage("DATA_SET_PROP" , new MessageEntry(listDataSetProperties , SupportedDataTypes.ARRAY_DSTPROPERTY));
	}

	/**
	 * Gets list of properties associated with Dataset Type
	 * @return Array of {@link DSTProperty}
	 */
	public List<DSTProperty> getDataSetProperties() {
		List<DSTProperty> propertyArray = null;
		// Returns null when there is no DATA_SET_PROP entry; otherwise it returns the stored list
		// cast to List<DSTProperty>.
		if ( null != getBodyMessage("DATA_SET_PROP" , SupportedDataTypes.ARRAY_DSTPROPERTY) )
			propertyArray = (List<DSTProperty>) getBodyMessage("DATA_SET_PROP" , SupportedDataTypes.ARRAY_DSTPROPERTY);

		return propertyArray;
	}

	/**
	 * Sets Id for DataSet instance
	 * @param datasetID Unique Id of Dataset instance
	 */
	public void setDataSetID(final String datasetID)
	{
		if ( null == datasetID || datasetID.isEmpty() )
			throw new IllegalArgumentException("Dataset Id cannot be null or empty");

		// Unlike DataSetMetaDataRequest, the response carries DSID in the body, not the header.
		setBodyMessage("DSID" , new MessageEntry(datasetID , SupportedDataTypes.STRING));
	}

	/**
	 * Gets Data Set Instance Id
	 * @return String containing Id of Dataset instance 
	 */
	public String getDataSetID() {
		return (String) getBodyMessage("DSID" , SupportedDataTypes.STRING);
	}

	/**
	 * Sets Dataset Type Id
	 * 
	 * @param datasetTypeId Unique Id of Dataset Type id
	 */
	public void setDSTId(final String datasetTypeId)
	{
		if ( null == datasetTypeId || datasetTypeId.isEmpty() )
			throw new IllegalArgumentException("Dataset Type cannot be null or empty");

		setBodyMessage("DST" , new MessageEntry(datasetTypeId, SupportedDataTypes.STRING));
	}

	/**
	 * Gets Data Set Type Id
	 * 
	 * @return String containing Id of Dataset Type
	 */
	public String getDSTId() {
		return (String)getBodyMessage("DST"  , SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets Dataset Type details
	 * @param dstDetails Dataset Type details
	 */
	public void setDSTDetails(final DSTDetails dstDetails)
	{
		if ( null == dstDetails ) {
			 // Only null is rejected here.
			 throw new IllegalArgumentException("DSTDetails cannot be null or empty");
		}
		setBodyMessage("DST_SCHEMA" , new MessageEntry(dstDetails , SupportedDataTypes.DST_DETAILS)); 
	}

	/**
	 * Gets Dataset Type details
	 * @return {@link DSTDetails}
	 */
	public DSTDetails getDSTDetails ()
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
