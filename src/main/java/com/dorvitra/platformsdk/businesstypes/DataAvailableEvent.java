package com.dorvitra.platformsdk.businesstypes;

/**
 * Event about the availability of data records for given dataset type.<br/>
 * 
 * <ul>
 * <li>Event Name is <b>DATA_AVAILABLE</b></li>
 * </ul>
 * 
 *<table border="1" cellpadding="1" cellspacing="0">
 * <tr>
 * <td><b>Portion</b></td>
 * <td><b>Key</b></td>
 * <td><b>Data Type</b></td>
 * <td><b>Description</b></td>
 * </tr>
 * <tr>
 * <td>Header</td>
 * <td><b>NAME</b></td>
 * <td>String</td>
 * <td>Name of the Event - DATA_AVAILABLE</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST</b></td>
 * <td>String</td>
 * <td>Dataset Type Id for which data records are available</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DSID</b></td>
 * <td>String</td>
 * <td>Identifier for Dataset instance for which data records are available</td>
 * </tr>
 *<tr>
 * <td>Body</td>
 * <td><b>DATA_TYPE</b></td>
 * <td>String</td>
 * <td>Indicates whether dataset includes full or partial data.</td>
 * </tr>  
 * <tr>
 * <td>Body</td>
 * <td><b>DS_SCHEMA</b></td>
 * <td>{@link DSTDetails}</td>
 * <td>Schema details of Dataset Type</td>
 * </tr> 
 *<tr>
 * <td>Body</td>
 * <td><b>IS_DST_SCHEMA_IMPACTED</b></td>
 * <td>boolean</td>
 * <td>Indicates whether dataSchema is impacted.</td>
 * </tr> 
 * </table>
 */
public class DataAvailableEvent
{
	/**
	 * Value carried in the header NAME field of this event.
	 */
	public static final String NAME = "DATA_AVAILABLE";

	/**
	 * The constructor is private because the class only holds the event name and key enums and is
	 * never instantiated.
	 */
	private DataAvailableEvent ( )
	{

	}	

	/**
	 * Name/values used in header of DATA_AVAILABLE event.<br/>
	 * <ul>
	 * <li><b>OperationId</b> :  Operation Invocation Id associated with the request for which event is being sent</li>
	 * <li><b>OperationRequestService</b>: Id of requesting service</li>
	 * </ul>
	 */
	public enum Identifiers {
		/**
		 * Operation Invocation Id associated with the request for which event is being sent
		 */
		OPERATION_ID(Event.Identifiers.OPERATION_ID.toString()),	

		/**
		 * Id of requesting service
		 */		
		OPERATION_REQUESTER_SERVICE_ID(Event.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString());

		/**
		 * Key text comes from Event.Identifiers, so these header keys are identical to the generic
		 * event header names.
		 */
		private final String text;

		private Identifiers(final String text) {
			this.text = text;
		}

		/**
		 * Returns the shared header key text, not the constant name; use this when reading or
		 * writing headers.
		 */
		@Override
		public String toString()
		{
			return text;
		}
	};


	/**
	 * Used in Data Available event for identification of event body/headers
	 * <ul>
	 * <li><b>DST</b> : Dataset Type Id for which data records are available</li>
	 * <li><b>DSID</b> : Identifier for Dataset instance for which data records are available</li>
	 * <li><b>DATA_TYPE</b> : Indicates whether dataset includes full or partial data.</li>
	 * <li><b>DS_SCHEMA</b> : Schema details of Dataset Type</li>
	 * <li><b>IS_DST_SCHEMA_IMPACTED</b> : Indicates whether dataSchema is impacted</li>
	 * </ul>
	 */	
	public enum DataKeys {
		/**
		 * Dataset Type Id for which data records are available
		 */
		DST,

		/**
		 * Identifier for Dataset instance for which data records are available
		 */
		DSID,

		/**
		 * Indicates whether dataset includes full or partial data.
		 */
		DATA_TYPE,

		/**
		 * Schema details of Dataset Type
		 */
		DS_SCHEMA,

		/**
		 * Indicates whether dataSchema is impacted
		 */
		IS_DST_SCHEMA_IMPACTED;
	}
}
