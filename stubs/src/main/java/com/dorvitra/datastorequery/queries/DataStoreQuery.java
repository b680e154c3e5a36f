// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries;

import java.io.IOException;
import java.util.List;

import com.dorvitra.datastorequery.exceptions.DataStoreQueryParsingException;
import com.dorvitra.datastorequery.queries.transformation.ReductionAlgorithm;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A query on one data set: pre- and post-filters, selected columns, sorts, an optional
 * transformation and limits. A viewDataLimit of 0 means it is not set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataStoreQuery {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String datasetId;
	private String datasetType;
	private String nodeId;
	private OuterFilterObject preFilterQuery;
	private OuterFilterObject postFilterQuery;
	private List<String> selectedColumnIds;
	private List<SortQueryObject> sortQueries;
	private TransformationQueryObject transformationQueries;
	private ReductionAlgorithm reductionAlgorithm;
	private int viewDataLimit;
	private boolean fetchUserDeletedRecords;
	private boolean fetchCountOfMatchedRecords;
	private boolean addSystemColumns;

	public DataStoreQuery() {
	}

	/**
	 * Reads a query from its JSON form. Any failure, including a null text, becomes a
	 * DataStoreQueryParsingException.
	 */
	public static DataStoreQuery createDataStoreQueryObject(String json) throws DataStoreQueryParsingException {
		if (json == null) {
			throw new DataStoreQueryParsingException("Query definition is null");
		}
		try {
			return MAPPER.readValue(json, DataStoreQuery.class);
		} catch (IOException | RuntimeException e) {
			throw new DataStoreQueryParsingException("Unable to parse data store query: " + e.getMessage(), e);
		}
	}

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public String getDatasetType() {
		return datasetType;
	}

	public void setDatasetType(String datasetType) {
		this.datasetType = datasetType;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public OuterFilterObject getPreFilterQuery() {
		return preFilterQuery;
	}

	public void setPreFilterQuery(OuterFilterObject preFilterQuery) {
		this.preFilterQuery = preFilterQuery;
	}

	public OuterFilterObject getPostFilterQuery() {
		return postFilterQuery;
	}

	public void setPostFilterQuery(OuterFilterObject postFilterQuery) {
		this.postFilterQuery = postFilterQuery;
	}

	public List<String> getSelectedColumnIds() {
		return selectedColumnIds;
	}

	public void setSelectedColumnIds(List<String> selectedColumnIds) {
		this.selectedColumnIds = selectedColumnIds;
	}

	public List<SortQueryObject> getSortQueries() {
		return sortQueries;
	}

	public void setSortQueries(List<SortQueryObject> sortQueries) {
		this.sortQueries = sortQueries;
	}

	public TransformationQueryObject getTransformationQueries() {
		return transformationQueries;
	}

	public void setTransformationQueries(TransformationQueryObject transformationQueries) {
		this.transformationQueries = transformationQueries;
	}

	public ReductionAlgorithm getReductionAlgorithm() {
		return reductionAlgorithm;
	}

	public void setReductionAlgorithm(ReductionAlgorithm reductionAlgorithm) {
		this.reductionAlgorithm = reductionAlgorithm;
	}

	public int getViewDataLimit() {
		return viewDataLimit;
	}

	public void setViewDataLimit(int viewDataLimit) {
		this.viewDataLimit = viewDataLimit;
	}

	public boolean isFetchUserDeletedRecords() {
		return fetchUserDeletedRecords;
	}

	public void setFetchUserDeletedRecords(boolean fetchUserDeletedRecords) {
		this.fetchUserDeletedRecords = fetchUserDeletedRecords;
	}

	public boolean isFetchCountOfMatchedRecords() {
		return fetchCountOfMatchedRecords;
	}

	public void setFetchCountOfMatchedRecords(boolean fetchCountOfMatchedRecords) {
		this.fetchCountOfMatchedRecords = fetchCountOfMatchedRecords;
	}

	public boolean isAddSystemColumns() {
		return addSystemColumns;
	}

	public void setAddSystemColumns(boolean addSystemColumns) {
		this.addSystemColumns = addSystemColumns;
	}
}
