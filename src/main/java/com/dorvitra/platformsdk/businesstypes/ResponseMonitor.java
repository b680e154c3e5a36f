/*
 * Bundles the state of one awaited response: a resume flag, the response message, invocation and
 * replier IDs, a wait limit and a lock object.
 */
package com.dorvitra.platformsdk.businesstypes;

class ResponseMonitor
{
	boolean isSignalledToResume = false;
	Message messageResponse = null;
	String invocationID = null;
	String replierServiceID = null;
	long maxWaitTime = RequestMessage.INFINITE_EXPIRATION;
	
	Object syncObject = new Object();

	public ResponseMonitor() {
		isSignalledToResume = false;  
		messageResponse = null;
	}
	public Object getSyncObject() {
		return syncObject;
	}


}
