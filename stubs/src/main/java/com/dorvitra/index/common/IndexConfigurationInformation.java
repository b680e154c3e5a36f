// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.common;

import java.util.Map;

/**
 * Schema of a system index, sent as JSON when a system data set is created or updated.
 */
public class IndexConfigurationInformation {

	private Map<String, Object> dataSchema;

	public IndexConfigurationInformation() {
	}

	public Map<String, Object> getDataSchema() {
		return dataSchema;
	}
}
