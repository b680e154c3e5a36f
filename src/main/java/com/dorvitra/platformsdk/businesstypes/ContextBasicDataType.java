package com.dorvitra.platformsdk.businesstypes;

/**
 * This enumeration specifies basic data types supported for context key data type
 */
public enum ContextBasicDataType
{
    /**
     * The scalar constants share their names with SystemDataType cases. The *_ARRAY constants are
     * never returned by getForSystemDataType.
     */
    BOOL,
    INT,
    LONG,
    DOUBLE,
    STRING,
    DATE,
    DATETIME,
    TIME,
    RESOURCECONTENTSDESCRIPTOR,
    OBJECT,
    LINKEDDATA,
    GEOSHAPE,
    GEOPOINT,
    BOOL_ARRAY,
    INT_ARRAY,
    LONG_ARRAY,
    DOUBLE_ARRAY,
    STRING_ARRAY,
    DATE_ARRAY,
    DATETIME_ARRAY,
    TIME_ARRAY,
    RESOURCECONTENTSDESCRIPTOR_ARRAY,
    OBJECT_ARRAY,
    LINKEDDATA_ARRAY,
    GEOSHAPE_ARRAY,
    GEOPOINT_ARRAY;
    
    /**
	 * Maps a system data type to the corresponding context basic data type.
	 * @param systemDataType - Inbuilt data types
	 * @return corresponding ContextBasicDataType, or null if there is none
	 */
	public static ContextBasicDataType getForSystemDataType(SystemDataType systemDataType)
	{
		ContextBasicDataType contextBasicDataType = null;

		// A null systemDataType throws NullPointerException, as switching on a null enum does.
		switch (systemDataType) {
			case BOOL:
				contextBasicDataType = BOOL;
				break;
			case INT:
				contextBasicDataType = INT;
				break;
			case LONG:
				contextBasicDataType = LONG;
				break;
			case DOUBLE:
				contextBasicDataType = DOUBLE;
				break;
			case STRING:
				contextBasicDataType = STRING;
				break;
			case DATE:
				contextBasicDataType = DATE;
				break;
			case DATETIME:
				contextBasicDataType = DATETIME;
				break;
			case TIME:
				contextBasicDataType = TIME;
				break;
			case RESOURCECONTENTSDESCRIPTOR:
				contextBasicDataType = RESOURCECONTENTSDESCRIPTOR;
				break;
			case OBJECT:
				contextBasicDataType = OBJECT;
				break;
			case LINKEDDATA:
				contextBasicDataType = LINKEDDATA;
				break;
			case GEOSHAPE:
				contextBasicDataType = GEOSHAPE;
				break;
			case GEOPOINT:
				contextBasicDataType = GEOPOINT;
				break;
			// Any SystemDataType without a case here yields null, so callers must check the
			// result.
			default:
				break;
		}

		return contextBasicDataType;
	}
}
