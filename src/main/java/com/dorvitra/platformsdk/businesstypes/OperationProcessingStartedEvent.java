package com.dorvitra.platformsdk.businesstypes;

/**
 * <p> Event for an operation whose processing has started in the platform
 *     
 */
public class OperationProcessingStartedEvent {
	
	// Can not initialize class
	private OperationProcessingStartedEvent(){}

	// Defines Event Name
	public static final String NAME = "OPERATION_PROCESSING_STARTED";
	
	// Defines the list of parameters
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
	
	// Defines the list of data parameters
	public enum DataKeys {
		/**
		 * Data keys are separate from the identifiers and are read through toString, which returns
		 * the text given here.
		 */
		OPERATION_PARAMETERS ("OPERATION_PARAMETERS"),
		IS_RECURRING ("IS_RECURRING");
		

		private final String text;

		private DataKeys(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
		
	};
}
