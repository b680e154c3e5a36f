/*
 * Holds the metadata of one property: its id, display name, data type, business type tags, and
 * flags for primary key, row id, visibility, support and editing. Several setters enforce rules
 * between the flags instead of only storing them. Primary key, row id and the system-defined type
 * force editing off. Primary key and the system- or user-defined types force support on.
 * Unsupported or GEOPOINT properties are forced hidden. Each rule runs only when its setter runs,
 * so call order matters, and fields assigned directly skip the rules until a later setter checks
 * them again.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DSTProperty implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * setName strips this pair before the bare newline, so "Sales\r\nRegion" becomes
	 * "SalesRegion"; a lone carriage return is left in place.
	 */
	private static final String LF_CHARACTER = "\r\n";
	private static final String NEWLINE_CHARACTER = "\n";
	/**
	 * Every instance starts with this organization until setOrganizationId replaces it; the copy
	 * constructor carries over the source's value instead.
	 */
	public static final String DEFAULT_GLOBAL_ORGANIZATION_ID = "globalOrgId_e8c18b36-2352-4d0f-a5d8-95f7d21cdc6b";

	/**
	 * SYSTEMDEFINEDPROPERTY and USERDEFINEDPROPERTY force support on, and SYSTEMDEFINEDPROPERTY
	 * also forces editing off; BUSSINESSPROPERTY, the default, adds no rule.
	 */
	public enum SupportedPropertyType {

		BUSSINESSPROPERTY, USERDEFINEDPROPERTY, SYSTEMDEFINEDPROPERTY
	}

	private String name = null;
	private String id = null;
	private List<String> businessType = null;
	private List<String> hiddenBusinessType = null;
	private SystemDataType dataType = SystemDataType.STRING;
	private boolean isPrimaryKey = false;
	private boolean isRowId = false;
	private String description = null;

	private boolean filterable = true;
	private boolean isVisible = true;
	private boolean isUserEnabled = true;
	private boolean isMultiValue = false;
	private String displayColumn = null;
	private String formulaModel = null;
	private String alertState = null;
	private boolean isSupported = true;
	private String storageColumnId = null;
	private SupportedPropertyType propertyType = SupportedPropertyType.BUSSINESSPROPERTY;
	private String customColumnModel = null;
	private boolean isEditable = true;
	private String organizationId = DEFAULT_GLOBAL_ORGANIZATION_ID;

	/**
	 * Gives identity, type, key and support details for logging; visibility, editing and
	 * organization are not included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ID:").append(id).append(", Name:").append(name).append(", IsPrimary:").append(isPrimaryKey).append(", isRowId:")
				.append(isRowId).append(", DataType:").append(dataType).append(", BussType:").append(businessType).append(", Desc:")
				.append(getDescription()).append(", FormulaModel:").append(formulaModel).append("ColumnAlertState:").append(alertState)
				.append(", isSupported:").append(isSupported).append(", StorageColumnId:").append(storageColumnId);

		return builder.toString();
	}

	/**
	 * Goes through the setters, so line breaks are stripped from the name and the passed business
	 * type list is normalized in place. Because setDataType runs before setVisible, a GEOPOINT
	 * type makes the visibility argument be ignored.
	 */
	public DSTProperty(final String id, final String name, final SystemDataType dataType, final boolean isPrimaryKey,
			final String description, final List<String> businessType, boolean isVisible) {

		this.id = id;
		this.setName(name);
		this.setDataType(dataType);
		this.isPrimaryKey = isPrimaryKey;
		this.setDescription(description);
		this.setBusinessType(businessType);
		this.setVisible(isVisible);
		this.propertyType = SupportedPropertyType.BUSSINESSPROPERTY;
		// Runs last so the editable rule sees the primary key and property type already set; with
		// isPrimaryKey true, false is stored.
		this.setEditable(true);

	}

	public DSTProperty(final String id, final String name, final SystemDataType dataType, final boolean isPrimaryKey) {

		this.id = id;
		this.setName(name);
		this.setDataType(dataType);
		this.isPrimaryKey = isPrimaryKey;
		this.propertyType = SupportedPropertyType.BUSSINESSPROPERTY;
		this.setEditable(true);
	}

	/**
	 * Copies most fields directly, so the source's flag combination is kept without the setter
	 * rules. Both business type lists are copied into new ArrayLists before they are normalized,
	 * which leaves the source's lists untouched.
	 */
	public DSTProperty(final DSTProperty dstProperty) {

		if (dstProperty == null) {

			throw new IllegalArgumentException("Can not create copy constructor for null object.");
		}
		this.name = dstProperty.getName();
		this.id = dstProperty.getId();
		if (dstProperty.getBusinessType() != null) {

			this.setBusinessType(new ArrayList<>(dstProperty.getBusinessType()));

		}

		if (dstProperty.getHiddenBusinessType() != null) {

			this.setHiddenBusinessType(new ArrayList<>(dstProperty.getHiddenBusinessType()));

		}
		this.dataType = dstProperty.getDataType();
		this.isPrimaryKey = dstProperty.getIsPrimaryKey();
		this.description = dstProperty.description;
		this.filterable = dstProperty.getFilterable();
		this.isVisible = dstProperty.getIsVisible();
		this.isUserEnabled = dstProperty.getisUserEnabled();
		this.isMultiValue = dstProperty.getisMultiValue();
		this.displayColumn = dstProperty.displayColumn;
		this.formulaModel = dstProperty.formulaModel;
		this.alertState = dstProperty.alertState;
		this.customColumnModel = dstProperty.getCustomColumnModel();
		this.propertyType = dstProperty.propertyType;
		this.isSupported = dstProperty.isSupported;
		this.storageColumnId = dstProperty.storageColumnId;
		this.isRowId = dstProperty.isRowId;
		this.organizationId = dstProperty.organizationId;
		// Runs after isRowId, isPrimaryKey and propertyType are copied, so the editable rule is
		// checked again against them.
		this.setEditable(dstProperty.isEditable);

	}

	public DSTProperty() {

	}

	public SupportedPropertyType getPropertyType() {
		return propertyType;
	}

	/**
	 * Moving to BUSSINESSPROPERTY changes no other flag, so support and editing values set earlier
	 * stay as they were.
	 */
	public void setPropertyType(final SupportedPropertyType propertyType) {
		this.propertyType = propertyType;
		if ((SupportedPropertyType.SYSTEMDEFINEDPROPERTY == this.propertyType)
				|| (SupportedPropertyType.USERDEFINEDPROPERTY == this.propertyType)) {
			this.setSupported(true);

			if (SupportedPropertyType.SYSTEMDEFINEDPROPERTY == this.propertyType) {
				this.setEditable(false);
			}

		}
	}

	public String getFormulaModel() {
		return formulaModel;
	}

	public String getAlertState() {
		return alertState;
	}

	public void setAlertState(String alertState) {
		this.alertState = alertState;
	}

	public void setFormulaModel(final String formulaModel) {
		this.formulaModel = formulaModel;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		String tempName = name;

		// replaceAll takes a regex, but neither pattern has metacharacters, so both match
		// literally; a null name is stored as null.
		if (tempName != null && tempName.contains(DSTProperty.LF_CHARACTER)) {
			tempName = tempName.replaceAll(DSTProperty.LF_CHARACTER, "");
		}

		if (tempName != null && tempName.contains(DSTProperty.NEWLINE_CHARACTER)) {
			tempName = tempName.replaceAll(DSTProperty.NEWLINE_CHARACTER, "");
		}

		this.name = tempName;
	}

	public SystemDataType getDataType() {
		return this.dataType;
	}

	public void setDataType(final SystemDataType dataType) {
		// Switching away from GEOPOINT does not restore visibility; setVisible must be called
		// again afterwards.
		this.dataType = dataType;
		if (this.dataType == SystemDataType.GEOPOINT) {
			this.setVisible(false);
		}

	}

	public boolean getIsPrimaryKey() {
		return this.isPrimaryKey;
	}

	/**
	 * setSupported(true) runs even when the flag is cleared, so setPrimaryKey(false) on an
	 * unsupported property makes it supported again but leaves it hidden.
	 */
	public void setPrimaryKey(final boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
		if (this.isPrimaryKey) {
			this.setEditable(false);
		}
		this.setSupported(true);
	}

	public boolean getIsRowId() {
		return this.isRowId;
	}

	/**
	 * Clearing the flag does not make the property editable again; setEditable(true) has to be
	 * called afterwards.
	 */
	public void setRowId(final boolean isRowId) {
		this.isRowId = isRowId;
		if (this.isRowId) {
			this.setEditable(false);
		}
	}

	public List<String> getBusinessType() {
		return this.businessType;
	}

	/**
	 * This method is used to set the business type list.
	 * 
	 * <br>
	 * Each business type is trimmed and converted to upper case; null or blank
	 * entries are removed from the given list and duplicates are dropped. An
	 * empty result is stored as null.
	 * 
	 * @param businessType
	 */
	public void setBusinessType(final List<String> businessType) {
		if (businessType == null || businessType.isEmpty()) {

			this.businessType = null;
			return;
		}

		// Trace of ["a ", "", null, "b"]: index 0 becomes "A". The blank at 1 is removed and the
		// index steps back, so null, now at 1, is checked and removed, and then "b" becomes "B".
		// The list must support set, and remove when blanks occur, or an
		// UnsupportedOperationException is thrown.
		for (int index = 0; index < businessType.size(); index++) {
			String businessTypeValue = businessType.get(index);
			if (businessTypeValue == null || businessTypeValue.trim().isEmpty()) {

				businessType.remove(index);
				index = index - 1;
			} else {

				// Upper-casing happens before trimming and uses the default locale.
				businessType.set(index, businessTypeValue.toUpperCase().trim());
			}
		}

		if (businessType.isEmpty()) {

			this.businessType = null;
			return;
		}

		// The HashSet merges entries such as " x" and "X", both "X" by now, but the stored order
		// need not match the input's.
		Set<String> uniqueBST = new HashSet<>(businessType);
		this.businessType = new ArrayList<>(uniqueBST);
	}

	public List<String> getHiddenBusinessType() {

		return this.hiddenBusinessType;
	}

	/**
	 * Applies the same cleanup as setBusinessType to the separate hidden list, including changing
	 * the caller's list in place.
	 */
	public void setHiddenBusinessType(final List<String> hiddenBusinessType) {

		if (hiddenBusinessType == null || hiddenBusinessType.isEmpty()) {

			this.hiddenBusinessType = null;
			return;
		}

		for (int index = 0; index < hiddenBusinessType.size(); index++) {
			String businessTypeValue = hiddenBusinessType.get(index);
			if (businessTypeValue == null || businessTypeValue.trim().isEmpty()) {

				hiddenBusinessType.remove(index);
				index = index - 1;
			} else {

				hiddenBusinessType.set(index, businessTypeValue.toUpperCase().trim());
			}
		}

		if (hiddenBusinessType.isEmpty()) {

			this.hiddenBusinessType = null;
			return;
		}

		Set<String> uniqueBST = new HashSet<>(hiddenBusinessType);
		this.hiddenBusinessType = new ArrayList<>(uniqueBST);
	}

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public boolean getFilterable() {
		return this.filterable;
	}

	public void setFilterable(final boolean filterable) {
		this.filterable = filterable;
	}

	public boolean getIsVisible() {
		return this.isVisible;
	}

	/**
	 * Example: for a GEOPOINT or unsupported property, setVisible(true) stores false; the argument
	 * is used only in other cases.
	 */
	public void setVisible(final boolean isVisible) {
		if (this.isSupported == false || this.dataType == SystemDataType.GEOPOINT) {
			this.isVisible = false;
		} else {
			this.isVisible = isVisible;
		}

	}

	public boolean getisUserEnabled() {
		return this.isUserEnabled;
	}

	public void setUserEnabled(final boolean isUserEnabled) {
		this.isUserEnabled = isUserEnabled;
	}

	public boolean getisMultiValue() {
		return this.isMultiValue;
	}

	public void setMultiValue(final boolean isMultiValue) {
		this.isMultiValue = isMultiValue;
	}

	public String getDisplayColumn() {
		return this.displayColumn;
	}

	public void setDisplayColumn(final String displayColumn) {
		this.displayColumn = displayColumn;
	}

	public boolean isSupported() {
		return this.isSupported;
	}

	/**
	 * For a primary key or a system- or user-defined property, setSupported(false) still stores
	 * true. Marking a property unsupported also hides it, while marking it supported again leaves
	 * it hidden until setVisible is called.
	 */
	public void setSupported(final boolean isSupported) {
		this.isSupported = isSupported;

		if (this.isPrimaryKey == true || this.propertyType == SupportedPropertyType.SYSTEMDEFINEDPROPERTY
				|| this.propertyType == SupportedPropertyType.USERDEFINEDPROPERTY) {
			this.isSupported = true;
		}

		if (this.isSupported == false) {
			this.isVisible = false;
		}
	}

	public void setStorageColumnId(final String storageColumnId) {
		this.storageColumnId = storageColumnId;
	}

	public String getStorageColumnId() {
		return this.storageColumnId;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {

		out.defaultWriteObject();
	}

	/**
	 * Called by Java deserialization; only businessType is normalized again, while
	 * hiddenBusinessType and the flags are kept as read from the stream.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		in.defaultReadObject();

		/*
		 * Normalize the deserialized business types, since the stored list may
		 * contain blank, duplicate or non upper case entries
		 */

		this.setBusinessType(this.businessType);

	}

	public String getCustomColumnModel() {
		return customColumnModel;
	}

	public void setCustomColumnModel(final String customColumnModel) {
		this.customColumnModel = customColumnModel;
	}

	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * The argument is kept only when the property is not a row id, not a primary key and not
	 * system-defined; otherwise false is stored.
	 */
	public void setEditable(final boolean isEditable) {
		this.isEditable = isEditable;

		if (this.isRowId || this.isPrimaryKey || this.propertyType == SupportedPropertyType.SYSTEMDEFINEDPROPERTY) {
			this.isEditable = false;
		}
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(final String organizationId) {
		this.organizationId = organizationId;
	}

}
