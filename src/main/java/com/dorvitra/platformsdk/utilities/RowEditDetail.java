/*
 * Jackson-bound record of which columns were edited in a row, held as a set of column names.
 * Unknown JSON properties are ignored, and the set stays null until it is set.
 */
package com.dorvitra.platformsdk.utilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RowEditDetail {

    private Set<String> editedColumnList = null;

    public Set<String> getEditedColumnList() {
	return this.editedColumnList;
    }

    public void setEditedColumnList(Set<String> editedColumnList) {
	this.editedColumnList = editedColumnList;
    }
}
