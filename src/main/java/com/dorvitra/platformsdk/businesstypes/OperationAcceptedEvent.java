package com.dorvitra.platformsdk.businesstypes;

/**
 * <p> Event for an operation that has been accepted in the platform
 *	  
 */
public class OperationAcceptedEvent {
	
	// Can not initialize class
	private OperationAcceptedEvent(){}

	// Defines Event Name
	public static final String NAME = "OPERATION_ACCEPTED";
	
	// Defines the list of input parameters
	public enum Identifiers {
		/**
		 * Keys reuse the shared Event identifier text, so every operation lifecycle event carries
		 * the same id key strings.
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
}
