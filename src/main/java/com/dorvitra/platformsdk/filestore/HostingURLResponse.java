/*
 * Holds the protocol, request method and URI that getHostingURLInformation reads from the
 * platform's JSON reply; each field stays null until it is set.
 */
package com.dorvitra.platformsdk.filestore;

public class HostingURLResponse {

	private String protocol = null;
	private String methodtype = null;
	private String uri = null;

	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getMethodtype() {
		return methodtype;
	}
	public void setMethodtype(String methodtype) {
		this.methodtype = methodtype;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}

}
