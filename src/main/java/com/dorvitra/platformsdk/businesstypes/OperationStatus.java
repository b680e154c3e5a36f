/*
 * Operation statuses, each paired with a fixed integer code, with lookups by code and by name.
 */
package com.dorvitra.platformsdk.businesstypes;

public enum OperationStatus {

	/**
	 * Codes differ from ordinals: QUEUED has ordinal 1 but code -2, so getStatusValue and
	 * ordinal() are not interchangeable.
	 */
	NOT_SET(0),
	QUEUED (-2),
	SUBMITTING (1),
	SUBMIT_FAIL (2),
	SUBMITTED (3),
	ACCEPTED (4),
	PROCESSING (5),
	PAUSED(6),
	FAILED (7),
	COMPLETED (8),
	ABORTED (9);

	private int statusVal;  

	public int getStatusValue(){  
	 return statusVal;  
	}  

	OperationStatus(int val){  
	 this.statusVal = val;  
	} 
	
	/**
	 * Linear scan over all constants; a code no constant has, such as 10, yields null rather than
	 * an exception.
	 */
	public static OperationStatus getOperationStatusEnum(int statusVal) {
		OperationStatus value = null;

		for (OperationStatus os : OperationStatus.values()) {
			if (os.getStatusValue() == statusVal) {
				value = os;
				break;
			}
		}
		return value;
	}
	
	/**
	 * Case-insensitive name match, so "paused" yields PAUSED; unknown text, and null since
	 * equalsIgnoreCase(null) is false, ends in IllegalArgumentException.
	 */
	public static OperationStatus getEnum(String operationState)
	{
		if ( QUEUED.name().equalsIgnoreCase(operationState))
			return QUEUED;
		
		if ( SUBMITTING.name().equalsIgnoreCase(operationState))
			return SUBMITTING;
		
		if ( SUBMIT_FAIL.name().equalsIgnoreCase(operationState))
			return SUBMIT_FAIL;
		
		if ( SUBMITTED.name().equalsIgnoreCase(operationState))
			return SUBMITTED;
		
		if ( ACCEPTED.name().equalsIgnoreCase(operationState))
			return ACCEPTED;
		
		if ( PROCESSING.name().equalsIgnoreCase(operationState))
			return PROCESSING;
		
		if ( FAILED.name().equalsIgnoreCase(operationState))
			return FAILED;
		
		if ( COMPLETED.name().equalsIgnoreCase(operationState))
			return COMPLETED;
		
		if(PAUSED.name().equalsIgnoreCase(operationState))
			return PAUSED;
		
		if ( ABORTED.name().equalsIgnoreCase(operationState))
			return ABORTED;
		
		if ( NOT_SET.name().equalsIgnoreCase(operationState))
			return NOT_SET;
			
		throw new IllegalArgumentException("No Enum specified for Operation State : "+operationState);	
	}
	
}
