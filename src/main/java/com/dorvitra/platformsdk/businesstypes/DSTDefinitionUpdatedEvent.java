/*
 * Holds the event name and the enums that describe a DSTDefinitionUpdated event: the keys of its
 * event data, which attribute changed, the scope and kind of the change, and who made it. Two of
 * the enums parse strings: AttributeName upper-cases its input, and TypeOfChange ignores case.
 */
package com.dorvitra.platformsdk.businesstypes;

/**
 * This class is a helper class that holds the event details of following event
 * <ul>
 * <li>DSTDefinitionUpdated</li>
 * </ul>
 */
public class DSTDefinitionUpdatedEvent {
    public static final String NAME = "DSTDefinitionUpdated";

    public enum EventDataKey {
        CHANGESCOPE, COLUMNID, TYPEOFCHANGE, NEWVALUE, OLDVALUE, CHANGEDBY, LASTUPDATETIME
    }

    public enum AttributeName {
        DSTNAME, COLOR, DSTDESC, ICON, GROUPPREFERENCES, ISINITIALDATAPOPULATED, DATAACCESSMODE, // basic details ataribute name
        COLUMNNAME, COLUMNDESC, BSTCHANGED, ISVISIBLE, DISPLAYCOLUMN, NEWCOLUMNADDED, DATATYPE, MULTIVALUE, ISEDITABLE, ISSUPPORTED, PRIMARYKEY, COLUMNDELETED, //column attribute name
        FORMULAMODEL, DSTITLE, ALERTSTATE, CUSTOMCOLUMNMODEL, 
        PROPERTYTYPE;//system defined names 

        /**
         * A null value throws IllegalArgumentException, and its message ends in the word null. Any
         * other value is upper-cased and passed to valueOf, which also throws
         * IllegalArgumentException for a name not in the list; for example "alertstate" gives
         * ALERTSTATE.
         */
        public static AttributeName getEnum(String value) { 
            if (value == null) {
                throw new IllegalArgumentException(String.join(" ", "No Enum specified for string :", value));//$NON-NLS-1$//$NON-NLS-2$
            } 
            return AttributeName.valueOf(value.toUpperCase()); 
        } 


    }

    public enum ChangeScope {
        BASICDSTDETAILS, COLUMNATTRIBUTE
    }

    public enum TypeOfChange {
        ADD, MODIFY, DELETE;

        /**
         * Compares the value against each constant while ignoring case, so "Modify" gives MODIFY.
         * Null matches none of them, because equalsIgnoreCase returns false for null, and it
         * reaches the same IllegalArgumentException as an unknown name.
         */
        public static TypeOfChange getEnum(String value) {
            if (ADD.name().equalsIgnoreCase(value)) {
                return ADD;
            } else if (MODIFY.name().equalsIgnoreCase(value)) {
                return MODIFY;
            } else if (DELETE.name().equalsIgnoreCase(value)) {
                return DELETE;
            }
            throw new IllegalArgumentException(String.join(" ", "No Enum specified for string :", value));//$NON-NLS-1$//$NON-NLS-2$
        }

    }

    public enum AttributeChangedBy {
        USER, SERVICE
    }
}
