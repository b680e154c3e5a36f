/*
 * Asks the service registry for data-store type details by building an OperationRequest addressed
 * to the registry's configured service ID, sending it with the blocking performSyncOperation call,
 * and parsing the JSON response data into a DSTDetails object. getDSTDetails fetches the details
 * for one DST ID, taken either from loose arguments or from a DSTSchemaRequest.
 * getMergedDSTDetails sends an existing DSTDetails as JSON and reads back the merged result. Both
 * return null when the reply status is not SUCCESS or the response data is missing, empty or the
 * text "null".
 */
package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The interaction code with the service registry service is isolated in this class
 *
 */
class SRCommunicator {

	private static final Logger LOGGER = LoggerFactory.getLogger(SRCommunicator.class);

	private PlatformSDKInterface platformSDKManager;
	private PlatformSDKConfig configuration = null;
	
	private static final String GET_DST_DETAILS_OPERATION = "getdstdetails";	
	private static final String SR_PARAM_GETDSTDETAILS_DST_ID = "dstID";
	private static final String DST_DETAILS_PARAM = "dstdetails";
	private static final String ORIGINAL_REPLIER_SREVICE_PARAM = "originalReplierService";

	private static final String SR_SERVICE_GET_MERGED_DST_DETAIL = "getMergedDSTDetails";
	/**
	 * The manager is held through its PlatformSDKInterface type; only performSyncOperation is
	 * called on it here.
	 */
	public SRCommunicator(PlatformSDKConfig configuration, PlatformSDKManager platformSDKManager) {
		this.platformSDKManager = platformSDKManager;

		this.configuration = configuration;
	}

	/**
	 * Unpacks the schema request's invocation, DST, requester and replier IDs, its expiration and
	 * its correlation info; the request's replier becomes the originalReplierService parameter.
	 */
	public DSTDetails getDSTDetails(DSTSchemaRequest dstSchemaRequest) throws OperationExecutionException, IOException {
		return getDSTDetails(dstSchemaRequest.getInvocationID(), dstSchemaRequest.getDSTId(),
				dstSchemaRequest.getRequesterServiceID(), dstSchemaRequest.getReplierServiceID(),
				dstSchemaRequest.getExpirationPeriod(),
				dstSchemaRequest.getCorrelationInfo());
	}
	
	public DSTDetails getDSTDetails(String invocationID, String dstID, String requesterServiceID, String originalReplierService, long expirationPeriod, String corelationInfo) throws OperationExecutionException, IOException
	{
		// Blank IDs are rejected before any request is built, and trim makes a whitespace-only ID
		// count as empty.
		if (null == dstID || dstID.trim().isEmpty()) {
			throw new IllegalArgumentException("DST ID can not be empty or null.");
		}
		
		if (null == requesterServiceID || requesterServiceID.trim().isEmpty()) {
			throw new IllegalArgumentException("requesterServiceID can not be empty or null.");
		}
		String paramVal;
		OperationRequest operationRequest = new OperationRequest();
		
		// Logs the new request's own invocation ID next to the caller's, so the two calls can be
		// matched in the logs.
		LOGGER.info("An operation '" + GET_DST_DETAILS_OPERATION + "' with invocationID {} has been generated corresponding to {}.", operationRequest.getInvocationID(), invocationID);	
		
		operationRequest.setOperationID(GET_DST_DETAILS_OPERATION);
		operationRequest.setRequesterServiceID(requesterServiceID);
		operationRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);//for getting dst details this is ServiceRegistry service id
		OperationRequestParameters param;
		OperationRequestParameters.RequestParameterSourceType paramSrc;
		
		// Set dst id
		paramVal = dstID;
		paramSrc = OperationRequestParameters.RequestParameterSourceType.INLINE;
		param = new OperationRequestParameters(SR_PARAM_GETDSTDETAILS_DST_ID, paramSrc, paramVal);
		// Capacity 2 matches the two inline parameters, the DST ID and the original replier
		// service; the latter is not checked and may be null.
		List<OperationRequestParameters> parameters = new ArrayList<OperationRequestParameters>(2);
		parameters.add(param);
		
		paramVal = originalReplierService;
		paramSrc = OperationRequestParameters.RequestParameterSourceType.INLINE;
		param = new OperationRequestParameters(ORIGINAL_REPLIER_SREVICE_PARAM, paramSrc, paramVal);
		parameters.add(param);
		
		operationRequest.setOperationParameters(parameters);					
		operationRequest.setExpirationPeriod(expirationPeriod);	
		operationRequest.setCorrelationInfo(corelationInfo);
		// Blocks until the registry replies; a non-SUCCESS status yields null rather than an
		// exception.
		OperationResponse response = platformSDKManager.performSyncOperation(operationRequest);
		
		DSTDetails dstDetails = null;
		if(response.getStatus() == Status.SUCCESS) {
			String respData = response.getOperationResponseData();
			// The literal text "null" is treated the same as missing data.
			if(respData != null && !respData.equals("null") && !respData.isEmpty()) {
				dstDetails = Serialize_JSON.getObject(respData, DSTDetails.class);
			}
		}

		return dstDetails;
	}
	
	/**
	 * Unlike getDSTDetails, the expiration comes from the configured
	 * syncCallTimeoutEndPointDetails and no correlation info is set; the original details travel
	 * as one inline JSON string parameter.
	 */
	public DSTDetails getMergedDSTDetails(DSTDetails originalDetails, String requesterServiceID) throws OperationExecutionException, IOException {
		DSTDetails dstDetail = null;
		OperationRequestParameters param;
		List<OperationRequestParameters> operationParametersMap = new ArrayList<OperationRequestParameters>();

		param = new OperationRequestParameters(DST_DETAILS_PARAM,			
				OperationRequestParameters.RequestParameterSourceType.INLINE,Serialize_JSON.getJSONString(originalDetails)); 
		operationParametersMap.add(param);
		
		OperationRequest operationRequest = new OperationRequest();
		operationRequest.setOperationID(SR_SERVICE_GET_MERGED_DST_DETAIL);
		operationRequest.setReplierServiceID(configuration.serviceRegsitryConfig.serviceid);
		operationRequest.setRequesterServiceID(requesterServiceID);
		operationRequest.setOperationParameters(operationParametersMap);
		operationRequest.setExpirationPeriod(configuration.syncCallTimeoutEndPointDetails);

		LOGGER.debug(" Sync Operation Called:  '{}'" , " Operation Name: " + operationRequest.getOperationID() + 
				" InvocationID: "+ operationRequest.getInvocationID() +
				" ServiceID: "+operationRequest.getReplierServiceID());
		
		OperationResponse resp = platformSDKManager.performSyncOperation(operationRequest);
	
		if (resp.getStatus() == Status.SUCCESS) {
			String respData = resp.getOperationResponseData();
			// A SUCCESS reply without usable data is logged as an error, with the response's
			// correlation ID shown as the invocation ID, and null is still returned.
			if(respData != null && !respData.equals("null") && !respData.isEmpty()) {
				dstDetail = Serialize_JSON.getObject(resp.getOperationResponseData(), DSTDetails.class);
			} else {
				LOGGER.error("SRCommunicator Operation Returned With SUCCESS But Data Not Found : Operationid : '{}', InvocationId : '{}', serviceId : '{}'", resp.getOperationID(), resp.getCorrelationID(), resp.getReplierServiceID());
			}
		}

		return dstDetail;
	}
}
