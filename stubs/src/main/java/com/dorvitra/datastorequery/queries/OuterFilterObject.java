// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dorvitra.datastorequery.common.Constants.FilterCondition;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The top of a pre- or post-filter: groups keyed by id, joined by one FilterCondition (AND when unset).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OuterFilterObject {

	private FilterCondition filterCondition;
	private Map<String, FilterQueryObject> filterQueries;

	public OuterFilterObject() {
	}

	public FilterCondition getFilterCondition() {
		return filterCondition == null ? FilterCondition.AND : filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	public Map<String, FilterQueryObject> getFilterQueries() {
		return filterQueries;
	}

	public void setFilterQueries(Map<String, FilterQueryObject> filterQueries) {
		this.filterQueries = filterQueries;
	}

	/**
	 * Adds the group under its id, creating the map on first use.
	 */
	public void addFilterQuery(FilterQueryObject filterQueryObject) {
		if (filterQueries == null) {
			filterQueries = new LinkedHashMap<String, FilterQueryObject>();
		}
		filterQueries.put(filterQueryObject.getId(), filterQueryObject);
	}
}
