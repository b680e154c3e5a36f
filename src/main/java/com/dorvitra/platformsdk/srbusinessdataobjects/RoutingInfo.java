/*
 * Holds routing keys with their string values and converts them to and from one flat string. Each
 * pair is written as the key, "#@#", and the value, and pairs are joined with "@#@".
 * generateRoutingKey builds that string from the current map, and getRoutingInfoInstance parses it
 * back into a new instance. Keys come from the RoutingKey enum, whose short lowercase names are
 * what appear in the string, and values are stored in an EnumMap.
 */
package com.dorvitra.platformsdk.srbusinessdataobjects;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RoutingInfo {

	private static final String ROUTINGKEY_VALUE_SEPECRATOR = "#@#";
	private static final String ROUTINGKEYS_SEPECRATOR = "@#@";

	public static enum RoutingKey {
		ROUTING_KEY_USERID("usid"),
		ROUTING_KEY_EXPLORATIONID("exid"),
		ROUTING_KEY_USERSESSIONID("ussid"),
		ROUTING_KEY_FLOORID("fid"),
		ROUTING_KEY_EXPLORATIONCLIENTSESSIONID("excsid"),
		ROUTING_KEY_EXECUTION("exekey"),
		ROUTING_KEY_OPERATIONUUID("opuuid"),
		ROUTING_KEY_IPADDRESS("ipad"),
		ROUTING_KEY_PORT("port"),
		ROUTING_KEY_HOSTNAME("hostname"),
		ROUTING_KEY_APPID("appid"),
		ROUTING_KEY_ORGANIZATION_ID("organizationId");
		
		private String keyToRoute = null;
		
		private RoutingKey(String key) {
			// Names are lowercased, so ROUTING_KEY_ORGANIZATION_ID is written as "organizationid".
			this.keyToRoute = key.toLowerCase();
		}
		
		public String getValue() {
			return keyToRoute;
		}
		
		/**
		 * Matches the name case-insensitively against the constants and throws
		 * IllegalArgumentException for null, empty or unrecognized input, so parsing fails rather
		 * than skipping an unknown key.
		 */
		public static RoutingKey getEnum(String routingKey) {
        	
    		if(null == routingKey || routingKey.isEmpty())
    			throw new IllegalArgumentException("Routing key value cannot be null or empty");
    		
        	if ((routingKey.equalsIgnoreCase(ROUTING_KEY_USERID.getValue())))
        		return ROUTING_KEY_USERID;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_EXPLORATIONID.getValue())))
        		return ROUTING_KEY_EXPLORATIONID;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_USERSESSIONID.getValue())))
        		return ROUTING_KEY_USERSESSIONID;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_FLOORID.getValue())))
        		return ROUTING_KEY_FLOORID;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_EXPLORATIONCLIENTSESSIONID.getValue())))
        		return ROUTING_KEY_EXPLORATIONCLIENTSESSIONID;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_EXECUTION.getValue())))
        		return ROUTING_KEY_EXECUTION;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_IPADDRESS.getValue())))
        		return ROUTING_KEY_IPADDRESS;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_PORT.getValue())))
        		return ROUTING_KEY_PORT;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_HOSTNAME.getValue())))
        		return ROUTING_KEY_HOSTNAME;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_OPERATIONUUID.getValue())))
        		return ROUTING_KEY_OPERATIONUUID;        	        	
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_APPID.getValue())))
        		return ROUTING_KEY_APPID;
        	else if ((routingKey.equalsIgnoreCase(ROUTING_KEY_ORGANIZATION_ID.getValue())))
        		return ROUTING_KEY_ORGANIZATION_ID;        	
        	else
        		throw new IllegalArgumentException("No Enum Defined For Given Routing Key");
        
        }
	}

	/**
	 * Splits on either separator, each quoted so its characters match literally; a value
	 * containing either separator would be split into extra pieces.
	 */
	private static final String REGEX_TOSEARCH_ROUTINGKEY= Pattern.quote(ROUTINGKEY_VALUE_SEPECRATOR) + "|" + Pattern.quote(ROUTINGKEYS_SEPECRATOR);
	
	private EnumMap<RoutingKey, String> routingInfo = new EnumMap<RoutingKey, String>(RoutingKey.class); 
	
	/**
	 * Merges the given entries into the existing map without the empty-value check that the
	 * single-entry setter applies.
	 */
	public void setRoutingInfo(Map<RoutingKey, String> routingInfo) {
		this.routingInfo.putAll(routingInfo);
	}
	
	public void setRoutingInfo(RoutingKey routingKey, String value) {
		
		if(null == value || value.isEmpty())
			throw new IllegalArgumentException("Routing value cannot be null or empty");
		
		this.routingInfo.put(routingKey, value);
	}
	
	public Map<RoutingKey, String> getRoutingInfo() {
		// Returns the internal map itself, so changes a caller makes alter this instance.
		return this.routingInfo;
	}
	
	public String generateRoutingKey() {
		
		String routingKey = null;
		   
	    StringBuilder str = new StringBuilder();
	    // Walks the constants in declaration order, so the output order is fixed whatever the
	    // insertion order; for example, USERID "u1" and PORT "80" give "usid#@#u1@#@port#@#80@#@"
	    // before trimming.
	    for(RoutingKey supportedRoutingKey:RoutingKey.values()) {
	    	String value = routingInfo.get(supportedRoutingKey);
	    	
			if(null!=value && !value.isEmpty()){
				str.append(supportedRoutingKey.getValue());
				str.append(ROUTINGKEY_VALUE_SEPECRATOR);
				str.append(value);
				str.append(ROUTINGKEYS_SEPECRATOR);
			}
	    }
	    
	    // If no value is non-empty, the builder stays empty and null is returned; otherwise the
	    // trailing "@#@" is cut off.
	    if(str.length() > 1)
	    	routingKey = str.delete(str.length() - ROUTINGKEYS_SEPECRATOR.length(), str.length()).toString();
	    
	    return routingKey;
	}
	
	public String getRoutingValue(final RoutingKey rountingKey) {
		return this.routingInfo.get(rountingKey);
	}
	
	public static RoutingInfo getRoutingInfoInstance(String routingKey) {
		
		EnumMap<RoutingKey, String> routingInfoMap = null;
		
		RoutingInfo routingInfo = new RoutingInfo();
		
		if(null == routingKey || routingKey.isEmpty())
    		throw new IllegalArgumentException("Routing Info cannot be null or empty");
		
		// String.split drops trailing empty strings, so "usid#@#" yields just ["usid"], an odd
		// count that is rejected below.
		String[] splittedRoutingInfo = routingKey.split(REGEX_TOSEARCH_ROUTINGKEY);
		
		int lengthOfsplittedRoutingInfo = splittedRoutingInfo.length;
		
		// Pieces alternate key and value, so the count must be even; "usid#@#u1@#@port#@#80"
		// splits into four pieces and passes.
		if(lengthOfsplittedRoutingInfo%2 != 0)
			throw new IllegalArgumentException("Routingkey found corrupted, Routingkey: " + routingKey);
		
		routingInfoMap = new EnumMap<RoutingKey, String>(RoutingKey.class);
		
		for(int index = 0; index < lengthOfsplittedRoutingInfo; index+=2) {
			
			RoutingKey routingInfoKey = RoutingKey.getEnum(splittedRoutingInfo[index]);
			
			// A key repeated in the string is rejected rather than letting the later value
			// overwrite the earlier one.
			if(routingInfoMap.containsKey(routingInfoKey))
				throw new IllegalArgumentException("Multiple values exist for same routing key: " + routingKey);
			
			routingInfoMap.put(routingInfoKey, splittedRoutingInfo[index + 1]);
		}
		
		routingInfo.setRoutingInfo(routingInfoMap);
		
		return routingInfo;
		
	}

}
