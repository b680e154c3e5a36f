/*
 * Compares two versions of one DST, first at the dataset level and then column by column, and
 * records each difference three ways. The package-private constructor orders the pair by last
 * update time and runs the whole comparison at once, so the getters only read results that already
 * exist. Differences go into a set of CompareResult flags, a per-flag list of affected column IDs,
 * a set of all such column IDs, and a map of change records keyed by attribute name. The
 * ComparisionMode passed in decides which checks run, and no public method recomputes anything
 * after construction.
 */
package com.dorvitra.platformsdk.businesstypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dorvitra.platformsdk.businesstypes.DSTDefinitionUpdatedEvent.AttributeChangedBy;
import com.dorvitra.platformsdk.businesstypes.DSTDefinitionUpdatedEvent.AttributeName;
import com.dorvitra.platformsdk.businesstypes.DSTDefinitionUpdatedEvent.ChangeScope;
import com.dorvitra.platformsdk.businesstypes.DSTDefinitionUpdatedEvent.EventDataKey;
import com.dorvitra.platformsdk.businesstypes.DSTDefinitionUpdatedEvent.TypeOfChange;

/**
 * Holds data to compare two DST attribute and its property details
 */
public class DSTComparer {
	/**
	 * Holds two DST details, first is latest and other is previous version of same dst
	 */
	private DSTDetails latestDSTDetails;
	/**
	 * After construction this holds the version with the smaller or equal last update time; change
	 * records still take their timestamp from latestDSTDetails.
	 */
	private DSTDetails oldDSTDetails;
	/**
	 * Indicates any two DST details is same or not
	 * TRUE - if latest and old dst details is same
	 * FALSE - if latest and old dst details is not same 
	 */
	private boolean equal = false;
	/**
	 * Holds differences between two DST details
	 */
	private Set<CompareResult> resultList  = null;
	/**
	 * Holds  changes in DST Property column Id with name
	 * For ex
	 * Property change details is stored in below format
	 *  
	 *  Property Change    Column Id
	 *  
	 *  Property Name      #c1,#c2
	 *  Property Type            #c3    
	 */
	private EnumMap<CompareResult, List<String>> attributeChangeColumnIdMap;
	
	/**
	 * Union of every column ID recorded in attributeChangeColumnIdMap; a column changed in several
	 * ways appears once here but under each of its flags there.
	 */
	private Set<String> changePropertyColumnID = null;
	/**
	 * This default is always replaced by the constructor argument.
	 */
	private ComparisionMode comparisionMode = ComparisionMode.DST_AND_COLUMN_DETAILS;
	
	/**
	 * Keyed by AttributeName.name(); each value lists one record per change of that attribute, so
	 * two renamed columns give two records under COLUMNNAME. Some flags, such as DST_TYPE_CHANGE
	 * or PROP_FILTERABLE_CHANGE, add no record here.
	 */
	private HashMap<String, List<Map<String, Object>>> changedDstPropMap = new HashMap<String, List<Map<String, Object>>>();
	private static final Logger LOG = LoggerFactory.getLogger(DSTComparer.class);
	
	/**
	 * Selects which checks compareOldNewDSTDetails runs: DST_DETAILS runs only dataset-level
	 * fields, COLUMN_DETAILS runs only per-column properties, and DST_AND_COLUMN_DETAILS runs
	 * both.
	 */
	public static enum ComparisionMode
	{
		DST_DETAILS,
		COLUMN_DETAILS,
		DST_AND_COLUMN_DETAILS;
	}

	/**
	 * Flags collected into resultList; the PROP_ flags, NEW_PROP_ADDED and PROP_COL_DELETED also
	 * list the column IDs they affect in attributeChangeColumnIdMap, while the DST_ flags never
	 * do.
	 */
	public static enum CompareResult {
		DST_NAME_CHANGE,
		TWO_DIFFERENT_DST,
		ONE_OR_MORE_DST_IS_NULL,
		DST_DESC_CHANGE,
		DST_TYPE_CHANGE,
		DST_COLOR_CHANGE,
		DST_ICON_CHANGE,
		DST_GROUP_PREFERENCES_CHANGE,
		DST_DATA_ACCESS_MODECHANGE,
		DST_IS_INITIAL_DATASET_POPULATED,
		// Any new property is added then this flag will set
		NEW_PROP_ADDED,
		// Property column is deleted then this flag will set
		PROP_COL_DELETED,
		// Compare property level valid if one to one property
		// change propery name
		// change property type
		PROP_NAME_CHANGE,
		PROP_BST_CHANGE,
		PROP_DATATYPE_CHANGE,
		PROP_PRIMARY_KEY_CHANGE,
		PROP_DESC_CHANGE,
		PROP_FILTERABLE_CHANGE,
		PROP_ISEDITABLE_CHANGE,
		PROP_ISVISIBLE_CHANGE,
		PROP_ISUSERENABLE_CHANGE,
		PROP_ISMULTIVALUE_CHANGE,
		PROP_ISSUPPORTED_CHANGE,
		PROP_DISPLAY_COLUMN_CHANGE,
		PROP_FORMULA_MODEL_CHANGE,
		PROP_ALERT_STATE_CHANGE,
		PROP_PROPERTY_TYPE_CHANGE,
		PROP_CUSTOMCOLUMN_MODEL;
		
	}
	
	/**
	 * Arguments may come in either order; when the second has the later update time they are
	 * swapped, so timestamps 100 and 200 make the 200 one latest. Equal timestamps, or a null on
	 * either side, keep the given order.
	 */
	DSTComparer(DSTDetails latestDST, DSTDetails oldDST, ComparisionMode comparisionMode) {
		resultList = new HashSet<CompareResult>();
		attributeChangeColumnIdMap = new EnumMap<CompareResult, List<String>>(CompareResult.class);
		changePropertyColumnID = new HashSet<String>();		
		latestDSTDetails = latestDST;
		oldDSTDetails = oldDST;
		this.comparisionMode = comparisionMode;
		
		//sorting data, lastupdatetime for latestDST must be greater than oldDST lastupdatetime
		if(latestDST != null && oldDST != null && (oldDST.getDstlastupdatetime() > latestDST.getDstlastupdatetime()))
		{			
			latestDSTDetails = oldDST;
			oldDSTDetails = latestDST;			
		}
		// Must stay last, because it reads the fields set above, including the swapped pair.
		compareDSTDetails();
	}

	public boolean isEqual() {
		return equal;
	}
	
	/**
	 * Returns the live set, so changes made by a caller show up in later reads.
	 */
	public Set<CompareResult> getResultList() {
		return resultList;
	}
	
	/**
	 * Returns null, not an empty list, for a flag that recorded no columns, which includes every
	 * DST_ flag.
	 */
	public List<String> getUpdatedColumnID(CompareResult change){
		return attributeChangeColumnIdMap.get(change);
	}
	
	/**
	 * Returns the live set rather than a copy.
	 */
	public Set<String> getAllUpdatedColumnIDs(){
		return changePropertyColumnID;
	}
	
	/**
	 * Dispatches on which inputs are null: if both are present the full comparison runs, if both
	 * are null they count as equal, and if exactly one is null ONE_OR_MORE_DST_IS_NULL is flagged
	 * and equal stays false.
	 */
	private void compareDSTDetails()  {
		
		Long startTime = System.currentTimeMillis();
		Long endTime = null;
		if (latestDSTDetails != null && oldDSTDetails != null) {
			compareOldNewDSTDetails();
		} else if (latestDSTDetails == null && oldDSTDetails == null) {
			equal = true;
		} else {
			resultList.add(CompareResult.ONE_OR_MORE_DST_IS_NULL);
		}
		endTime = System.currentTimeMillis();
		// Elapsed milliseconds are logged at info level for every comparer built.
		LOG.info("Total time taken to compareDSTDetails: {}", (endTime-startTime));
	}

	private void compareOldNewDSTDetails() {
		// An equals match skips all field checks and records nothing.
		if (latestDSTDetails.equals(oldDSTDetails)) {
			equal = true;
		} else {
			// If comparison mode is DST and Column details then
			// compare both dst and property
			// if comparison mode is Column details
			// then compare only property
			if (ComparisionMode.DST_AND_COLUMN_DETAILS == comparisionMode
					|| ComparisionMode.DST_DETAILS == comparisionMode)
			{
				// A different ID means the two are not versions of the same DST, so the property
				// comparison is skipped and only TWO_DIFFERENT_DST is reported.
				boolean isReturn = compareDSTDetailsParams();
				if(isReturn)
					return;
			}
			if (ComparisionMode.DST_AND_COLUMN_DETAILS == comparisionMode
					|| ComparisionMode.COLUMN_DETAILS == comparisionMode)
				compareDSTProperty(latestDSTDetails.getProperties(), oldDSTDetails.getProperties());

			// Equal is set only when no check in the chosen mode found a difference.
			if (resultList.isEmpty()) {
				equal = true;
			}
		}
	}

	/**
	 * Compares dataset-level fields of the ordered pair and returns true only for an ID mismatch,
	 * which stops further comparison. Every other difference adds its flag and, except for type, a
	 * MODIFY record with an empty column ID.
	 */
	private boolean compareDSTDetailsParams() {
		if (!compareString(latestDSTDetails.getId(), oldDSTDetails.getId())) {
			resultList.add(CompareResult.TWO_DIFFERENT_DST);
			return true;
		}
		if (!compareString(latestDSTDetails.getName(), oldDSTDetails.getName())) {
			resultList.add(CompareResult.DST_NAME_CHANGE);
			updateChangedDstPropMap(latestDSTDetails.getName(), oldDSTDetails.getName(),latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.DSTNAME,ChangeScope.BASICDSTDETAILS, "",TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareString(latestDSTDetails.getDescription(), oldDSTDetails.getDescription())) {
			resultList.add(CompareResult.DST_DESC_CHANGE);
			updateChangedDstPropMap(latestDSTDetails.getDescription(), oldDSTDetails.getDescription(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.DSTDESC,ChangeScope.BASICDSTDETAILS, "",TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareString(latestDSTDetails.getType(), oldDSTDetails.getType())) {
			resultList.add(CompareResult.DST_TYPE_CHANGE);
		}
		if (!compareString(latestDSTDetails.getColourCode(), oldDSTDetails.getColourCode())) {
			resultList.add(CompareResult.DST_COLOR_CHANGE);
			updateChangedDstPropMap(latestDSTDetails.getColourCode(), oldDSTDetails.getColourCode(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.COLOR,ChangeScope.BASICDSTDETAILS, "",TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareString(latestDSTDetails.getIcon(), oldDSTDetails.getIcon())) {
			resultList.add(CompareResult.DST_ICON_CHANGE);
			updateChangedDstPropMap(latestDSTDetails.getIcon(), oldDSTDetails.getIcon(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.ICON,ChangeScope.BASICDSTDETAILS, "",TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		
		if (!compareString(latestDSTDetails.getGroupPreferences(), oldDSTDetails.getGroupPreferences())) {
			resultList.add(CompareResult.DST_GROUP_PREFERENCES_CHANGE);
			updateChangedDstPropMap(latestDSTDetails.getGroupPreferences(), oldDSTDetails.getGroupPreferences(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.GROUPPREFERENCES,ChangeScope.BASICDSTDETAILS, "",TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		
		if (latestDSTDetails.getDatasetAccessMode() != oldDSTDetails.getDatasetAccessMode()) {
			resultList.add(CompareResult.DST_DATA_ACCESS_MODECHANGE);
			updateChangedDstPropMap(latestDSTDetails.getDatasetAccessMode(), oldDSTDetails.getDatasetAccessMode(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.DATAACCESSMODE,ChangeScope.BASICDSTDETAILS, "",TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (latestDSTDetails.isInitialDatasetPopulated() != oldDSTDetails.isInitialDatasetPopulated()) {
			resultList.add(CompareResult.DST_IS_INITIAL_DATASET_POPULATED);
			updateChangedDstPropMap(latestDSTDetails.isInitialDatasetPopulated(), oldDSTDetails.isInitialDatasetPopulated(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.ISINITIALDATAPOPULATED,ChangeScope.BASICDSTDETAILS, "",TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}		
		return false;
	}
	

	/**
	 * Handles missing property lists: if only the latest list exists, each of its columns is
	 * flagged NEW_PROP_ADDED with its ID, but no change record is written.
	 */
	private void compareDSTProperty(List<DSTProperty> latestProperty,
			List<DSTProperty> oldProperty) {
		if (latestProperty != null && oldProperty != null) {
			compareOldNewDSTProperty(latestProperty, oldProperty);
		} else if (latestProperty != null) {
			for (DSTProperty prop : latestProperty) {
				resultList.add(CompareResult.NEW_PROP_ADDED);
				updateAttributeChangeMap(CompareResult.NEW_PROP_ADDED, prop.getId());
			}
		}
	}

	/**
	 * Matches columns by ID across the two versions: shared IDs are compared attribute by
	 * attribute, IDs only in the latest version are additions, and IDs only in the old version are
	 * deletions.
	 */
	private void compareOldNewDSTProperty(List<DSTProperty> latestProperty,
			List<DSTProperty> oldProperty) {
		Map<String, DSTProperty> latestPropertyMap = prepareDSTPropertyMap(latestProperty);
		Map<String, DSTProperty> oldPropertyMap = prepareDSTPropertyMap(oldProperty);
		// Get old columnId. Later on remove found matched
		// once process complete remained columnIds will be treated as deleted
		Set<String> oldPropertySet = oldPropertyMap.keySet();
		// oldPropertySet is a view of oldPropertyMap's keys, so removing an ID also drops it from
		// the map, which is why oldProp is fetched before the removal. For example, old {c1,c2}
		// and latest {c1,c3} leave c2 as deleted and c3 as added.
		for (String columnID : latestPropertyMap.keySet()) {
			DSTProperty latestProp = latestPropertyMap.get(columnID);
			DSTProperty oldProp = oldPropertyMap.get(columnID);
			// latest columnID matched with old columnID
			oldPropertySet.remove(columnID);
			// Column exists in both versions, compare its attributes
			if (oldProp != null) {
				compareDstPropertyByColumn(columnID, latestProp, oldProp);
			} 
			// Column only exists in latest Property
			else {			
				// A new column that is a row ID is reported as a primary key change rather than as
				// an addition, and is recorded as MODIFY from false to true.
				if(latestProp.getIsRowId())
				{
					//return primary key changes details
					resultList.add(CompareResult.PROP_PRIMARY_KEY_CHANGE);
					updateAttributeChangeMap(CompareResult.PROP_PRIMARY_KEY_CHANGE, columnID);
					updateChangedDstPropMap(latestProp.getIsRowId(), false, latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
							AttributeName.PRIMARYKEY,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);				
				}
				else
				{
					resultList.add(CompareResult.NEW_PROP_ADDED);
					updateAttributeChangeMap(CompareResult.NEW_PROP_ADDED, columnID);
					// For an addition, the record holds the column ID as the new value and an
					// empty string as the old value.
					updateChangedDstPropMap(columnID, "", latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
							AttributeName.NEWCOLUMNADDED,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.ADD,AttributeChangedBy.SERVICE);
				}
			}
		}
		// If columnIdSet is not empty then those columnId are deleted properties
		if (!oldPropertySet.isEmpty()) {
			// Column Deleted property
			resultList.add(CompareResult.PROP_COL_DELETED);
			// All deleted IDs share one flag entry, and each then gets its own DELETE record, with
			// the ID as the old value and an empty new value.
			updateAttributeChangeMap(CompareResult.PROP_COL_DELETED, oldPropertySet);
			for(String columnId:oldPropertySet)
			{
				updateChangedDstPropMap("", columnId, latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
						AttributeName.COLUMNDELETED,ChangeScope.COLUMNATTRIBUTE, columnId,TypeOfChange.DELETE,AttributeChangedBy.SERVICE);
			}
		}
	}

	/**
	 * Runs every attribute check independently, so one column can raise several flags. Filterable,
	 * editable and user-enabled changes are flagged with the column ID but add no change record.
	 */
	private void compareDstPropertyByColumn(String columnID, DSTProperty latestProp, DSTProperty oldProp) {
		if (!compareString(latestProp.getName(), oldProp.getName())) {
			resultList.add(CompareResult.PROP_NAME_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_NAME_CHANGE, columnID);
			updateChangedDstPropMap(latestProp.getName(), oldProp.getName(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.COLUMNNAME,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareString(latestProp.getDescription(), oldProp.getDescription())) {
			resultList.add(CompareResult.PROP_DESC_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_DESC_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getDescription(), oldProp.getDescription(), latestDSTDetails.getDstlastupdatetime(), changedDstPropMap,
					AttributeName.COLUMNDESC,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareString(latestProp.getDisplayColumn(), oldProp.getDisplayColumn())) {
			resultList.add(CompareResult.PROP_DISPLAY_COLUMN_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_DISPLAY_COLUMN_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getDisplayColumn(), oldProp.getDisplayColumn(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.DISPLAYCOLUMN,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (latestProp.getFilterable() != oldProp.getFilterable()) {
			resultList.add(CompareResult.PROP_FILTERABLE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_FILTERABLE_CHANGE,columnID);
		}
		if (latestProp.isEditable() != oldProp.isEditable()) {
			resultList.add(CompareResult.PROP_ISEDITABLE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_ISEDITABLE_CHANGE,columnID);
		}
		if (latestProp.getIsRowId() != oldProp.getIsRowId()) {
			resultList.add(CompareResult.PROP_PRIMARY_KEY_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_PRIMARY_KEY_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getIsRowId(), oldProp.getIsRowId(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.PRIMARYKEY,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (latestProp.getIsVisible() != oldProp.getIsVisible()) {
			resultList.add(CompareResult.PROP_ISVISIBLE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_ISVISIBLE_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getIsVisible(), oldProp.getIsVisible(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.ISVISIBLE,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (latestProp.getisUserEnabled() != oldProp.getisUserEnabled()) {
			resultList.add(CompareResult.PROP_ISUSERENABLE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_ISUSERENABLE_CHANGE,columnID);
		}
		if (latestProp.getisMultiValue() != oldProp.getisMultiValue()) {
			resultList.add(CompareResult.PROP_ISMULTIVALUE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_ISMULTIVALUE_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getisMultiValue(), oldProp.getisMultiValue(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.MULTIVALUE,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (latestProp.isSupported() != oldProp.isSupported()) {
			resultList.add(CompareResult.PROP_ISSUPPORTED_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_ISSUPPORTED_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.isSupported(), oldProp.isSupported(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.ISSUPPORTED,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		// Business types are compared without regard to order; see compareBSTList.
		if (!compareBSTList(latestProp.getBusinessType(),
				oldProp.getBusinessType())) {
			resultList.add(CompareResult.PROP_BST_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_BST_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getBusinessType(), oldProp.getBusinessType(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.BSTCHANGED,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareSystemDataType(latestProp.getDataType(),
				oldProp.getDataType())) {
			resultList.add(CompareResult.PROP_DATATYPE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_DATATYPE_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getDataType(), oldProp.getDataType(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.DATATYPE,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareString(latestProp.getFormulaModel(), oldProp.getFormulaModel())) {
			resultList.add(CompareResult.PROP_FORMULA_MODEL_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_FORMULA_MODEL_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getFormulaModel(), oldProp.getFormulaModel(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.FORMULAMODEL,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		// Calls name() on both property types, so each column here must have a non-null property
		// type.
		if (!compareString(latestProp.getPropertyType().name(), oldProp.getPropertyType().name())) {
			resultList.add(CompareResult.PROP_PROPERTY_TYPE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_PROPERTY_TYPE_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getPropertyType(), oldProp.getPropertyType(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.PROPERTYTYPE,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
		if (!compareString(latestProp.getAlertState(), oldProp.getAlertState())) {
			resultList.add(CompareResult.PROP_ALERT_STATE_CHANGE);
			updateAttributeChangeMap(CompareResult.PROP_ALERT_STATE_CHANGE,columnID);
			updateChangedDstPropMap(latestProp.getAlertState(), oldProp.getAlertState(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.ALERTSTATE,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}		
		if (!compareString(latestProp.getCustomColumnModel(), oldProp.getCustomColumnModel())) {
			resultList.add(CompareResult.PROP_CUSTOMCOLUMN_MODEL);
			updateAttributeChangeMap(CompareResult.PROP_CUSTOMCOLUMN_MODEL,columnID);
			updateChangedDstPropMap(latestProp.getCustomColumnModel(), oldProp.getCustomColumnModel(), latestDSTDetails.getDstlastupdatetime(),changedDstPropMap,
					AttributeName.CUSTOMCOLUMNMODEL,ChangeScope.COLUMNATTRIBUTE, columnID,TypeOfChange.MODIFY,AttributeChangedBy.SERVICE);
		}
	}

	/**
	 * Appends the column to the list for that flag, creating the list on first use, and adds it to
	 * the union set.
	 */
	private void updateAttributeChangeMap(CompareResult change,	String columnID) {
		List<String> columnIDList = attributeChangeColumnIdMap.get(change);
		if(columnIDList==null)
		{
			columnIDList = new ArrayList<String>();
			attributeChangeColumnIdMap.put(change, columnIDList);
		}
		columnIDList.add(columnID);
		
		changePropertyColumnID.add(columnID);
	}
	
	/**
	 * Set variant used for deleted columns; it adds all the IDs under one flag in a single step.
	 */
	private void updateAttributeChangeMap(CompareResult change,	Set<String> colIdList) {
		List<String> columnIDList = attributeChangeColumnIdMap.get(change);
		
		if(columnIDList==null)
		{
			columnIDList = new ArrayList<String>();
			attributeChangeColumnIdMap.put(change, columnIDList);
		}
		columnIDList.addAll(colIdList);
		
		changePropertyColumnID.addAll(colIdList);
	}


	/**
	 * Indexes properties by ID; if two share an ID, the later one in the list replaces the
	 * earlier, and an empty list gives an empty map.
	 */
	private Map<String, DSTProperty> prepareDSTPropertyMap(List<DSTProperty> propertyList) {
		Map<String, DSTProperty> propertyMap = new HashMap<String, DSTProperty>();
		for(DSTProperty prop:propertyList)
		{
			propertyMap.put(prop.getId(), prop);
		}		
		return propertyMap;
	}


	
	/**
	 * Null-safe equality: two nulls are equal and one null is not, so null against "" counts as a
	 * change.
	 */
	private boolean compareString(String firstValue, String secondValue)
	{
		boolean isEqual = false;
		if((firstValue==null && secondValue==null)||(firstValue!=null && secondValue!=null && firstValue.equals(secondValue)))
			isEqual = true;
		return isEqual;
	}
	
	/**
	 * Same null-safe rule as compareString, applied through SystemDataType.equals.
	 */
	private boolean compareSystemDataType(SystemDataType firstValue, SystemDataType secondValue)
	{
		boolean isEqual = false;
		if((firstValue==null && secondValue==null)||(firstValue!=null && secondValue!=null && firstValue.equals(secondValue)))
			isEqual = true;
		return isEqual;
	}
	
	/**
	 * Ignores order but counts duplicates: sorted copies are compared, so the property's own lists
	 * stay unsorted. ["b","a"] equals ["a","b"], but ["a","a"] differs from ["a"], and null
	 * differs from an empty list.
	 */
	private boolean compareBSTList(List<String> firstList, List<String> secondList)
	{
		boolean isEqual = false;
		if(firstList!=null && secondList!=null)
		{
			List<String> tempFirstList = new ArrayList<String>(firstList);
			List<String> tempSecondList = new ArrayList<String>(secondList);
			Collections.sort(tempFirstList);
			Collections.sort(tempSecondList);
			if(tempFirstList.equals(tempSecondList))
				isEqual = true;
		}
		else if(firstList == null && secondList == null)
			isEqual = true;
		return isEqual;
	}

	/**
	 * Returns the live map that every change record was written into.
	 */
	public Map<String, List<Map<String, Object>>> getChangedDstPropMap() {
		return changedDstPropMap;
	}

	/**
	 * Appends one record for a change under its attribute's name, creating the list on first use;
	 * every caller in this class passes changedDstPropMap. For example, a DST renamed from Sales
	 * to Revenue adds a map under DSTNAME with CHANGESCOPE BASICDSTDETAILS, COLUMNID empty,
	 * TYPEOFCHANGE MODIFY, NEWVALUE Revenue, OLDVALUE Sales, CHANGEDBY SERVICE and the latest
	 * update time.
	 */
	private void updateChangedDstPropMap(Object newValue, Object oldValue, long lastupdatetime, HashMap<String, List<Map<String, Object>>> eventDataMap,
			AttributeName attributeName, ChangeScope changeScopeValue, String columnId, TypeOfChange typeOfChange, 
			AttributeChangedBy attributeChangedBy)
	{
		List<Map<String, Object>> listOfAttrMap = null;
		
		if(eventDataMap.containsKey(attributeName.name()))
		{
			listOfAttrMap = eventDataMap.get(attributeName.name());
		}else{
			listOfAttrMap =  new ArrayList<Map<String,Object>>();
			eventDataMap.put(attributeName.name(), listOfAttrMap);
		}
		
		// Keys and enum values are stored as name() strings, while the new and old values are
		// stored as the objects passed in.
		Map<String, Object> attrMap = new HashMap<String, Object>();
		attrMap.put(EventDataKey.CHANGESCOPE.name(), changeScopeValue.name());
		attrMap.put(EventDataKey.COLUMNID.name(), columnId);
		attrMap.put(EventDataKey.TYPEOFCHANGE.name(), typeOfChange.name());
		attrMap.put(EventDataKey.NEWVALUE.name(), newValue);
		attrMap.put(EventDataKey.OLDVALUE.name(), oldValue);
		attrMap.put(EventDataKey.CHANGEDBY.name(), attributeChangedBy.name());
		attrMap.put(EventDataKey.LASTUPDATETIME.name(), lastupdatetime);
		
		listOfAttrMap.add(attrMap);
	}
	
}
