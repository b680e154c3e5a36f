package com.dorvitra.platformsdk.businesstypes;

/**
 * <p> Event for an operation that has been paused in the platform
 *	  
 */
public class OperationPausedEvent {
	
	// Can not initialize class
	private OperationPausedEvent(){}

	// Defines Event Name
	public static final String NAME = "OPERATION_PAUSED";
	
	// Defines the list of input parameters
	public enum Identifiers {
		/**
		 * Keys reuse the shared Event identifier text, so paused events use the same id keys as
		 * the other lifecycle events.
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
