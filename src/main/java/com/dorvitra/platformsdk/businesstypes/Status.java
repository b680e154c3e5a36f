package com.dorvitra.platformsdk.businesstypes;

/**
 * Title: Status <br>
 * Description: Status is Operation status. May be of following types:
 * <ul>
 * <li>NOT_SET</li>
 * <li>SUCCESS</li>
 * <li>FAILURE</li>
 * <li>ACTION_NOT_TAKEN</li>
 * <li>NOT_SUPPORTED</li>
 * <li>ALLREADY_COMPLETED</li>
 * <li>ABORTED</li>
 * </ul>
 */
public enum Status {
	/**
	 * getEnum matches on these names, so renaming a constant, including the ALLREADY spelling,
	 * changes which strings are accepted.
	 */
	NOT_SET, SUCCESS, FAILURE, ACTION_NOT_TAKEN, NOT_SUPPORTED, ALLREADY_COMPLETED, ABORTED;

	/**
	 * Returns an enum type from a given string.
	 * 
	 * @param operationState input operation state string.
	 * @return enum type.
	 */
	public static Status getEnum(String operationState) {
		// Matching ignores case, so "success" maps to SUCCESS. A null input matches nothing here.
		if (NOT_SET.name().equalsIgnoreCase(operationState))
			return Status.NOT_SET;
		if (SUCCESS.name().equalsIgnoreCase(operationState))
			return Status.SUCCESS;
		if (FAILURE.name().equalsIgnoreCase(operationState))
			return Status.FAILURE;
		if (ACTION_NOT_TAKEN.name().equalsIgnoreCase(operationState))
			return Status.ACTION_NOT_TAKEN;
		if (NOT_SUPPORTED.name().equalsIgnoreCase(operationState))
			return Status.NOT_SUPPORTED;
		if (ALLREADY_COMPLETED.name().equalsIgnoreCase(operationState))
			return Status.ALLREADY_COMPLETED;
		if (ABORTED.name().equalsIgnoreCase(operationState))
			return Status.ABORTED;
		// Null or unknown strings throw IllegalArgumentException rather than falling back to
		// NOT_SET.
		throw new IllegalArgumentException("No Enum specified for Operation State : " + operationState);
	}
}
