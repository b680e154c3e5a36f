// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries;

import com.dorvitra.datastorequery.common.Constants.SortDirection;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SortQueryObject {

	private ColumnInfo columnInfo;
	private SortDirection sortDirection;

	public SortQueryObject() {
	}

	public SortQueryObject(ColumnInfo columnInfo, SortDirection sortDirection) {
		this.columnInfo = columnInfo;
		this.sortDirection = sortDirection;
	}

	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(ColumnInfo columnInfo) {
		this.columnInfo = columnInfo;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}
}
