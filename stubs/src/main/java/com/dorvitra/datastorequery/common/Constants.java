// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.common;

public final class Constants {

	private Constants() {
	}

	public enum FilterCriteria {
		EQUALS, NOTEQUALS, GREATERTHEN, GREATERTHENEQUAL, LESSTHEN, LESSTHENEQUAL, CONTAINS, DOESNOTCONTAINS,
		ISEMPTY, ISNOTEMPTY, ISNULL, ISNOTNULL, DATEEQUAL, TIMEEQUAL
	}

	public enum FilterCondition {
		AND, OR
	}

	public enum SortDirection {
		ASCENDING, DESCENDING
	}

	public enum TransformationType {
		AGGREGATE
	}

	public enum LimitCriteria {
		TOP
	}
}
