/*
 * Jackson-bound holder of three string fields describing a data set, read through plain getters
 * and setters.
 */
package com.dorvitra.platformsdk.utilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped, so a response carrying extra fields still maps without an
 * error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSetDetailsResponseModel {
    
    private String dstId;

    public String getDstId() {
        return dstId;
    }

    public void setDstId(String dstId) {
        this.dstId = dstId;
    }

    private String dsid;
    private String dsTitle;
    
    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public String getDsTitle() {
        return dsTitle;
    }

    public void setDsTitle(String dsTitle) {
        this.dsTitle = dsTitle;
    }
}
