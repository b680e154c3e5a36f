/*
 * Runs LifecycleProgram once in a child JVM before the tests, and most tests check its printed
 * log. A second run uses settings whose registry answers failure, and one test asks for a sum
 * through the shared requester. The log is read once into a static field, so every test reads the
 * same text.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.Status;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Platform.class)
class ServiceLifecycleTest {

	/**
	 * Whole output of the first LifecycleProgram run, set by runLifecycle before any test runs.
	 */
	private static String lifecycle;

	/**
	 * A service with the shipped settings lives its whole life in a child JVM, which must end.
	 */
	@BeforeAll
	static void runLifecycle() throws Exception {
		// Passing the replier id as the second argument makes LifecycleProgram run the started
		// branch, including stop.
		Process child = Platform.run("lifecycle", LifecycleProgram.class.getName(),
				"src/main/resources/PCA_Configuration.xml", TestService.REPLIER);
		assertTrue(Platform.ends(child), "the process did not end after deInitialize");
		lifecycle = Platform.output("lifecycle");
	}

	@Test
	void serviceRegistersFindsAnotherAndEnds() {
		assertTrue(lifecycle.contains("linked " + LifecycleProgram.SERVICE_ID), lifecycle);
		assertTrue(lifecycle.contains("start: done"), lifecycle);
		// (?s) lets .* span newlines, so the port may appear anywhere after "registered {".
		assertTrue(lifecycle.matches("(?s).*registered \\{.*\"portNumber\":19101.*"), lifecycle);
		assertTrue(lifecycle.contains("sum 5"), lifecycle);
		assertTrue(lifecycle.contains("stop: done"), lifecycle);
		assertTrue(lifecycle.contains("deInitialize: done"), lifecycle);
	}

	@Test
	void callsOutOfOrderAreRefused() {
		for (String call : new String[] { "start before initialize", "stop before initialize", "initialize twice",
				"start twice", "deInitialize while started", "stop twice", "deInitialize twice" }) {
			assertTrue(lifecycle.contains(call + ": IllegalStateException"), call);
		}
	}

	@Test
	void unreadableSettingsFailInitialize() {
		assertTrue(lifecycle.contains("initialize from a missing file: PlatformSDKInitializeException"), lifecycle);
	}

	@Test
	void startFailsWhenTheRegistryAnswersFailure() throws Exception {
		// With only one argument, the program skips the started branch and deInitializes after the
		// failed start.
		Process child = Platform.run("noregistry", LifecycleProgram.class.getName(),
				"src/test/resources/nosr/PCA_Configuration.xml");
		assertTrue(Platform.ends(child), "the process did not end after deInitialize");
		assertTrue(Platform.output("noregistry").contains("start: PlatformSDKStartException"),
				Platform.output("noregistry"));
	}

	@Test
	void anotherServiceIsFoundThroughTheRegistry() throws Exception {
		OperationResponse response = Platform.sdk().performSyncOperation(Platform.request("sum", "a", "40", "b", "3"));
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		assertEquals("43", response.getOperationResponseData());
	}
}
