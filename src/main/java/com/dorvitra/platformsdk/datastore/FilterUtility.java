/*
 * Decides whether one record value passes a single filter operator, and collects the leaf queries
 * of a nested post-filter into a flat list. checkForElligiblity dispatches on the operator to a
 * list-aware checker. Each checker pairs every element of the value with every element of the
 * condition and stops at the first pair that matches, and the negated operators invert that
 * any-match result. Ordered comparisons and untyped equality go through convertToBigDecimal, while
 * the text operators compare case-insensitively. The class holds no state beyond its logger and
 * cannot be instantiated.
 */
package com.dorvitra.platformsdk.datastore;

import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.datastorequery.queries.FilterQueryObject;
import com.dorvitra.datastorequery.queries.OuterFilterObject;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that test one record value against a filter operator, and flatten nested
 * post-filter queries into a plain list. Not instantiable.
 */
public class FilterUtility {

	private static final Logger LOGGER = LoggerFactory.getLogger(FilterUtility.class);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private FilterUtility() {

	}

	/**
	 * Returns true when the record value satisfies operator against conditionValue, and dataType
	 * is passed only to the equality, contains and empty checks. Either side may be a single value
	 * or a list, and a list side matches when any of its elements does; for example GREATERTHEN
	 * with value [3, 8] and condition 5 tests 3 > 5, then 8 > 5, and returns true.
	 */
	public static boolean checkForElligiblity(Object value, Constants.FilterCriteria operator, Object conditionValue,
			SystemDataType dataType) {
		boolean isRecordElligible = true;
		/* compute filter with value, operator and filter value */
		// Numerical Comparisons
		switch (operator) {
		// Ordered comparisons convert both sides to BigDecimal and do not look at dataType.
		case GREATERTHENEQUAL:
			isRecordElligible = checkGreaterThanEqualTo(value, conditionValue);
			break;
		case GREATERTHEN:
			isRecordElligible = checkGreaterThan(value, conditionValue);
			break;
		case LESSTHENEQUAL:
			isRecordElligible = checkLessThanEqualTo(value, conditionValue);
			break;
		case LESSTHEN:
			isRecordElligible = checkLessThan(value, conditionValue);
			break;
		case EQUALS:
			isRecordElligible = checkEquality(value, conditionValue, dataType);
			break;
		case NOTEQUALS:
			// With lists this is true only when no pair of elements is equal, and it is also true
			// for an empty value list, since checkEquality then returns false.
			isRecordElligible = !checkEquality(value, conditionValue, dataType);
			break;

		// DOESNOTCONTAINS below is true only when no value element contains any condition element.
		case CONTAINS:
			isRecordElligible = checkContains(value, conditionValue, dataType);
			break;
		case DOESNOTCONTAINS:
			isRecordElligible = !checkContains(value, conditionValue, dataType);
			break;

		case ISEMPTY:
			// A null value is empty, and a list is empty when some element's text is empty, so an
			// empty list fails ISEMPTY even though ISNULL treats it as null.
			isRecordElligible = checkEmpty(value, dataType);
			break;
		case ISNOTEMPTY:
			isRecordElligible = !checkEmpty(value, dataType);
			break;

		case ISNOTNULL:
			// An empty list counts as null
			isRecordElligible = (value != null) && !isEmptyList(value);
			break;
		case ISNULL:
			// An empty list counts as null
			isRecordElligible = (value == null) || isEmptyList(value);
			break;
		// Any operator without a case above lets every record through.
		default:
			isRecordElligible = true;
		}
		return isRecordElligible;
	}

	/*
	 * It check only for empty list, not for null values
	 */
	private static boolean isEmptyList(Object value) {
		boolean result = false;
		// Non-list values, null included, give false, so the callers test for null themselves.
		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			result = valueList.isEmpty();
		}
		return result;
	}

	private static boolean checkGreaterThanEqualTo(Object value, Object conditionVal) {
		boolean result = false;
		Object conditionSingleVal;
		// Four shapes are handled: list against list compares every pair, list against scalar and
		// scalar against list compare each element with the other side, and scalar against scalar
		// compares once. Every loop exits at the first true, so an empty list on either side gives
		// false.
		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			for (Object singleValue : valueList) {
				if (isList(conditionVal)) {
					for (Object object : (List<?>) conditionVal) {
						conditionSingleVal = object;
						result = checkForGreaterThanEqualTo(singleValue, conditionSingleVal);
						if (result) {
							break;
						}
					}
					if (result) {
						break;
					}
				} else {
					result = checkForGreaterThanEqualTo(singleValue, conditionVal);
					if (result) {
						break;
					}
				}
			}
		} else {
			if (isList(conditionVal)) {
				for (Object object : (List<?>) conditionVal) {
					conditionSingleVal = object;
					result = checkForGreaterThanEqualTo(value, conditionSingleVal);
					if (result) {
						break;
					}
				}
			} else {
				result = checkForGreaterThanEqualTo(value, conditionVal);
			}
		}
		return result;
	}

	private static boolean checkForGreaterThanEqualTo(Object value, Object conditionVal) {
		// A null on either side fails instead of reaching BigDecimal, and 5 against "5.0"
		// satisfies >= because compareTo ignores scale. Text that is not a decimal number makes
		// the BigDecimal constructor throw NumberFormatException, which is not caught here.
		if (value != null && conditionVal != null) {
			return (((convertToBigDecimal(value))).compareTo(convertToBigDecimal(conditionVal))) >= 0;
		}
		return false;
	}

	/**
	 * Same any-pair search as checkGreaterThanEqualTo, with a strict greater-than test on each
	 * pair.
	 */
	private static boolean checkGreaterThan(Object value, Object conditionVal) {
		boolean result = false;
		Object conditionSingleVal;
		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			for (Object singleValue : valueList) {
				if (isList(conditionVal)) {
					for (Object object : (List<?>) conditionVal) {
						conditionSingleVal = object;
						result = checkForGreaterThan(singleValue, conditionSingleVal);
						if (result) {
							break;
						}
					}
					if (result) {
						break;
					}
				} else {
					result = checkForGreaterThan(singleValue, conditionVal);
					if (result) {
						break;
					}
				}
			}
		} else {
			if (isList(conditionVal)) {
				for (Object object : (List<?>) conditionVal) {
					conditionSingleVal = object;
					result = checkForGreaterThan(value, conditionSingleVal);
					if (result) {
						break;
					}
				}
			} else {
				result = checkForGreaterThan(value, conditionVal);
			}
		}
		return result;
	}

	private static boolean checkForGreaterThan(Object value, Object conditionVal) {
		// Null on either side gives false, as in checkForGreaterThanEqualTo.
		if (value != null && conditionVal != null) {
			return (convertToBigDecimal(value).compareTo(convertToBigDecimal(conditionVal))) > 0;
		}
		return false;
	}

	/**
	 * Same any-pair search as checkGreaterThanEqualTo, using less-than-or-equal on each pair.
	 */
	private static boolean checkLessThanEqualTo(Object value, Object conditionVal) {
		boolean result = false;
		Object conditionSingleVal;
		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			for (Object singleValue : valueList) {
				if (isList(conditionVal)) {
					for (Object object : (List<?>) conditionVal) {
						conditionSingleVal = object;
						result = checkForLessThanEqualTo(singleValue, conditionSingleVal);
						if (result) {
							break;
						}
					}
					if (result) {
						break;
					}
				} else {
					result = checkForLessThanEqualTo(singleValue, conditionVal);
					if (result) {
						break;
					}
				}
			}
		} else {
			if (isList(conditionVal)) {
				for (Object object : (List<?>) conditionVal) {
					conditionSingleVal = object;
					result = checkForLessThanEqualTo(value, conditionSingleVal);
					if (result) {
						break;
					}
				}
			} else {
				result = checkForLessThanEqualTo(value, conditionVal);
			}
		}
		return result;
	}

	private static boolean checkForLessThanEqualTo(Object value, Object conditionVal) {
		if (value != null && conditionVal != null) {
			return (convertToBigDecimal(value).compareTo(convertToBigDecimal(conditionVal))) <= 0;
		}
		return false;
	}

	/**
	 * Same any-pair search as checkGreaterThanEqualTo, with a strict less-than test on each pair.
	 */
	private static boolean checkLessThan(Object value, Object conditionVal) {
		boolean result = false;
		Object conditionSingleVal;
		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			for (Object singleValue : valueList) {
				if (isList(conditionVal)) {
					for (Object object : (List<?>) conditionVal) {
						conditionSingleVal = object;
						result = checkForLessThan(singleValue, conditionSingleVal);
						if (result) {
							break;
						}
					}
					if (result) {
						break;
					}
				} else {
					result = checkForLessThan(singleValue, conditionVal);
					if (result) {
						break;
					}
				}
			}
		} else {
			if (isList(conditionVal)) {
				for (Object object : (List<?>) conditionVal) {
					conditionSingleVal = object;
					result = checkForLessThan(value, conditionSingleVal);
					if (result) {
						break;
					}
				}
			} else {
				result = checkForLessThan(value, conditionVal);
			}
		}
		return result;
	}

	private static boolean checkForLessThan(Object value, Object conditionVal) {
		if (value != null && conditionVal != null) {
			return (convertToBigDecimal(value).compareTo(convertToBigDecimal(conditionVal))) < 0;
		}
		return false;
	}

	/**
	 * Same any-pair search as the comparison checkers, with checkForEqual on each pair and
	 * dataType passed through unchanged.
	 */
	private static boolean checkEquality(Object value, Object conditionVal, SystemDataType dataType) {
		boolean result = false;
		Object conditionSingleVal;
		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			for (Object singleValue : valueList) {
				if (isList(conditionVal)) {
					for (Object object : (List<?>) conditionVal) {
						conditionSingleVal = object;
						result = checkForEqual(singleValue, conditionSingleVal, dataType);
						if (result) {
							break;
						}
					}
					if (result) {
						break;
					}
				} else {
					result = checkForEqual(singleValue, conditionVal, dataType);
					if (result) {
						break;
					}
				}
			}
		} else {
			if (isList(conditionVal)) {
				for (Object object : (List<?>) conditionVal) {
					conditionSingleVal = object;
					result = checkForEqual(value, conditionSingleVal, dataType);
					if (result) {
						break;
					}
				}
			} else {
				result = checkForEqual(value, conditionVal, dataType);
			}
		}
		return result;

	}

	/**
	 * If value and conditionVal is simple object not list
	 * 
	 * @param value
	 * @param conditionVal
	 * @param dataType
	 * @return
	 */
	private static boolean checkForEqual(Object value, Object conditionVal, SystemDataType dataType) {
		// Without a type, the runtime class of value picks the test. Text compares
		// case-insensitively with the condition's text, so "Abc" equals "ABC", and a Boolean uses
		// equals. Anything else compares as BigDecimal, so 2 equals 2.00, and two nulls count as
		// equal by reference.
		if (dataType == null) {
			if (isString(value)) {
				return ((String) value).equalsIgnoreCase(String.valueOf(conditionVal));
			}
			if (isBoolean(value)) {
				return ((Boolean) value).equals((Boolean) conditionVal);
			}
			return (value != null && conditionVal != null) ? (convertToBigDecimal(value)
					.compareTo(convertToBigDecimal(conditionVal))) == 0 : value == conditionVal;
		}
		switch (dataType) {
		case STRING:
		case RESOURCECONTENTSDESCRIPTOR:
			// String.valueOf turns null into the text "null", so a null value matches a null
			// condition here.
			return String.valueOf(value).equalsIgnoreCase(String.valueOf(conditionVal));
		case BOOL:
			// A string condition is parsed by Boolean.valueOf: "TRUE" in any case gives true, and
			// every other text gives false. A null value matches only a null condition; otherwise
			// the condition must be non-null here.
			if (value == null) {
				return conditionVal == null;
			}
			if (conditionVal.getClass() == String.class) {
				return ((Boolean) value).equals(Boolean.valueOf(conditionVal.toString()));
			}
			return ((Boolean) value).equals((Boolean) conditionVal);
		default:
			// Other types compare numerically as in the untyped case, and a null on one side only
			// is unequal because == is then false.
			return (value != null && conditionVal != null) ? (convertToBigDecimal(value)
					.compareTo(convertToBigDecimal(conditionVal))) == 0 : value == conditionVal;
		}
	}

	private static boolean checkEmpty(Object value, SystemDataType dataType) {
		boolean result = false;
		Object conditionSingleVal;
		if (value == null) {
			return true;
		}

		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			for (Object singleValue : valueList) {
				conditionSingleVal = singleValue;
				// A null element becomes the text "null" and never counts as empty, and an empty
				// list runs no iteration and returns false.
				result = String.valueOf(conditionSingleVal).isEmpty();
				if (result) {
					break;
				}
			}
		} else {
			// A non-list value is empty only when its text is empty, so 0 or false are not empty.
			result = String.valueOf(value).isEmpty();
		}
		return result;
	}

	private static boolean checkContains(Object value, Object conditionVal, SystemDataType dataType) {
		boolean result = false;
		Object conditionSingleVal;
		// Tests whether the lower-cased text of the value contains the lower-cased text of the
		// condition, with the same any-pair search as the comparison checkers. So "Hello World"
		// contains "WORLD", and the number 12345 contains 23 through its text form.
		if (isList(value)) {
			List<?> valueList = (List<?>) value;
			for (Object singleValue : valueList) {
				if (isList(conditionVal)) {
					for (Object object : (List<?>) conditionVal) {
						conditionSingleVal = object;
						result = (String.valueOf(singleValue).toLowerCase()
								.contains(String.valueOf(conditionSingleVal).toLowerCase()));
						if (result) {
							break;
						}
					}
					if (result) {
						break;
					}
				} else {
					result = (String.valueOf(singleValue).toLowerCase()
							.contains(String.valueOf(conditionVal).toLowerCase()));
					if (result) {
						break;
					}
				}
			}
		} else {
			if (isList(conditionVal)) {
				for (Object object : (List<?>) conditionVal) {
					conditionSingleVal = object;
					result = (String.valueOf(value).toLowerCase()
							.contains(String.valueOf(conditionSingleVal).toLowerCase()));
					if (result) {
						break;
					}
				}
			} else {
				result = (String.valueOf(value).toLowerCase().contains(String.valueOf(conditionVal).toLowerCase()));
			}
		}
		return result;

	}

	/**
	 * A BigDecimal is returned as is, and any other object is parsed from its String.valueOf text,
	 * so Long 7 gives 7 and Double 0.1 gives 0.1 as printed. Null becomes the text "null", which
	 * the constructor rejects with NumberFormatException.
	 */
	public static BigDecimal convertToBigDecimal(Object object) {
		if (isBigDecimal(object)) {
			return (BigDecimal) object;
		}
		return new BigDecimal(String.valueOf(object));
	}

	public static boolean isBigDecimal(Object value) {
		boolean istrue = false;
		try {
			if (value != null && value.getClass() == BigDecimal.class) {
				istrue = true;
			}
		} catch (Exception e) {
			LOGGER.trace("Exception in Getting Object Type", e);
		}
		return istrue;

	}

	public static boolean isList(Object value) {
		boolean istrue = false;
		try {
			// Only an object whose runtime class is exactly ArrayList passes, because getClass
			// never returns an interface. Every checker above therefore treats other List
			// implementations as single values.
			if (value != null && (value.getClass() == List.class || value.getClass() == ArrayList.class)) {
				istrue = true;
			}
		} catch (Exception e) {
			LOGGER.trace("Exception in Getting Object Type", e);
		}
		return istrue;

	}

	public static boolean isBoolean(Object value) {
		boolean istrue = false;
		try {
			if (value != null && value.getClass() == Boolean.class) {
				istrue = true;
			}
		} catch (Exception e) {
			LOGGER.trace("Exception in Getting Object Type", e);
		}
		return istrue;

	}

	public static boolean isString(Object value) {
		boolean istrue = false;
		try {
			if (value != null && value.getClass() == String.class) {
				istrue = true;
			}
		} catch (Exception e) {
			LOGGER.trace("Exception in Getting Object Type", e);
		}
		return istrue;

	}

	public static boolean isLong(Object value) {
		boolean istrue = false;
		try {
			if (value != null && value.getClass() == Long.class) {
				istrue = true;
			}
		} catch (Exception e) {
			LOGGER.trace("Exception in Getting Object Type", e);
		}
		return istrue;

	}

	public static boolean isDouble(Object value) {
		boolean istrue = false;
		try {
			if (value != null && value.getClass() == Double.class) {
				istrue = true;
			}
		} catch (Exception e) {
			LOGGER.trace("Exception in Getting Object Type", e);
		}
		return istrue;

	}

	/**
	 * Appends every leaf query of the post-filter to filters, changing the caller's list; a query
	 * without a post-filter adds nothing. Order follows the map's iteration order.
	 */
	public static void mergePostFilterQueries(DataStoreQuery dataStoreQuery, List<FilterQuery> filters) {
		// dataStoreQuery itself must be non-null, since it is dereferenced before any check.
		OuterFilterObject outerFilter = dataStoreQuery.getPostFilterQuery();
		if (null == outerFilter || null == outerFilter.getFilterQueries()) {
			return;
		}
		Map<String, FilterQueryObject> filterQueryObjList = outerFilter.getFilterQueries();
		// Leaves are gathered into a separate list and appended with a single addAll, so filters
		// gains nothing if the walk throws partway.
		List<FilterQuery> filterQueries = new ArrayList<>();
		getFilterQueries(filterQueryObjList, filterQueries);
		filters.addAll(filterQueries);
	}

	private static void getFilterQueries(Map<String, FilterQueryObject> filterQueryObjList,
			List<FilterQuery> filterQueries) {
		// The walk is depth-first. An object with inner queries is recursed into and its own query
		// list is not read, so only objects without inner queries add their queries.
		for (FilterQueryObject filterQueryObject : filterQueryObjList.values()) {
			if (filterQueryObject.getInnerQueries() != null) {
				getFilterQueries(filterQueryObject.getInnerQueries(), filterQueries);
			} else {
				filterQueries.addAll(filterQueryObject.getQueries());
			}
		}
	}
}
