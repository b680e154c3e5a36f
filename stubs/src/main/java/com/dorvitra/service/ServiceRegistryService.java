// Stand-in for the platform's service registry service: a small program built on this SDK, written
// from what the SDK asks the registry. It keeps its tables in memory.
package com.dorvitra.service;

import com.dorvitra.platformsdk.businesstypes.DSTDetails;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.EndpointDetailUpdateEvent;
import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.datastore.DataStoreCommunicator;
import com.dorvitra.platformsdk.filestore.HostingURLResponse;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers the operations the SDK sends the service registry: endpoints, heartbeats, DST details
 * (asking the original replier for a DST not registered here) and the file store's URL. Run with
 * the path of its SDK settings file; the file store's URL is read from ServiceRegistry.properties
 * beside it.
 */
public class ServiceRegistryService extends StandInService {

	public static final String SERVICE_ID = "com.dorvitra.service.ServiceRegistryService";
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRegistryService.class);

	private final PlatformSDKInterface sdk;
	private final Properties settings;
	/** Endpoint JSON of each registered service, by lower-cased service ID. */
	private final Map<String, String> endpoints = new ConcurrentHashMap<>();
	/** Time of the last heartbeat of each service, by lower-cased service ID. */
	private final Map<String, Long> heartbeats = new ConcurrentHashMap<>();
	/** Registered DST details, by DST ID. */
	private final Map<String, DSTDetails> dsts = new ConcurrentHashMap<>();
	private DataSetStorageTable storages;

	ServiceRegistryService(PlatformSDKInterface sdk, Properties settings) {
		this.sdk = sdk;
		this.settings = settings;
	}

	public static void main(String[] args) throws Exception {
		Path settingsPath = Paths.get(args[0]).toAbsolutePath();
		Properties settings = new Properties();
		Path propertiesPath = settingsPath.resolveSibling("ServiceRegistry.properties");
		if (propertiesPath.toFile().isFile()) {
			try (InputStream in = new FileInputStream(propertiesPath.toFile())) {
				settings.load(in);
			}
		}
		FileStoreServer fileStore = FileStoreServer.start(settings.getProperty("filestore.uri"),
				settings.getProperty("filestore.folder", "target/filestore"));
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		ServiceRegistryService registry = new ServiceRegistryService(sdk, settings);
		sdk.initialize(SERVICE_ID, settingsPath.toString(), registry, null);
		registry.storages = new DataSetStorageTable(DataStoreCommunicator.getInstance(null, sdk));
		sdk.start();
		raiseEvent(sdk, "heartbeatrequest", new HashMap<>());
		serve(sdk, "ServiceRegistryService", fileStore::stop);
	}

	@Override
	public void performOperation(OperationRequest request) {
		OperationResponse response = new OperationResponse(request);
		Map<String, OperationRequestParameters> parameters = request.getOperationParametersMap();
		String requester = request.getRequesterServiceID().toLowerCase();
		try {
			switch (request.getOperationID()) {
			case "setendpointdetails": {
				// Stored before the reply, which looks the requester up here.
				String endpoint = value(parameters, "endpointdetails");
				String previous = endpoints.put(requester, endpoint);
				if (null != previous && !previous.equals(endpoint)) {
					Map<String, String> identifiers = new HashMap<>();
					identifiers.put(EndpointDetailUpdateEvent.Identifiers.OPERATION_REQUESTER_SERVICE_ID.toString(),
							request.getRequesterServiceID());
					raiseEvent(sdk, EndpointDetailUpdateEvent.NAME, identifiers);
				}
				break;
			}
			case "getendpointdetails": {
				Map<?, ?> asked = Serialize_JSON.getObject(value(parameters, "endpointDetailsRequest"), Map.class);
				String endpoint = endpoints.get(String.valueOf(asked.get("serviceID")).toLowerCase());
				if (null == endpoint) {
					fail(response, "Service not registered: " + asked.get("serviceID"));
				} else {
					response.setOperationResponseData(endpoint);
				}
				break;
			}
			case "serviceheartbeatstatus":
				if (endpoints.containsKey(requester)) {
					heartbeats.put(requester, System.currentTimeMillis());
				} else {
					fail(response, "Service not registered: " + request.getRequesterServiceID());
				}
				break;
			case "registerdst": {
				DSTDetails details = Serialize_JSON.getObject(value(parameters, "dstdetails"), DSTDetails.class);
				dsts.put(details.getId(), details);
				break;
			}
			case "getdstdetails": {
				DSTDetails details = dsts.get(value(parameters, "dstID"));
				OperationRequestParameters replier = parameters.get("originalReplierService");
				if (null == details && null != replier && null != replier.getValue() && !replier.getValue().isEmpty()
						&& !SERVICE_ID.equals(replier.getValue())) {
					details = ownSchema(value(parameters, "dstID"), replier.getValue(), request.getExpirationPeriod());
				}
				if (null == details) {
					fail(response, "DST Details Not found");
				} else {
					response.setOperationResponseData(Serialize_JSON.getJSONString(details));
				}
				break;
			}
			case "getMergedDSTDetails":
				response.setOperationResponseData(Serialize_JSON.getJSONString(
						merge(Serialize_JSON.getObject(value(parameters, "dstdetails"), DSTDetails.class))));
				break;
			case "GETHOSTINGURLINFORMATION": {
				HostingURLResponse hosting = new HostingURLResponse();
				hosting.setProtocol("http");
				hosting.setMethodtype("GET");
				hosting.setUri(settings.getProperty("filestore.uri"));
				response.setOperationResponseData(Serialize_JSON.getJSONString(hosting));
				break;
			}
			default:
				if (DataSetStorageTable.OPERATIONS.contains(request.getOperationID())) {
					storages.answer(request.getOperationID(), parameters, response);
				} else {
					fail(response, "Operation not supported: " + request.getOperationID());
				}
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to answer '{}'", request.getOperationID(), ex);
			DataSetStorageTable.fail(response, ex);
		}
		reply(sdk, response);
	}

	/**
	 * The schema that the replier serves for a DST that is not registered here, asked of it
	 * directly; null when it has none.
	 */
	private DSTDetails ownSchema(String dstId, String replier, long expirationPeriod) throws Exception {
		DSTSchemaRequest asked = new DSTSchemaRequest();
		asked.setRequesterServiceID(SERVICE_ID);
		asked.setReplierServiceID(replier);
		asked.setDSTId(dstId);
		asked.setExpirationPeriod(expirationPeriod);
		DSTSchemaResponse answer = sdk.getDSTSchema(asked);
		return Status.SUCCESS == answer.getStatus() ? answer.getDSTSchema() : null;
	}

	/**
	 * The data set's details with the properties of the registered DST that the data set lacks.
	 */
	private DSTDetails merge(DSTDetails details) throws Exception {
		DSTDetails registered = null == details.getId() ? null : dsts.get(details.getId());
		if (null == registered) {
			return details;
		}
		List<DSTProperty> properties = new ArrayList<>(details.getProperties());
		for (DSTProperty property : registered.getProperties()) {
			if (properties.stream().noneMatch(own -> own.getId().equals(property.getId()))) {
				properties.add(property);
			}
		}
		details.setProperties(properties);
		return details;
	}

	static String value(Map<String, OperationRequestParameters> parameters, String name) throws IOException {
		OperationRequestParameters parameter = parameters.get(name);
		if (null == parameter) {
			throw new IOException("Parameter missing: " + name);
		}
		return parameter.getValue();
	}

	private static void fail(OperationResponse response, String description) {
		response.setStatus(Status.FAILURE);
		response.setErrorDesc(description);
	}

	private static void raiseEvent(PlatformSDKInterface sdk, String name, Map<String, String> identifiers) {
		try {
			Event event = new Event();
			event.setEventName(name);
			event.setEventPublisherServiceID(SERVICE_ID);
			event.setEventIdentifiers(identifiers);
			sdk.raiseEvent(event);
		} catch (Exception ex) {
			LOGGER.error("Failed to raise '{}'", name, ex);
		}
	}
}
