// Stand-in for the group host's service registry, the class the SDK looks up by reflection
// (package spelled "commuicator", as the SDK names it), written from the SDK's calls to it.
package com.dorvitra.commuicator;

import com.dorvitra.groupcommunicator.IGroupInVMChannel;
import com.dorvitra.groupcommunicator.IGroupServiceRegistry;
import com.dorvitra.index.provider.es.ElasticConnectionManager;
import com.dorvitra.platformsdk.businesstypes.Message;
import com.dorvitra.platformsdk.utilities.OrganizationIdCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The services of one group in this JVM, each by its lower-cased service ID with its in-VM
 * channel; a message for one of them is handed to its channel on the sender's thread. It also
 * holds what the group's services share: the connection managers and the organization-ID cache.
 */
public class GroupServiceRegistry implements IGroupServiceRegistry {

	private static final Logger LOGGER = LoggerFactory.getLogger(GroupServiceRegistry.class);

	/** The registry the SDK reads; null unless a group host runs in this JVM. */
	private static GroupServiceRegistry self = null;

	private final Map<String, IGroupInVMChannel> services = new ConcurrentHashMap<>();
	/** Each delivered message as "TYPE RESPONSE-TYPE to SERVICE", in order. */
	private final List<String> deliveries = new CopyOnWriteArrayList<>();
	private final ElasticConnectionManager dataNodeConnectionManager = new ElasticConnectionManager();
	private final ElasticConnectionManager metaNodeConnectionManager = new ElasticConnectionManager();
	private final OrganizationIdCache organizationIdCache = new OrganizationIdCache();

	/**
	 * Makes this JVM a group host: the SDKs created from now on find this registry.
	 */
	static synchronized GroupServiceRegistry start() {
		if (null == self) {
			self = new GroupServiceRegistry();
		}
		return self;
	}

	/**
	 * The messages delivered so far, as "TYPE RESPONSE-TYPE to SERVICE".
	 */
	List<String> deliveries() {
		return deliveries;
	}

	@Override
	public void registerService(String serviceName, Object serviceObject) {
		services.put(serviceName.toLowerCase(), (IGroupInVMChannel) serviceObject);
		LOGGER.info("'{}' joined the group", serviceName);
	}

	@Override
	public void deRegisterService(String serviceName) {
		services.remove(serviceName.toLowerCase());
	}

	@Override
	public boolean isRunningInSameGroup(String serviceName) {
		return null != serviceName && services.containsKey(serviceName.toLowerCase());
	}

	@Override
	public void sendMessage(String serviceName, Message message) throws Exception {
		IGroupInVMChannel channel = services.get(serviceName.toLowerCase());
		if (null == channel) {
			throw new IllegalArgumentException("Service not running in the group: " + serviceName);
		}
		deliveries.add(message.getType() + " " + message.getResponseType() + " to " + serviceName);
		channel.processMessage(message);
	}

	@Override
	public Object getDataNodeESConnectionManager() {
		return dataNodeConnectionManager;
	}

	@Override
	public Object getMetaNodeESConnectionManager() {
		return metaNodeConnectionManager;
	}

	@Override
	public Object getOrganizationIdCache() {
		return organizationIdCache;
	}

	@Override
	public void deInitialize() {
		services.clear();
	}
}
