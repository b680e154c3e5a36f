/*
 * Resolves the organization id that owns an entity. It looks first in an OrganizationIdCache and,
 * on a miss, asks a remote service through PlatformSDKInterface.performSyncOperation, then stores
 * the answer in the cache. Users and auth tokens are resolved by the role-based access control
 * service, and explorations and apps by the exploration service. One shared instance comes from
 * getInstance. initialize must run before getOrganizationId, since it supplies the SDK interface
 * and requester id used in every request. Either setGlobalCache or initialize supplies the cache.
 */
package com.dorvitra.platformsdk.utilities;

import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.utilities.OrganizationIdCache.Entity;
import com.dorvitra.platformsdk.utilities.OrganizationIdCache.UnitType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityIdOrganizationIdCache {

	private PlatformSDKInterface platformSDKInterface = null;
	private String requesterServiceId;
	private static final Logger LOGGER = LoggerFactory.getLogger(EntityIdOrganizationIdCache.class);
	private static EntityIdOrganizationIdCache self = null;
	/**
	 * Returned for the entity id "system" without any remote call.
	 */
	public static final String DEFAULT_GLOBAL_ORGANIZATION_ID = "globalOrgId_e8c18b36-2352-4d0f-a5d8-95f7d21cdc6b";
	private OrganizationIdCache organizationCache = null;

	/**
	 * Takes effect only while no interface is stored; once a non-null interface is set, later
	 * calls change nothing. A cache given earlier through setGlobalCache is kept rather than
	 * replaced.
	 */
	public void initialize(PlatformSDKInterface platformSDKInterface, String requesterServiceId) {
		if (this.platformSDKInterface == null) {
			this.platformSDKInterface = platformSDKInterface;
			this.requesterServiceId = requesterServiceId;
			if (this.organizationCache == null) {
				this.organizationCache = new OrganizationIdCache();
			}
		}
	}

	/**
	 * Sets the cache only if none exists yet. It must be called before initialize to have any
	 * effect, because initialize creates its own cache when none is present.
	 */
	public void setGlobalCache(OrganizationIdCache organizationCache) {
		if (this.organizationCache == null) {
			this.organizationCache = organizationCache;
		}
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static EntityIdOrganizationIdCache getInstance() {
		if (self == null) {
			self = new EntityIdOrganizationIdCache();
		}
		return self;
	}

	private EntityIdOrganizationIdCache() {
		super();
	}

	/**
	 * An empty entityId is rejected as well as a null one. entityName is consulted only on a cache
	 * miss, where it selects the remote service; a null entityName then raises
	 * IllegalArgumentException.
	 */
	public String getOrganizationId(String entityId, UnitType entityName) {
		if (entityId == null || entityId.isEmpty()) {
			throw new IllegalArgumentException("entityId cannot be null");
		}

		Entity entity = this.organizationCache.getIfPresent(entityId);
		String organizationId;
		if (entity == null) {
			// The remote answer is put into the cache and the stored Entity is used, so the next
			// call for the same entityId is served from the cache.
			entity = getEntityFromRespectiveService(entityId, entityName);
		}

		organizationId = entity.getOrganizationId();
		return organizationId;
	}

	private Entity getEntityFromRespectiveService(String entityId, UnitType entityName) {
		String organizationId = null;
		Entity entity;
		if (entityName == null) {
			throw new IllegalArgumentException("entityName cannot be null");
		}
		// USER and AUTHTOKEN go to the RBAC lookup, and EXPLORATION and APP go to the exploration
		// lookup. Any other type logs an error and leaves organizationId null, and that null is
		// still passed to putEntity.
		switch (entityName) {
		case USER:
		case AUTHTOKEN:
			organizationId = getOrgIdFromRBAC(entityId, entityName);
			break;
		case EXPLORATION:
		case APP:
			organizationId = getOrgIdFromExploration(entityId, entityName, entityName);
			break;
		default:
			LOGGER.error("EntityType not supported");
			break;
		}
		entity = this.organizationCache.putEntity(entityId, entityName, organizationId);
		return entity;
	}

	/**
	 * Sends GETORGANIZATIONIDFROMEXP with entityId and the enum name of entityType as raw inline
	 * strings, and returns the organizationId field of the reply. A non-success status, a missing
	 * field or any exception is logged and yields null rather than an exception.
	 */
	private String getOrgIdFromExploration(String entityId, UnitType entityName, UnitType entityType) {

		OperationResponse response = null;
		OperationRequest operationRequest = null;
		String organizationId = null;
		try {
			operationRequest = new OperationRequest();
			List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
			parameters.add(new OperationRequestParameters("entityId",
					OperationRequestParameters.RequestParameterSourceType.INLINE, entityId));
			parameters.add(new OperationRequestParameters("entityType",
					OperationRequestParameters.RequestParameterSourceType.INLINE, entityType.name()));

			operationRequest.setAccessToken(null);
			operationRequest.setOperationID("GETORGANIZATIONIDFROMEXP");
			operationRequest.setCorrelationInfo(null);
			operationRequest.setReplierServiceID("com.dorvitra.exploration.service.explorationservice");
			operationRequest.setRequesterServiceID(this.requesterServiceId);
			operationRequest.setOperationParameters(parameters);
			// The request expires after 180000 ms, which is three minutes.
			operationRequest.setExpirationPeriod(180000L);

			response = this.platformSDKInterface.performSyncOperation(operationRequest);
			Map<String, Object> data = null;
			if (response.getStatus() == Status.SUCCESS) {
				// The reply data is parsed as a generic JSON value and treated as a string-keyed
				// map.
				data = (Map<String, Object>) Serialize_JSON.getObject(response.getOperationResponseData(), Object.class);
				if (data.get("organizationId") != null) {
					organizationId = data.get("organizationId").toString();
				}
			} else {
				LOGGER.error(
						"Failure recieved from exp service in op response for operationId GETORGANIZATIONIDFROMEXP");
			}

		} catch (Exception e) {
			LOGGER.error("Exception occoured while getting organizationId ", e);
		}
		return organizationId;
	}

	/**
	 * Unlike the exploration lookup, both parameters here pass through
	 * Serialize_JSON.getJSONString instead of being sent raw. A null result here ends in
	 * IllegalArgumentException, which propagates out of getOrganizationId.
	 */
	private String getOrgIdFromRBAC(String entityId, UnitType type) {
		OperationResponse response = null;
		OperationRequest operationRequest = null;
		String organizationId = null;
		// The entity id "system" short-circuits to the default global organization with no request
		// built.
		if (entityId.equals("system")) {
			organizationId = DEFAULT_GLOBAL_ORGANIZATION_ID;
			return organizationId;
		}
		try {
			operationRequest = new OperationRequest();
			List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>();
			parameters.add(new OperationRequestParameters("ENTITYID",
					OperationRequestParameters.RequestParameterSourceType.INLINE,
					Serialize_JSON.getJSONString(entityId)));
			parameters.add(new OperationRequestParameters("ENTITYTYPE",
					OperationRequestParameters.RequestParameterSourceType.INLINE,
					Serialize_JSON.getJSONString(type)));

			operationRequest.setAccessToken(null);
			operationRequest.setOperationID("GETENTITYORGANIZATIONID");
			operationRequest.setCorrelationInfo(null);
			operationRequest.setReplierServiceID("com.dorvitra.service.rolebasedaccesscontrol");
			operationRequest.setRequesterServiceID(this.requesterServiceId);
			operationRequest.setOperationParameters(parameters);
			operationRequest.setExpirationPeriod(180000L);

			response = this.platformSDKInterface.performSyncOperation(operationRequest);
			Map<String, Object> data = null;
			if (response.getStatus() == Status.SUCCESS) {
				data = (Map<String, Object>) Serialize_JSON.getObject(response.getOperationResponseData(), Object.class);
				organizationId = data.get("organizationId").toString();
			}
		} catch (Exception e) {
			LOGGER.error("Exception occoured while getting organizationId ", e);
		}
		// organizationId is still null here after a non-success status or any caught exception.
		// Every failure therefore surfaces as this one exception, and nothing reaches the cache.
		if (organizationId == null) {
			throw new IllegalArgumentException("OrganizationId not found");
		}
		return organizationId;
	}
}
