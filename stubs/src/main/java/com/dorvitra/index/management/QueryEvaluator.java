// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.management;

import com.dorvitra.datastorequery.queries.ColumnInfo;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.datastorequery.queries.FilterQueryObject;
import com.dorvitra.datastorequery.queries.OuterFilterObject;
import com.dorvitra.datastorequery.queries.SortQueryObject;
import com.dorvitra.datastorequery.common.Constants.FilterCondition;
import com.dorvitra.datastorequery.common.Constants.SortDirection;
import com.dorvitra.datastorequery.queries.transformation.AggregationTransform;
import com.dorvitra.datastorequery.queries.transformation.Dimension;
import com.dorvitra.datastorequery.queries.transformation.Measure;
import com.dorvitra.index.common.StorageInformation;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Evaluates a DataStoreQuery over the records of one storage, in Java: pre- and post-filter,
 * aggregation, sorts, limits and column projection. Value tests follow the SDK's FilterUtility: a
 * list on either side matches when any pair matches, so the negated criteria pass only when no
 * pair matches; strings compare ignoring case unless the filter is case sensitive. Numbers compare
 * numerically unless the column's type is STRING.
 */
final class QueryEvaluator {

	private static final String ID_COLUMN = "_dorvitra_id_";
	private static final long DAY_MILLIS = 86_400_000L;

	private QueryEvaluator() {
	}

	/**
	 * Returns the query's result: the matching records, aggregated when the query asks for it,
	 * sorted, limited and projected. A null query returns every record.
	 */
	static List<Map<String, Object>> evaluate(Collection<Map<String, Object>> records, DataStoreQuery query, StorageInformation storageInfo)
			throws DataStoreException {
		List<Map<String, Object>> result = filter(records, query, storageInfo);
		if (null == query) {
			return result;
		}
		Map<String, DSTProperty> properties = properties(storageInfo);
		AggregationTransform aggregation = null == query.getTransformationQueries() ? null : query.getTransformationQueries().getAggregationTransform();
		if (null != aggregation) {
			result = aggregate(result, aggregation, properties, storageInfo.getDsId());
		}
		if (null != query.getSortQueries() && !query.getSortQueries().isEmpty()) {
			result.sort(comparator(query.getSortQueries(), properties, storageInfo.getDsId()));
		}
		int limit = query.getViewDataLimit() > 0 ? query.getViewDataLimit() : Integer.MAX_VALUE;
		if (null != query.getReductionAlgorithm() && query.getReductionAlgorithm().getLimit() > 0) {
			limit = Math.min(limit, query.getReductionAlgorithm().getLimit());
		}
		if (result.size() > limit) {
			result = new ArrayList<>(result.subList(0, limit));
		}
		if (null == aggregation) {
			for (int i = 0; i < result.size(); i++) {
				result.set(i, project(result.get(i), query.getSelectedColumnIds(), query.isAddSystemColumns()));
			}
		}
		return result;
	}

	/**
	 * Returns the records that pass the pre- and the post-filter, in their stored order. Every
	 * filtered column must be a property of the data set.
	 */
	static List<Map<String, Object>> filter(Collection<Map<String, Object>> records, DataStoreQuery query, StorageInformation storageInfo)
			throws DataStoreException {
		OuterFilterObject preFilter = null == query ? null : query.getPreFilterQuery();
		OuterFilterObject postFilter = null == query ? null : query.getPostFilterQuery();
		Map<String, DSTProperty> properties = properties(storageInfo);
		for (OuterFilterObject outer : List.of(nonNull(preFilter), nonNull(postFilter))) {
			if (null != outer.getFilterQueries()) {
				checkColumns(outer.getFilterQueries().values(), properties, storageInfo.getDsId());
			}
		}
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> record : records) {
			if (matches(preFilter, record) && matches(postFilter, record)) {
				result.add(record);
			}
		}
		return result;
	}

	/**
	 * Returns, for each dimension of the query's aggregation, the number of distinct values among
	 * the matching records.
	 */
	static Map<String, Long> uniqueCounts(Collection<Map<String, Object>> records, DataStoreQuery query, StorageInformation storageInfo)
			throws DataStoreException {
		List<Map<String, Object>> matching = filter(records, query, storageInfo);
		Map<String, Long> counts = new HashMap<>();
		AggregationTransform aggregation = null == query || null == query.getTransformationQueries() ? null
				: query.getTransformationQueries().getAggregationTransform();
		if (null != aggregation && null != aggregation.getDimensions()) {
			for (Dimension dimension : aggregation.getDimensions()) {
				String columnId = checkColumn(dimension.getColumnInfo(), properties(storageInfo), storageInfo.getDsId());
				Set<Object> values = new HashSet<>();
				for (Map<String, Object> record : matching) {
					values.add(record.get(columnId));
				}
				counts.put(columnId, (long) values.size());
			}
		}
		return counts;
	}

	/**
	 * True for the columns the SDK adds to every record: _dorvitra_* and sys_*_c57d41f4.
	 */
	static boolean isSystemColumn(String columnId) {
		return null != columnId && (columnId.startsWith("_dorvitra_") || (columnId.startsWith("sys_") && columnId.endsWith("_c57d41f4")));
	}

	private static OuterFilterObject nonNull(OuterFilterObject outer) {
		return null == outer ? new OuterFilterObject() : outer;
	}

	/**
	 * The data set's properties by id, or null when the storage has none (system data sets), in
	 * which case columns are not checked.
	 */
	private static Map<String, DSTProperty> properties(StorageInformation storageInfo) {
		List<DSTProperty> list = storageInfo.getDstProperties();
		if (null == list || list.isEmpty()) {
			return null;
		}
		Map<String, DSTProperty> properties = new HashMap<>();
		for (DSTProperty property : list) {
			properties.put(property.getId(), property);
		}
		return properties;
	}

	/**
	 * The column's id; a ColumnInfo built for a column unknown to the caller carries it only as
	 * alias id or name.
	 */
	private static String columnId(ColumnInfo column) {
		if (null == column) {
			return null;
		}
		if (null != column.getColumnId()) {
			return column.getColumnId();
		}
		return null != column.getColumnAliasId() ? column.getColumnAliasId() : column.getColumnName();
	}

	/**
	 * Returns the column's id after checking it against the data set's properties. The messages
	 * are the ones DataStoreService maps to DS_STO_108 and DS_STO_109.
	 */
	private static String checkColumn(ColumnInfo column, Map<String, DSTProperty> properties, String dsId) throws DataStoreException {
		String columnId = columnId(column);
		if (null == properties || isSystemColumn(columnId)) {
			return columnId;
		}
		DSTProperty property = properties.get(columnId);
		if (null == property) {
			throw new DataStoreException(new IllegalArgumentException("Column with PropertyId: " + columnId + " not found in data set " + dsId));
		}
		if (!property.isSupported()) {
			throw new DataStoreException(new IllegalArgumentException("Supported flag of the property is false, PropertyId: " + columnId + ", data set: " + dsId));
		}
		return columnId;
	}

	private static void checkColumns(Collection<FilterQueryObject> groups, Map<String, DSTProperty> properties, String dsId) throws DataStoreException {
		for (FilterQueryObject group : groups) {
			if (null == group || !group.isEnable()) {
				continue;
			}
			if (null != group.getQueries()) {
				for (FilterQuery filter : group.getQueries()) {
					if (filter.isEnable() && null != filter.getCriteria()) {
						checkColumn(filter.getColumnInfo(), properties, dsId);
					}
				}
			}
			if (null != group.getInnerQueries()) {
				checkColumns(group.getInnerQueries().values(), properties, dsId);
			}
		}
	}

	private static boolean matches(OuterFilterObject outer, Map<String, Object> record) {
		if (null == outer || null == outer.getFilterQueries()) {
			return true;
		}
		List<Boolean> results = new ArrayList<>();
		for (FilterQueryObject group : outer.getFilterQueries().values()) {
			results.add(matches(group, record));
		}
		Boolean result = combine(outer.getFilterCondition(), results);
		return null == result || result;
	}

	/**
	 * A group joins its own filters and its nested groups with its condition. Returns null when
	 * the group is disabled or holds nothing enabled, so that it does not count.
	 */
	private static Boolean matches(FilterQueryObject group, Map<String, Object> record) {
		if (null == group || !group.isEnable()) {
			return null;
		}
		List<Boolean> results = new ArrayList<>();
		if (null != group.getQueries()) {
			for (FilterQuery filter : group.getQueries()) {
				if (filter.isEnable() && null != filter.getCriteria()) {
					results.add(matches(filter, record));
				}
			}
		}
		if (null != group.getInnerQueries()) {
			for (FilterQueryObject inner : group.getInnerQueries().values()) {
				results.add(matches(inner, record));
			}
		}
		return combine(group.getFilterCondition(), results);
	}

	private static Boolean combine(FilterCondition condition, List<Boolean> results) {
		results.removeIf(Objects::isNull);
		if (results.isEmpty()) {
			return null;
		}
		return FilterCondition.OR == condition ? results.contains(Boolean.TRUE) : !results.contains(Boolean.FALSE);
	}

	private static boolean matches(FilterQuery filter, Map<String, Object> record) {
		Object value = record.get(columnId(filter.getColumnInfo()));
		SystemDataType type = filter.getColumnInfo().getColumnType();
		boolean caseSensitive = filter.isCaseSensitive();
		List<?> conditions = null == filter.getValues() ? Collections.singletonList(null) : filter.getValues();
		switch (filter.getCriteria()) {
		case EQUALS:
			return anyPair(value, conditions, (v, c) -> equal(v, c, type, caseSensitive));
		case NOTEQUALS:
			return !anyPair(value, conditions, (v, c) -> equal(v, c, type, caseSensitive));
		case GREATERTHEN:
			return anyPair(value, conditions, (v, c) -> null != v && null != c && compare(v, c, type, caseSensitive) > 0);
		case GREATERTHENEQUAL:
			return anyPair(value, conditions, (v, c) -> null != v && null != c && compare(v, c, type, caseSensitive) >= 0);
		case LESSTHEN:
			return anyPair(value, conditions, (v, c) -> null != v && null != c && compare(v, c, type, caseSensitive) < 0);
		case LESSTHENEQUAL:
			return anyPair(value, conditions, (v, c) -> null != v && null != c && compare(v, c, type, caseSensitive) <= 0);
		case CONTAINS:
			return anyPair(value, conditions, (v, c) -> text(v, caseSensitive).contains(text(c, caseSensitive)));
		case DOESNOTCONTAINS:
			return !anyPair(value, conditions, (v, c) -> text(v, caseSensitive).contains(text(c, caseSensitive)));
		case ISEMPTY:
			return isEmpty(value);
		case ISNOTEMPTY:
			return !isEmpty(value);
		case ISNULL:
			return null == value || (value instanceof Collection && ((Collection<?>) value).isEmpty());
		case ISNOTNULL:
			return null != value && !(value instanceof Collection && ((Collection<?>) value).isEmpty());
		case DATEEQUAL:
			return anyPair(value, conditions, (v, c) -> sameMillis(v, c, true));
		case TIMEEQUAL:
			return anyPair(value, conditions, (v, c) -> sameMillis(v, c, false));
		default:
			return true;
		}
	}

	private static boolean anyPair(Object value, List<?> conditions, BiPredicate<Object, Object> test) {
		Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
		for (Object single : values) {
			for (Object condition : conditions) {
				if (test.test(single, condition)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean equal(Object value, Object condition, SystemDataType type, boolean caseSensitive) {
		if (SystemDataType.STRING == type || SystemDataType.RESOURCECONTENTSDESCRIPTOR == type || (null == type && value instanceof String)) {
			return text(value, caseSensitive).equals(text(condition, caseSensitive));
		}
		if (SystemDataType.BOOL == type || (null == type && value instanceof Boolean)) {
			return null != value && null != condition && Boolean.valueOf(String.valueOf(value)).equals(Boolean.valueOf(String.valueOf(condition)));
		}
		if (null == value || null == condition) {
			return value == condition;
		}
		BigDecimal left = number(value);
		BigDecimal right = number(condition);
		return null != left && null != right ? left.compareTo(right) == 0 : text(value, caseSensitive).equals(text(condition, caseSensitive));
	}

	/**
	 * Orders two values: numerically when both are numbers and the column is not a STRING, else
	 * by text. A null sorts after any value; filters never let a null side match.
	 */
	private static int compare(Object value, Object condition, SystemDataType type, boolean caseSensitive) {
		if (null == value || null == condition) {
			return null == value ? (null == condition ? 0 : 1) : -1;
		}
		if (SystemDataType.STRING != type && SystemDataType.RESOURCECONTENTSDESCRIPTOR != type) {
			BigDecimal left = number(value);
			BigDecimal right = number(condition);
			if (null != left && null != right) {
				return left.compareTo(right);
			}
		}
		return text(value, caseSensitive).compareTo(text(condition, caseSensitive));
	}

	private static BigDecimal number(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number || value instanceof String) {
			try {
				return new BigDecimal(value.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static String text(Object value, boolean caseSensitive) {
		String text = String.valueOf(value);
		return caseSensitive ? text : text.toLowerCase(Locale.ROOT);
	}

	/**
	 * A null value is empty; a list is empty when one of its elements prints as "".
	 */
	private static boolean isEmpty(Object value) {
		if (null == value) {
			return true;
		}
		if (value instanceof Collection) {
			for (Object single : (Collection<?>) value) {
				if (String.valueOf(single).isEmpty()) {
					return true;
				}
			}
			return false;
		}
		return String.valueOf(value).isEmpty();
	}

	/**
	 * Compares two epoch-millisecond values by their UTC day, or by their time of day.
	 */
	private static boolean sameMillis(Object value, Object condition, boolean byDay) {
		BigDecimal left = number(value);
		BigDecimal right = number(condition);
		if (null == left || null == right) {
			return false;
		}
		long a = left.longValue();
		long b = right.longValue();
		return byDay ? Math.floorDiv(a, DAY_MILLIS) == Math.floorDiv(b, DAY_MILLIS) : Math.floorMod(a, DAY_MILLIS) == Math.floorMod(b, DAY_MILLIS);
	}

	private static Comparator<Map<String, Object>> comparator(List<SortQueryObject> sorts, Map<String, DSTProperty> properties, String dsId)
			throws DataStoreException {
		Comparator<Map<String, Object>> comparator = null;
		for (SortQueryObject sort : sorts) {
			String columnId = checkColumn(sort.getColumnInfo(), properties, dsId);
			SystemDataType type = sort.getColumnInfo().getColumnType();
			Comparator<Object> values = (a, b) -> compare(a, b, type, true);
			if (SortDirection.DESCENDING == sort.getSortDirection()) {
				values = values.reversed();
			}
			// Records without the column come last in both directions.
			Comparator<Map<String, Object>> next = Comparator.comparing(record -> record.get(columnId), Comparator.nullsLast(values));
			comparator = null == comparator ? next : comparator.thenComparing(next);
		}
		return comparator;
	}

	/**
	 * Keeps the selected columns, or all columns when none are selected; _dorvitra_id_ always
	 * stays, and other system columns only when asked for or selected.
	 */
	private static Map<String, Object> project(Map<String, Object> record, List<String> selectedColumnIds, boolean addSystemColumns) {
		boolean selected = null != selectedColumnIds && !selectedColumnIds.isEmpty();
		Map<String, Object> projected = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : record.entrySet()) {
			String columnId = entry.getKey();
			if (ID_COLUMN.equals(columnId)
					|| (selected ? selectedColumnIds.contains(columnId) : addSystemColumns || !isSystemColumn(columnId))) {
				projected.put(columnId, entry.getValue());
			}
		}
		return projected;
	}

	/**
	 * One row per distinct combination of dimension values, holding those values and, for each
	 * measure, the sum of a numeric column (INT, LONG, DOUBLE) or else the count of records with a
	 * value. Callers set no aggregation function on a Measure.
	 */
	private static List<Map<String, Object>> aggregate(List<Map<String, Object>> records, AggregationTransform aggregation,
			Map<String, DSTProperty> properties, String dsId) throws DataStoreException {
		List<String> dimensions = new ArrayList<>();
		for (Dimension dimension : null == aggregation.getDimensions() ? List.<Dimension>of() : aggregation.getDimensions()) {
			dimensions.add(checkColumn(dimension.getColumnInfo(), properties, dsId));
		}
		Map<String, SystemDataType> measures = new LinkedHashMap<>();
		for (Measure measure : null == aggregation.getMeasures() ? List.<Measure>of() : aggregation.getMeasures()) {
			String columnId = checkColumn(measure.getColumnInfo(), properties, dsId);
			if (!dimensions.contains(columnId)) {
				measures.put(columnId, measure.getColumnInfo().getColumnType());
			}
		}
		Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
		for (Map<String, Object> record : records) {
			List<Object> key = new ArrayList<>();
			for (String dimension : dimensions) {
				key.add(record.get(dimension));
			}
			Map<String, Object> row = groups.computeIfAbsent(key, k -> {
				Map<String, Object> newRow = new LinkedHashMap<>();
				for (int i = 0; i < dimensions.size(); i++) {
					newRow.put(dimensions.get(i), k.get(i));
				}
				return newRow;
			});
			for (Map.Entry<String, SystemDataType> measure : measures.entrySet()) {
				Object value = record.get(measure.getKey());
				boolean numeric = SystemDataType.INT == measure.getValue() || SystemDataType.LONG == measure.getValue()
						|| SystemDataType.DOUBLE == measure.getValue();
				BigDecimal amount = numeric ? number(value) : (null == value ? null : BigDecimal.ONE);
				BigDecimal total = (BigDecimal) row.getOrDefault(measure.getKey(), BigDecimal.ZERO);
				row.put(measure.getKey(), null == amount ? total : total.add(amount));
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>(groups.values());
		for (Map<String, Object> row : rows) {
			for (Map.Entry<String, SystemDataType> measure : measures.entrySet()) {
				BigDecimal total = (BigDecimal) row.get(measure.getKey());
				row.put(measure.getKey(), SystemDataType.DOUBLE == measure.getValue() ? (Object) total.doubleValue() : (Object) total.longValue());
			}
		}
		return rows;
	}
}
