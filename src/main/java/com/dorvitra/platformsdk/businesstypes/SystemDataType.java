package com.dorvitra.platformsdk.businesstypes;

public enum SystemDataType {
    BOOL  ,
    INT,
    LONG,
    DOUBLE,
    STRING,
    DATE,
    DATETIME,
    TIME,
    RESOURCECONTENTSDESCRIPTOR,   // Resource Contents descriptor = a pointer to a resource (file) in Resource Storage Services
    OBJECT,     // the Object data type is used to hold complex JSON structures (it is essentially a key, value pair).
    LINKEDDATA,  // the LINKEDDATA data type is used when an extracted property refers to another property that is extracted from a different unit
    GEOSHAPE,     // JSON structure for geo shape
    GEOPOINT;     // JSON structure of geo point

    /**
     * Matching ignores case. A null or unknown name throws IllegalArgumentException.
     */
    public static SystemDataType getEnum(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Invalid SystemDataType enum given name : " + name);
        }
        return valueOf(name.toUpperCase());
    }

    /**
     * Only DATE, DATETIME and TIME need formatting, and every other type returns false.
     */
    public boolean isFormatingNeeded(){
        boolean isFormatingNeeded  = false;
        if(this == DATE || this == DATETIME || this == TIME){
            isFormatingNeeded = true;
        }
        return isFormatingNeeded;
    }
}
