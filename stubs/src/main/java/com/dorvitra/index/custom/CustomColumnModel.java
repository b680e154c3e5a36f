// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.custom;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Model of a custom (bookmark) column, read with Jackson from DSTProperty.getCustomColumnModel().
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomColumnModel {

	/**
	 * Kind of custom column. The constants are spelled as the callers use them.
	 */
	public enum CustomColumnType {
		Number, Button
	}

	private CustomColumnType type;
	private InputRule inputRule;

	public CustomColumnModel() {
	}

	public CustomColumnType getType() {
		return type;
	}

	public InputRule getInputRule() {
		return inputRule;
	}
}
