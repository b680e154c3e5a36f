// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries.transformation;

import java.util.Objects;

import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An aggregated column. Two measures are equal when their ColumnInfo are equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Measure {

	private ColumnInfo columnInfo;

	public Measure() {
	}

	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(ColumnInfo columnInfo) {
		this.columnInfo = columnInfo;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Measure)) {
			return false;
		}
		return Objects.equals(columnInfo, ((Measure) obj).columnInfo);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(columnInfo);
	}
}
