/*
 * Carries the service ID for an endpoint details request; it is fixed at construction.
 */
package com.dorvitra.platformsdk.srbusinessdataobjects;

public class EndpointDetailsRequest {

	private String serviceID;

	public EndpointDetailsRequest(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getServiceID() {
		return serviceID;
	}

}
