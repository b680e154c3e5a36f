/*
 * Pairs a DataQuery with a list of operation invocation ids that callers add and remove;
 * isOpInvocationIdListEmpty reports when every added id has been removed.
 */
package com.dorvitra.platformsdk.businesstypes;

import java.util.ArrayList;
import java.util.List;

public class DsQueryInfo {
	public DataQuery getDataQuery() {
		return dataQuery;
	}

	public void setDataQuery(DataQuery dataQuery) {
		this.dataQuery = dataQuery;
	}

	public boolean isOpInvocationIdListEmpty() {
		return opInvocationIdList.isEmpty();
	}

	public void addOpInvocationId(String invocationId) {
		this.opInvocationIdList.add(invocationId);
	}
    /**
     * The list keeps duplicates and this removes only one occurrence, so an id added twice must be
     * removed twice before the list is empty.
     */
    public void removeOpInvocationId(String invocationId) {
    	this.opInvocationIdList.remove(invocationId);
	}
	private DataQuery dataQuery;
	private List<String> opInvocationIdList;
	
	public DsQueryInfo() {
		opInvocationIdList = new ArrayList<String>();
	}
	
}
