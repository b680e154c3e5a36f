/*
 * Tests whether a string is Base64-encoded JSON describing resource contents, meaning it carries
 * contentType, contentLocation and content keys.
 */
package com.dorvitra.platformsdk.utilities;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceContentsDescriptorHelper {
	
	private ResourceContentsDescriptorHelper() {
		super();
	}

	private static final Logger LOG = LoggerFactory.getLogger(ResourceContentsDescriptorHelper.class);
	
	/**
	 * A Base64.Decoder can be shared across threads, so one static decoder serves every call.
	 */
	private static Base64.Decoder decoder = Base64.getDecoder();
	
    private static final String CONTENT_TYPE_CONST = "contentType";
    private static final String CONTENT_LOCATION_CONST = "contentLocation";
    private static final String CONTENT_CONST = "content";
    
  
    
    /**
     * Decodes with the standard Base64 alphabet and builds a string in the platform default
     * charset. It then parses the string as a map and returns true only if all three keys are
     * present. Invalid Base64, bad JSON or null input is caught, logged at info level and gives
     * false.
     */
    public static boolean isResourceContentDescriptorData(String resourceContentDescriptorData) {
	boolean isResourceContentDescriptorData = false;
	try {
	    byte[] decodedContent = decoder.decode(resourceContentDescriptorData);
	    String resourdeJsonstr = new String(decodedContent);
	    Map<String, String> map = Serialize_JSON.getObject(resourdeJsonstr, HashMap.class);
	    if (map.containsKey(CONTENT_TYPE_CONST) && map.containsKey(CONTENT_LOCATION_CONST) && map.containsKey(CONTENT_CONST)) {
		isResourceContentDescriptorData = true;
	    }
	} catch (Exception ex) {
	    LOG.info("Error while validating resourceContentDescriptorData. Exception:'{}'", ex);
	}
	return isResourceContentDescriptorData;
    }

}
