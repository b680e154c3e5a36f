package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * This class represents the response with the metadata and statistics regarding
 * the requested Dataset.<br/>
 *
 * <ul>
 * <li>Response Name is <b>DATA_SET_STATISTICS_RESPONSE</b></li>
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
 * <td><b>DS_LAST_UPDATE_TIME</b></td>
 * <td>long</td>
 * <td>Timestamp of latest update to record</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>TOTAL_DATASET_RECORDS</b></td>
 * <td>long</td>
 * <td>Size of complete dataset</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>TOTAL_REC_GENERATED</b></td>
 * <td>long</td>
 * <td>Record count for Dataset exposed Session/view</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST_SCHEMA</b></td>
 * <td>{@link DSTDetails}</td>
 * <td>Dataset Type details</td>
 * </tr>
 * </table>
 */
public class DataSetStatisticsResponse extends ResponseMessage
{
	public DataSetStatisticsResponse(final DataSetStatisticsRequest dataSetStatisticsRequest)
	{
		/* Build a base response with the specified request */
		super(dataSetStatisticsRequest);

		// setType runs after the base response is built from the request, so this is the type the
		// response carries.
		setType(BusinessTypes.DATA_SET_STATISTICS_RESPONSE);
	}

	DataSetStatisticsResponse(final Message m)
	{
		super(m);
	}

	/**
	 * Gets time of latest update
	 * @return long value, 0 if not set
	 */
	public long getLastUpdateTime() {
		// An absent entry reads as 0, so callers cannot tell "not set" apart from zero.
		final Object response = getBodyMessage("DS_LAST_UPDATE_TIME" , SupportedDataTypes.LONG);

		if ( null == response ) {
			return 0;
		}

		// Unboxing cast: the entry must hold a Long, otherwise ClassCastException is thrown.
		return (long) response;
	}

	/**
	 * Sets Timestamp of latest record update
	 * 
	 * @param lastUpdateTime Lastupdate time
	 */
	public void setLastUpdateTime(final long lastUpdateTime) {
		// Only positive timestamps are stored through this setter, so 0 from the getter means it
		// was not set this way.
		if ( 0 >= lastUpdateTime ) {
			throw new IllegalArgumentException("Last update time can't be negative or zero");
		}
		setBodyMessage("DS_LAST_UPDATE_TIME" , new MessageEntry(lastUpdateTime , SupportedDataTypes.LONG));
	}

	/**
	 * Gets number of records present in the exposed view/session.
	 * 
	 * @return long, 0 if not set
	 */
	public long getTotalRecordsPresent() {
		final Object response = getBodyMessage("TOTAL_REC_GENERATED" , SupportedDataTypes.LONG);

		if ( null == response ) {
			return 0;
		}

		return (long) response;
	}

	/**
	 * Sets number of records present in view/session name provided.
	 *  
	 * @param totalRecordsPresent Total records present for view/session
	 */
	public void setTotalRecordsPresent(final long totalRecordsPresent) {
		// Unlike setLastUpdateTime, there is no range check; zero and negative counts are stored
		// as given.
		setBodyMessage("TOTAL_REC_GENERATED" , new MessageEntry(totalRecordsPresent , SupportedDataTypes.LONG));
	}

	/**
	 * Gets number of records present in the dataset.
	 * 
	 * @return long, 0 if not set
	 */
	public long getTotalDatasetRecordsPresent() {
		final Object response = getBodyMessage("TOTAL_DATASET_RECORDS" , SupportedDataTypes.LONG);

		if ( null == response ) {
			return 0;
		}

		return (long) response;
	}

	/**
	 * Sets total number of records present against Dataset
	 * 
	 * @param totalViewRecordsPresent Total records present for entire dataset
	 */
	public void setTotalDatasetRecordsPresent(final long totalViewRecordsPresent) {
		// Stores the whole-dataset count under TOTAL_DATASET_RECORDS. Negative values are not
		// checked.
		setBodyMessage("TOTAL_DATASET_RECORDS" , new MessageEntry(totalViewRecordsPresent , SupportedDataTypes.LONG));
	}

	/**
	 * Sets Dataset Type Details
	 * @param dstDetails Dataset Type details
	 * 
	 */
	public void setDSTSchema (final DSTDetails dstDetails)
	{
		// Null is not rejected here and is handed to MessageEntry as given.
		setBodyMessage("DST_SCHEMA" , new MessageEntry(dstDetails , SupportedDataTypes.DST_DETAILS)); 
	}

	/**
	 * Gets Dataset Type Details
	 *  
	 * @return {@link DSTDetails}
	 */
	public DSTDetails getDSTSchema ()
	{
		// Returns null when DST_SCHEMA is absent. A value of another type under that key makes the
		// cast throw.
		final Object detailsObject = getBodyMessage("DST_SCHEMA" , SupportedDataTypes.DST_DETAILS);

		DSTDetails details = null;

		if ( null != detailsObject) {
			details = (DSTDetails) detailsObject;
		}
		return details;
	}
}
