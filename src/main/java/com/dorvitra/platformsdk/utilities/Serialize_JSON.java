package com.dorvitra.platformsdk.utilities;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers to serialize and de-serialize JSON with the Jackson API
 * 
 */
public class Serialize_JSON {
    private static final Logger LOG = LoggerFactory.getLogger(Serialize_JSON.class);
    /**
     * One mapper serves all callers. ObjectMapper is thread-safe as long as its configuration is
     * not changed after first use.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Serialize_JSON() {
        // hiding default constructor
    }

    // Convert object to byte array
    public static byte[] getBytes(Object objectToSerialize) throws JsonProcessingException {
        return MAPPER.writeValueAsBytes(objectToSerialize);
    }

    // Convert object to String
    public static String getJSONString(Object objectToSerialize) throws JsonProcessingException {
        return MAPPER.writeValueAsString(objectToSerialize);
    }

    // Convert Object to Map of string and object (just a key value pair)
    public static Map<String, Object> getMapfromObject(Object objectToConvert) throws JsonProcessingException {
        // convertValue reports failures as IllegalArgumentException rather than the declared
        // checked exception.
        return MAPPER.convertValue(objectToConvert, Map.class);
    }

    // Convert Map of string and Object to any other Object
    public static <T> T getObjectFromMap(Map<String, Object> map, Class<T> schema) throws JsonProcessingException {
        // Conversion failures surface as IllegalArgumentException, not JsonProcessingException.
        return MAPPER.convertValue(map, schema);
    }

    /**
     * Serialization errors are logged and null is returned.
     * @param objectToSerialize
     * @return String JSON version of the Object
     */
    public static String getJSONStringForLogging(Object objectToSerialize) {
        // Never throws. Any failure is logged and null is returned, so callers must handle null.
        String jsonString = null;
        try {
            jsonString = MAPPER.writeValueAsString(objectToSerialize);
        } catch (Exception ex) {
            LOG.error("Error while serializing object. Exception:'{}'", ex);
        }
        return jsonString;
    }

    public static String getPrettyPrintJSONStringForLogging(Object objectToSerialize) {
        String jsonString = null;
        try {
            jsonString = MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(objectToSerialize);
        } catch (Exception ex) {
            // Only the exception text is logged at error level. The stack trace appears only when
            // debug is enabled.
            LOG.error("Error while pretty printing JSON String. Exception:'{}'", ex.toString());
            LOG.debug("Exception", ex);
        }
        return jsonString;
    }

    // Convert String to object. Return type takes the class of the type that should be stored at the return value
    public static <T> T getObject(String stringToDeSerialize, Class<T> schema) throws IOException {
        return MAPPER.readValue(stringToDeSerialize, schema);
    }

    // Convert JSON String to List or Map type Object
    public static <T> T getObject(String stringToDeSerialize, JavaType type) throws IOException {
        // Use this with a JavaType when the target is a generic List or Map, since a Class cannot
        // carry element types.
        return MAPPER.readValue(stringToDeSerialize, type);
    }

    // Convert byte array to an object
    public static <T> T getObject(byte[] bytesToDeSerialize, Class<T> schema) throws IOException {
        return MAPPER.readValue(bytesToDeSerialize, schema);
    }

    // Read an JSON file and store the JSON data in to the schema objected
    public static <T> T getObject(File file, Class<T> schema) throws IOException {
        return MAPPER.readValue(file, schema);
    }

    /**
     * Useful for de-serializing complex objects like List<Map<String, List<String>>
     * @param stringToDeSerialize
     * @param schema
     * @return the de-serialized object
     * @throws IOException
     */
    public static <T> T getObject(String stringToDeSerialize, TypeReference schema) throws IOException {
        // The raw TypeReference result is cast unchecked to T, so a mismatch between T and the
        // reference shows up as ClassCastException where the caller uses the result.
        return (T) MAPPER.readValue(stringToDeSerialize, schema);
    }
}
