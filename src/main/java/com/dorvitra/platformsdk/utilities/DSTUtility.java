/*
 * Static helpers for lists of DST properties and for ids of derived system business types, which
 * are SHA-256 hex strings.
 */
package com.dorvitra.platformsdk.utilities;

import com.dorvitra.platformsdk.businesstypes.DSTProperty;

import java.util.List;

public class DSTUtility {

    private DSTUtility() {
        // To prevent object creation
    }

    /**
     * Returns the id of the first property flagged as primary key, or null if none is flagged. A
     * null list throws NullPointerException.
     */
    public static String getPrimaryKey(List<DSTProperty> dstPropertyList){

        for(DSTProperty dstProperty : dstPropertyList){
            if(dstProperty.getIsPrimaryKey()){
                return dstProperty.getId();
            }
        }
        return null;
    }
    
    /**
     * Hashes propertyId followed by dstId, so swapping the two arguments gives a different id. If
     * either argument is null, the result is null.
     */
    public static String getSystemBSTForProperty(String propertyId, String dstId){
        String systemBSTId = null;
        
        if(dstId == null || propertyId == null){
            return systemBSTId;
        }
        
        StringBuilder builder = new StringBuilder(propertyId);
        builder.append(dstId);
        systemBSTId = SHAEncryptionUtility.convertToSHAString(builder.toString());
        
        return systemBSTId;
    }
    
    /**
     * Matches exactly 64 hex digits, the length of a hex-encoded SHA-256 hash as produced by
     * getSystemBSTForProperty.
     */
    public static boolean isSystemBST(String businessType){
        return businessType.matches("^[A-Fa-f0-9]{64}$");
    }
}
