// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries;

import java.util.Objects;

import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A column of a data set. Two instances are equal when their column ids are equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnInfo {

	private String columnId;
	private String columnName;
	private SystemDataType columnType;
	private String columnAliasId;
	private String columnAliasName;

	public ColumnInfo() {
	}

	public ColumnInfo(String columnId, SystemDataType columnType) {
		this.columnId = columnId;
		this.columnType = columnType;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public SystemDataType getColumnType() {
		return columnType;
	}

	public void setColumnType(SystemDataType columnType) {
		this.columnType = columnType;
	}

	public String getColumnAliasId() {
		return columnAliasId;
	}

	public void setColumnAliasId(String columnAliasId) {
		this.columnAliasId = columnAliasId;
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
		if (!(obj instanceof ColumnInfo)) {
			return false;
		}
		return Objects.equals(columnId, ((ColumnInfo) obj).columnId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(columnId);
	}
}
