package com.dorvitra.platformsdk.datastore;

import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.index.common.DataSetInsertOtherInfo;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.Message;
import com.dorvitra.platformsdk.businesstypes.SystemDataType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mutable holder for the inputs of one formatting and validation pass. Setters keep the references
 * they get, so lists, maps and sets stay shared with the caller, and later changes on either side
 * show on both. Nothing has a default: unset objects stay null and the flags stay false, so
 * readers have to handle null.
 */
public class FormatAndValidationInput {

  private List<Map<String, Object>> records;
  private Map<String, String> metaRecord;
  private Message message;
  private Map<String, SystemDataType> columnValuesNeedToFormat;
  private boolean datatypeStrictCheckEnabled;
  private DataSetInsertOtherInfo otherInfo;
  private boolean addSystemColumns;
  private List<DSTProperty> dstProperties;
  /**
   * The accessors are named isUpdate and setUpdate, the bean form for a boolean property.
   */
  private boolean isUpdate;
  /**
   * No copy or null check happens for filters, securityRules or selectedColumns. A null collection
   * and an empty one reach readers as different values.
   */
  private List<FilterQuery> filters;
  private List<FilterQuery> securityRules;
  private Set<String> selectedColumns;

  /**
   * @return the records
   */
  public List<Map<String, Object>> getRecords() {
    return records;
  }

  /**
   * @param records the records to set
   */
  public void setRecords(List<Map<String, Object>> records) {
    this.records = records;
  }

  /**
   * @return the metaRecord
   */
  public Map<String, String> getMetaRecord() {
    return metaRecord;
  }

  /**
   * @param metaRecord the metaRecord to set
   */
  public void setMetaRecord(Map<String, String> metaRecord) {
    this.metaRecord = metaRecord;
  }

  /**
   * @return the message
   */
  public Message getMessage() {
    return message;
  }

  /**
   * @param message the message to set
   */
  public void setMessage(Message message) {
    this.message = message;
  }

  /**
   * @return the columnValuesNeedToFormat
   */
  public Map<String, SystemDataType> getColumnValuesNeedToFormat() {
    return columnValuesNeedToFormat;
  }

  /**
   * @param columnValuesNeedToFormat the columnValuesNeedToFormat to set
   */
  public void setColumnValuesNeedToFormat(Map<String, SystemDataType> columnValuesNeedToFormat) {
    this.columnValuesNeedToFormat = columnValuesNeedToFormat;
  }

  /**
   * @return the datatypeStrictCheckEnabled
   */
  public boolean isDatatypeStrictCheckEnabled() {
    return datatypeStrictCheckEnabled;
  }

  /**
   * @param datatypeStrictCheckEnabled the datatypeStrictCheckEnabled to set
   */
  public void setDatatypeStrictCheckEnabled(boolean datatypeStrictCheckEnabled) {
    this.datatypeStrictCheckEnabled = datatypeStrictCheckEnabled;
  }

  /**
   * @return the otherInfo
   */
  public DataSetInsertOtherInfo getOtherInfo() {
    return otherInfo;
  }

  /**
   * @param otherInfo the otherInfo to set
   */
  public void setOtherInfo(DataSetInsertOtherInfo otherInfo) {
    this.otherInfo = otherInfo;
  }

  /**
   * @return the addSystemColumns
   */
  public boolean isAddSystemColumns() {
    return addSystemColumns;
  }

  /**
   * @param addSystemColumns the addSystemColumns to set
   */
  public void setAddSystemColumns(boolean addSystemColumns) {
    this.addSystemColumns = addSystemColumns;
  }

  /**
   * @return the dstProperties
   */
  public List<DSTProperty> getDstProperties() {
    return dstProperties;
  }

  /**
   * @param dstProperties the dstProperties to set
   */
  public void setDstProperties(List<DSTProperty> dstProperties) {
    this.dstProperties = dstProperties;
  }

  /**
   * @return the isUpdate
   */
  public boolean isUpdate() {
    return isUpdate;
  }

  /**
   * @param isUpdate the isUpdate to set
   */
  public void setUpdate(boolean isUpdate) {
    this.isUpdate = isUpdate;
  }

  public List<FilterQuery> getFilters() {
    return filters;
  }

  public void setFilters(List<FilterQuery> filters) {
    this.filters = filters;
  }

  public List<FilterQuery> getSecurityRules() {
    return securityRules;
  }

  public void setSecurityRules(List<FilterQuery> securityRules) {
    this.securityRules = securityRules;
  }

  public Set<String> getSelectedColumns() {
    return selectedColumns;
  }

  public void setSelectedColumns(Set<String> selectedColumns) {
    this.selectedColumns = selectedColumns;
  }

}
