package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Two services in one group host JVM: their operations and responses go through the in-VM
 * channel, the event one raises for the other still through the broker (the registry has no
 * way to publish), and the replier peer outside the group is reached over the network.
 */
@ExtendWith(Platform.class)
class GroupTest {

	private static final String A = "com.dorvitra.test.groupa";
	private static final String B = "com.dorvitra.test.groupb";

	@Test
	void groupedServicesOperateThroughTheVm() throws Exception {
		Process host = Platform.run("group", "com.dorvitra.commuicator.GroupHost",
				GroupService.class.getName(), B, "src/test/resources/groupb/PCA_Configuration.xml", "--",
				GroupService.class.getName(), A, "src/test/resources/groupa/PCA_Configuration.xml", B, TestService.REPLIER);
		assertTrue(Platform.ends(host), "the group host did not end, see target/group.log");
		String output = Platform.output("group");
		for (String line : new String[] { "sync sum from " + B + ": 5", "async sum from " + B + ": 9",
				"event from " + B + ": PAINTED", "sync sum from " + TestService.REPLIER + ": 2",
				"in-VM: OPERATION_REQUEST SYNC to " + B, "in-VM: OPERATION_RESPONSE SYNC to " + A,
				"in-VM: OPERATION_REQUEST ASYNC to " + B, "in-VM: OPERATION_RESPONSE ASYNC to " + A }) {
			assertTrue(output.contains(line), line + " missing in target/group.log:\n" + output);
		}
		assertFalse(output.contains("to " + TestService.REPLIER), output);
	}
}
