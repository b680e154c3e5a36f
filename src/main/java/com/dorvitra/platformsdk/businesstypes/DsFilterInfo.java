/*
 * Collects, per dataset id, the filter queries and selected column ids found in serialized
 * DataStoreQuery definitions, and maps dataset type to dataset id. setFilterQueries(List) parses
 * each definition, appends its post-filter queries (flattened from nested inner queries) to that
 * dataset's list and merges its selected columns into that dataset's set. The getters then look
 * things up by dataset id. The maps start as ConcurrentHashMap, but the two map setters replace
 * them wholesale with whatever map is passed.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.datastorequery.queries.FilterQueryObject;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsFilterInfo {
    private static final Logger LOGGER = LoggerFactory.getLogger(DsFilterInfo.class);

    private Map<String, List<FilterQuery>> filterQueries = new ConcurrentHashMap<>();
    private Map<String, Set<String>> selectedColumns = new ConcurrentHashMap<>();

    // map of dataset type to dataset id
    private Map<String, String> dstDsIdMap = new ConcurrentHashMap<>();

    /**
     * Returns the live map, not a copy, so caller changes alter this object's state;
     * getFilterQueryForDsId likewise hands out the live list.
     */
    public Map<String, List<FilterQuery>> getFilterQueries() {
        return filterQueries;
    }

    public List<FilterQuery> getFilterQueryForDsId(String dsId) {
        return filterQueries.get(dsId);
    }

    public String getDsIdForDST(String dstId) {
        return dstDsIdMap.get(dstId);
    }

    public void setFilterQueries(Map<String, List<FilterQuery>> filterQueries) {
        this.filterQueries = filterQueries;
    }

    /**
     * Repeated calls accumulate. Filters for the same dataset are appended, so duplicates stay in
     * the list, while columns go into a set and duplicates collapse. A definition that throws
     * IOException while parsing is logged and skipped, and the loop goes on.
     */
    public void setFilterQueries(List<DataQuery> dataQueries) {
        for (DataQuery dataQuery : dataQueries) {
            try {
                List<FilterQuery> filters = null;
                String queryDef = dataQuery.getQuerydefination();
                DataStoreQuery dsQuery = Serialize_JSON.getObject(queryDef, DataStoreQuery.class);
                String dsId = dsQuery.getDatasetId();
                filters = filterQueries.get(dsId);
                if (filters == null) {
                    filters = new ArrayList<>();

                    filterQueries.put(dsId, filters);
                }

                // get the filter queries
                getFiltersList(dsQuery.getPostFilterQuery().getFilterQueries(), filters);
                // get items from select
                if (dsQuery.getSelectedColumnIds() != null && !dsQuery.getSelectedColumnIds().isEmpty()) {
                    Set<String> selectedColumnList = selectedColumns.get(dsId);
                    if (selectedColumnList == null) {
                        selectedColumnList = new HashSet<>();
                        selectedColumns.put(dsId, selectedColumnList);
                        // The type-to-id entry is recorded only when a dataset first gets selected
                        // columns, so a dataset whose queries select no columns never appears in
                        // dstDsIdMap.
                        dstDsIdMap.put(dsQuery.getDatasetType(), dsId);
                    }
                    selectedColumnList.addAll(dsQuery.getSelectedColumnIds());
                }
            } catch (IOException e) {
                LOGGER.error("Exception in parsing query: ", e);
            }
        }
    }

    /**
     * Depth-first: each entry's inner queries are added before its own queries, so for an entry A
     * with inner B the list holds B's filters, then A's.
     */
    private static void getFiltersList(Map<String, FilterQueryObject> filterQueries, List<FilterQuery> filters) {
        for (Map.Entry<String, FilterQueryObject> entry : filterQueries.entrySet()) {
            FilterQueryObject query = entry.getValue();
            if (query.getInnerQueries() != null) {
                getFiltersList(query.getInnerQueries(), filters);
            }
            for (FilterQuery filterQuery : query.getQueries()) {
                filters.add(filterQuery);
            }
        }
    }

    /**
     * Returns a copy, so callers can modify it freely; it returns null, not an empty set, when the
     * dataset has no selected columns.
     */
    public Set<String> getSelectedColumnsForDsId(String dsid) {
        Set<String> columns = null;
        if (selectedColumns.containsKey(dsid)) {
            columns = new HashSet<>(selectedColumns.get(dsid));
        }
        return columns;
    }

    public void setSelectedColumns(Map<String, Set<String>> selectedColumns) {
        this.selectedColumns = selectedColumns;
    }

}
