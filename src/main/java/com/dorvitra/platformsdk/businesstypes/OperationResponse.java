/*
 * Response message that answers an operation request and carries its result, either as a string
 * body entry or as one or more named datasets stored under body keys. The public constructor
 * copies the request's operation ID and response type into the new response, while the
 * package-private one wraps an existing message. getResultData rebuilds the DSDetails list from
 * the body whenever the cached list is null or empty, so a list given to setResultData is returned
 * as is only if it has elements.
 */
package com.dorvitra.platformsdk.businesstypes;
import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import com.dorvitra.platformsdk.srbusinessdataobjects.DSDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OperationResponse extends ResponseMessage {

	/**
	 * Cache filled either by setResultData or lazily by getResultData from the body entries.
	 */
	private List<DSDetails> resultData = null; 
	
	public OperationResponse(OperationRequest operationRequest){
		super(operationRequest);
		setType(BusinessTypes.OPERATION_RESPONSE);
		setOperationID(operationRequest.getOperationID());
		setResponseType(operationRequest.getResponseType());
	}

	OperationResponse(Message message) {
		super(message);
	}

	public String getOperationID(){
		return (String) getHeaderMessage("OP_ID", SupportedDataTypes.STRING);
	}

	void setOperationID(String operationID){
		setHeaderMessage("OP_ID", new MessageEntry(operationID, SupportedDataTypes.STRING));
	}

	public void setOperationResponseData(String responseData){
		setBodyMessage("REPONSE_DATA", new MessageEntry(responseData, SupportedDataTypes.STRING));
	}

	public String getOperationResponseData(){
		return (String) getBodyMessage("REPONSE_DATA", SupportedDataTypes.STRING);
	}
	
	public List<DSDetails> getResultData() {
		
		if(null == resultData || resultData.isEmpty()){
			
			// check base DST
			String dst = (String) getBodyMessage("DST", SupportedDataTypes.STRING);
			if(null!=dst) {
				DSDetails details = new DSDetails(dst);
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> processedData = (List<Map<String, Object>>) getBodyMessage("DATASET", SupportedDataTypes.ARRAY_RECORDS);
				// A base DST name without a DATASET entry adds nothing, but the numbered entries
				// below are still scanned.
				if(null != processedData) {
					details.setData(processedData);
					this.resultData = new ArrayList<DSDetails>();
					this.resultData.add(details);
				}
			}
			
			// check additional DST
			int idx = 0;
			boolean isMoreDstExist = true;
			// Reads DST_1, DST_2 and so on, stopping at the first index whose name or dataset is
			// missing; with DST_1 and DST_2 present and DST_3 absent, two entries follow the base
			// one, and nothing after a gap is read.
			while(isMoreDstExist){
				idx++;
				String additionalDST = (String) getBodyMessage("DST_"+idx, SupportedDataTypes.STRING);
				if(null != additionalDST) {
					DSDetails details = new DSDetails(additionalDST);
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> processedData = (List<Map<String, Object>>) getBodyMessage("DATASET_"+idx, SupportedDataTypes.ARRAY_RECORDS);
					if(null != processedData) {
						details.setData(processedData);
						if(null == resultData) {
							resultData = new ArrayList<DSDetails>();
						}
						resultData.add(details);
					}
					else{
						isMoreDstExist = false;
					}
				}
				else{
					isMoreDstExist = false;
				}
			}

		}
		// Null when the cache was null and no named dataset was found in the body.
		return resultData;
	}
	
	public void setResultData(List<DSDetails> result) {
		resultData = result;
	}
}
