// Stand-in for the group host program: it runs several services in one JVM, each with its own
// copy of the SDK, around the GroupServiceRegistry stand-in.
package com.dorvitra.commuicator;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the programs given as {@code MAIN ARG... [-- MAIN ARG...]...} one after the other, each
 * in its own class loader, prints the messages the group's registry delivered in the VM, and
 * ends. A program's main should return once its service is started. The SDK keeps one manager
 * and static settings per class loader, so each program loads its own com.dorvitra classes from
 * the class path; only the message, DST and utility classes listed below, the group interfaces,
 * the host's own and what the registry hands out are shared. A program that fails ends the host.
 */
public final class GroupHost {

	private static final Logger LOGGER = LoggerFactory.getLogger(GroupHost.class);

	/** The message, DST and utility classes, and the connection manager the registry hands out. */
	private static final Set<String> SHARED = Set.of("com.dorvitra.index.provider.es.ElasticConnectionManager",
			"com.dorvitra.platformsdk.businesstypes.BusinessTypes",
			"com.dorvitra.platformsdk.businesstypes.DataQuery",
			"com.dorvitra.platformsdk.businesstypes.DSTComparer",
			"com.dorvitra.platformsdk.businesstypes.DSTDefinitionUpdatedEvent",
			"com.dorvitra.platformsdk.businesstypes.DSTDetails",
			"com.dorvitra.platformsdk.businesstypes.DSTProperty",
			"com.dorvitra.platformsdk.businesstypes.DSTPropertyMismatchException",
			"com.dorvitra.platformsdk.businesstypes.DuplicateDSTPropertyExist",
			"com.dorvitra.platformsdk.businesstypes.Message",
			"com.dorvitra.platformsdk.businesstypes.MessageEntry",
			"com.dorvitra.platformsdk.businesstypes.MessageHeaderBodyKeys",
			"com.dorvitra.platformsdk.businesstypes.MessageSerializable",
			"com.dorvitra.platformsdk.businesstypes.OperationRequestParameters",
			"com.dorvitra.platformsdk.businesstypes.SystemDataType",
			"com.dorvitra.platformsdk.utilities.DateTimeHelper",
			"com.dorvitra.platformsdk.utilities.DSTUtility",
			"com.dorvitra.platformsdk.utilities.OrganizationIdCache",
			"com.dorvitra.platformsdk.utilities.Serialize_JSON",
			"com.dorvitra.platformsdk.utilities.SHAEncryptionUtility");

	private GroupHost() {
	}

	public static void main(String[] args) {
		int status = 0;
		try {
			run(args);
		} catch (Exception ex) {
			LOGGER.error("The group host failed", ex);
			status = 1;
		}
		System.exit(status);
	}

	/**
	 * Runs the programs, each in a class loader of its own, then prints the in-VM deliveries.
	 */
	private static void run(String[] args) throws Exception {
		GroupServiceRegistry registry = GroupServiceRegistry.start();
		ClassLoader shared = new ClassLoader(GroupHost.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!isShared(name)) {
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}
		};
		List<URL> classPath = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(entry).toURI().toURL());
		}
		int start = 0;
		while (start < args.length) {
			int end = start;
			while (end < args.length && !"--".equals(args[end])) {
				end++;
			}
			ClassLoader loader = new ServiceClassLoader(classPath.toArray(new URL[0]), shared);
			Thread.currentThread().setContextClassLoader(loader);
			Method main = Class.forName(args[start], true, loader).getMethod("main", String[].class);
			main.invoke(null, (Object) Arrays.copyOfRange(args, start + 1, end));
			start = end + 1;
		}
		for (String delivery : registry.deliveries()) {
			System.out.println("in-VM: " + delivery);
		}
	}

	/**
	 * Whether all services share the class: anything outside com.dorvitra, the group host's and
	 * the group interfaces' packages, and the SHARED classes with their nested classes.
	 */
	private static boolean isShared(String name) {
		int nested = name.indexOf('$');
		return !name.startsWith("com.dorvitra.") || name.startsWith("com.dorvitra.commuicator.")
				|| name.startsWith("com.dorvitra.groupcommunicator.")
				|| SHARED.contains(nested < 0 ? name : name.substring(0, nested));
	}

	/**
	 * The class loader of one service: the com.dorvitra classes it does not share come from the
	 * class path, its own copy; everything else from the shared loader.
	 */
	private static final class ServiceClassLoader extends URLClassLoader {

		ServiceClassLoader(URL[] classPath, ClassLoader shared) {
			super(classPath, shared);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (isShared(name)) {
				return super.loadClass(name, resolve);
			}
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (null == loaded) {
					loaded = findClass(name);
				}
				if (resolve) {
					resolveClass(loaded);
				}
				return loaded;
			}
		}
	}
}
