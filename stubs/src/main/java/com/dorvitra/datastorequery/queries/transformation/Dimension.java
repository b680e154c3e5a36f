// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries.transformation;

import java.util.Objects;

import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A group-by column. Two dimensions are equal when their ColumnInfo are equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dimension {

	private ColumnInfo columnInfo;
	private String columnAlias;
	private String columnAliasName;

	public Dimension() {
	}

	public Dimension(ColumnInfo columnInfo) {
		this.columnInfo = columnInfo;
	}

	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(ColumnInfo columnInfo) {
		this.columnInfo = columnInfo;
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	public String getColumnAliasName() {
		return columnAliasName;
	}

	public void setColumnAliasName(String columnAliasName) {
		this.columnAliasName = columnAliasName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Dimension)) {
			return false;
		}
		return Objects.equals(columnInfo, ((Dimension) obj).columnInfo);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(columnInfo);
	}
}
