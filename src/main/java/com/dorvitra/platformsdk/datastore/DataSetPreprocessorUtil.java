/*
 * Prepares batches of records, each a map from column id to value, for sending in a message. It
 * builds a meta record that maps each column to a supported data type name, turns date, datetime
 * and time values into epoch Longs, filters records, and can check each value's Java class against
 * its declared type. processDataSetForMessage runs the ingest path: it builds the meta record,
 * packs everything into a FormatAndValidationInput, and hands it to formatAndStrictDataTypeCheck,
 * which filters, trims, adds system and bookmark columns through DataStoreHelper, then formats and
 * checks each record. convertDataSetForMessage is a lighter path with only security filtering and
 * formatting. Both return a two-slot array: processed records at index 0 and the meta map at index
 * 1.
 */
package com.dorvitra.platformsdk.datastore;

import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.index.common.StorageInformation;
import com.dorvitra.index.custom.InputRule;
import com.dorvitra.index.exception.DataStoreException;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.DSTPropertyMismatchException;
import com.dorvitra.platformsdk.businesstypes.DataUpdateEvent;
import com.dorvitra.platformsdk.businesstypes.Message;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;
import com.dorvitra.platformsdk.utilities.DateTimeHelper;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSetPreprocessorUtil {

	/**
	 * Every member is static, so the private constructor only keeps the class from being
	 * instantiated.
	 */
	private DataSetPreprocessorUtil(){
		
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DataSetPreprocessorUtil.class);
	
	
	/**
	 * Appended to the upper-cased simple class name of a list's first non-null element, so a list
	 * of Strings is typed as "STRING_ARRAY".
	 */
	public static final String ARRAY_TYPE_PARAMETER_SUFFIX = "_ARRAY";
	
	
	/**
	 * Builds the meta record and format list, runs formatAndStrictDataTypeCheck, and returns the
	 * processed records at index 0 and the meta record at index 1. A non-empty selectedColumns set
	 * belongs to the caller and is enlarged in place.
	 */
	public static Object[] processDataSetForMessage(Message baseMessage, List<Map<String, Object>> records,
			boolean datatypeStrictCheckEnabled, DataSetInsertOtherInfo otherInfo, boolean addSystemColumns, StorageInformation storageInfo, boolean isUpdate, List<FilterQuery> filters, List<FilterQuery> securityRules, Set<String> selectedColumns, String eventRaised) throws DSTPropertyMismatchException, DataStoreException 
	{
		// A null eventRaised gives false, because equalsIgnoreCase is called on the literal.
		boolean isDataUpdateEventRaised = false;
		if("DATA_UPDATE".equalsIgnoreCase(eventRaised))
			isDataUpdateEventRaised = true;
		
		//The objects array to hold the result to send
		Object[] data = new Object[2];
		Map<String, SystemDataType> columnValuesNeedToFormat = new HashMap<>();
			
		try {
		Map<String, String> metaRecord = null; 
		// A data update may carry only one column of a record, so its meta record and format list
		// come from every DST property rather than from the records. An insert types only the
		// columns of the first record and skips the column-count check at that stage, because the
		// check runs after processing.
		if(isDataUpdateEventRaised) { //perform updateMeta
			metaRecord = DataSetPreprocessorUtil.getMetaDataMapForRecords(storageInfo.getDstProperties());
			for(DSTProperty property : storageInfo.getDstProperties()) {
				SystemDataType currentSystemDataType = property.getDataType();
				if(currentSystemDataType.isFormatingNeeded())
					columnValuesNeedToFormat.put(property.getId(), currentSystemDataType);
				
			}
		}
		else   //perform Insert
			metaRecord = DataSetPreprocessorUtil.getMetaDataMapForRecords(records, storageInfo.getDstProperties(), columnValuesNeedToFormat,false);
			
		
		FormatAndValidationInput input = new FormatAndValidationInput();
		input.setRecords(records);
		input.setMetaRecord(metaRecord);
		input.setMessage(baseMessage);
		input.setColumnValuesNeedToFormat(columnValuesNeedToFormat);
		input.setDatatypeStrictCheckEnabled(datatypeStrictCheckEnabled);
		input.setOtherInfo(otherInfo);
		input.setAddSystemColumns(addSystemColumns);
		input.setDstProperties(storageInfo.getDstProperties());
		input.setUpdate(isUpdate);
		input.setFilters(filters);
		input.setSecurityRules(securityRules);
		// Row-id and system-defined property ids are added so that the later retainAll trimming
		// cannot drop them. A null or empty selection leaves every column in place.
		if(selectedColumns != null && !selectedColumns.isEmpty()) {
			for(DSTProperty prop : storageInfo.getDstProperties()) {
				if(prop.getIsRowId()|| DSTProperty.SupportedPropertyType.SYSTEMDEFINEDPROPERTY.equals(prop.getPropertyType()))
					selectedColumns.add(prop.getId());
			}
		}	
		input.setSelectedColumns(selectedColumns);
		List<Map<String, Object>> finalRecords = formatAndStrictDataTypeCheck(input, isDataUpdateEventRaised);
		
		//For Data Update, Number of columns - Meta Record size might not match as well as from the Data Set as the data update API send the update for only one column of the record.
		if(!isDataUpdateEventRaised) {
			//Validate if the number of columns present in the data matches the meta record passed. If not throw the exception.
			if(!finalRecords.isEmpty() && metaRecord.size() < finalRecords.get(0).size()) {
				// Reached only when the first processed record has more columns than the meta
				// record. A record with fewer columns passes, so 5 columns against 4 meta entries
				// throws, while 3 against 4 does not.
				int size = 0 ;
				if(null != storageInfo.getDstProperties())
					size = storageInfo.getDstProperties().size();
				LOGGER.error("DSTPropertyMismatchException : dstPropertyList {} , total Propery {}",Serialize_JSON.getJSONStringForLogging(storageInfo.getDstProperties()),size);
				LOGGER.error("DSTPropertyMismatchException : metaRecords {}, metaRecords size {}",Serialize_JSON.getJSONStringForLogging(metaRecord),metaRecord.size());
				LOGGER.error("DSTPropertyMismatchException : recordMap {}, recordMap size {}",Serialize_JSON.getJSONStringForLogging(finalRecords.get(0)),finalRecords.get(0).size()); 
				throw new DSTPropertyMismatchException("Number of columns present in the data doesnot match with the meta information passed");
			}
		}
		
		data[0] = finalRecords;
		data[1] = metaRecord;
		}
		catch(Exception e)
        {
			// The exception is logged and rethrown unchanged. Java's precise rethrow lets this
			// catch of Exception still match the declared checked exceptions, and unchecked ones
			// propagate as well.
			LOGGER.error("Exception in processDataSetForMessage, Exception: ", e);
			throw e; 
        }
		
		
		return data;
	}

	/**
	 * Types columns from the first record only, so an empty records list makes get(0) throw
	 * IndexOutOfBoundsException. With DST properties, types come from the matching property.
	 * Without them, types come from the Java class of the values. Columns that need date
	 * conversion are added to columnValuesNeedToFormat as a side effect.
	 */
	public static Map<String, String> getMetaDataMapForRecords(List<Map<String, Object>> records, List<DSTProperty> dstPropertyList, Map<String, SystemDataType> columnValuesNeedToFormat,boolean checkMetaAndDatasize) throws DSTPropertyMismatchException {
		
		Map<String, String> metaRecord = new HashMap<>();
		Map<String, Object> recordMap = records.get(0);
		
		if(null != dstPropertyList)
		{
			DataSetPreprocessorUtil.getMetaRecordsFromDSTProperty(dstPropertyList,columnValuesNeedToFormat,metaRecord,recordMap);
		}
		else
		{
			// Each column of the first record is typed from its value's class. When that value is
			// null, later records are scanned for it.
			for (Map.Entry<String, Object> record : recordMap.entrySet())
			{
				DataSetPreprocessorUtil.getMetaRecordsByClass(records,metaRecord,record);
			}
		}
		
		// A first record with keys a, b, c and properties only for a and b gives 2 meta entries
		// against 3 columns, which throws when checkMetaAndDatasize is true and passes silently
		// when it is false.
		if(checkMetaAndDatasize && metaRecord.size() < recordMap.size())
		{
			int size = 0 ;
			if(null != dstPropertyList)
				size = dstPropertyList.size();
			LOGGER.error("DSTPropertyMismatchException : dstPropertyList {} , total Propery {}",Serialize_JSON.getJSONStringForLogging(dstPropertyList),size);
			LOGGER.error("DSTPropertyMismatchException : metaRecords {}, metaRecords size {}",Serialize_JSON.getJSONStringForLogging(metaRecord),metaRecord.size());
			LOGGER.error("DSTPropertyMismatchException : recordMap {}, recordMap size {}",Serialize_JSON.getJSONStringForLogging(recordMap),recordMap.size());
			throw new DSTPropertyMismatchException("Number of columns present in the data doesnot match with the meta information passed");
		}
		
		return metaRecord;
	}
	
	/**
	 * Maps every property id to its supported type name, whatever columns the records hold. The
	 * multi-value flag selects the array variant. The list must not be null.
	 */
	public static Map<String, String> getMetaDataMapForRecords(List<DSTProperty> dstPropertyList) 
	{
		Map<String, String> metaRecord = new  HashMap<>();
		for(DSTProperty property : dstPropertyList)
		{
			metaRecord.put(property.getId(), Message.SupportedDataTypes.mapSystemDataTypeToSupportedDataType(property.getDataType(),property.getisMultiValue()).name());
		}	
		return metaRecord;
	}
	
	/**
	 * Unlike the ingest path, this path adds no system columns, does no strict type check, and
	 * always enforces the column-count check.
	 */
	public static Object[] convertDataSetForMessage(List<Map<String, Object>> records, List<DSTProperty> dstProperties, boolean isApplySecurity, List<FilterQuery> securityPermissions) throws DSTPropertyMismatchException {
		
		//The objects array to hold the result to send
		Object[] data = new Object[2];
		Map<String, SystemDataType> columnValuesNeedToFormat = new HashMap<>();
			
		//Build the meta record from the first record
		Map<String, String> metaRecord = DataSetPreprocessorUtil.getMetaDataMapForRecords(records, dstProperties, columnValuesNeedToFormat,true);
		
		
		// Pruning reads only the first record. A date column whose first value is already a Long
		// is not converted in any later record.
		if(!columnValuesNeedToFormat.isEmpty())
			DataSetPreprocessorUtil.updateColumnListIfConversionNotRequired(records.get(0), columnValuesNeedToFormat);
		
		int totalNumberOfRecords = records.size();
		List<Map<String, Object>> finalRecords = new ArrayList<>();
		
		for(int index=0; index<totalNumberOfRecords;index++) {
			
			Map<String, Object> record = records.get(index);
			
			// Security permissions are passed as or-conditions with no and-conditions. A surviving
			// record is a copy, so formatting writes into the copy, while records that skip this
			// step are changed in the caller's map.
			if(isApplySecurity && null != securityPermissions && !securityPermissions.isEmpty()) {
				record = DataSetPreprocessorUtil.getEligibleRecord(record, new ArrayList<>(), securityPermissions);
				
				if(null == record) // This suggest that record is filtered by securityPermissions so not considering it as an eligible record finally.
					continue;
			}
			//Perform datatype check and format
			for(Map.Entry<String, Object> column : record.entrySet()) {
				
				String columnName = column.getKey();
				Object originalValueObject = column.getValue();
				// formatColumn only replaces the value under the key being visited, so the entry
				// set is not resized while it is iterated.
				if(!columnValuesNeedToFormat.isEmpty())
					DataSetPreprocessorUtil.formatColumn(columnValuesNeedToFormat, record, columnName, originalValueObject);
			}
			finalRecords.add(record);
		}
		
		data[0] = finalRecords;
		data[1] = metaRecord;
		
		return data;
	}

	/**
	 * A null value in the first record is typed from the first later record with a non-null,
	 * recognised value in that column. If there is none, the column is typed "NULL".
	 */
	private static void getMetaRecordsByClass(List<Map<String, Object>> records , Map<String, String> metaRecord, Map.Entry<String, Object> record) {
		if(null == record.getValue() ) {
			boolean isNull = true;
			for (Map<String, Object> dataRecord : records) {
				if(null != dataRecord.get(record.getKey())) {
					Message.SupportedDataTypes dataTypes =  DataSetPreprocessorUtil.getSupportedDataTypeByRecord(dataRecord.get(record.getKey()));
					if (dataTypes != null) {
						metaRecord.put(record.getKey(), dataTypes.name());
						isNull = false; 
						break;
					}
				}
				
			}
			// Reached when every record holds null for the column, or when none of its values
			// mapped to a supported type.
			if(isNull)
				metaRecord.put(record.getKey(), "NULL");
			
		}else {
			DataSetPreprocessorUtil.updateDatatype(metaRecord, record);
		}
	}
	
	/**
	 * A value whose class maps to no supported type is recorded as "NULL" rather than left out, so
	 * the meta record still has one entry per column.
	 */
	private static void updateDatatype(Map<String, String> metaRecord , Map.Entry<String, Object> record) {
		
			Message.SupportedDataTypes dataTypes =  DataSetPreprocessorUtil.getSupportedDataTypeByRecord(record.getValue());
			if(dataTypes == null) {
				metaRecord.put(record.getKey(), "NULL");
			}else {
				metaRecord.put(record.getKey(), dataTypes.name());
			}
	}

	/**
	 * Derives the type from the upper-cased simple class name. Long becomes "LONG", and an
	 * ArrayList whose first non-null element is a Double becomes "DOUBLE_ARRAY". An empty or
	 * all-null list yields null.
	 */
	private static Message.SupportedDataTypes getSupportedDataTypeByRecord(Object record) {
		Message.SupportedDataTypes dataTypes =null;
		
		// Only ArrayList and its subclasses count as arrays here. Any other List implementation
		// falls to the else branch and is typed by its own class name.
		if (record instanceof ArrayList) 
		{
			List valueList = (ArrayList) record;
			for (Object value : valueList) {

				if (value != null) {
					String dataTypeName = value.getClass().getSimpleName().toUpperCase() + ARRAY_TYPE_PARAMETER_SUFFIX;
					dataTypes = Message.SupportedDataTypes.getEnum(dataTypeName);
					break;
				}
			}

		}else{
			dataTypes = Message.SupportedDataTypes.getEnum(record.getClass().getSimpleName().toUpperCase());
		}
		return dataTypes;
	}


	/**
	 * Each record key is matched to a property id ignoring case, but the meta and format entries
	 * use the record's own spelling of the key. A key with no matching property gets no meta
	 * entry, which is what the column-count checks detect.
	 */
	private static void getMetaRecordsFromDSTProperty(List<DSTProperty> dstPropertyList, Map<String, SystemDataType> columnValuesNeedToFormat, Map<String, String> metaRecord, Map<String, Object> recordMap) 
	{
		for(String key : recordMap.keySet())
		{
			for(DSTProperty property : dstPropertyList)
			{
				if(property.getId().equalsIgnoreCase(key))
				{
					SystemDataType currentSystemDataType = property.getDataType();
					if(currentSystemDataType.isFormatingNeeded())
					{
						columnValuesNeedToFormat.put(key, currentSystemDataType);
					}
					
					metaRecord.put(key, Message.SupportedDataTypes.mapSystemDataTypeToSupportedDataType(property.getDataType(),property.getisMultiValue()).name());
					break;
				}
			}
		}
	}
	
	/**
	 * Used only to make error messages readable. It looks up the property list stored under
	 * "DATA_SET_PROP" in the message body, matches ids case-sensitively, and falls back to the id
	 * itself.
	 */
	private static String mapColumnIDToName(String columnId,Message message) {
		String columnName = columnId;
		if(null != message.getBody().get("DATA_SET_PROP") )
		{
			@SuppressWarnings("unchecked")
			List<DSTProperty> datasetProperty = (List<DSTProperty>) message.getBody().get("DATA_SET_PROP").getValue();
			for(DSTProperty property : datasetProperty)
			{
				if(property.getId().equals(columnId)) {
					columnName = property.getName();
					break;
				}
				
			}
		}
		return columnName;
	}
	
	/**
	 * Runs the main per-record pipeline and returns the surviving records in input order. Insert
	 * records go through filtering, column trimming, system columns and bookmarks. Update records
	 * instead get their primary column, and their row-id column may be removed. In both cases
	 * values may then be formatted and strictly type-checked.
	 */
	private static List<Map<String, Object>> formatAndStrictDataTypeCheck(FormatAndValidationInput input, boolean isDataUpdateEventRaised) throws DSTPropertyMismatchException, DataStoreException
	{
		long start = System.currentTimeMillis();
		Map<String, InputRule> defaultValueMap = null;
		
		int columnsToFormatSize = input.getColumnValuesNeedToFormat().size();
		
		// The first record alone decides which date columns still need conversion for the whole
		// batch.
		if(columnsToFormatSize >0 )
			DataSetPreprocessorUtil.updateColumnListIfConversionNotRequired(input.getRecords().get(0), input.getColumnValuesNeedToFormat());
		
		int totalNumberOfRecords = input.getRecords().size();
		List<Map<String, Object>> finalRecords = new ArrayList<>(totalNumberOfRecords);
		String dst = null;
		// DST is used only in type-mismatch messages, and DSID is passed on to the ingest helpers
		// and logs. When either is missing from the body, it stays null.
		if(input.getMessage().getBody().get("DST") != null && null != input.getMessage().getBody().get("DST").getValue())
			dst = (String) input.getMessage().getBody().get("DST").getValue();
		String dsId = null;
		if(input.getMessage().getBody().get("DSID") != null && null != input.getMessage().getBody().get("DSID").getValue())
			dsId = (String) input.getMessage().getBody().get("DSID").getValue();
		
		String rowId = DataStoreHelper.getKeyAttributeId(input.getDstProperties());
		
		// Meta preparation runs only for inserts. Trimming to the selection comes after both
		// helpers, so any meta entry they leave that is outside the selection is removed too.
		if(!input.isUpdate()) {
			defaultValueMap = DataStoreHelper.updateBookMarkMeta(input.getDstProperties(), input.isUpdate(), input.getMetaRecord());
			DataStoreHelper.updateMetaRecords(input.getMetaRecord(), input.getDstProperties(), input.isAddSystemColumns());
			if(input.getSelectedColumns() != null && !input.getSelectedColumns().isEmpty())
			{
				input.getMetaRecord().keySet().retainAll(input.getSelectedColumns());
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("selected keys left : {}", input.getMetaRecord().keySet());
			}
		}
	
		Set<String> dstPropertyColumnIds = new HashSet<>();
		for(DSTProperty dstProperty : input.getDstProperties())
		{
			if(!dstProperty.getPropertyType().equals(DSTProperty.SupportedPropertyType.USERDEFINEDPROPERTY))
				dstPropertyColumnIds.add(dstProperty.getId());
		}
		
		// These accumulators only feed the debug timing log at the end.
		long prefilTime = 0, updRecTime = 0, itrTime = 0, strictTime = 0, formatTime =0;
		
		LOGGER.debug("Time taken in phase 1 fetching info from header is {} ms for dsId {}, isDataUpdateEventRaised {}, columnsToFormatSize {}, isDatatypeStrictCheckEnabled {}",System.currentTimeMillis() - start, dsId, isDataUpdateEventRaised, columnsToFormatSize, input.isDatatypeStrictCheckEnabled());
		
		
		//Phase 2: Loop over all the records to apply the filters, need to update meta, system columns, bookmarks and handle row_id
		//And format the plus perform strict check
		for(int index=0; index<totalNumberOfRecords;index++) {
			
			long s1 = System.currentTimeMillis();
			Map<String, Object> record = input.getRecords().get(index);
			if(!input.isUpdate()) 
			{
				if(input.getFilters() != null || input.getSecurityRules() != null)
				{
					// Filters act as and-conditions and security rules as or-conditions. A null
					// filter list becomes an empty one. A surviving record is a copy of the input
					// map.
					record = getEligibleRecord(record, input.getFilters() != null ? input.getFilters() : new ArrayList<FilterQuery>(), input.getSecurityRules());
					if(record == null)// This suggest that record is filtered by filters rules so not considering it as an eligible record finally.
						continue;
				}
				// Trimming runs after filtering, so filters can still test columns that the
				// selection then drops.
				if(input.getSelectedColumns() != null && !input.getSelectedColumns().isEmpty())
					record.keySet().retainAll(input.getSelectedColumns()); 

				prefilTime += (System.currentTimeMillis() - s1);
				s1 = System.currentTimeMillis();
				
				DataStoreHelper.updateDSTBasedRecordForIngest(record,  input.getOtherInfo(),rowId, input.isAddSystemColumns(),dsId);
				DataStoreHelper.populateBookMarkValuesInRecords(record, defaultValueMap, input.isUpdate());  
				
				updRecTime += (System.currentTimeMillis() - s1);
			}
				
			long s2 = System.currentTimeMillis();
			
			// When none of the three needs applies, the record passes through with its values
			// unchanged.
			if(isDataUpdateEventRaised || columnsToFormatSize >0 || input.isDatatypeStrictCheckEnabled())
			{
				for(Map.Entry<String, Object> column : record.entrySet()) {
					
					String columnName = column.getKey();
					Object originalValueObject = column.getValue();
						
					s1 = System.currentTimeMillis();
					
					// The converted epoch Long replaces the original value, so the strict check
					// below tests the formatted value and not the input string.
					if(columnsToFormatSize >0 )
						originalValueObject = DataSetPreprocessorUtil.formatColumn(input.getColumnValuesNeedToFormat(), record, columnName, originalValueObject);
					
					formatTime += (System.currentTimeMillis() - s1);
					s1 = System.currentTimeMillis();
					
					// Null values are never type-checked. The expected type is read from the meta
					// record by column name.
					if(input.isDatatypeStrictCheckEnabled() && null != originalValueObject)
					{
						Message.SupportedDataTypes dataType = Message.SupportedDataTypes.getEnum(input.getMetaRecord().get(columnName)); 
						DataSetPreprocessorUtil.dataTypeCheck(input.getMessage(), dst, record, columnName, originalValueObject, dataType);
					}
					
					strictTime += (System.currentTimeMillis() - s1);
				}
			}
			
			// Validates the edit status value; getEnum rejects unknown values
			if(input.isDatatypeStrictCheckEnabled() && null != record.get("_dorvitra_edit_")){
				DataUpdateEvent.EditStatus.getEnum(record.get("_dorvitra_edit_").toString());
			}
			
			itrTime += (System.currentTimeMillis() - s2);
			
			// rowId is dereferenced here, so an update batch needs the key attribute to be present
			// among the DST properties.
			if(input.isUpdate()) {
				// The primary column is added before the row-id column is removed. The row-id
				// column stays only when it is "_dorvitra_id_".
				DataStoreHelper.addPrimaryColumnInRecord(record, rowId, input.getOtherInfo(),dsId);
				if(!rowId.equals("_dorvitra_id_"))
					record.remove(rowId);
			}
			
			finalRecords.add(record);
		}
		
		LOGGER.debug("Time taken in format and strict datatype check is {} ms for dsId {}. strict type check time {}, format time {}, itrTime {}, prefilTime {}, updRecTime {}",System.currentTimeMillis() - start, dsId, strictTime, formatTime, itrTime, prefilTime, updRecTime);
		return finalRecords;
	}
	
	
	/**
	 * Returns a copy of the record, or null when it is filtered out. It is eligible if any
	 * or-condition holds and every and-condition holds, and a condition on a column the record
	 * lacks is skipped. For example, with or-conditions region=A and region=B, a record with
	 * region B passes, and a record without a region column also passes.
	 */
	private static Map<String, Object> getEligibleRecord(Map<String, Object> record, List<FilterQuery> andCondition, List<FilterQuery> orConditions)
	{
		boolean isEligible = true;
		Map<String, Object> finalRecord = new HashMap<>(record);
		
		if(orConditions != null)
		{
			for(FilterQuery filter : orConditions) {
				// Skipping a missing column leaves isEligible at its previous value, so a record
				// that lacks all the or-condition columns stays eligible.
				if(!finalRecord.containsKey(filter.getColumnInfo().getColumnId()))
					continue;
					
				isEligible = FilterUtility.checkForElligiblity(finalRecord.get(filter.getColumnInfo().getColumnId()),filter.getCriteria(), filter.getValues(), filter.getColumnInfo().getColumnType());
				if(isEligible)
				{
					if(LOGGER.isDebugEnabled())
						LOGGER.debug("Final Records {}, Dropping record, {}, as filtered out by condition:{}, values: {}",Serialize_JSON.getJSONStringForLogging(finalRecord),finalRecord.get(filter.getColumnInfo().getColumnId()),filter.getCriteria(), filter.getValues());
					break;
				}
			}
		}

		// The first failing and-condition drops the record. An empty and-list keeps it.
		if(isEligible)
		{
			for(FilterQuery filter : andCondition) {
				if(!finalRecord.containsKey(filter.getColumnInfo().getColumnId()))
					continue;
					
				isEligible = FilterUtility.checkForElligiblity(finalRecord.get(filter.getColumnInfo().getColumnId()),filter.getCriteria(), filter.getValues(), filter.getColumnInfo().getColumnType());
				if(!isEligible)
				{
					if(LOGGER.isDebugEnabled())
						LOGGER.debug("Final Records {}, Dropping record, {}, as filtered out by condition:{}, values: {}",Serialize_JSON.getJSONStringForLogging(finalRecord),finalRecord.get(filter.getColumnInfo().getColumnId()),filter.getCriteria(), filter.getValues());
					finalRecord = null;
					break;
				}
			}
			return finalRecord;
		}
		// Reached when every or-condition checked against a present column evaluated to false.
		finalRecord = null;
		return finalRecord;
	}

	
	/**
	 * Compares exact classes, so an Integer 5 in a LONG column or a Float in a DOUBLE column
	 * throws DSTPropertyMismatchException. No widening is applied.
	 */
	private static void dataTypeCheck(Message message,String dst,Map<String, Object> record, String columnName, Object originalValueObject,
			Message.SupportedDataTypes dataType) throws DSTPropertyMismatchException {
		switch (dataType) {
		case BOOLEAN: 
			if(originalValueObject.getClass() != Boolean.class) {
				String errorString = getErrorMessageForDataTypeCheck(dst, columnName, message, originalValueObject, record, ", Announced BOOLEAN found: "); 
				LOGGER.error(errorString);
				throw new DSTPropertyMismatchException(errorString);
			}
			break;
		case LONG: 
			if(originalValueObject.getClass() != Long.class) {
				String errorString = getErrorMessageForDataTypeCheck(dst, columnName, message, originalValueObject, record, ", Announced LONG found: ");
				LOGGER.error(errorString);
				throw new DSTPropertyMismatchException(errorString);
			}
			break;
		case DOUBLE: 
			if(originalValueObject.getClass() != Double.class) {
				String errorString = getErrorMessageForDataTypeCheck(dst, columnName, message, originalValueObject, record, ", Announced DOUBLE found: ");
				LOGGER.error(errorString);
				throw new DSTPropertyMismatchException(errorString);
			}
			break;
		case INTEGER: 
			if(originalValueObject.getClass() != Integer.class) {
				String errorString = getErrorMessageForDataTypeCheck(dst, columnName, message, originalValueObject, record, ", Announced INTEGER found: ");
				LOGGER.error(errorString);
				throw new DSTPropertyMismatchException(errorString);
			}
			break;
		case STRING: 
			if(originalValueObject.getClass() != String.class) {
				String errorString = getErrorMessageForDataTypeCheck(dst, columnName, message, originalValueObject, record, ", Announced STRING found: ");
				LOGGER.error(errorString);
				throw new DSTPropertyMismatchException(errorString);
			}
			break;
		case FLOAT:
			if(originalValueObject.getClass() != Float.class) {
				String errorString = getErrorMessageForDataTypeCheck(dst, columnName, message, originalValueObject, record, ", Announced FLOAT found: ");
				LOGGER.error(errorString);
				throw new DSTPropertyMismatchException(errorString);
			}
			break;
		case STRING_ARRAY:
		case INTEGER_ARRAY:
		case LONG_ARRAY:
		case DOUBLE_ARRAY:
		case BOOLEAN_ARRAY:
			// Array types check only that the value is a List. The element types are not checked.
			if (!(originalValueObject instanceof List)) {
				String errorString = getErrorMessageForDataTypeCheck(dst, columnName, message, originalValueObject, record, ", Announced MultiValued, Value : ");
				LOGGER.error(errorString);
				throw new DSTPropertyMismatchException(errorString);
			}
			break;
		// Types without a case, such as the "NULL" marker type if it maps to an enum constant,
		// pass without any check.
		default:
			break;
		}
	}

	/**
	 * Builds the mismatch message from the DST, the property's display name, the actual class and
	 * value, and the whole record pretty-printed as JSON.
	 */
	private static String getErrorMessageForDataTypeCheck(String dst, String columnName, Message message,
			Object originalValueObject, Map<String, Object> record, String msgString) {
		return new StringBuilder("Data Type Mismatch found for DST : ")
				.append(dst).append(", for property : ")
				.append(mapColumnIDToName(columnName,message))
				.append(msgString).append(originalValueObject.getClass().getSimpleName())
				.append(", Value :").append(originalValueObject)
				.append("\n Complete Record: ").append(Serialize_JSON.getPrettyPrintJSONStringForLogging(record)).toString();
	}
	

	/**
	 * Converts a value only when its column is in the format list and the value is non-null. The
	 * converted value is written back into the record and also returned, so the caller's loop
	 * variable matches the record.
	 */
	private static Object formatColumn(Map<String, SystemDataType> columnValuesNeedToFormat, Map<String, Object> record,
			String columnName, Object originalValueObject) {
		SystemDataType columnToFormatDatType = columnValuesNeedToFormat.get(columnName);
		Object formattedValue = originalValueObject; 
		
		
		if(null != columnToFormatDatType && null != formattedValue)
		{
			// Builds a new list in which nulls stay null at their position and every other element
			// is converted. For example, ["2020-01-01", null] becomes [epoch, null].
			if(formattedValue instanceof ArrayList)
			{
				List<Object> formattedValueObjectList = new ArrayList<>(); 			
				for(Object originalValue : (List<?>)formattedValue)
				{
					Object value = null;
					if(null != originalValue)
						value = DataSetPreprocessorUtil.convertDateRelatedSystemDataType(originalValue, columnToFormatDatType);
					
					formattedValueObjectList.add(value);
				}
				formattedValue = formattedValueObjectList;
			}
			else
				formattedValue = DataSetPreprocessorUtil.convertDateRelatedSystemDataType(formattedValue, columnToFormatDatType);
			
			record.put(columnName, formattedValue);
		}
		return formattedValue;
	}
	
	/**
	 * Removes date columns from the format list when the sample record already holds Long values.
	 * A null sample value, or a list with no non-null element, leaves the column in the list.
	 */
	private static void updateColumnListIfConversionNotRequired(Map<String, Object> record, Map<String, SystemDataType> columnValuesNeedToFormat) {
		
		Iterator<Map.Entry<String, SystemDataType>> mapIterator = columnValuesNeedToFormat.entrySet().iterator();
		
		while (mapIterator.hasNext())
		{
		    Map.Entry<String, SystemDataType> columnToFormat = mapIterator.next();
		    Object recordValue = record.get(columnToFormat.getKey());
		    String valueDataType = null;
		    if( null == recordValue )
		    	continue;
		    
		    
		    
    		// The list is copied before it is scanned, and only the first non-null element's class
    		// is used to decide for the whole column.
    		if(recordValue instanceof ArrayList)
    		{
    			List<Object> recordValues = new ArrayList<>();
    			recordValues.addAll((List<?>) recordValue);
	    		if(!recordValues.isEmpty()) {
	    			for(Object singleRecordValue : recordValues )
	    			{
	    				if(singleRecordValue != null)
	    				{
	    					 valueDataType = singleRecordValue.getClass().getSimpleName().toUpperCase();
	    					 break;
	    				}
	    			}
	    		}
    		}    
    		else {
    			 valueDataType = recordValue.getClass().getSimpleName().toUpperCase();
    		}
    			
    		// A null type name means no element could be inspected, so the column stays in the
    		// format list.
    		if(null != valueDataType) {
    			SystemDataType columnDataType = columnToFormat.getValue();
    			DataSetPreprocessorUtil.removeDateTimeIfConversionNotRequired(mapIterator, columnDataType,valueDataType);
    		}
		}
	}

	/**
	 * Only DATE, DATETIME and TIME columns can be removed here. Any other system type is left in
	 * the list untouched.
	 */
	private static void removeDateTimeIfConversionNotRequired(Iterator<Map.Entry<String, SystemDataType>> mapIterator,
			SystemDataType columnDataType, String valueDataType) {
		switch (columnDataType) {
			case DATE:
			case DATETIME:
			case TIME: {
		
				Message.SupportedDataTypes dataTypes =  Message.SupportedDataTypes.getEnum(valueDataType);
				if(Message.SupportedDataTypes.LONG.equals(dataTypes))
				{
					// Removing through the iterator lets the caller's while loop over the same map
					// keep going without a ConcurrentModificationException.
					mapIterator.remove();
				}
				break;
			}
			default: break;
		}
		
	}
	
	/**
	 * A Long is returned unchanged, as it is taken to be an epoch value already. Any other value
	 * is converted from its toString form by DateTimeHelper. The argument must be non-null,
	 * because getClass is called on it, and formatColumn guarantees that.
	 */
	public static Long convertDateRelatedSystemDataType(Object originalValueObject, SystemDataType systemDataType)
	{
		Long epochToReturn = null;
		if(originalValueObject.getClass() == Long.class)
			epochToReturn = (Long)originalValueObject;
		else
		{
			String recordValueToConvert = originalValueObject.toString();
			// A blank or whitespace-only string becomes null before the type is examined, so it
			// does not throw even for a type that is not a date type.
			if(null != recordValueToConvert && !recordValueToConvert.trim().isEmpty())
			{
				switch (systemDataType)
				{
				case DATE:
					epochToReturn = DateTimeHelper.convertDateToEPOCH(recordValueToConvert);
					break;
				case DATETIME:
					epochToReturn = DateTimeHelper.convertDateTimeToEPOCH(recordValueToConvert);
					break;
				case TIME: 
					epochToReturn = DateTimeHelper.convertTimeToEPOCH(recordValueToConvert);
					break;
				default:
					// Reached only for a non-blank, non-Long value whose system type is not a date
					// type.
					throw new IllegalArgumentException("Passed System Data Type is not a Date related Data Type, Passed : "+systemDataType.name());
				} 
			}
			else
			{
				epochToReturn = null;
			}
		}
		return epochToReturn;
	}

}
