package com.dorvitra.platformsdk.businesstypes;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.cache.Cache;
import com.dorvitra.platformsdk.coreinterfaces.CIDataAccessInterface;
import com.dorvitra.platformsdk.coreinterfaces.CIServiceInterface;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.srbusinessdataobjects.DataChannelEndpoint;
import com.dorvitra.platformsdk.srbusinessdataobjects.EndPointDetails;
import com.dorvitra.platformsdk.srbusinessdataobjects.RegisteredDSTDetails;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;
import com.dorvitra.platformsdk.utilities.TimeOutException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PlatformSDKManager implements PlatformSDKInterface {

    private CommunicationManager manager = null;
    private ServiceEndpointManager endpointManager = null;
    private CIServiceInterface serviceInterface;
    private CIDataAccessInterface dataAccessInterface;
    private PlatformSDKConfig configuration = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformSDKManager.class);
    private String linkedServiceID = null;
    private OperationExecutionManager operationExecutionManager = null;
    private Map<String,AbortRequestInfo> abortRequestMap=null;
    /**
     * This limit is in milliseconds, because it is compared with the difference between two
     * currentTimeMillis values.
     */
    private long maxWaitTimeForAbortRequest=0;
    private Map<String,ServiceMaxTime> serviceLastRequestTime=null;
    
    /**
     * This is a Guava Cache, so entries can disappear. The code treats a missing entry as "not
     * registered" and sends the details again.
     */
    private Cache<String,RegisteredDSTDetails> dstIdRegDSTDetailsMap=null;
    
    /**
     * The requester always gets a statistics response. An exception or a null result from the
     * service is turned into a FAILURE response. Only a failure to build the request or to send
     * the response escapes as an exception.
     */
    private void dataSetStatisticsRequest(Message message) throws EndpointDetailsException, IOException, NotSupportedException, TimeOutException, InterruptedException
    {
    	
    	DataSetStatisticsResponse dataSetStatistics = null;
    	
		  DataSetStatisticsRequest  dataSetStatisticsRequest = null;
		  dataSetStatisticsRequest = new DataSetStatisticsRequest(message);
			 
    	try{
			 dataSetStatistics  = serviceInterface.getDataSetStatistics(dataSetStatisticsRequest);
			 
    		
    	} catch (Exception ex) {
			
    		dataSetStatistics =  new DataSetStatisticsResponse(dataSetStatisticsRequest);
    		dataSetStatistics.setStatus(Status.FAILURE);
    		dataSetStatistics.setErrorDesc( "Error occured in Data set statistics request processing by service, Error : " + ex.toString());		
		    			
			LOGGER.error("Error occured in Data set statistics request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}', Error: ", dataSetStatisticsRequest.getInvocationID(), dataSetStatisticsRequest.getCorrelationID(), dataSetStatisticsRequest.getDSTId(), dataSetStatisticsRequest.getDataSetID(), dataSetStatisticsRequest.getReplierServiceID(), ex);
		
		
    	}
    	
    	if(null == dataSetStatistics)
    	{
    		dataSetStatistics =  new DataSetStatisticsResponse(dataSetStatisticsRequest);
    		dataSetStatistics.setStatus(Status.FAILURE);
    		dataSetStatistics.setErrorDesc("Null response recieved from the replier service");		
		    			
			LOGGER.error("Null response got in Data set statistics request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', DST ID: '{}', Data Set ID: '{}', Replier Service: '{}'", dataSetStatisticsRequest.getInvocationID(), dataSetStatisticsRequest.getCorrelationID(), dataSetStatisticsRequest.getDSTId(), dataSetStatisticsRequest.getDataSetID(), dataSetStatisticsRequest.getReplierServiceID());
    		
    	}
    	
    	// The endpoint is looked up from the response's requester ID, so a response built for a
    	// failure must carry the request's IDs.
    	EndPointDetails endpoint = endpointManager.getserviceEndpoint(dataSetStatistics.getRequesterServiceID());
    	
    	this.manager.sendDataSetStatistics(dataSetStatistics, endpoint);
    	
    	
    	
    }
    
 
    
    /**
     * A failure is only logged and no reply is sent from here. The message's IDs are logged
     * because getDataSetRequestDetails is still null if its constructor threw.
     */
    private void getDataSetRequest(Message message) {

    	  GetDataSetRequestDetails getDataSetRequestDetails= null;
    	 	  
		
		try
		{
			getDataSetRequestDetails = new GetDataSetRequestDetails(message);
			this.dataAccessInterface.getDataSet(getDataSetRequestDetails);
		} 
		catch (Exception ex) {
			
			LOGGER.error("Error occured in Get Data set request processing by service, Request: Invocation ID: '{}', Correlation ID: '{}', Error: ",  message.getInvocationID() , message.getCorrelationID(), ex);

			
		}
		
		
	}
    
   private void transferDataSetRequest(Message message)
   {
	   TransferDataSetDetails details = null;
	   try
	   {
		   details= new TransferDataSetDetails(message);
		   // The target dataset info is recorded before the transfer starts. It is still recorded
		   // if transferDataSet throws, because nothing here removes it.
		   operationExecutionManager.addDataSetInfo(details.getInvocationID(), details.getTargetDatasetID(), details.getCorrelationID(), details.getTargetDataSetReuseMode());
		   this.dataAccessInterface.transferDataSet(details);
	   }
	   catch (Exception ex) 
		{

			LOGGER.error("Error occured in Transfer Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Error: ",  message.getInvocationID(), message.getCorrelationID(), ex);
			
		}
	   
   }
   
   private void cancelTransferRequest(Message message)
   {
	   TransferCancelDetails details = null;
	   try
	   {
		   details= new TransferCancelDetails(message);
		   this.dataAccessInterface.cancelTransferDataSet(details);
	   }
	   catch (Exception ex) 
		{

		
			LOGGER.error("Error occured in Transfer Data set request processing by service, Request : Invocation ID: '{}', Correlation ID: '{}', Error: ",  message.getInvocationID(), message.getCorrelationID(), ex);
		}
	   
   }
 
   @Override
   public void forcefullyCloseChannel(DataChannelEndpoint destination) {
	   this.manager.forcefullyCloseChannel(destination);
   }
  

   
   /**
    * Keeps the latest send time per requester and per response type; discardExpiredAbortRequests
    * reads these times. The entry is created even for NOT_SET, which only logs and leaves both
    * times unchanged.
    */
   private void updateMaxTimeForService(long requestSendTime,Message.ResponseType requestType,String requesterServiceId)
   {
       
       ServiceMaxTime serviceMaxTime=serviceLastRequestTime.get(requesterServiceId);       
          
       if(null==serviceMaxTime)
       {
         serviceMaxTime=new ServiceMaxTime();
         serviceLastRequestTime.put(requesterServiceId, serviceMaxTime);         
       }      
       
      switch(requestType)
      {
          case SYNC:
                  
               // The time is overwritten, not compared, so a later call with an older time moves
               // this value back.
               serviceMaxTime.setSyncOperationMaxTime(requestSendTime);
               break;
          case ASYNC: 
              
              serviceMaxTime.setAsyncOperationMaxTime(requestSendTime);
              break;
          case NOT_SET:
              
              LOGGER.error("Request response type is not set, ");
              break;
      }
       
   }
   
   
   /**
    * Holds the abortRequestMap lock for the whole walk, so removal through the iterator cannot
    * race with other code that also locks this map.
    */
   private void discardExpiredAbortRequests()
   {
       synchronized (abortRequestMap) {
       
           Iterator<Map.Entry<String,AbortRequestInfo>> itr=abortRequestMap.entrySet().iterator();             
           
           while(itr.hasNext())
            {
                // The time is read again for each entry, so the age test uses the time at which
                // that entry is checked.
                long currentTime=System.currentTimeMillis();
                Map.Entry<String,AbortRequestInfo> abortRequestMapTemp=itr.next();
                
                AbortRequestInfo abortRequestInfo=abortRequestMapTemp.getValue();
                long abortReqSendTime=abortRequestInfo.getRequestSendTime();
                ServiceMaxTime serviceMaxTime=serviceLastRequestTime.get(abortRequestInfo.getInitiatorServiceId());

                    // An abort entry is dropped once the initiator has sent both a sync and an
                    // async request after it, or once it is older than maxWaitTimeForAbortRequest.
                    // For example, with a 30000 ms limit, an abort sent at 1000 is dropped by
                    // 31001 at the latest. If the initiator has no ServiceMaxTime entry, only the
                    // age test applies.
                    if ((serviceMaxTime != null && abortReqSendTime < serviceMaxTime.getAsyncOperationMaxTime() && abortReqSendTime < serviceMaxTime.getSyncOperationMaxTime()) || ((currentTime - abortReqSendTime) > maxWaitTimeForAbortRequest)) {

                        itr.remove();
                    }
       
            }
            
                       
       }
   
   }
   
   
   /**
    * Reads the map without taking its lock, and returns true only when an entry exists for the ID.
    */
   private boolean tryGetAbortRequest(String operationInvocationId)
   {
       boolean isExist=false;
       AbortRequestInfo requestInfo= abortRequestMap.get(operationInvocationId);
               
       if(null!=requestInfo)
       {
           isExist=true;
       }
       
       return isExist;
   }
   
   private  void addAbortRequest(OperationStateChangeRequest abortRequest)
   {
       AbortRequestInfo requestInfo=new AbortRequestInfo();
       requestInfo.setOperationInvocationId(abortRequest.getOperationInvocationID());
       requestInfo.setInitiatorServiceId(abortRequest.getRequesterServiceID());
       // This is stored as a long and compared with System.currentTimeMillis in
       // discardExpiredAbortRequests, so both must use the same millisecond scale.
       requestInfo.setRequestSendTime(abortRequest.getSendTime().getTime());
       
       // Entries are keyed by operation invocation ID, so a second abort for the same operation
       // replaces the first and its send time.
       abortRequestMap.put(abortRequest.getOperationInvocationID(), requestInfo);
   }
    
   private void removeAbortRequest(String operationInvocationId)
   {
       abortRequestMap.remove(operationInvocationId);
   }

    /**
     * Only DATA_AVAILABLE and DATA_UPDATE events, matched case-insensitively, are processed; any
     * other event passes unchanged. A null response means nothing needed registering and is not
     * treated as an error.
     */
    private void postEventValidationProcessor(Event event) throws RaiseEventException {
        String eventName = event.getEventName();
        OperationResponse operationResponse;
        try {
            if ("DATA_AVAILABLE".equalsIgnoreCase(eventName)) {
                Map<String, String> eventDataMap = event.getEventData();
                if (eventDataMap.containsKey(DataAvailableEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name())) {
                    // If the key is present, any value other than a case-insensitive "true" parses
                    // as false and skips registration. If the key is absent, registration goes
                    // ahead.
                    boolean isDSTSchemaUpdated = Boolean.parseBoolean(eventDataMap.get(DataAvailableEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name()));
                    if (!isDSTSchemaUpdated) {
                        return;
                    }
                }
                String dstId = eventDataMap.get(DataAvailableEvent.DataKeys.DST.name());
                operationResponse = registerDSTToSR(dstId, event.getCorrelationID(), eventDataMap, Boolean.FALSE);
                if ((null != operationResponse) && (Status.FAILURE == operationResponse.getStatus())) {
                    throw new RaiseEventException(StringUtils.join("Unable to register DST details for DSTId: ", dstId, " Error: ", operationResponse.getErrorDesc()));
                }
            } else if ("DATA_UPDATE".equalsIgnoreCase(eventName)) {
                Map<String, String> eventDataMap = event.getEventData();
                if (eventDataMap.containsKey(DataUpdateEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name())) {
                    boolean isDSTSchemaUpdated = Boolean.parseBoolean(eventDataMap.get(DataUpdateEvent.DataKeys.IS_DST_SCHEMA_IMPACTED.name()));
                    if (!isDSTSchemaUpdated) {
                        return;
                    }
                }
                String dstId = eventDataMap.get(DataUpdateEvent.DataKeys.DST.name());
                operationResponse = registerDSTToSR(dstId, event.getCorrelationID(), eventDataMap, Boolean.TRUE);
                if ((null != operationResponse) && (Status.FAILURE == operationResponse.getStatus())) {
                    throw new RaiseEventException(StringUtils.join("Unable to register DST details for DSTId: ", dstId, " Error: ", operationResponse.getErrorDesc()));
                }
            }
        } catch (JsonProcessingException | OperationExecutionException ex) {
            throw new RaiseEventException(ex);
        }
    }
    
    /**
     * Asks the service registry, through this manager's own getDSTSchema, for its stored copy.
     * Every failure path returns null, which the caller must handle.
     */
    private DSTDetails getDSTDetailsFromSR(String dstID) {
        DSTSchemaRequest request;
        DSTSchemaResponse response;
        DSTDetails dstDetails;
        try {
            request = new DSTSchemaRequest();
            request.setDSTId(dstID);
            // The registry query expires after 60000 ms.
            request.setExpirationPeriod(60000L);
            request.setRequesterServiceID(linkedServiceID);
            request.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);

            response = getDSTSchema(request);

            if (null != response) {
                if (Status.SUCCESS == response.getStatus()) {
                    dstDetails = response.getDSTSchema();
                } else {
                    LOGGER.error("Error in querying DST details from SR, DSTId: '{}', Error description : '{}', Error Code : '{}' ", dstID, response.getErrorDesc(), response.getErrorCode());
                    dstDetails = null;
                }
            } else {
                LOGGER.error("Error in querying DST details from SR, Null response got, DSTId: '{}'", dstID);
                dstDetails = null;
            }
        } catch (Exception ex) {
            dstDetails = null;
            LOGGER.error("Error in querying DST details from the service, DSTId: '{}', exception: ", dstID, ex);
        }
        return dstDetails;
    }
    
    /**
     * Both requester and replier are the linked service, so the call goes straight to the local
     * service interface. Any failure returns null, which makes the caller fall back to the
     * registry.
     */
    private DSTDetails getDSTDetailsFromService(String dstID,String correlationId) {
        DSTSchemaRequest request;
        DSTSchemaResponse response;
        DSTDetails dstDetails;
        try {
            request = new DSTSchemaRequest();
            request.setDSTId(dstID);
            request.setExpirationPeriod(60000L);
            request.setRequesterServiceID(linkedServiceID);
            request.setReplierServiceID(linkedServiceID);
            // The correlation ID becomes the reference invocation ID, so the service can relate
            // the schema to the operation that raised the event.
            request.setReferenceOperationInvocationId(correlationId);

            response = serviceInterface.getDSTSchema(request);

            if (null != response) {
                if (Status.SUCCESS == response.getStatus()) {
                    dstDetails = response.getDSTSchema();
                } else {
                    LOGGER.error("Error in querying DST details from service, DSTId: '{}', Error description : '{}', Error Code : '{}' ", dstID, response.getErrorDesc(), response.getErrorCode());
                    dstDetails = null;
                }
            } else {
                LOGGER.error("Error in querying DST details from service, Null response got, DSTId: '{}'", dstID);
                dstDetails = null;
            }
        } catch (Exception ex) {
            dstDetails = null;
            LOGGER.error("Error in querying DST details from the service, DSTId: '{}', exception: ", dstID, ex);
        }
        return dstDetails;
    }

    /**
     * The order matters. The service's own schema comes first. The registry copy is only a
     * fallback and is cached, never registered again. If neither source returns details, this
     * throws IllegalArgumentException. postEventValidationProcessor does not catch that exception,
     * so it reaches the caller unwrapped. As a side effect, the final schema is written into
     * eventDataMap.
     */
    private OperationResponse registerDSTToSR(String dstId, String correlationId, Map<String, String> eventDataMap, boolean isDataUpdateEvent) throws JsonProcessingException, OperationExecutionException {
        OperationResponse operationResponse = null;
        boolean isElligibleForDynamicUpdation = Boolean.TRUE;
        DSTDetails oldDetails;
        // 1. Get the DST details from service
        DSTDetails dstDetails = getDSTDetailsFromService(dstId, correlationId);
        if(null == dstDetails) {
            LOGGER.debug("Service is not providing the DST Details for DSTID : '{}'", dstId);
            // 2. Fall back to the details already registered in SR
            dstDetails = getDSTDetailsFromSR(dstId);
            // details taken from SR are not registered to SR again
            isElligibleForDynamicUpdation = Boolean.FALSE;
        }
        
        if (null != dstDetails) {
            if(isElligibleForDynamicUpdation){ // compare for changes and then register.
                oldDetails = null;
                RegisteredDSTDetails details = dstIdRegDSTDetailsMap.getIfPresent(dstId);
                if (null != details) {
                    oldDetails = details.getDstDetails();
                }
                // A cache miss, from eviction or a first call, compares against null, so
                // registration is attempted.
                DSTComparer comparer = DSTDetails.compareDST(dstDetails, oldDetails);
                if (!comparer.isEqual()) {
                    // 3. Explicitly try to register the DST to SR
                    operationResponse = registerDSTToSRLogic(dstId, dstDetails);
                }
                // The merge runs whether or not registration was sent, so the event always carries
                // the registry's merged view when that call succeeds.
                dstDetails = getMergedDSTDetailsFromSR(dstDetails);
            }else{// only cache the details got from SR.
                RegisteredDSTDetails registrationDetails = new RegisteredDSTDetails(dstDetails, Boolean.FALSE);
                dstIdRegDSTDetailsMap.put(dstId, registrationDetails);
            }
        } else {
            LOGGER.error("Service is not providing the DST Details for DSTID : '{}'", dstId);
            throw new IllegalArgumentException("DST Details not found from Service Registry also for DST ID: "+dstId);
        }
        
        // This runs only when the operation has a non-empty set of selected columns. A null or
        // empty set leaves every property as the service reported it.
        if(dstId != null){
           // check the applied property if present set the visiblity and usability flag of properties                    
            Set<String> slectedColumns = operationExecutionManager.getOutputDataQuerySelectedColumns(correlationId, dstId);
            if(slectedColumns != null && slectedColumns.isEmpty() !=true)
            {
                    // Properties with a non-empty display column are added to the selected set
                    // first, so the next pass never hides them.
                    dstDetails.getProperties().stream().forEach((prop) -> {
                                    if(prop.getDisplayColumn() != null && prop.getDisplayColumn().isEmpty() !=true)
                                            slectedColumns.add(prop.getId());    
                            });
                            // Only visible business properties are affected. Any that are not
                            // selected are both hidden and disabled for the user.
                            dstDetails.getProperties().stream().filter(prop -> prop.getIsVisible()).filter(prop-> (DSTProperty.SupportedPropertyType.BUSSINESSPROPERTY.equals(prop.getPropertyType()))).forEach((prop) -> {
                                    if(slectedColumns.contains(prop.getId())!=true)
                                    {
                                            prop.setVisible(false);
                                            prop.setUserEnabled(false);
                                    }

                            });
            }
        }
       
        // dstDetails cannot be null here, because the null case threw earlier. The DS_SCHEMA key
        // is taken from the event type that matches the flag.
        if (isDataUpdateEvent) {
            eventDataMap.put(DataUpdateEvent.DataKeys.DS_SCHEMA.name(), Serialize_JSON.getJSONString(dstDetails));
        } else {
            eventDataMap.put(DataAvailableEvent.DataKeys.DS_SCHEMA.name(), Serialize_JSON.getJSONString(dstDetails));
        }
        return operationResponse;
    }

    /**
     * Returns originalDetails unchanged on an execution or IO error, a non-success status, or a
     * success with empty data. The string "null" is treated as empty data, because that is how a
     * JSON null arrives.
     */
    private DSTDetails getMergedDSTDetailsFromSR(DSTDetails originalDetails) {
        OperationRequest operationRequest;
        OperationResponse resp;
        List<OperationRequestParameters> operationParametersMap;
        DSTDetails dstDetail = originalDetails;
        try {
            operationParametersMap = new ArrayList<>();        
            operationParametersMap.add(new OperationRequestParameters("dstdetails", OperationRequestParameters.RequestParameterSourceType.INLINE, Serialize_JSON.getJSONString(originalDetails)));          

            operationRequest = new OperationRequest();
            
            operationRequest.setOperationID("getMergedDSTDetails");
            operationRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);
            operationRequest.setRequesterServiceID(linkedServiceID);
            operationRequest.setOperationParameters(operationParametersMap);  
            operationRequest.setExpirationPeriod(60000L);
            
            
            LOGGER.debug(" Sync Operation Called:  '{}'", " Operation Name: " + operationRequest.getOperationID() + " InvocationID: " + operationRequest.getInvocationID() + " ServiceID: " + operationRequest.getReplierServiceID());
            resp = performSyncOperation(operationRequest);
            
            
            if (resp.getStatus() == Status.SUCCESS) {
                String respData= resp.getOperationResponseData();
                if(respData!=null && !("null".equals(respData)) && !respData.isEmpty()){
                    dstDetail= (DSTDetails) Serialize_JSON.getObject(resp.getOperationResponseData(), DSTDetails.class);
                } else { 
                    LOGGER.error("SRCommunicator Operation Returned With SUCCESS But Data Not Found : Operationid : '{}', InvocationId : '{}', serviceId : '{}'", resp.getOperationID(), resp.getCorrelationID(),resp.getReplierServiceID());
                }
            }            
        } catch (OperationExecutionException | IOException exc) {
            LOGGER.error("getMergedDSTDetailsFromSR: Error  occurred while fetching merged dstdetails from SR Excp: ", exc);
        }
        return dstDetail;
    }
    
    /**
     * A registration request is sent when nothing is cached for the ID, or when the cached copy
     * differs in its changed-property map. If nothing is sent, this returns null. The cache is
     * updated only on SUCCESS, so after a failure the next event compares against the old entry
     * again.
     */
    private OperationResponse registerDSTToSRLogic(String dstId, DSTDetails dstDetails) throws JsonProcessingException, OperationExecutionException {
        Status status;
        OperationResponse opResponse = null;
        String dstDetailsString = Serialize_JSON.getJSONString(dstDetails);
        // getIfPresent returns null for keys that were never cached or were evicted, and that case
        // is treated as not yet registered.
        RegisteredDSTDetails registrationDetails = dstIdRegDSTDetailsMap.getIfPresent(dstDetails.getId());
        
        if (null != registrationDetails) {
            DSTDetails registeredDSTDetails = registrationDetails.getDstDetails();
            DSTComparer dstComparer = DSTDetails.compareDST(dstDetails, registeredDSTDetails);
            // If any change in dst schema then only register
            if (dstComparer.getChangedDstPropMap().size() > 0) {
                opResponse = sendRegisterDSTRequestToSR(dstDetailsString);
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Skipping DST Registration on data avaialble since no change detected since last Request, DST Details '{}': ", dstDetailsString);
                }
            }
        } else {
            opResponse = sendRegisterDSTRequestToSR(dstDetailsString);
        }
        
        if (null != opResponse) {
            status = opResponse.getStatus();
            if (Status.SUCCESS == status) {
                registrationDetails = new RegisteredDSTDetails(dstDetails, Boolean.TRUE);
                dstIdRegDSTDetailsMap.put(dstId, registrationDetails);

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("DST Registered successfully, DST Details : '{}' ", dstDetailsString);
                }
            } else {
                LOGGER.error("Recieved Failure response for register dst operation, error description: '{}', error code: '{}' ,dstDetailsString: {}", opResponse.getErrorDesc(), opResponse.getErrorCode(), dstDetailsString);
            }
        }
        return opResponse;
    }

    /**
     * This is a synchronous call to the registry's "registerdst" operation, with the serialized
     * details passed inline and a 60000 ms expiry.
     */
    private OperationResponse sendRegisterDSTRequestToSR(String dstDetailsString) throws OperationExecutionException {
        OperationRequest registerDSTRequest = new OperationRequest();
        List<OperationRequestParameters> registrationParameters = new ArrayList<>();
        registerDSTRequest.setOperationID("registerdst");
        registerDSTRequest.setRequesterServiceID(linkedServiceID);
        registerDSTRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);
        registrationParameters.add(new OperationRequestParameters("dstdetails", OperationRequestParameters.RequestParameterSourceType.INLINE, dstDetailsString));
        registerDSTRequest.setOperationParameters(registrationParameters);
        registerDSTRequest.setExpirationPeriod(60000L);
        return(performSyncOperation(registerDSTRequest));
    }
    
    DataQuery getDataStoreQuery(String queryId)    
    {
        return this.operationExecutionManager.getDataQuery(queryId);
    }
    
    CIDataAccessInterface getDataAccessInterfaceInstance(){
        return this.dataAccessInterface;
    }
    
    CIServiceInterface getCiServiceInterfaceInstance(){
        return this.serviceInterface;
    }
}
