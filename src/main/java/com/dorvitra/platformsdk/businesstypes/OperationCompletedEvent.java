package com.dorvitra.platformsdk.businesstypes;

/**
 * <p> Event for an operation whose execution is completed in the platform
 *     
 */
public class OperationCompletedEvent {
	
	// Can not initialize class
	private OperationCompletedEvent(){}

	// Defines Event Name
	public static final String NAME = "OPERATION_COMPLETED";
	
	// Defines Event Version
	public static final String VERSION = "1.0";
	
	// Defines the list of source/input parameters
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
	
	// Defines the list of data/output parameters
	public enum Data {
		/**
		 * Data keys are the text carried in the event, which can differ from the constant name.
		 */
		STATUS("STATUS"),
		ERROR_DESCRIPTION("ERROR_DESC"),
		ERROR_CODE("ERROR_CODE"),
		ABORT_INITIATED_BY("OP_ABORT_INITIATOR"),
		RECORD_GENERATED_COUNT("RECORD_GENERATED_COUNT"); // output record count of the operation

		private final String text;

		private Data(final String text) {
            this.text = text;
        }

        /**
         * Returns the key text, not name(), so build keys with toString; ABORT_INITIATED_BY
         * becomes "OP_ABORT_INITIATOR".
         */
        @Override
        public String toString() {
            return text;
        }
		
	};
}
