// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.common;

/**
 * Information about the operation that inserts records into a data set.
 */
public class DataSetInsertOtherInfo {

	private ICLConstants.TransferDataSetMode mode;
	private String operationInstanceId;
	private long operationStartTime;
	private String parentOperationId;

	public DataSetInsertOtherInfo() {
	}

	public ICLConstants.TransferDataSetMode getMode() {
		return mode;
	}

	public void setMode(ICLConstants.TransferDataSetMode mode) {
		this.mode = mode;
	}

	public String getOperationInstanceId() {
		return operationInstanceId;
	}

	public void setOperationInstanceId(String operationInstanceId) {
		this.operationInstanceId = operationInstanceId;
	}

	public long getOperationStartTime() {
		return operationStartTime;
	}

	public void setOperationStartTime(long operationStartTime) {
		this.operationStartTime = operationStartTime;
	}

	public String getParentOperationId() {
		return parentOperationId;
	}

	public void setParentOperationId(String parentOperationId) {
		this.parentOperationId = parentOperationId;
	}
}
