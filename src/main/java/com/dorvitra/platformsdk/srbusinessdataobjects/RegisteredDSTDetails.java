/*
 * Pairs DST details with a flag saying whether they may be updated dynamically. The details can be
 * replaced later, but the flag is fixed once the object is constructed.
 */
package com.dorvitra.platformsdk.srbusinessdataobjects;

import com.dorvitra.platformsdk.businesstypes.DSTDetails;

public class RegisteredDSTDetails {
	private DSTDetails dstDetails = null;
	/**
	 * The Boolean.TRUE initializer is unboxed and then always overwritten by the constructor
	 * argument.
	 */
	private boolean isEligibleForDynamicUpdation = Boolean.TRUE;

	public RegisteredDSTDetails(final DSTDetails dstDetails, final boolean isEligibleForDynamicUpdation) {
		this.dstDetails = dstDetails;
		this.isEligibleForDynamicUpdation = isEligibleForDynamicUpdation;
	}

	/**
	 * @return the dstDetails
	 */
	public DSTDetails getDstDetails() {
		return dstDetails;
	}

	/**
	 * @param dstDetails the dstDetails to set
	 */
	public void setDstDetails(DSTDetails dstDetails) {
		this.dstDetails = dstDetails;
	}

	/**
	 * @return the isEligibleForDynamicUpdation
	 */
	public boolean getEligibleForDynamicUpdation() {
		return isEligibleForDynamicUpdation;
	}
}
