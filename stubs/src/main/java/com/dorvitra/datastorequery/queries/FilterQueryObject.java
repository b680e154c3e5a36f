// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dorvitra.datastorequery.common.Constants.FilterCondition;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A group of conditions joined by one FilterCondition (AND when unset), with optional nested groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterQueryObject {

	private String id;
	private FilterCondition filterCondition;
	private List<FilterQuery> queries = new ArrayList<FilterQuery>();
	private Map<String, FilterQueryObject> innerQueries;
	private boolean enable = true;

	public FilterQueryObject() {
	}

	public FilterQueryObject(String id, FilterCondition filterCondition) {
		this.id = id;
		this.filterCondition = filterCondition;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public FilterCondition getFilterCondition() {
		return filterCondition == null ? FilterCondition.AND : filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	public List<FilterQuery> getQueries() {
		return queries;
	}

	public void setQueries(List<FilterQuery> queries) {
		this.queries = queries;
	}

	public Map<String, FilterQueryObject> getInnerQueries() {
		return innerQueries;
	}

	public void setInnerQueries(Map<String, FilterQueryObject> innerQueries) {
		this.innerQueries = innerQueries;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
