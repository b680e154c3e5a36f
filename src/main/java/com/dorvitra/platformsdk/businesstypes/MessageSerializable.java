/*
 * Turns a Message's header and body entries into one MessagePack byte array and reads them back
 * one key at a time. serialize writes two maps in a fixed order, header first and then body, with
 * each entry's key followed by its value: simple values and arrays go in native form, object types
 * go as JSON text, and record lists go as a column-meta entry followed by records whose column
 * names are replaced by short indexes. deSerializeMe reads the same two maps back as raw
 * MessagePack Values. getDeserializedHeaderValue and getDeserializedBodyValue then convert one key
 * to the type the caller names and remove it afterwards, so each key can be read only once.
 * getMetaDataMapForRecords and convertDateRelatedSystemDataType are helpers for preparing record
 * lists before serialization.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dorvitra.platformsdk.utilities.DateTimeHelper;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides capabilities for serializing and de-serializing messages to and from byte arrays using MessagePack.
 * */
class MessageSerializable implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Set and returned only through setHeader/getHeader; serialize does not read this field and
	 * works from the Message passed to it instead.
	 */
	private HashMap<String, Object> header = null;
	private HashMap<String, Object> body = null;
	
	/**
	 * Filled only by deSerializeMe with still-unconverted Values. Each getDeserializedHeaderValue
	 * call removes the key it reads.
	 */
	private HashMap<String, Value> headerDeserialized = new HashMap<>();
	/**
	 * Body counterpart of headerDeserialized, filled by deSerializeMe and drained key by key
	 * through getDeserializedBodyValue.
	 */
	private HashMap<String, Value> bodyDeserialized = new HashMap<>();
	
	private transient static final Logger LOGGER = LoggerFactory.getLogger(MessageSerializable.class);
	/**
	 * Appended to a record-list key to form the key of its column-meta entry; a records key "rows"
	 * has its meta stored under "rowsRECORDS_META".
	 */
	private static final String RECORD_META_DATA = "RECORDS_META";
	/**
	 * Joins a column's type name and its column index inside the meta entry, so a STRING column at
	 * index 1 is stored as "STRING#_#1".
	 */
	private static final String META_SEPARATOR_DATA = "#_#";
	/**
	 * Appended to the upper-cased class name of a list's first element when column types are
	 * detected from values, so a list of Long becomes "LONG_ARRAY".
	 */
	public static final String ARRAY_TYPE_PARAMETER_SUFFIX = "_ARRAY";

	public MessageSerializable(){

	}

	/**
	 * Gets the Map of all Header information for this Message.
	 * */
	public Map<String, Object> getHeader() {
		return header;
	}

	/**
	 * Sets the Map of all Header information for this Message.
	 * @param header the Header information for this Message to be set.
	 * */
	@SuppressWarnings("unchecked")
	public void setHeader(Map<String, Object> header) {
		// The cast needs a HashMap; passing any other Map implementation throws ClassCastException
		// here.
		this.header = (HashMap<String, Object>) header;
	}

	/**
	 * Gets the Map of all Body information for this Message.
	 * */
	public Map<String, Object> getBody() {
		return body;
	}

	/**
	 * Sets the Map of all Body information for this Message.
	 * @param body the Body information for this Message to be set.
	 * */
	@SuppressWarnings("unchecked")
	public void setBody(Map<String, Object> body) {
		// As with setHeader, the argument must be a HashMap or the cast throws ClassCastException.
		this.body = (HashMap<String, Object>) body;
	}

	/**
	 * Serializes the given Message to byte stream using MessagePack 
	 * and returns the same to the caller.
	 * @param baseMessage Message to be serialized.
	 * @return byte[] serialized byte stream of the Message object.
	 * @throws IOException when serialization failed.
	 * */
	public byte[] serialize(Message baseMessage) throws IOException {
		// The packer writes into an in-memory stream. The try block closes the packer before the
		// bytes are taken from the stream at the end.
		MessagePack messagePack = new MessagePack();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (Packer packer = messagePack.createPacker(out)) {
		
			// The map size written here comes from the Message itself, not from a count of the
			// entries this loop writes.
			packer.writeMapBegin(baseMessage.getHeaderElementCount());
			
			for(Map.Entry<String, MessageEntry> entry: baseMessage.getHeaders().entrySet()) {
				
				// Scalars, primitive arrays and string maps are written natively by MessagePack.
				// ARRAY_DSTPROPERTY is written as JSON text, and any other type writes neither key
				// nor value.
				switch(entry.getValue().getDataType()) {
					case INTEGER:
					case LONG:
					case STRING:
					case BOOLEAN:
					case DOUBLE:
					case FLOAT:
					case BYTE_ARRAY:
					case INTEGER_ARRAY:
					case LONG_ARRAY:
					case STRING_ARRAY:
					case BOOLEAN_ARRAY:
					case DOUBLE_ARRAY:
					case MAP_STRING:
					{
						packer.write(entry.getKey());
						packer.write(entry.getValue().getValue());
						break;
					}
					case ARRAY_DSTPROPERTY:{
						packer.write(entry.getKey());
						// Sent as a JSON string so that getDeserializedHeaderValue can parse it
						// back into a DSTProperty list with Serialize_JSON.
						packer.write(Serialize_JSON.getJSONString(entry.getValue().getValue()));
						break;
					}
					default: {
						break;
					}
				}
			}
			
			// The header map must be closed before the body map starts, because deSerializeMe
			// reads exactly two maps in this order.
			packer.writeMapEnd();
			
			packer.writeMapBegin(baseMessage.getBodyElementCount());
			
			for(Map.Entry<String, MessageEntry> entry: baseMessage.getBody().entrySet()) {
		
				switch(entry.getValue().getDataType()) {
					case INTEGER:
					case LONG:
					case STRING:
					case BOOLEAN:
					case DOUBLE:
					case FLOAT:
					case BYTE_ARRAY:
					case INTEGER_ARRAY:
					case LONG_ARRAY:
					case STRING_ARRAY:
					case BOOLEAN_ARRAY:
					case DOUBLE_ARRAY:
					case MAP_STRING:
					{
						packer.write(entry.getKey());
						packer.write(entry.getValue().getValue());
						break;
					}
					// These object types travel as JSON text. Each one has a matching
					// Serialize_JSON.getObject call in getDeserializedBodyValue that parses it
					// back.
					case ARRAY_DSTPROPERTY:
					case LIST_REQUEST_PARAMETERS:
					case DST_DETAILS:
					case DATA_QUERY_ARRAY: {
						packer.write(entry.getKey());
						packer.write(Serialize_JSON.getJSONString(entry.getValue().getValue()));
						break;
					}
					// The value here is an Object[] whose element 0 is the record list and whose
					// element 1 maps each column name to a type name, such as the map built by
					// getMetaDataMapForRecords. Two body entries are written: the meta map, then
					// the records keyed by short column indexes instead of names.
					case ARRAY_RECORDS: {
						long startTime = System.currentTimeMillis();
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> records = (List<Map<String,Object>>) ((Object[])entry.getValue().getValue())[0];
						@SuppressWarnings("unchecked")
						Map<String, String> metaRecord = (Map<String, String>) ((Object[])entry.getValue().getValue())[1];
						Map<String,Short> metaIndex = new HashMap<>(metaRecord.size());
						Short columnIndexValue = null;
						short indexValue = 0;
						long time1 = System.currentTimeMillis();
						// Columns are numbered 0, 1, 2 and so on in the meta map's iteration
						// order. Each index is registered under the exact name and, unless that
						// key is already taken, under the lower-cased name. For example,
						// {"Id":"INTEGER","Name":"STRING"} may become
						// {"Id":"INTEGER#_#0","Name":"STRING#_#1"}.
						for (Entry<String, String> metaEntry : metaRecord.entrySet()) {
							columnIndexValue = indexValue;
							metaIndex.put(metaEntry.getKey(),columnIndexValue);
							metaIndex.putIfAbsent(metaEntry.getKey().toLowerCase(),columnIndexValue);
							// setValue changes the caller's meta map in place, so after this call
							// the message holds the suffixed type strings.
							metaEntry.setValue(metaEntry.getValue() + META_SEPARATOR_DATA + columnIndexValue);
							indexValue++;
						}
						// The meta map is written under key+RECORDS_META, ahead of the records.
						// getDeserializedBodyArrayRecords needs it to turn indexes back into names
						// and types.
						packer.write(entry.getKey() + RECORD_META_DATA);
						packer.write(metaRecord);
						long time2 = System.currentTimeMillis();
						packer.write(entry.getKey());
						// Records keep their positions: a null record is written as nil rather
						// than being skipped.
						packer.writeArrayBegin(records.size());
						for (Map<String, Object> e : records) {
							if (e != null) {
								packer.writeMapBegin(e.size());
								for (Entry<String, Object> pair : e.entrySet()) {
									// The exact column name is tried first, then the lower-cased
									// name, so a record key "NAME" still finds a meta column
									// registered as "name".
									columnIndexValue = metaIndex.get(pair.getKey());
									if (columnIndexValue == null) {
										columnIndexValue = metaIndex.get(pair.getKey().toLowerCase());
									}
									packer.write(columnIndexValue);
									packer.write(pair.getValue());
								}
								packer.writeMapEnd();
							} else  {
								packer.writeNil();
							}
						}
						packer.writeArrayEnd();
						long endTime = System.currentTimeMillis();
						// metaCost covers indexing and writing the meta map, and dataCost covers
						// writing the records.
						LOGGER.debug(
								"PERFORMANCE : serialize API  cost totalTime : '{}' recordCount : '{}' metaCost : '{}' dataCost : '{}'",
								(endTime - startTime), records.size(), (time2 - time1), (endTime - time2));
						break;
					}
					default: {
						break;
					}
				}
			}
			
			packer.writeMapEnd();
		}
		return out.toByteArray();
	}
	
	/**
	 * Builds the column-name-to-type map that serialize expects as element 1 of an ARRAY_RECORDS
	 * value. The first record defines the columns, so an empty list fails at get(0). Without a
	 * DSTProperty entry, types are guessed from the values. With one, types come from the matching
	 * properties, and columns whose type needs formatting are added to columnValuesNeedToFormat. A
	 * record key with no matching property leaves the meta map smaller than the record, which
	 * raises DSTPropertyMismatchException.
	 */
	public Map<String, String> getMetaDataMapForRecords(List<Map<String,Object>> records, MessageEntry dsPropertyEntry, Map<String, SystemDataType> columnValuesNeedToFormat) throws DSTPropertyMismatchException {
		Map<String, String> metaRecord = new HashMap<>();
		Map<String, Object> recordMap = records.get(0);
		if (dsPropertyEntry == null) {
			LOGGER.warn("Meta properties not found in the call hence data type getting detected from value for {}",Serialize_JSON.getJSONStringForLogging(recordMap));
			for (Entry<String,Object> record :recordMap.entrySet()) {
				getMetaRecordsByClass(records, metaRecord, record);
			}
		} else {
			getMetaRecordsFromDSTProperty(dsPropertyEntry, columnValuesNeedToFormat, metaRecord, recordMap);
		}
		if (metaRecord.size() != recordMap.size()) {
			throw new DSTPropertyMismatchException("Number of columns present in the data doesnot match with the meta information passed");
		}
		return metaRecord;
	}

	/**
	 * Finds one column's type. When the first record's value is null, the method scans every
	 * record for the first non-null value in that column. If every record is null there, the
	 * column is given the type name "NULL".
	 */
	private void getMetaRecordsByClass(List<Map<String, Object>> records, Map<String, String> metaRecord, Entry<String, Object> record) {
		if (record.getValue() == null) {
			boolean isNull = true;
			for(Map<String,Object> dataRecord : records) {
				if (dataRecord != null && dataRecord.get(record.getKey()) != null) {
					Message.SupportedDataTypes dataTypes = getSupportedDataTypeByRecord(dataRecord.get(record.getKey()));
					metaRecord.put(record.getKey(), dataTypes.name());
					isNull = false;
					break;
				}
			}
			if (isNull) {
				metaRecord.put(record.getKey(), "NULL");
			}
		} else {
			Message.SupportedDataTypes dataTypes = getSupportedDataTypeByRecord(record.getValue());
			metaRecord.put(record.getKey(), dataTypes.name());
		}
	}

	/**
	 * The type name is the upper-cased simple class name, so Integer gives "INTEGER". Only an
	 * ArrayList counts as a list, and its element 0 decides the type, so an empty ArrayList
	 * throws. Any other List class falls to the class-name branch.
	 */
	private Message.SupportedDataTypes getSupportedDataTypeByRecord(Object record) {
		Message.SupportedDataTypes dataTypes;
		if (record instanceof ArrayList) {
			List<?> valueList = (ArrayList<?>) record;
			dataTypes = Message.SupportedDataTypes.getEnum(valueList.get(0).getClass().getSimpleName().toUpperCase() + ARRAY_TYPE_PARAMETER_SUFFIX);
		} else {
			dataTypes = Message.SupportedDataTypes.getEnum(record.getClass().getSimpleName().toUpperCase());
		}
		return dataTypes;
	}

	/**
	 * Property ids are matched to record keys ignoring case, and the first matching property wins.
	 * A key with no matching property adds nothing to metaRecord, and the size check in the caller
	 * then reports the gap.
	 */
	private void getMetaRecordsFromDSTProperty(MessageEntry dsPropertyEntry,
			Map<String, SystemDataType> columnValuesNeedToFormat, Map<String, String> metaRecord,
			Map<String, Object> recordMap) {
		@SuppressWarnings("unchecked")
		List<DSTProperty> dstPropertyList = (List<DSTProperty>) dsPropertyEntry.getValue();
		for (String key : recordMap.keySet()) {
			for (DSTProperty property : dstPropertyList) {
				if (property.getId().equalsIgnoreCase(key)) {
					SystemDataType currentSystemDataType = property.getDataType();
					if (currentSystemDataType.isFormatingNeeded()) {
						columnValuesNeedToFormat.put(key, currentSystemDataType);
					}
					metaRecord.put(key,
							Message.SupportedDataTypes.mapSystemDataTypeToSupportedDataType(property.getDataType(),property.getisMultiValue()).name());
					break;
				}
			}
		}
	}
	
	/**
	 * Turns a date, datetime or time value into an epoch Long. A Long is returned unchanged
	 * whatever systemDataType is. A value whose text is blank returns null, for example "  " gives
	 * null. Any other value is parsed from its toString text by the DateTimeHelper method for
	 * DATE, DATETIME or TIME. Other types throw IllegalArgumentException, but only when the value
	 * is non-blank and not a Long. A null value throws at getClass.
	 */
	public static Long convertDateRelatedSystemDataType(Object originalValueObject, SystemDataType systemDataType) {
		Long epochToReturn = null;
		// No Need to convert if the long value already provided Data Type just returned the same long value
		if (Message.SupportedDataTypes.getEnum(originalValueObject.getClass().getSimpleName().toUpperCase()) == Message.SupportedDataTypes.LONG) {
			epochToReturn = (Long) originalValueObject;
		} else {
			String recordValueToConvert = originalValueObject.toString();
			if(recordValueToConvert == null || recordValueToConvert.trim().isEmpty()) {
				epochToReturn = null;
			} else {
				switch (systemDataType) {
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
						throw new IllegalArgumentException("Passed System Data Type is not a Date related Data Type, Passed : " + systemDataType.name());
				}				
			}
		}
		return epochToReturn;
	}
	

	/**
	 * De-serializes the byte array of a serialized Message using Message Pack.
	 * @param serializedObject the serialized bytes of the Message to be de-serialized.
	 * @return MessageSerializable instance holding the de-serialized header and body values.
	 * @throws IOException when de-serialization of byte formatted serialized object fails.
	 * */
	public static MessageSerializable deSerializeMe(byte [] serializedObject) throws IOException {

		// Reads the header map and then the body map, the order serialize writes them in. Values
		// stay as generic Values until a getter names the type they should be converted to.
		MessagePack messagePack = new MessagePack();
		try (ByteArrayInputStream in = new ByteArrayInputStream(serializedObject);
			 Unpacker unpacker = messagePack.createUnpacker(in)){
			
			HashMap<String, Value> headerDeserialized = new HashMap<>();
			unpacker.read(headerDeserialized, Templates.tMap(Templates.TString, Templates.TValue));
			
			HashMap<String, Value> bodyDeserialized = new HashMap<>();
			unpacker.read(bodyDeserialized, Templates.tMap(Templates.TString, Templates.TValue));
			
			MessageSerializable messageSerializable = new MessageSerializable();
			messageSerializable.headerDeserialized = headerDeserialized;
			messageSerializable.bodyDeserialized = bodyDeserialized;
			return messageSerializable;
		}
	}
	/**
	 * Reads the de-serialized header value stored under the key, converted to the given data type.
	 * @param key Key Name
	 * @param dataType Supported data types
	 * @return the converted value, or null when the key is absent or conversion fails
	 */
	public Object getDeserializedHeaderValue(String key, Message.SupportedDataTypes dataType) {
		if (!headerDeserialized.containsKey(key)) {
			return null;
		} else {
			Object valueToReturn = null;
			try {
				switch(dataType) {
					case INTEGER: {
						valueToReturn = headerDeserialized.get(key).asIntegerValue().intValue(); 
						break;
					}
					case LONG: {
						valueToReturn = headerDeserialized.get(key).asIntegerValue().getLong();
						break;
					}
					case STRING: {
						valueToReturn = headerDeserialized.get(key).asRawValue().getString();
						break;
					}
					case BOOLEAN: {
						valueToReturn = headerDeserialized.get(key).asBooleanValue().getBoolean();
						break;
					}
					case DOUBLE: {
						valueToReturn = headerDeserialized.get(key).asFloatValue().doubleValue();
						break;
					}
					case FLOAT: {
						valueToReturn = headerDeserialized.get(key).asFloatValue().floatValue();
						break;
					}
					case BYTE_ARRAY: {
						valueToReturn = headerDeserialized.get(key).asRawValue().getByteArray();
						break;
					}
					case INTEGER_ARRAY: {
						List<Integer> integerArrayList = new ArrayList<>();
						// The loop indexes the MessagePack array element by element. Any element
						// of the wrong kind, including nil, throws and the whole value falls back
						// to null.
						for(int listIndex=0; listIndex < headerDeserialized.get(key).asArrayValue().size(); listIndex++) { 
							integerArrayList.add(headerDeserialized.get(key).asArrayValue().get(listIndex).asIntegerValue().getInt());
						}
						valueToReturn = integerArrayList;
						break;
					}
					case LONG_ARRAY: {
						List<Long> longArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < headerDeserialized.get(key).asArrayValue().size(); listIndex++) {
							longArrayList.add(headerDeserialized.get(key).asArrayValue().get(listIndex).asIntegerValue().getLong());
						}
						valueToReturn = longArrayList;
						break;
					}
					case STRING_ARRAY: {
						List<String> stringArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < headerDeserialized.get(key).asArrayValue().size(); listIndex++) {
							stringArrayList.add(headerDeserialized.get(key).asArrayValue().get(listIndex).asRawValue().getString());
						}
						valueToReturn = stringArrayList;
						break;
					}
					case BOOLEAN_ARRAY: {
						List<Boolean> boolArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < headerDeserialized.get(key).asArrayValue().size(); listIndex++) {
							boolArrayList.add(headerDeserialized.get(key).asArrayValue().get(listIndex).asBooleanValue().getBoolean());
						}
						valueToReturn = boolArrayList;
						break;
					}
					case DOUBLE_ARRAY: {
						List<Double> doubleArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < headerDeserialized.get(key).asArrayValue().size(); listIndex++) {
							doubleArrayList.add(headerDeserialized.get(key).asArrayValue().get(listIndex).asFloatValue().doubleValue());
						}
						valueToReturn = doubleArrayList;
						break;
					}
					case ARRAY_DSTPROPERTY:{
						valueToReturn = Serialize_JSON.getObject(headerDeserialized.get(key).asRawValue().getString(), new TypeReference<ArrayList<DSTProperty>>(){});
						break;
					}
					case MAP_STRING:{
						valueToReturn = getDeserializedHeaderMapString(key);
						break;
					}
					case ARRAY_RECORDS:{
						valueToReturn = getDeserializedHeaderArrayRecords(key);
						break;
					}
					default: {
						throw new IllegalArgumentException("Data Type not supported: " + dataType);
					}
				}
			} catch(Exception ex){
				LOGGER.error("Failed to desrialize Header key : '{}'",key,ex);
				return valueToReturn;
			}
			finally {
				/*
				 * Each value is read only once, so the entry is removed
				 * after reading to release its memory.
				 * */
				headerDeserialized.remove(key);
			}
			return valueToReturn;
		}
	}

	/**
	 * Nil map values become null. Every other value must be a raw string, otherwise the exception
	 * reaches the caller's catch and the result is null.
	 */
	private Map<String, String> getDeserializedHeaderMapString(String key) {
		Map<String,String> map = new HashMap<>();
		for (Value valueKey : headerDeserialized.get(key).asMapValue().keySet()) {
			if(headerDeserialized.get(key).asMapValue().get(valueKey).isNilValue()) {
				map.put(valueKey.asRawValue().getString(), null);
			} else {
				map.put(valueKey.asRawValue().getString(), headerDeserialized.get(key).asMapValue().get(valueKey).asRawValue().getString());
			}
		}
		return map;
	}

	/**
	 * Reads a header record list in which both the meta values and the record keys are plain
	 * column names and type names, with no index or "#_#" suffix. A missing meta entry fails on
	 * the null Value, and the caller turns that into a null result. Nil records are kept as null
	 * at the same position.
	 */
	private List getDeserializedHeaderArrayRecords(String key) {
		List list = new ArrayList<>();
		Map<String,String> metaMap = new HashMap<>();
		Value v = headerDeserialized.get(key + RECORD_META_DATA);
		for (Value key1 : v.asMapValue().keySet()) {
			metaMap.put(key1.asRawValue().getString(), v.asMapValue().get(key1).asRawValue().getString());
		}
		for (int listIndex=0; listIndex < headerDeserialized.get(key).asArrayValue().size(); listIndex++) {
			Value value = headerDeserialized.get(key).asArrayValue().get(listIndex);
			Map<String, Object> data = null;
			if (!value.isNilValue()) {
				data = new HashMap<>(); 
				for (Value key1 : value.asMapValue().keySet()) {
					String keyName = key1.asRawValue().getString();
					// Only INTEGER, STRING, BOOLEAN, DOUBLE, FLOAT and BYTE_ARRAY columns are
					// converted. Any other type is logged and the column is left out of that
					// record.
					Message.SupportedDataTypes dataType = Message.SupportedDataTypes.getEnum(metaMap.get(keyName));
					if(value.asMapValue().get(key1).isNilValue()) {
						data.put(keyName, null);
					} else {
						switch (dataType) {
							case INTEGER: 
								data.put(keyName, value.asMapValue().get(key1).asIntegerValue().getInt());
								break;
							case STRING:  
								data.put(keyName, value.asMapValue().get(key1).asRawValue().getString());
								break;
							case BOOLEAN: 
								data.put(keyName, value.asMapValue().get(key1).asBooleanValue().getBoolean());
								break;
							case DOUBLE:
								data.put(keyName, value.asMapValue().get(key1).asFloatValue().getDouble());
								break;
							case FLOAT: 
								data.put(keyName, value.asMapValue().get(key1).asFloatValue().getFloat());
								break;
							case BYTE_ARRAY:
								data.put(keyName, value.asMapValue().get(key1).asRawValue().getByteArray());
								break;
							default:
								LOGGER.error("ARRAY_RECORDS do not support the datatype '{}'",dataType);
								break;
						}
					}
				}
			}
			list.add(data);
		}
		return list;
	}

	/**
	 * Same contract as getDeserializedHeaderValue: null for an absent or already-read key, null
	 * with an error log when conversion fails, and the key is removed in every case. Body entries
	 * also accept the JSON-encoded request-parameter, DST-details and data-query types written by
	 * serialize.
	 */
	public Object getDeserializedBodyValue(String key, Message.SupportedDataTypes dataType) {
		if (!bodyDeserialized.containsKey(key)) {
			return null;
		} else {
			Object valueToReturn = null;
			try{
				switch(dataType) {
					case INTEGER: {
						valueToReturn = bodyDeserialized.get(key).asIntegerValue().intValue(); 
						break;
					}
					case LONG: {
						valueToReturn = bodyDeserialized.get(key).asIntegerValue().getLong();
						break;
					}
					case STRING: {
						valueToReturn = bodyDeserialized.get(key).asRawValue().getString();
						break;
					}
					case BOOLEAN: {
						valueToReturn = bodyDeserialized.get(key).asBooleanValue().getBoolean();
						break;
					}
					case DOUBLE: {
						valueToReturn = bodyDeserialized.get(key).asFloatValue().doubleValue();
						break;
					}
					case FLOAT: {
						valueToReturn = bodyDeserialized.get(key).asFloatValue().floatValue();
						break;
					}
					case BYTE_ARRAY: {
						valueToReturn = bodyDeserialized.get(key).asRawValue().getByteArray();
						break;
					}
					case INTEGER_ARRAY: {
						List<Integer> integerArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < bodyDeserialized.get(key).asArrayValue().size(); listIndex++) { 
							integerArrayList.add(bodyDeserialized.get(key).asArrayValue().get(listIndex).asIntegerValue().getInt());
						}
						valueToReturn = integerArrayList;
						break;
					}
					case LONG_ARRAY: {
						List<Long> longArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < bodyDeserialized.get(key).asArrayValue().size(); listIndex++) {
							longArrayList.add(bodyDeserialized.get(key).asArrayValue().get(listIndex).asIntegerValue().getLong());
						}
						valueToReturn = longArrayList;
						break;
					}
					case STRING_ARRAY: {
						List<String> stringArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < bodyDeserialized.get(key).asArrayValue().size(); listIndex++) {
							stringArrayList.add(bodyDeserialized.get(key).asArrayValue().get(listIndex).asRawValue().getString());
						}
						valueToReturn = stringArrayList;
						break;
					}
					case BOOLEAN_ARRAY: {
						List<Boolean> booleanArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < bodyDeserialized.get(key).asArrayValue().size(); listIndex++) {
							booleanArrayList.add(bodyDeserialized.get(key).asArrayValue().get(listIndex).asBooleanValue().getBoolean());
						}
						valueToReturn = booleanArrayList;
						break;
					}
					case DOUBLE_ARRAY: {
						List<Double> doubleArrayList = new ArrayList<>();
						for(int listIndex=0; listIndex < bodyDeserialized.get(key).asArrayValue().size(); listIndex++) {
							doubleArrayList.add(bodyDeserialized.get(key).asArrayValue().get(listIndex).asFloatValue().doubleValue());
						}
						valueToReturn = doubleArrayList;
						break;
					}
					case ARRAY_DSTPROPERTY:{
						valueToReturn = Serialize_JSON.getObject(bodyDeserialized.get(key).asRawValue().getString(), new TypeReference<ArrayList<DSTProperty>>(){});
						break;
					}
					case MAP_STRING:{
						valueToReturn = getDeserializedBodyMapString(key);
						break;
					}
					case ARRAY_RECORDS:{
						valueToReturn = getDeserializedBodyArrayRecords(key);
						break;
					}
					case LIST_REQUEST_PARAMETERS: {
						// The JSON text written by serialize is parsed back into a list of
						// OperationRequestParameters by Serialize_JSON.
						valueToReturn = Serialize_JSON.getObject(bodyDeserialized.get(key).asRawValue().getString(), new TypeReference<ArrayList<OperationRequestParameters>>(){});
						break;
					}
					case DST_DETAILS: {
						valueToReturn = Serialize_JSON.getObject(bodyDeserialized.get(key).asRawValue().getString(), DSTDetails.class);
						break;
					}
					case DATA_QUERY_ARRAY: {
						valueToReturn = Serialize_JSON.getObject(bodyDeserialized.get(key).asRawValue().getString(), new TypeReference<ArrayList<DataQuery>>(){});
						break;
					}
					default: {
						throw new IllegalArgumentException("Data Type not supported: " + dataType);
					}
				}
			} catch(Exception ex){
				LOGGER.error("Failed to desrialize Body key : '{}' ex: '{}'",key,ex);
				return valueToReturn;
			}
			finally {
				/*
				 * Each value is read only once, so the entry is removed
				 * after reading to release its memory.
				 * */
				bodyDeserialized.remove(key);
			}
			return valueToReturn;
		}
	}

	/**
	 * Body counterpart of getDeserializedHeaderMapString: nil values become null, and any
	 * non-string value throws back to getDeserializedBodyValue.
	 */
	private Map getDeserializedBodyMapString(String key) {
		Map map = new HashMap<>();
		for (Value valueKey : bodyDeserialized.get(key).asMapValue().keySet()) {
			if(bodyDeserialized.get(key).asMapValue().get(valueKey).isNilValue()) {
				map.put(valueKey.asRawValue().getString(), null);
			} else {
				map.put(valueKey.asRawValue().getString(), bodyDeserialized.get(key).asMapValue().get(valueKey).asRawValue().getString());
			}
		}
		return map;
	}

	/**
	 * Reverses serialize's ARRAY_RECORDS layout. The meta entry gives each column index its type
	 * and its name, then every record's index keys are mapped back to column names.
	 */
	private List<Map<String, Object>> getDeserializedBodyArrayRecords(String key) {
		long startTime = System.currentTimeMillis();
		Value metaRecordValue = bodyDeserialized.get(key + RECORD_META_DATA);
		// Preparing the Meta Data Information MAP
		MapValue metaMapValue = metaRecordValue.asMapValue();
		Map<Short,Message.SupportedDataTypes> dataTypesMapping = new HashMap<>(metaMapValue.size());
		Iterator<Entry<Value, Value>> metaMapValueItr = metaMapValue.entrySet().iterator();
		Map<Short,String> columnIndexToNameMapping = new HashMap<>(metaMapValue.size());
		long time1 = System.currentTimeMillis();
		while (metaMapValueItr.hasNext()) {
			Entry<Value, Value> metaEntry = metaMapValueItr.next();
			String columnName = null;
			try {
				columnName = metaEntry.getKey().asRawValue().getString();
				// A meta value such as "STRING#_#1" splits into "STRING" and "1", giving a STRING
				// column at index 1. A value without the separator fails at val[1] and is
				// rethrown, so getDeserializedBodyValue returns null for the whole list.
				String[] val = metaEntry.getValue().asRawValue().getString().split(META_SEPARATOR_DATA);
				Short indexValue = Short.valueOf(val[1]);
				dataTypesMapping.put(indexValue, Message.SupportedDataTypes.getEnum(val[0]));
				columnIndexToNameMapping.put(indexValue, columnName);
			} catch (Exception e) {
				LOGGER.error("Failed to getEnum key : '{}' metaMap: '{}'",columnName,metaMapValue);
				throw e;
			}
		}
		long time2 = System.currentTimeMillis();

		// Preparing and Processing the data of Iterate List
		ArrayValue dataIterateRaw = bodyDeserialized.get(key).asArrayValue();
		final int recordsSize = dataIterateRaw.size();
		List<Map<String, Object>> dataRecordList = new ArrayList<>(recordsSize);
		boolean isColumnTypeErrorLogged = false;
		boolean isCurruptedRecord = false;
		long time3 = System.currentTimeMillis();
		// Each record is handled on its own: an exception in one is logged and only that record is
		// left out, and the loop goes on. Nil records are kept as null entries.
		for (int itemIndex = 0; itemIndex < recordsSize; itemIndex++) {
			try {
				Value dataRecord = dataIterateRaw.get(itemIndex);
				Map<String, Object> record = null;
				if (!dataRecord.isNilValue()) {
					MapValue dataMapValue = dataRecord.asMapValue();
					record = new HashMap<>(dataMapValue.size());				
					Iterator<Entry<Value, Value>> dataMapValueItr = dataMapValue.entrySet().iterator();
					// Reset for every record so that a dropped record does not cause the next one
					// to be dropped too.
					isCurruptedRecord = false;
					while (dataMapValueItr.hasNext()) {
						Entry<Value, Value> dataMapContent = dataMapValueItr.next();
						Value dataKey = dataMapContent.getKey();
						// Keys are read back as shorts, matching the Short column indexes
						// serialize writes.
						Short dataKeyIndex = dataKey.asIntegerValue().getShort();
						Message.SupportedDataTypes columnDataType = dataTypesMapping.get(dataKeyIndex);
						// An index that is not in the meta drops the whole record, so the returned
						// list can be shorter than the stored array and later records move up. The
						// warning is logged once per call, not once per record.
						if (columnDataType != null) {
							Value columnValue = dataMapContent.getValue();
							if (!columnValue.isNilValue()) {
								getRecordsByDataType(dataRecord,record,dataKey, columnIndexToNameMapping.get(dataKeyIndex), columnDataType, columnValue);
							} else {
								record.put(columnIndexToNameMapping.get(dataKeyIndex), null);
							}
						} else {
							if (!isColumnTypeErrorLogged) {
								isColumnTypeErrorLogged = true;
								LOGGER.warn("{} mapping present Dropping records as data type not found for '{}'",Serialize_JSON.getJSONStringForLogging(dataTypesMapping),dataKeyIndex);
							}
							isCurruptedRecord = true;
							break;
						}
					}
					if (!isCurruptedRecord) {
						dataRecordList.add(record);
					}
				} else {
					dataRecordList.add(record);
				}
			} catch (Exception ex) {
				// The record is fetched again so the log can show its content; a nil record is
				// logged by index only.
				Value dataRecord = dataIterateRaw.get(itemIndex);
				if (dataRecord.isNilValue()) {
					LOGGER.error("Error Occured while deserializing the record index : '{}' Exception : ", itemIndex, ex);
				} else {
					LOGGER.error("Error Occured while deserializing the record : '{}' record index : '{}' Exception : ", itemIndex, dataRecord.toString(), ex);
				}
			}
		}
		long endTime = System.currentTimeMillis();
		LOGGER.debug("PERFORMANCE : deserialize Data API  cost totalTime : '{}' recordCount : '{}' metaCost : '{}' dataCost : '{}'",(endTime-startTime),recordsSize,(time2-time1),(endTime-time3));
		return dataRecordList;
	}

	/**
	 * Converts one non-nil column value into the record under its column name. Array columns keep
	 * nil elements as null entries in the list. A type with no case here is logged at debug level,
	 * and the column is missing from the record without the record being dropped.
	 */
	private void getRecordsByDataType(Value dataRecord,Map<String,Object> record, Value dataKey,String dataKeyNameString, Message.SupportedDataTypes columnDataType, Value columnValue) {
		switch (columnDataType) {
			case INTEGER:
				record.put(dataKeyNameString, columnValue.asIntegerValue().getInt());
				break;
			case LONG:
				record.put(dataKeyNameString, columnValue.asIntegerValue().getLong());
				break;
			case STRING:
				record.put(dataKeyNameString, columnValue.asRawValue().getString());
				break;
			case BOOLEAN:
				record.put(dataKeyNameString, columnValue.asBooleanValue().getBoolean());
				break;
			case DOUBLE:
				record.put(dataKeyNameString, columnValue.asFloatValue().getDouble());
				break;
			case FLOAT:
				record.put(dataKeyNameString, columnValue.asFloatValue().getFloat());
				break;
			case BYTE_ARRAY:
				record.put(dataKeyNameString, columnValue.asRawValue().getByteArray());
				break;
			case INTEGER_ARRAY:
			{
				ArrayValue integerArrayData = columnValue.asArrayValue();
				int	integerArraySize = integerArrayData.size();
				List<Integer> integerDataList = new ArrayList<>(integerArraySize);
				for(int listIndex=0; listIndex < integerArraySize; listIndex++) {
					if(integerArrayData.get(listIndex).isNilValue()) {
						integerDataList.add(null);
					} else {
						integerDataList.add(integerArrayData.get(listIndex).asIntegerValue().getInt());
					}
				}
				record.put(dataKeyNameString, integerDataList);
				break;
			}
			case LONG_ARRAY:
			{
				ArrayValue longArrayData = columnValue.asArrayValue();
				int longArraySize = longArrayData.size();
				List<Long> longDataList = new ArrayList<>(longArraySize);
				for(int listIndex=0; listIndex < longArraySize; listIndex++) {
					if(longArrayData.get(listIndex).isNilValue()) {
						longDataList.add(null);
					} else {
						longDataList.add(longArrayData.get(listIndex).asIntegerValue().getLong());
					}
				}
				record.put(dataKeyNameString, longDataList);
				break;
			}
			case STRING_ARRAY:
			{
				ArrayValue stringArrayData = columnValue.asArrayValue();
				int stringArraySize = stringArrayData.size();
				List<String> stringDataList = new ArrayList<>(stringArraySize);
				for(int listIndex=0; listIndex < stringArraySize; listIndex++) {
					if(stringArrayData.get(listIndex).isNilValue()) {
						stringDataList.add(null);
					} else {
						stringDataList.add(stringArrayData.get(listIndex).asRawValue().getString());						
					}
				}
				record.put(dataKeyNameString, stringDataList);
				break;
			}
			case BOOLEAN_ARRAY:
			{	
				ArrayValue booleanArrayData = columnValue.asArrayValue();
				int booleanArraySize = booleanArrayData.size();
				List<Boolean> booleanDataList = new ArrayList<>(booleanArraySize);
				for(int listIndex = 0; listIndex < booleanArraySize; listIndex++) {
					if(booleanArrayData.get(listIndex).isNilValue()) {
						booleanDataList.add(null);
					} else {
						booleanDataList.add(booleanArrayData.get(listIndex).asBooleanValue().getBoolean());
					}
				}
				record.put(dataKeyNameString, booleanDataList);
				break;
			}
			case DOUBLE_ARRAY:
			{	
				ArrayValue doubleArrayData = columnValue.asArrayValue();
				int doubleArraySize = doubleArrayData.size();
				List<Double> doubleDataList = new ArrayList<>(doubleArraySize);
				for(int listIndex = 0; listIndex < doubleArraySize; listIndex++) {
					if(doubleArrayData.get(listIndex).isNilValue()) {
						doubleDataList.add(null);
					} else {
						doubleDataList.add(doubleArrayData.get(listIndex).asFloatValue().getDouble());
					}			
				}
				record.put(dataKeyNameString, doubleDataList);
				break;
			}
			default:
				LOGGER.debug("ARRAY_RECORDS do not support the datatype '{}'",columnDataType);
				break;
		}
	}

}
