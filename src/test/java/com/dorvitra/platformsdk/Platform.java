package com.dorvitra.platformsdk;

import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The test JVM is one service, the requester, initialized and started once for the whole run,
 * with the service registry stand-in and the replier peer as child JVMs; all end with the run.
 */
public class Platform implements BeforeAllCallback, ExtensionContext.Store.CloseableResource {

	public static final String REQUESTER = "com.dorvitra.test.requester";
	public static final TestService SERVICE = new TestService();
	private static final List<Process> CHILDREN = new ArrayList<>();
	private static PlatformSDKInterface sdk;

	public static PlatformSDKInterface sdk() {
		return sdk;
	}

	/**
	 * An operation request from this service to the replier peer, with INLINE parameters given as
	 * name, value, name, value...
	 */
	public static OperationRequest request(String operation, String... parameters) {
		OperationRequest request = new OperationRequest();
		request.setRequesterServiceID(REQUESTER);
		request.setReplierServiceID(TestService.REPLIER);
		request.setOperationID(operation);
		request.setExpirationPeriod(30000);
		List<OperationRequestParameters> list = new ArrayList<>();
		for (int i = 0; i < parameters.length; i += 2) {
			list.add(new OperationRequestParameters(parameters[i],
					OperationRequestParameters.RequestParameterSourceType.INLINE, parameters[i + 1]));
		}
		if (!list.isEmpty()) {
			request.setOperationParameters(list);
		}
		return request;
	}

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		synchronized (Platform.class) {
			if (null != sdk) {
				return;
			}
			context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).put(Platform.class, this);
			start("serviceregistry", "ServiceRegistryService started", "com.dorvitra.service.ServiceRegistryService",
					"stubs/config/serviceregistry/PCA_Configuration.xml");
			start("rsstore", "RsStoreService started", "com.dorvitra.service.RsStoreService",
					"stubs/config/rsstore/PCA_Configuration.xml");
			start("rbac", "AccessControlService started", "com.dorvitra.service.AccessControlService",
					"stubs/config/rbac/PCA_Configuration.xml");
			start("replier", TestService.REPLIER + " started", TestService.class.getName(), TestService.REPLIER,
					"src/test/resources/replier/PCA_Configuration.xml");
			sdk = PlatformSDKFactory.getPlatformChannelAdapter();
			sdk.initialize(REQUESTER, "src/test/resources/requester/PCA_Configuration.xml", SERVICE, SERVICE);
			sdk.start();
		}
	}

	@Override
	public void close() throws Exception {
		try {
			sdk.stop();
			sdk.deInitialize();
		} finally {
			for (Process child : CHILDREN) {
				child.destroy();
				child.waitFor(30, TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Runs a main class of the test class path in a child JVM, its output in target/NAME.log.
	 */
	static Process run(String name, String mainClass, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target", name + ".log")).start();
	}

	/**
	 * Whether a child JVM ends by itself within 90 seconds; one that does not is killed.
	 */
	static boolean ends(Process child) throws InterruptedException {
		if (child.waitFor(90, TimeUnit.SECONDS)) {
			return true;
		}
		child.destroyForcibly();
		return false;
	}

	/**
	 * The output a child JVM has written so far.
	 */
	static String output(String name) throws IOException {
		return Files.readString(new File("target", name + ".log").toPath());
	}

	private static void start(String name, String readyLine, String mainClass, String... args) throws Exception {
		Process child = run(name, mainClass, args);
		CHILDREN.add(child);
		long deadline = System.currentTimeMillis() + 60000;
		while (!output(name).contains(readyLine)) {
			if (!child.isAlive() || System.currentTimeMillis() > deadline) {
				throw new IllegalStateException(name + " did not start, see target/" + name + ".log");
			}
			Thread.sleep(200);
		}
	}
}
