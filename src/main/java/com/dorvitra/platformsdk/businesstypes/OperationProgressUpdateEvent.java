package com.dorvitra.platformsdk.businesstypes;

/**
 * <p> Event for an operation that is progressing in the platform
 *	  
 */
public class OperationProgressUpdateEvent {
	
	// Can not initialize class
	private OperationProgressUpdateEvent(){}

	// Defines Event Name
	public static final String NAME = "OPERATION_PROGRESS_UPDATE";
	
	// Defines Event Type
	public static final String EVENT_TYPE = "operationprogressupdate";
	
	// Defines the list of input parameters
	public enum Identifiers {
		/**
		 * Keys reuse the shared Event identifier text, matching the other operation lifecycle
		 * events.
		 */
		OPERATION_ID (Event.Identifiers.OPERATION_ID.toString()),
		OPERATION_REQUESTER_SERVICE_ID(Event.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString());
		
		private final String text;

		private Identifiers(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
		
	};
	
	// Defines the list of parameters
	public enum DataKeys {
		OPERATION_PARAMETERS ("OPERATION_PARAMETERS"),
		IS_RECURRING ("IS_RECURRING"),
		/**
		 * This key is lower case, unlike its neighbours; consumers must use the text exactly as
		 * given.
		 */
		PROGRESS_VALUE ("progress_value"),
		OPERATION_DISPLAY_NAME ("OPR_DISPLAY_NAME"),
		OPERATION_PROGRESS_DETAIL ("OPR_PROGRESS_DETAILS"),
		OPERATION_ABORTABLE("OPR_ABORTABLE"),
		BLOCKING_POPUP_REQUIRED("BLOCKING_POPUP_REQUIRED");

		private final String text;

		private DataKeys(final String text) {
            this.text = text;
        }

        /**
         * Returns the key text, not name(); OPERATION_DISPLAY_NAME becomes "OPR_DISPLAY_NAME".
         */
        @Override
        public String toString() {
            return text;
        }
		
	};
}
