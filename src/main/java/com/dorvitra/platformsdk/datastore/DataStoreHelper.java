/*
 * Prepares records and their type metadata for data-store ingest. It gives each record a system
 * key under _dorvitra_id_, optionally adds system columns carrying dataset and operation details,
 * and records type names for system-defined and custom columns. updateBookMarkMeta builds a map
 * from column ID to InputRule, and populateBookMarkValuesInRecords then applies that map to each
 * record. Both do nothing for updates, so they must be called with the same flag. Copied column
 * values are resolved by following a chain of source columns, and the chain is cut off at the
 * nesting level set in PlatformSDKConfig.
 */
package com.dorvitra.platformsdk.datastore;

import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.ICLConstants;
import com.dorvitra.index.custom.CustomColumnModel;
import com.dorvitra.index.custom.InputRule;
import com.dorvitra.index.custom.ReferredType;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.Message;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataStoreHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DataStoreHelper.class);

    private DataStoreHelper()
    {
    }

    /**
     * Returns the ID of the property flagged as row ID. If several are flagged, the last one in
     * the list wins, and an empty list or no flagged property gives null.
     */
    public static String getKeyAttributeId(final List<DSTProperty> properties)
    {
        String rowId = null;
        for (DSTProperty key : properties)
        {
            if (key.getIsRowId())
            {
                rowId = key.getId();
            }
        }
        return rowId;
    }

    /**
     * The key is set first, so a missing row ID value throws DS_105 before any system column is
     * written. With addSystemColumns false, only _dorvitra_id_ is added.
     */
    public static void updateDSTBasedRecordForIngest(Map<String, Object> record, DataSetInsertOtherInfo otherInfo, String rowId, boolean addSystemColumns, String dsId) throws DataStoreException
    {
        addPrimaryColumnInRecord(record, rowId, otherInfo, dsId);
        if (!addSystemColumns)
        {
            return;
        }
        // The dataset ID column is added even when otherInfo is null. The four operation columns
        // below need otherInfo, and the creation time is the wall-clock millis at this call.
        record.put("sys_dsid_c57d41f4", dsId);
        if (otherInfo != null)
        {
            record.put("sys_instanceid_c57d41f4", otherInfo.getOperationInstanceId());
            record.put("sys_opstarttime_c57d41f4", otherInfo.getOperationStartTime());
            record.put("sys_opid_c57d41f4", otherInfo.getParentOperationId());
            record.put("sys_creationtime_c57d41f4", System.currentTimeMillis());
        }
    }

    /**
     * Maps each system-defined property's ID to its supported data type name. Nothing is written
     * when addSystemColumns is false, which keeps the metadata in line with records prepared with
     * the same flag.
     */
    public static void updateMetaRecords(Map<String, String> metaRecord, List<DSTProperty> properties, boolean addSystemColumns)
    {
        if (!addSystemColumns)
        {
            return;
        }
        for (DSTProperty property : properties)
        {
            if (property.getPropertyType().equals(DSTProperty.SupportedPropertyType.SYSTEMDEFINEDPROPERTY))
            {
                metaRecord.put(property.getId(), Message.SupportedDataTypes.mapSystemDataTypeToSupportedDataType(property.getDataType(), property.getisMultiValue()).name());
            }
        }

    }

    /**
     * A record that already has _dorvitra_id_ keeps it unchanged. Otherwise the row ID column must
     * hold a non-null value, or DS_105 is thrown.
     */
    public static void addPrimaryColumnInRecord(Map<String, Object> record, String rowId, DataSetInsertOtherInfo otherInfo, String dsId)
            throws DataStoreException
    {
        if (!record.containsKey("_dorvitra_id_"))
        {
            Object primaryKey = record.get(rowId);
            if (primaryKey == null)
            {
                throw new DataStoreException("Primary column '" + rowId + "' cannot be null", "DS_105");
            }
            String primaryKeyValue = primaryKey.toString();
            primaryKeyValue = getSystemPrimaryKey(primaryKeyValue, otherInfo, dsId);
            record.put("_dorvitra_id_", primaryKeyValue);
        }
    }

    private static String getSystemPrimaryKey(String originalKey, DataSetInsertOtherInfo otherInfo, String dsId)
    {
        // In APPENDALL mode the original key is ignored and a random UUID is used, so repeated
        // rows never share a key. Otherwise the key is the row value joined to the dataset ID, so
        // row "42" in dataset "ds7" becomes "42ds7", and the same row ID in the same dataset
        // always maps to the same system key.
        if (otherInfo != null && otherInfo.getMode() == ICLConstants.TransferDataSetMode.APPENDALL)
        {
            return UUID.randomUUID() + "_instid_";
        }
        else
        {
            return originalKey + dsId;
        }
    }

    /*
     * Getting bookmark column details of this data set for default values and adding the predefined value if
     * any in record
     */
    public static Map<String, InputRule> updateBookMarkMeta(List<DSTProperty> dstProperties, boolean isUpdate, Map<String, String> metaRecord)
    {
        // Returns null for updates. populateBookMarkValuesInRecords returns before reading the map
        // when isUpdate is true, so the null is never used there.
        if (isUpdate)
        {
            return null;
        }
        Map<String, InputRule> defaultValueMap = new HashMap<>();
        for (DSTProperty dstProperty : dstProperties)
        {
            CustomColumnModel customColumnInfo;
            // Properties without a custom column model are skipped entirely and get no metadata
            // entry.
            if (dstProperty.getCustomColumnModel() != null)
            {
                try
                {
                    customColumnInfo = Serialize_JSON.getObject(dstProperty.getCustomColumnModel(), CustomColumnModel.class);
                    // The metadata entry is written whenever parsing succeeds, even if it yields
                    // null. A parse failure is only logged, so ingest goes on without that
                    // column's default or type entry.
                    if (customColumnInfo != null)
                    {
                        transformDefaultValue(customColumnInfo, dstProperty.getDataType());
                        defaultValueMap.put(dstProperty.getId(), customColumnInfo.getInputRule());
                    }
                    metaRecord.put(dstProperty.getId(), Message.SupportedDataTypes.mapSystemDataTypeToSupportedDataType(dstProperty.getDataType(), dstProperty.getisMultiValue()).name());
                }
                catch (IOException e)
                {
                    LOGGER.error("Exception in parsing custom model", e);
                }
            }
        }
        return defaultValueMap;
    }

    /**
     * Changes numbers parsed from JSON in place so the default matches the column type. For DOUBLE
     * columns the value is parsed through its string, so 5 becomes 5.0. A Long is kept, and any
     * other value is cast as an Integer and widened to Long. Button defaults also become Strings
     * for STRING columns. Other column types are left as they are.
     */
    private static void transformDefaultValue(CustomColumnModel customColumnInfo, SystemDataType dataType)
    {
        InputRule rule;
        Object defaultValue;
        switch (customColumnInfo.getType())
        {
            case Number:
                rule = customColumnInfo.getInputRule();
                defaultValue = rule.getDefaultValue();
                if (defaultValue != null)
                {
                    if (dataType == SystemDataType.DOUBLE)
                    {
                        rule.setDefaultValue(Double.parseDouble(defaultValue.toString()));
                    }
                    else if (defaultValue instanceof Long)
                    {
                        // already a Long, nothing to convert
                    }
                    else
                    {
                        rule.setDefaultValue(((Integer) defaultValue).longValue());
                    }
                }
                break;
            case Button:
                rule = customColumnInfo.getInputRule();
                defaultValue = rule.getDefaultValue();
                if (defaultValue != null)
                {
                    if (dataType == SystemDataType.STRING)
                    {
                        rule.setDefaultValue(defaultValue.toString());
                    }
                    else if (dataType == SystemDataType.DOUBLE)
                    {
                        rule.setDefaultValue(Double.parseDouble(defaultValue.toString()));
                    }
                    else if (defaultValue instanceof Long)
                    {
                        // already a Long, nothing to convert
                    }
                    else
                    {
                        rule.setDefaultValue(((Integer) defaultValue).longValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
     * Setting the values for the records which required default values or has copied values
     */
    public static void populateBookMarkValuesInRecords(Map<String, Object> recordMap, Map<String, InputRule> defaultValueMap, boolean isUpdate)
    {
        // Does nothing for updates or a null record. Otherwise defaultValueMap must be non-null.
        if (isUpdate)
        {
            return;
        }
        if (recordMap != null)
        {
            Iterator<Map.Entry<String, InputRule>> iterator = defaultValueMap.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, InputRule> next = iterator.next();
                String columnId = next.getKey();
                InputRule inputRule = next.getValue();
                // Copied columns take their value from the source chain. Otherwise a non-null
                // default replaces whatever the record already holds for that column. Columns
                // whose rule or default is null are left untouched.
                if (inputRule != null && inputRule.getReferredType() == ReferredType.Copied)
                {
                    recordMap.put(columnId, getCopiedColumnValue(inputRule.getSourceColumnId(), defaultValueMap, recordMap));
                }
                else if (inputRule != null && inputRule.getDefaultValue() != null)
                {
                    recordMap.put(columnId, inputRule.getDefaultValue());
                }
            }
        }
    }

    /*
     * Follows the chain of copied columns, up to the configured nesting level, to find the value to copy
     */
    private static Object getCopiedColumnValue(String inputSourceColumnId,
            Map<String, InputRule> defaultValueMap, Map<String, Object> recordMap)
    {
        // Example: A copies B, B copies C, and C has default 7 and is not copied. The first pass
        // finds B copied and C in the map, so it moves on to C. The second pass finds C not copied
        // and returns 7. If the level cap is reached before a value is found, null is returned,
        // and the cap also ends any loop formed by columns copying each other.
        Object copiedValue = null;
        String sourceColumnId = inputSourceColumnId;
        boolean gotValue = false;
        InputRule inputRule;
        int currentNextedLevel = 0;
        do
        {
            currentNextedLevel++;
            // A source with no rule is a plain column, so its value is read straight from the
            // record. The null check just below then ends the loop.
            if (!defaultValueMap.containsKey(sourceColumnId))
            {
                copiedValue = recordMap.get(sourceColumnId);
                gotValue = true;
            }
            inputRule = defaultValueMap.get(sourceColumnId);
            if (inputRule == null)
            {
                gotValue = true;
            }
            else if (inputRule.getReferredType() != ReferredType.Copied)
            {
                // A non-copied source gives its own default if one is set, and otherwise its
                // current value in the record.
                copiedValue = inputRule.getDefaultValue() != null ? inputRule.getDefaultValue() : recordMap.get(sourceColumnId);
                gotValue = true;
            }
            else if (!defaultValueMap.containsKey(inputRule.getSourceColumnId()))
            {
                copiedValue = recordMap.get(inputRule.getSourceColumnId());
                gotValue = true;
            }
            else
            {
                sourceColumnId = inputRule.getSourceColumnId();
            }
        }
        while (!gotValue && (currentNextedLevel < PlatformSDKConfig.getPlatformSDkConfig().maxNestedCopyColumnLevel));
        return copiedValue;
    }
}
