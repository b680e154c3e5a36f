/*
 * Drives one SDK instance through each lifecycle call in a child JVM, printing for each step its
 * label with done or the simple name of the exception, so a parent test can read the log.
 * Out-of-order calls are made between the valid ones. With a second argument it also starts, asks
 * the registry for its own endpoint, asks that replier for a sum, then stops.
 */
package com.dorvitra.platformsdk;

import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.util.List;

/**
 * A service's whole life, run in a child JVM with the settings given: it prints what each step
 * gives, and its process must end by itself after deInitialize.
 */
public class LifecycleProgram {

	/**
	 * Id this service registers under; ServiceLifecycleTest looks for it after "linked " in the
	 * printed output.
	 */
	static final String SERVICE_ID = "com.dorvitra.test.lifecycle";

	/**
	 * Like Runnable but allowed to throw checked exceptions, so SDK calls fit as method
	 * references.
	 */
	interface Step {
		void run() throws Exception;
	}

	public static void main(String[] args) throws Exception {
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		TestService service = new TestService();
		report("start before initialize", sdk::start);
		report("stop before initialize", sdk::stop);
		report("initialize from a missing file",
				() -> sdk.initialize(SERVICE_ID, "target/missing/PCA_Configuration.xml", service, service));
		// This initialize is not wrapped in report, so a failure here ends main with the
		// exception.
		sdk.initialize(SERVICE_ID, args[0], service, service);
		System.out.println("linked " + sdk.getLinkedServiceId());
		report("initialize twice", () -> sdk.initialize(SERVICE_ID, args[0], service, service));
		report("start", sdk::start);
		// With only one argument, stop is never called before deInitialize.
		if (args.length > 1) {
			report("start twice", sdk::start);
			report("deInitialize while started", sdk::deInitialize);
			OperationResponse registered = sdk.performSyncOperation(request("getendpointdetails",
					"endpointDetailsRequest", "{\"serviceID\":\"" + SERVICE_ID + "\"}",
					"com.dorvitra.service.ServiceRegistryService"));
			System.out.println("registered " + registered.getOperationResponseData());
			OperationResponse sum = sdk.performSyncOperation(request("sum", "a", "2", args[1]));
			System.out.println("sum " + sum.getOperationResponseData());
			report("stop", sdk::stop);
			report("stop twice", sdk::stop);
		}
		report("deInitialize", sdk::deInitialize);
		report("deInitialize twice", sdk::deInitialize);
	}

	/**
	 * Always adds b=3 after the given parameter, so a sum with a=2 prints sum 5.
	 */
	static OperationRequest request(String operation, String name, String value, String replier) {
		OperationRequest request = new OperationRequest();
		request.setRequesterServiceID(SERVICE_ID);
		request.setReplierServiceID(replier);
		request.setOperationID(operation);
		request.setExpirationPeriod(30000);
		request.setOperationParameters(List.of(
				new OperationRequestParameters(name, OperationRequestParameters.RequestParameterSourceType.INLINE, value),
				new OperationRequestParameters("b", OperationRequestParameters.RequestParameterSourceType.INLINE, "3")));
		return request;
	}

	private static void report(String label, Step step) {
		try {
			step.run();
			System.out.println(label + ": done");
		} catch (Exception ex) {
			System.out.println(label + ": " + ex.getClass().getSimpleName());
		}
	}
}
