/*
 * Holds the JSON description of an uploaded data file as read by Jackson: the mapper fills each
 * field through its setter, and the class has no logic beyond storing and returning values.
 * Unknown JSON keys are skipped rather than failing the read.
 */
package com.dorvitra.platformsdk.utilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Uploaded Data Response Model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadedDataResponseModel {

    /**
     * String fields stay null when their key is absent from the JSON.
     */
    private String metaFilePath;
    private String fileName;
    private String label;
    private String definedBy;
    private String description;
    /**
     * These primitive timestamps read as 0 when the key is absent, so a stored 0 cannot be told
     * apart from a missing value.
     */
    private long dstcreatetime = 0;
    private long dstlastupdatetime = 0;
    private String dstId;
    private String userId;
    /**
     * Jackson names this property from the accessor pair below, so the JSON key is headerExists,
     * not isHeaderExists.
     */
    private boolean isHeaderExists = false;

    public boolean isHeaderExists() {
        return isHeaderExists;
    }

    public void setHeaderExists(boolean headerExists) {
        isHeaderExists = headerExists;
    }

    public String getMetaFilePath() {
        return metaFilePath;
    }

    public void setMetaFilePath(String metaFilePath) {
        this.metaFilePath = metaFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDefinedBy() {
        return definedBy;
    }

    public void setDefinedBy(String definedBy) {
        this.definedBy = definedBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDstId() {
        return dstId;
    }

    public void setDstId(String dstId) {
        this.dstId = dstId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getDstcreatetime() {
        return dstcreatetime;
    }

    public void setDstcreatetime(long dstcreatetime) {
        this.dstcreatetime = dstcreatetime;
    }

    public long getDstlastupdatetime() {
        return dstlastupdatetime;
    }

    public void setDstlastupdatetime(long dstlastupdatetime) {
        this.dstlastupdatetime = dstlastupdatetime;
    }
}
