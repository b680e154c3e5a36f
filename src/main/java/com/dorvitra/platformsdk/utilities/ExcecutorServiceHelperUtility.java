/*
 * Static helpers that express load as a percentage of capacity, counting the request about to be
 * added.
 */
package com.dorvitra.platformsdk.utilities;

import java.util.concurrent.ThreadPoolExecutor;

public class ExcecutorServiceHelperUtility {

	private ExcecutorServiceHelperUtility() {
		super();
	}

	public static float returnActiveThreadPercentage(ThreadPoolExecutor requestExecutor) {
		// The one added is the incoming task: 3 active threads with a maximum of 4 gives
		// (3+1)/4*100 = 100.
		return ((float) (requestExecutor.getActiveCount() + 1) / requestExecutor.getMaximumPoolSize()) * 100;
	}

	public static float returnProcessingThreadPercentage(int currentProcessingRequestCount, int maximumParallelRequestToProcess) {

		return ((float) (currentProcessingRequestCount + 1) / maximumParallelRequestToProcess) * 100;
	}
}
