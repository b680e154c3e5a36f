// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries;

import java.util.ArrayList;
import java.util.List;

import com.dorvitra.datastorequery.common.Constants.FilterCriteria;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One condition on one column. Enabled by default, case-insensitive by default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterQuery {

	private FilterCriteria criteria;
	private ColumnInfo columnInfo;
	private List<String> values;
	private boolean enable = true;
	private boolean caseSensitive;

	public FilterQuery() {
	}

	public FilterQuery(FilterCriteria criteria, ColumnInfo columnInfo) {
		this.criteria = criteria;
		this.columnInfo = columnInfo;
	}

	public FilterCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(FilterCriteria criteria) {
		this.criteria = criteria;
	}

	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(ColumnInfo columnInfo) {
		this.columnInfo = columnInfo;
	}

	public List<String> getValues() {
		return values;
	}

	/**
	 * Copies into a java.util.ArrayList: FilterUtility treats only an exact ArrayList as a list.
	 */
	public void setValues(List<String> values) {
		this.values = values == null ? null : new ArrayList<String>(values);
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
}
