/*
 * String constants for the error codes the platform SDK reports, grouped by number range into
 * communication, generic, rejection and abort, data transfer, sync timeout and stop interrupt, and
 * data query codes.
 */
package com.dorvitra.platformsdk.utilities;

public class PlatformSDKErrorCodes {

	public static final String COMMUNICATION_ERROR = "PSEC_1000";
	public static final String GENERIC_ERROR = "PSEC_0";
	public static final String REQUEST_REJECTED = "PESC_2000";

	public static final String SYSTEM_ABORT = "PESC_2001";
	public static final String DATATRANSFER_ERROR = "PSEC_3000";
	public static final String SYNC_TIMEOUT_ERROR = "PSEC_4000";
	public static final String PLATFORM_STOP_INTERRUPT = "PSEC_4001";
	public static final String DATA_QUERY_ERROR = "PSEC_5000";

}
