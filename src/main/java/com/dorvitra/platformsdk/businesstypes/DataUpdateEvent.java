package com.dorvitra.platformsdk.businesstypes;

/**
 * Event indicating that data for the specified DST has been updated.
 * <ul>
 * <li>Event Name is <b>DATA_UPDATE</b></li>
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
 * <td>Name of the Event - DATA_UPDATE</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DST</b></td>
 * <td>String</td>
 * <td>DST Id for which data is updated</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DSID</b></td> 
 * <td>String</td>
 * <td>Identifier for Dataset instance for which data is updated</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DATA_TYPE</b></td> 
 * <td>String</td>
 * <td>Indicates whether dataset includes full or partial data.</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>DS_SCHEMA</b></td> 
 * <td>{@link DSTDetails}</td>
 * <td>Details of Dataset Type</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td><b>IS_DST_SCHEMA_IMPACTED</b></td> 
 * <td>boolean</td>
 * <td>Indicates whether dataSchema is impacted.</td>
 * </tr>
 * </table>
 */
public class DataUpdateEvent
{
	/**
	 * Value carried in the header NAME field of DATA_UPDATE events.
	 */
	public static final String NAME = "DATA_UPDATE";

	/**
	 * The constructor is private because the class only holds the event name and enums and is
	 * never instantiated.
	 */
	private DataUpdateEvent ( )
	{

	}	

	/**
	 * Name/values used in header of DATA_UPDATE event.<br/>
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
		 * Key text comes from Event.Identifiers, so these header keys match the generic event
		 * header names.
		 */
		private final String text;

		private Identifiers(final String text) {
			this.text = text;
		}

		@Override
		public String toString()
		{
			// Returns the shared header key text, not the constant name.
			return text;
		}
	};

	/**
	 * Keys used in the body of the DATA_UPDATE event.
	 */
	public enum DataKeys {
		/**
		 * DST Id for which data is updated
		 */
		DST,

		/**
		 * Identifier for Dataset instance for which data is updated
		 */
		DSID,

		/**
		 * Indicates whether dataset includes full or partial data.
		 */
		DATA_TYPE,

		/**
		 * Details of Dataset Type.
		 */
		DS_SCHEMA,

		/**
		 * Indicates that dataSchema is impacted or Not.
		 */
		IS_DST_SCHEMA_IMPACTED;
	}
	
	/**
	 * This enumeration specifies the different types of edit status 
	 * when there is any change in dataset data.
	 */
	
	public enum EditStatus {
		/**
		 * Edit status for new objects
		 */
		NEW("NEW"),
		/**
		 * Edit status for edited objects
		 */
		EDIT("EDIT"),
		/**
		 * Edit status for deleted objects
		 */
		DELETE("DELETE");
		
		
		/**
		 * Display value of the edit status
		 */
		private final String enumValue;

		/**
		 * Edit status Enum constructor
		 * @param text display value
		 */
		private EditStatus(final String text) {
			// Each display value equals its constant name, so getEnum(EDIT.getDisplayValue())
			// returns EDIT.
			enumValue = text;
		}
		
		/**
		 * Method getDisplayValue gets the display value for the edit status 
		 *
		 * @return returns display value
		 */
		public String getDisplayValue() {
			return enumValue;
		}
		
		/**
		 * Method getEnum gets the edit status enum by name
		 * 
		 * @param name name of the constant
		 * 
		 * @return the enum with this name, or null if name is null
		 */
		public static EditStatus getEnum(final String name) {
			// Null maps to null. Any other unknown or differently cased name, such as "new", makes
			// valueOf throw IllegalArgumentException.
			if (name == null)
				return null;

			return EditStatus.valueOf(name);
		}
	}
}
