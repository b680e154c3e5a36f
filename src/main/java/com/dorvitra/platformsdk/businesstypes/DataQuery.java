/*
 * Mutable holder of four query strings, each null until set, with plain getters and setters;
 * Jackson skips unknown JSON properties when reading it.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataQuery {
	/**
	 * Jackson derives property names from the getters, so the JSON keys are queryid,
	 * querydefination, persistanceQuery and queryTobeMerged, spelled as they stand.
	 */
	private String queryid = null;
	private String querydefination = null;
	private String persistanceQuery = null;

	private String queryTobeMerged = null;

	public String getQuerydefination() {
		return querydefination;
	}

	public void setQuerydefination(String querydefination) {
		this.querydefination = querydefination;
	}

	public String getQueryid() {
		return queryid;
	}

	public void setQueryid(String queryid) {
		this.queryid = queryid;
	}

	public String getPersistanceQuery() {
		return persistanceQuery;
	}

	public void setPersistanceQuery(String persistanceQuery) {
		this.persistanceQuery = persistanceQuery;
	}

	public String getQueryTobeMerged() {
		return queryTobeMerged;
	}

	public void setQueryTobeMerged(String queryTobeMerged) {
		this.queryTobeMerged = queryTobeMerged;
	}

}
