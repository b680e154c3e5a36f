// Stand-in for the platform's access control service: a small program built on this SDK, written
// from what the SDK asks it and reads from its answers. It answers from a settings file.
package com.dorvitra.service;

import static com.dorvitra.service.ServiceRegistryService.value;

import com.dorvitra.datastorequery.common.Constants;
import com.dorvitra.datastorequery.queries.DataStoreQuery;
import com.dorvitra.datastorequery.queries.FilterQuery;
import com.dorvitra.datastorequery.queries.FilterQueryObject;
import com.dorvitra.datastorequery.queries.OuterFilterObject;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers which data queries limit a user's data: GETDATAQUERIESFORAPP for the data sets named by
 * "sourcedsids" (a JSON list of data set IDs) and GETDATAQUERIESFORRESULTDATA for the DSTs named by
 * "dstidpropertieslist" (a JSON list of {DST ID: properties}), both for the user "userid". The
 * answer is {"srcdsdataqueries": {ID: query}}, one query per ID asked about, keyed by that ID. A
 * query's post-filter holds the user's column restrictions, read from DataQueries.json beside the
 * SDK settings (user ID to a list of filter queries); the SDK lets a record through when any of
 * them does. A user the file does not list gets no queries. Run with the path of its SDK settings
 * file.
 */
public class AccessControlService extends StandInService {

	public static final String SERVICE_ID = "com.dorvitra.service.rolebasedaccesscontrol";
	private static final Logger LOGGER = LoggerFactory.getLogger(AccessControlService.class);

	private final PlatformSDKInterface sdk;
	/** The column restrictions of each listed user. */
	private final Map<String, List<FilterQuery>> restrictions;

	AccessControlService(PlatformSDKInterface sdk, Map<String, List<FilterQuery>> restrictions) {
		this.sdk = sdk;
		this.restrictions = restrictions;
	}

	public static void main(String[] args) throws Exception {
		Path settingsPath = Paths.get(args[0]).toAbsolutePath();
		Map<String, List<FilterQuery>> restrictions = Serialize_JSON.getObject(
				Files.readString(settingsPath.resolveSibling("DataQueries.json")),
				new TypeReference<Map<String, List<FilterQuery>>>() {
				});
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		sdk.initialize(SERVICE_ID, settingsPath.toString(), new AccessControlService(sdk, restrictions), null);
		sdk.start();
		serve(sdk, "AccessControlService", () -> {});
	}

	@Override
	public void performOperation(OperationRequest request) {
		OperationResponse response = new OperationResponse(request);
		Map<String, OperationRequestParameters> parameters = request.getOperationParametersMap();
		try {
			List<String> ids = new ArrayList<>();
			boolean byDataSet = "GETDATAQUERIESFORAPP".equals(request.getOperationID());
			if (byDataSet) {
				ids.addAll(Serialize_JSON.getObject(value(parameters, "sourcedsids"), new TypeReference<List<String>>() {
				}));
			} else if ("GETDATAQUERIESFORRESULTDATA".equals(request.getOperationID())) {
				List<Map<String, Object>> dsts = Serialize_JSON.getObject(value(parameters, "dstidpropertieslist"),
						new TypeReference<List<Map<String, Object>>>() {
						});
				dsts.forEach(dst -> ids.addAll(dst.keySet()));
			} else {
				throw new IllegalArgumentException("Unknown operation " + request.getOperationID());
			}
			Map<String, DataStoreQuery> queries = new HashMap<>();
			List<FilterQuery> limits = restrictions.get(value(parameters, "userid"));
			for (String id : null == limits ? List.<String>of() : ids) {
				queries.put(id, query(id, byDataSet, limits));
			}
			response.setOperationResponseData(Serialize_JSON.getJSONString(Map.of("srcdsdataqueries", queries)));
		} catch (Exception ex) {
			LOGGER.error("Failed to answer '{}'", request.getOperationID(), ex);
			response.setStatus(Status.FAILURE);
			response.setErrorDesc(String.valueOf(ex));
		}
		reply(sdk, response);
	}

	/**
	 * The query of one data set (or DST) whose post-filter lets a record through when any of the
	 * restrictions does.
	 */
	private static DataStoreQuery query(String id, boolean byDataSet, List<FilterQuery> limits) {
		DataStoreQuery query = new DataStoreQuery();
		if (byDataSet) {
			query.setDatasetId(id);
		} else {
			query.setDatasetType(id);
		}
		FilterQueryObject group = new FilterQueryObject("1", Constants.FilterCondition.OR);
		group.setQueries(limits);
		OuterFilterObject postFilter = new OuterFilterObject();
		postFilter.addFilterQuery(group);
		query.setPostFilterQuery(postFilter);
		return query;
	}
}
