/*
 * Target states for a state change request; NOT_SET is its default.
 */
package com.dorvitra.platformsdk.businesstypes;

public enum OperationStateEnum{
	NOT_SET,
	ABORT,
	PAUSE,
	RESUME
}
