/*
 * Resolves and caches how to reach other services, keyed by lowercase service ID in a static map
 * that every instance of this class shares. initialize must run first: it stores the adapter and
 * config and seeds the cache with the service-registry (SR) entry, built only from local config.
 * getserviceEndpoint returns a cached entry, or asks the SR service through a synchronous
 * "getendpointdetails" operation when the entry is missing or marked dirty, then caches the reply.
 * setEndPointDetailDirty marks an entry stale and forcibly closes its data channel, so the next
 * lookup fetches fresh details.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.groupcommunicator.GroupCommunicatorEndpoint;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndpointDetailsRequest;
import com.dorvitra.platformsdk.srbusinessdataobjects.MessageChannelEndpoint;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceEndpointManager {
	private PlatformSDKManager adapter=null;

	//cached service details, should uniquely identify serviceID at one time.
	private static Map<String,ServiceCachedDetails> cachedDetails=new ConcurrentHashMap<String,ServiceCachedDetails>();
	private PlatformSDKConfig.SRConfig config=null;
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceEndpointManager.class);
	/**
	 * In milliseconds, so 60000 is one minute; it is sent as the request's expiration period and
	 * also quoted in the failure message.
	 */
	private static final long EXPIRATIONPERIOD_FETCHING_ENDPOINTDETAILS=60000;
	void initialize(PlatformSDKManager adapter, PlatformSDKConfig.SRConfig config)
	{
		this.adapter=adapter;
		// Seeding runs before config is assigned, so it must use the parameter and not the
		// still-null field.
		addSREndPointDetails(adapter, config);
		this.config =config;
		
	}

	/**
	 * Builds the SR endpoint without any remote call, and overwrites any existing cache entry for
	 * that ID, which clears a dirty flag.
	 */
	private void addSREndPointDetails(PlatformSDKManager adapter, PlatformSDKConfig.SRConfig config) {
		//Addding service registry service to service details cache as we have all information.
		EndPointDetails serviceRegistryEndpoint=new EndPointDetails();
		serviceRegistryEndpoint.setDataChannelEndpoint(new DataChannelEndpoint());
		serviceRegistryEndpoint.getDataChannelEndpoint().setIPAddress(config.dataChannel.ipaddress);
		serviceRegistryEndpoint.getDataChannelEndpoint().setPortNumber(config.dataChannel.port);
		
		serviceRegistryEndpoint.setMessageChannelEndpoint(new MessageChannelEndpoint());
		serviceRegistryEndpoint.getMessageChannelEndpoint().setIPAddress(config.messageChannel.brokeripaddress);
		serviceRegistryEndpoint.getMessageChannelEndpoint().setPortNumber(config.messageChannel.brokerport);
		serviceRegistryEndpoint.getMessageChannelEndpoint().setUserName(config.messageChannel.brokerusername);
		serviceRegistryEndpoint.getMessageChannelEndpoint().setPassword(config.messageChannel.brokerpassword);
		serviceRegistryEndpoint.getMessageChannelEndpoint().setQueuePrifix(config.messageChannel.queueprefix);
		serviceRegistryEndpoint.getMessageChannelEndpoint().setExchangePrefix(config.messageChannel.exchangeprefix);

		// IN_PROC when running in a group and either the SR service shares the group or the linked
		// service is itself the SR service; in every other case OUT_PROC.
		if((adapter.isRunningInGroup() && adapter.isServiceRunningInSameGroup(config.serviceid)) || (adapter.isRunningInGroup() && adapter.getLinkedServiceId().equalsIgnoreCase(config.serviceid)))
		{
			serviceRegistryEndpoint.setCommunicationType(EndPointDetails.CommunicationType.IN_PROC);
			GroupCommunicatorEndpoint groupEndPoint=new GroupCommunicatorEndpoint();
			groupEndPoint.setServiceID(config.serviceid);
			serviceRegistryEndpoint.setGroupCommunicatorEndPoint(groupEndPoint);
		}
		else
			serviceRegistryEndpoint.setCommunicationType(EndPointDetails.CommunicationType.OUT_PROC);

		cachedDetails.put(config.serviceid.toLowerCase(), new ServiceCachedDetails(serviceRegistryEndpoint));
	}
	
	
	EndPointDetails getserviceEndpoint(String serviceID) throws EndpointDetailsException {
		ServiceCachedDetails serviceDetails = cachedDetails.get(serviceID.toLowerCase());
		try{
			
			// A missing entry or a set dirty flag forces a refresh; otherwise the method skips to
			// returning the cached entry.
			if(serviceDetails==null || serviceDetails.isServiceDetailDirty())//request the service directly
			{
				// The SR service cannot be asked for its own endpoint, so its entry is rebuilt
				// from config and returned at once.
				if(serviceID.equalsIgnoreCase(config.serviceid))//Special service ID is adding it to me again.
				{
					LOGGER.warn("SR Service endpoint details not found in cache so adding it again. for serviceId {}",adapter.getLinkedServiceId());
					addSREndPointDetails(adapter, config);
					serviceDetails = cachedDetails.get(serviceID.toLowerCase());
					EndPointDetails serviceRegistryEndpoint=serviceDetails.getEndPointDetails();
					return serviceRegistryEndpoint;
				}
				//requesting the SR server if it is not in cache, or isServiceDetailDirty is set.
				EndpointDetailsRequest endpointDetailsRequest 	= new EndpointDetailsRequest(serviceID);				

				List<OperationRequestParameters> parameters  	= new ArrayList<OperationRequestParameters>();
				OperationRequestParameters requestParameter 	= new OperationRequestParameters();
				requestParameter.setName("endpointDetailsRequest");
				requestParameter.setSource(OperationRequestParameters.RequestParameterSourceType.INLINE);
				requestParameter.setValue(Serialize_JSON.getJSONString(endpointDetailsRequest));
				parameters.add(requestParameter);

				OperationRequest request = new OperationRequest();
				request.setOperationID("getendpointdetails");
				request.setRequesterServiceID(adapter.getLinkedServiceId());
				request.setReplierServiceID(config.serviceid);
				request.setExpirationPeriod(EXPIRATIONPERIOD_FETCHING_ENDPOINTDETAILS);
				request.setOperationParameters(parameters);
				request.setReplierServiceID(config.serviceid);
				OperationResponse response = adapter.performSyncOperation(request);
				// Any status other than SUCCESS, not only a timeout, ends here with the same
				// expiration message.
				if(Status.SUCCESS != response.getStatus())
				{
					throw new EndpointDetailsException(
							"Fetching the end point details more than :"+EXPIRATIONPERIOD_FETCHING_ENDPOINTDETAILS+
							" milliseconds to get fetched from SR service for service :"+serviceID);
				}
				EndPointDetails endPointDetails=
						Serialize_JSON.getObject(response.getOperationResponseData(), EndPointDetails.class );

				// A null result means the SR service knows no such service. Unlike the SR seeding,
				// the in-group test here checks only isServiceRunningInSameGroup.
				if(endPointDetails!=null){	
					if(adapter.isRunningInGroup() && adapter.isServiceRunningInSameGroup(serviceID))
					{
						endPointDetails.setCommunicationType(EndPointDetails.CommunicationType.IN_PROC);
						GroupCommunicatorEndpoint groupEndPoint=new GroupCommunicatorEndpoint();
						groupEndPoint.setServiceID(serviceID);
						endPointDetails.setGroupCommunicatorEndPoint(groupEndPoint);					
					}
					else
						endPointDetails.setCommunicationType(EndPointDetails.CommunicationType.OUT_PROC);
					
					// A new holder starts with its dirty flag false, so replacing the old entry is
					// what clears staleness.
					serviceDetails = new ServiceCachedDetails(endPointDetails);
					cachedDetails.put(serviceID.toLowerCase(), serviceDetails);
				}else{
					throw new EndpointDetailsException("Service not registered in System. Service ID: " + serviceID); 
				}
			}
		}
		catch(OperationExecutionException | IOException e )
		{		
			// Operation failures and JSON (de)serialization IOExceptions are wrapped, so callers
			// see only EndpointDetailsException.
			throw new EndpointDetailsException(e);
		}
		return serviceDetails.getEndPointDetails();
	}
	/**
	 * The linked service's own ID is compared case-sensitively while the SR ID is compared
	 * ignoring case; IDs with no cache entry are ignored.
	 */
	public void setEndPointDetailDirty(String serviceID){
		//don't consider yourself;
		if(serviceID.equals(adapter.getLinkedServiceId()))
			return; //ignore myself
		else if(serviceID.equalsIgnoreCase(config.serviceid))
		{
			LOGGER.warn("ignoring end point details dirty event for SRService at {}",adapter.getLinkedServiceId());
			return; //ignore SR service
		}
		ServiceCachedDetails serviceCachedDetail = cachedDetails.get(serviceID.toLowerCase());	
		if(serviceCachedDetail != null){
			serviceCachedDetail.setServiceDetailDirty(true);
			cachedDetails.put(serviceID.toLowerCase(), serviceCachedDetail);
			// Closing the channel stops further traffic over the stale endpoint until
			// getserviceEndpoint refetches it.
			adapter.forcefullyCloseChannel(serviceCachedDetail.getEndPointDetails().getDataChannelEndpoint());  
		}		
	}
	
	/**
	 * Holds one endpoint and a stale flag; only setEndPointDetailDirty sets the flag to true, and
	 * a refresh replaces the whole holder instead of resetting it.
	 */
	class ServiceCachedDetails {

		/**
		 * keep the base information about the service required for communication, if required get more endpoint properties.
		 */
		private EndPointDetails endPointDetails;
		private boolean isServiceDetailDirty=false;

		EndPointDetails getEndPointDetails()
		{
			return endPointDetails;
		}
		void setEndPointDetails(EndPointDetails endPointDetails)
		{
			this.endPointDetails=endPointDetails;
		}

		ServiceCachedDetails(EndPointDetails endPointDetails)
		{
			this.endPointDetails=endPointDetails;
		}
		public boolean isServiceDetailDirty() {
			return isServiceDetailDirty;
		}
		public void setServiceDetailDirty(boolean isServiceDetailDirty) {
			this.isServiceDetailDirty = isServiceDetailDirty;
		}
		
	}
	
}
