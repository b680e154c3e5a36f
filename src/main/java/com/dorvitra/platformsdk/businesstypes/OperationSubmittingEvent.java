/*
 * Holds the name and identifier keys of the operation-submitting event; the private constructor
 * prevents instances.
 */
package com.dorvitra.platformsdk.businesstypes;

public class OperationSubmittingEvent
{
	public static final String NAME = "OperationSubmitting";

	private OperationSubmittingEvent()
	{
	}

	public static enum Identifiers
	{
		/**
		 * Each identifier's text is the matching Event.Identifiers string, so both enums yield the
		 * same keys.
		 */
		OPERATION_ID (Event.Identifiers.OPERATION_ID.toString()),
		OPERATION_REQUESTER_SERVICE_ID (Event.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString());

		private final String text;

		private Identifiers(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

}
