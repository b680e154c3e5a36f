/*
 * Builds and reads linked-data values, which are JSON objects holding a display value under "lnk"
 * and a URL under "src". convertInformationIntoLinkObject writes one; getDisplayFromObject and
 * getURLFromObject pull one field back out; isLinkedData tests whether a string has that shape.
 * Each reader first checks that the text contains "{", "lnk" and "src", then parses it and
 * requires both keys in the resulting map.
 */
package com.dorvitra.platformsdk.utilities;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkedDataHelper {
    private static final String ERROR_WHILE_VALIDATING_LINKED_DATA_EXCEPTION = "Error while validating linked data. Exception: ";
    private static final String LINKED_DATA = "Linked Data: ";
    private static final String CORRUPTED_LINKED_DATA_RECIEVED = "Corrupted linked data recieved: ";
    
    private LinkedDataHelper() {
	super();
    }

    private static String linkConst = "lnk";
    private static String urlConst = "src";
    private static String mapStartBraces = "{";
    private static final Logger LOG = LoggerFactory.getLogger(LinkedDataHelper.class);

    /**
     * Returns null unless link and url are both non-null and non-empty, and also returns null if
     * serialization throws.
     */
    public static String convertInformationIntoLinkObject(String link, String url) {
	String result = null;
	if (null != link && !link.isEmpty() && null != url && !url.isEmpty()) {
	    try {
		HashMap<String, String> linkedData = new HashMap<>();
		linkedData.put(linkConst, link);
		linkedData.put(urlConst, url);
		result = Serialize_JSON.getJSONString(linkedData);
	    } catch (Exception ex) {
		LOG.error("Error while link object. Exception:'{}'", ex);
	    }
	}
	return result;
    }
    
    /**
     * Returns the lnk value. It returns null for null or empty input, for text failing the
     * substring or key checks, or on a parse error; problems are logged, never thrown.
     */
    public static String getDisplayFromObject(String linkedData) {
	String link = null ;
	if (null != linkedData && !linkedData.isEmpty()) {
	    try {
		// The substring test passes for any text that merely contains those characters, so the
		// parse can still fail and fall through to the catch.
		if (linkedData.contains(mapStartBraces) && linkedData.contains(linkConst) && linkedData.contains(urlConst)) {
		    Map<String, String> map = Serialize_JSON.getObject(linkedData, HashMap.class);
		    if (map.containsKey(linkConst) && map.containsKey(urlConst)) {
			link = map.get(linkConst);
		    } else {
			LOG.warn(CORRUPTED_LINKED_DATA_RECIEVED, linkedData);
		    }
		} else {
		    LOG.warn(CORRUPTED_LINKED_DATA_RECIEVED, linkedData);
		}
	    } catch (Exception ex) { 
		LOG.error(LINKED_DATA, linkedData);
		LOG.error(ERROR_WHILE_VALIDATING_LINKED_DATA_EXCEPTION, ex);
	    }
	}
	return link;
    }
    
    /**
     * Applies the same checks as getDisplayFromObject but returns the src value. A null argument
     * throws NullPointerException inside the try, which is logged and gives null.
     */
    public static String getURLFromObject(String linkedData) {
	String link = null;
	try {
	    if (linkedData.contains(mapStartBraces) && linkedData.contains(linkConst) && linkedData.contains(urlConst)) {
		Map<String, String> map = Serialize_JSON.getObject(linkedData, HashMap.class);
		if (map.containsKey(linkConst) && map.containsKey(urlConst)) {
		    link = map.get(urlConst);
		} else {
		    LOG.warn(CORRUPTED_LINKED_DATA_RECIEVED, linkedData);
		}
	    } else {
		LOG.warn(CORRUPTED_LINKED_DATA_RECIEVED, linkedData);
	    }
	} catch (Exception ex) {
	    LOG.error(LINKED_DATA, linkedData);
	    LOG.error(ERROR_WHILE_VALIDATING_LINKED_DATA_EXCEPTION, ex);
	}
	return link;
    }

    /**
     * Returns true only when the text parses and holds both keys. Parse failures, including a null
     * argument, are logged at info level and give false.
     */
    public static boolean isLinkedData(String linkedData) {
	boolean isLinkedData = false;
	try {
	    if (linkedData.contains(mapStartBraces) && linkedData.contains(linkConst) && linkedData.contains(urlConst)) {
		Map<String, String> map = Serialize_JSON.getObject(linkedData, HashMap.class);
		if (map.containsKey(linkConst) && map.containsKey(urlConst)) {
		    isLinkedData = true;
		}
	    }
	} catch (Exception ex) {
	    LOG.info(LINKED_DATA, linkedData);
	    LOG.info(ERROR_WHILE_VALIDATING_LINKED_DATA_EXCEPTION, ex);
	}
	return isLinkedData;
    }

}
