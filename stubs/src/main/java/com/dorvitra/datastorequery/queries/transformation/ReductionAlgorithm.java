// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries.transformation;

import com.dorvitra.datastorequery.common.Constants.LimitCriteria;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Limits the result, e.g. TOP 100.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReductionAlgorithm {

	private int limit;
	private LimitCriteria limitCriteria;

	public ReductionAlgorithm() {
	}

	public ReductionAlgorithm(int limit, LimitCriteria limitCriteria) {
		this.limit = limit;
		this.limitCriteria = limitCriteria;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public LimitCriteria getLimitCriteria() {
		return limitCriteria;
	}

	public void setLimitCriteria(LimitCriteria limitCriteria) {
		this.limitCriteria = limitCriteria;
	}
}
