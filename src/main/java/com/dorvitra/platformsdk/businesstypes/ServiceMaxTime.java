package com.dorvitra.platformsdk.businesstypes;

/**
 * <p>
 * Title: ServiceMaxTime
 * </p>
 * <p>
 * Description: Enclosed details of service level time-out properties (max. wait
 * time for asynchronous and synchronous operations) in this class.
 * </p>
 */
public class ServiceMaxTime {

	/**
	 * Maximum time to wait for synchronous operation to finish.
	 */
	private long syncOperationMaxTime = 0;

	/** Maximum time to wait for asynchronous operation to finish. */
	private long asyncOperationMaxTime = 0;

	/**
	 * Returns maximum time to wait for synchronous operation to finish
	 * 
	 * @return synchronous operation maximum time
	 */
	public long getSyncOperationMaxTime() {
		// Zero until set. This class gives no unit and no special meaning to zero.
		return syncOperationMaxTime;
	}

	/**
	 * Sets maximum time to wait for synchronous operation to finish
	 * 
	 * @param syncOperationMaxTime
	 *            synchronous operation maximum time
	 */
	public void setSyncOperationMaxTime(long syncOperationMaxTime) {
		// Any long is accepted, including zero and negative values; nothing is checked here.
		this.syncOperationMaxTime = syncOperationMaxTime;
	}

	/**
	 * Returns maximum time to wait for asynchronous operation to finish
	 * 
	 * @return asynchronous operation maximum time
	 */
	public long getAsyncOperationMaxTime() {
		return asyncOperationMaxTime;
	}

	/**
	 * Sets maximum time to wait for asynchronous operation to finish
	 * 
	 * @param asyncOperationMaxTime
	 *            asynchronous operation maximum time
	 */
	public void setAsyncOperationMaxTime(long asyncOperationMaxTime) {
		// Stored unchecked, like the sync value; zero and negative values pass through.
		this.asyncOperationMaxTime = asyncOperationMaxTime;
	}
}
