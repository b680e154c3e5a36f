// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.custom;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Input rule of a custom column: a default value, or a column to copy the value from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InputRule {

	private Object defaultValue;
	private ReferredType referredType;
	private String sourceColumnId;

	public InputRule() {
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public ReferredType getReferredType() {
		return referredType;
	}

	public String getSourceColumnId() {
		return sourceColumnId;
	}
}
