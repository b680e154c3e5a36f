/*
 * Holds one named operation parameter: its value, where that value comes from, free-form value
 * attributes, and the security flags read from those attributes. Setting the attributes map,
 * whether through a constructor, the copy constructor or deserialization through the setter,
 * parses the "securityconstraints" entry as a bit mask. The HIDDEN and ENCRYPTED flags then answer
 * isHiddenParameter and isEncrptedRequired, and HIDDEN also clears visibleToUser. The nested enums
 * give the source kinds and convert between flag sets and their numeric mask.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown=true)
public class OperationRequestParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SECURITY_CONSTRAINT_KEY = "securityconstraints";

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationRequestParameters.class);

    public static enum RequestParameterSourceType {
        INLINE, CACHE;
    }

    /**
     * Each constant owns one bit, so a set of constraints is stored as the OR of their values.
     */
    public static enum RequestParameterSecurityConstraintType {
        HIDDEN(1), ENCRYPTED(2);
        private long secureVal;

        RequestParameterSecurityConstraintType(long secureValue){
            this.secureVal = secureValue;
        }

        /**
         * Matching ignores case, so "hidden" gives HIDDEN. An unknown name fails in valueOf with
         * IllegalArgumentException.
         */
        public static RequestParameterSecurityConstraintType getEnum(String name) {
            if (name == null) {
                throw new IllegalArgumentException("RequestParameterSecurityType enum name can not be null");
            }
            return valueOf(name.toUpperCase());
        }
        /**
         * Returns every constant whose bit is fully present in the mask. For example, 3 gives
         * {HIDDEN, ENCRYPTED}, 2 gives {ENCRYPTED} and 0 gives an empty set.
         */
        public static Set<RequestParameterSecurityConstraintType> getConstraintTypes(long statusValue){
            EnumSet<RequestParameterSecurityConstraintType> statusFlags = EnumSet.noneOf(RequestParameterSecurityConstraintType.class);
            for (RequestParameterSecurityConstraintType type : RequestParameterSecurityConstraintType.values()) {
                if ((type.secureVal & statusValue) == type.secureVal) {
                    statusFlags.add(type);
                }
            }
            return statusFlags;
        }
        /**
         * Does the reverse of getConstraintTypes: {HIDDEN, ENCRYPTED} gives 1 | 2 = 3. A null or
         * empty set gives 0.
         */
        public static long getConstraintValue(Set<RequestParameterSecurityConstraintType> constraintTypes){
            long value = 0;
            if(constraintTypes!=null && !constraintTypes.isEmpty()){
                for (RequestParameterSecurityConstraintType type : constraintTypes) {
                    value = value | type.secureVal;
                }
            }
            return value;
        }
    }

    /**
     * Parameter Name
     */
    private String name = null;
    /**
     * Parameter display Name
     */
    private String displayName = null;

    /**
     * Source of the parameter value
     */
    private RequestParameterSourceType source = RequestParameterSourceType.INLINE;

    /**
     * The value is for the parameter is a string
     */
    private String value = null;

    /** This is a space for external jobs to set attributes that are relevant to the parameter but not used by the Platform SDK
     *  For example - the value / defaultvalue actually set for a particular object
     *            -  the type of parameter (so UI can verify things like date/time/number)
     *            -  the number of characters allowed (so UI can limit string input to a decent length.)
     */
    private HashMap<String, String> valueAttributes = null;

    /**
     * Current value representation.
     */
    private String valueDisplayString;

    /**
     * Starts true and is switched off by setValueAttributes when the HIDDEN bit appears.
     * setVisibleToUser can still change it afterwards without touching the security flags.
     */
    private boolean visibleToUser = true;

    /**
     * Not serialized, because it is rebuilt from the "securityconstraints" attribute whenever
     * setValueAttributes runs, including during deserialization.
     */
    @JsonIgnore
    private EnumSet<RequestParameterSecurityConstraintType> securityTypes = EnumSet.noneOf(RequestParameterSecurityConstraintType.class);

    public OperationRequestParameters() {
        super();
    }

    /**
     * Passing null through the setter leaves the attributes unset and the security flags empty.
     */
    public OperationRequestParameters(String name, RequestParameterSourceType source, String value) {
        super();
        this.name = name;
        this.displayName = name;
        this.source = source;
        this.value = value;
        this.setValueAttributes(null);
    }

    public OperationRequestParameters(String name, RequestParameterSourceType source, String value, Map<String, String> valueAttributes) {
        super();
        this.name = name;
        this.displayName = name;
        this.source = source;
        this.value = value;
        this.setValueAttributes(valueAttributes);
    }

    public OperationRequestParameters(String name, String displayName, RequestParameterSourceType source, String value,
            Map<String, String> valueAttributes) {
        super();
        this.name = name;
        this.displayName = displayName;
        this.source = source;
        this.value = value;
        this.setValueAttributes(valueAttributes);
    }

    /**
     * Copy constructor
     *
     * @param oldParam
     */
    public OperationRequestParameters(OperationRequestParameters oldParam) {
        // The attributes are copied into a fresh map and passed through the setter, so the new
        // object gets its own map and re-derives its security flags and hidden visibility from
        // that copy.
        super();
        if(oldParam != null) {
            name = oldParam.getName();
            source = oldParam.getSource();
            value = oldParam.getValue();
            displayName = oldParam.getDisplayName();
            valueDisplayString = oldParam.getValueDisplayString();

            // copy the value attributes into a new map instance
            if(oldParam.getValueAttributes() != null) {
                this.setValueAttributes(new HashMap<String, String>(oldParam.getValueAttributes()));
            }
        } else {
            // Copying from Null object is not allowed.
            throw new IllegalArgumentException("Can not copy object from null object.");
        }
    }

    /**
     * Only the name, value, source and attributes are printed. The display name and the display
     * string are left out.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Name:'");
        builder.append(this.name);
        builder.append("', Val:'");
        builder.append(this.value);
        builder.append("', Src:'");
        builder.append(this.source);
        builder.append(", ValAttr.:");
        builder.append(this.valueAttributes);
        builder.append(">");
        return builder.toString();
    }
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RequestParameterSourceType getSource() {
        return source;
    }

    public void setSource(RequestParameterSourceType source) {
        this.source = source;
    }

    /**
     * Returns the stored map itself, not a copy. Editing it directly does not re-run constraint
     * parsing, so the security flags do not follow such edits.
     */
    public Map<String, String> getValueAttributes() {
        return this.valueAttributes;
    }

    public void setValueAttributes(Map<String, String> valueAttributes) {
        // A HashMap or null is kept as given, and any other Map is copied into a new HashMap.
        // Jackson's default Map, LinkedHashMap, extends HashMap, so deserialization keeps its map.
        this.valueAttributes = (valueAttributes == null || valueAttributes instanceof HashMap)
                ? (HashMap<String, String>) valueAttributes
                : new HashMap<String, String>(valueAttributes);
        // The entry must parse as a long mask. "1" marks HIDDEN and hides the parameter, and "3"
        // adds ENCRYPTED too. A non-numeric value throws NumberFormatException, which is logged
        // here, and the constraints are skipped. Flags are only ever added to securityTypes, so
        // repeated calls build up the union of every mask seen.
        if (this.valueAttributes != null && this.valueAttributes.get(SECURITY_CONSTRAINT_KEY)!=null){
            try{
                long constraints = Long.parseLong(this.valueAttributes.get(SECURITY_CONSTRAINT_KEY));
                securityTypes.addAll(RequestParameterSecurityConstraintType.getConstraintTypes(constraints));
                if(securityTypes.contains(RequestParameterSecurityConstraintType.HIDDEN)){
                    this.setVisibleToUser(false);
                }
            } catch (Exception exc) {
                LOGGER.error("Ignoring security constraints {} due to excepton :", this.valueAttributes.get(SECURITY_CONSTRAINT_KEY), exc);
            }
        }
    }

    public String getValueDisplayString() {
        return valueDisplayString;
    }

    public void setValueDisplayString(String valueDisplayString) {
        this.valueDisplayString = valueDisplayString;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return whether the parameter carries the HIDDEN security constraint
     */
    public boolean isHiddenParameter() {
        // Reads the flag set, not visibleToUser, so it stays true even if visibility is later
        // turned back on.
        return securityTypes.contains(RequestParameterSecurityConstraintType.HIDDEN);
    }

    public boolean isEncrptedRequired() {
        return securityTypes.contains(RequestParameterSecurityConstraintType.ENCRYPTED);
    }

    /**
     * @return the visibleToUser
     */
    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
    * @param isVisible the visibleToUser to set
    */
    public void setVisibleToUser(boolean isVisible) {
        this.visibleToUser = isVisible;
    }
}
