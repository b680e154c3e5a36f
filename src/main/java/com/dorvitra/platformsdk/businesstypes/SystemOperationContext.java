package com.dorvitra.platformsdk.businesstypes;

import java.util.List;

/**
 * Exploration and data set IDs the platform found in an incoming operation request.
 */
public class SystemOperationContext {

	private List<String> explorationIds = null;
	private List<String> datasetIds = null;

	public List<String> getExplorationIds() {
		return explorationIds;
	}

	public void setExplorationIds(List<String> explorationIds) {
		this.explorationIds = explorationIds;
	}

	public List<String> getDatasetIds() {
		return datasetIds;
	}

	public void setDatasetIds(List<String> datasetIds) {
		this.datasetIds = datasetIds;
	}
}
