package com.dorvitra.platformsdk.businesstypes;

/**
 * This event is raised when there is one ore more endpoint details that get updated on any node. 
 */
public class EndpointDetailUpdateEvent {

    /**
     * This is name for the event
     * */
    public static final String NAME = "ENDPOINT_DETAIL_UPDATE";

    
    /**
     * Holds only constants and is never instantiated.
     */
    private EndpointDetailUpdateEvent(){

    }

    /**
     * This enum contains all the identifiers that are added to the Event
     * <p>
     * {@code OPERATION_REQUESTER_SERVICE_ID} is an identifier for operation Requester Service ID.
     * </p>
     */
    public enum Identifiers{
        /**
         * Text is taken from Event.Identifiers, so both enums produce the same key string.
         */
        OPERATION_REQUESTER_SERVICE_ID (Event.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString());


        private final String text;

        private Identifiers(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
