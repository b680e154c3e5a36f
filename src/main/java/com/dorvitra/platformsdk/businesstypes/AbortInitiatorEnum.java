package com.dorvitra.platformsdk.businesstypes;

/**
 * Enumeration class to define the reason for Operation Invocation Abort  
 */
public enum AbortInitiatorEnum {
	/**
	 * This value is set where Operation Invocation abort is initiated by
	 * system due to operation failures/timeouts
	 */
	SYSTEM,
	/**
	 * This value is set where Operation Invocation abort is initiated by
	 * user 
	 */
	USER
}
