/*
 * Estimates a record's storage size from a per-type overhead table and a per-type size table,
 * using DSTProperty entries to find each attribute's data type.
 */
package com.dorvitra.platformsdk.utilities;

import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgniteUtility {

	private static final Logger LOGGER = LoggerFactory.getLogger(IgniteUtility.class);

	public static int getRecordSize(Map<String, DSTProperty> attributeMap, Map<String, Object> record,
			Map<SystemDataType, Integer> dataTypeOverHeadSizeMapIgnite,
			Map<SystemDataType, Integer> dataTypeSizeMapIgnite) {
		int recordSize = 0;

		// An entry adds nothing when its value is null, its key is missing from attributeMap, or
		// its data type is null.
		for (Map.Entry<String, Object> entry : record.entrySet()) {
			try {
				if (entry.getValue() != null && attributeMap.get(entry.getKey()) != null) {
					SystemDataType dataType = attributeMap.get(entry.getKey()).getDataType();
					if (dataType == null) {
						continue;
					}
					int size = 0;
					// Variable-length types scale with the length of the value's string form. For
					// example, a 10-character STRING with overhead 2 and size 1 gives 10*(2+1) =
					// 30. Every other type adds its fixed overhead plus size.
					if (dataType == SystemDataType.STRING || dataType == SystemDataType.GEOPOINT
							|| dataType == SystemDataType.GEOSHAPE || dataType == SystemDataType.OBJECT
							|| dataType == SystemDataType.LINKEDDATA) {
						size = entry.getValue().toString().length()
								* (dataTypeOverHeadSizeMapIgnite.get(dataType)
										+ dataTypeSizeMapIgnite.get(dataType));
					} else {
						size = dataTypeOverHeadSizeMapIgnite.get(dataType) + dataTypeSizeMapIgnite.get(dataType);
					}
					recordSize += size;
				}

			} catch (Exception e) {
				// A type missing from either table unboxes a null and throws. The exception lands
				// here, so only that entry is skipped and the sum continues.
				LOGGER.error("Error occured while getting size of records.", e);
			}
		}
		return recordSize;
	}

}
