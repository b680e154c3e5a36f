package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.index.common.ICLConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime state of one operation. Only the transfer map, the record-count map and the two event
 * sets are guarded. The other fields are plain.
 */
public class RunningOperationInfo {
	private List<String> operationRequestedDSTs;
	private OperationRequest operationRequest;
	private OperationStatus status;
	private OperationExecutionManager.OperationLifeCycle lifeCycleStatus;
	private String eventContextId = null;
	private List<String> queryIdList = null;
	private long operationStartTime;
	private String systemIdentifiedErrorCode = null;
	private String systemIdentifiedErrorDesc = null;
	private AbortInitiatorEnum abortInitiator = AbortInitiatorEnum.USER;
	private boolean abortInitiated = false;
	private boolean abortResponseSendByPlatform = false;
	/**
	 * Keyed by transfer invocation ID. ConcurrentHashMap rejects null keys and values, so a null
	 * invocation ID throws NullPointerException.
	 */
	private ConcurrentHashMap<String, TransferDSModeWithDSId> transferInvocationIdTransferModeMap
	= new ConcurrentHashMap<String, TransferDSModeWithDSId>(1);

	/**
	 * Guarded by synchronizing on the map itself in updateRecordCountGeneratedByDS.
	 */
	private Map<String, Long> dsWiseRecordInsertedByOperation = new HashMap<String, Long>();

	// First published progress event info of the operation
	private Map<String, String> lastProgressEventData = null;

	//DSTs on which a data update event was raised by current operation. Default null.
	private Set<String> dataUpdateEventRaised = null;
	
	//DSTs on which a data available event was raised by current operation. Default null.
	private Set<String> dataAvailableEventRaised = null;

	public RunningOperationInfo()
	{
		// The start time is taken when the object is built. setOperationStartTime can override it.
		operationStartTime = System.currentTimeMillis();
	}
	public List<String> getOperationRequestedDSTs() {
		return operationRequestedDSTs;
	}
	public void setOperationRequestedDSTs(List<String> operationRequestedDSTs) {
		this.operationRequestedDSTs = operationRequestedDSTs;
	}
	public OperationRequest getOperationRequest() {
		return operationRequest;
	}
	public void setOperationRequest(OperationRequest operationRequest) {
		this.operationRequest = operationRequest;
	}
	public OperationExecutionManager.OperationLifeCycle getLifeCycleStatus() {
		return lifeCycleStatus;
	}
	public void setLifeCycleStatus(OperationExecutionManager.OperationLifeCycle lifeCycleStatus) {
		this.lifeCycleStatus = lifeCycleStatus;
	}
	public OperationStatus getStatus() {
		return status;
	}
	public void setStatus(OperationStatus status) {
		this.status = status;
	}
	public String getEventContextId() {
		return eventContextId;
	}
	public void setEventContextId(String eventContextId) {
		this.eventContextId = eventContextId;
	}
	public List<String> getQueryIdList() {
		return queryIdList;
	}
	public void setQueryIdList(List<String> queryIdList) {
		this.queryIdList = queryIdList;
	}
	public long getOperationStartTime() {
		return operationStartTime;
	}
	public void setOperationStartTime(long operationStartTime) {
		this.operationStartTime = operationStartTime;
	}
	public String getSystemIdentifiedErrorCode() {
		return systemIdentifiedErrorCode;
	}
	public void setSystemIdentifiedErrorCode(String systemIdentifiedErrorCode) {
		this.systemIdentifiedErrorCode = systemIdentifiedErrorCode;
	}
	public AbortInitiatorEnum getAbortInitiator() {
		return abortInitiator;
	}
	public void setAbortInitiator(AbortInitiatorEnum abortInitiator) {
		this.abortInitiator = abortInitiator;
	}
	public String getSystemIdentifiedErrorDesc() {
		return systemIdentifiedErrorDesc;
	}
	public void setSystemIdentifiedErrorDesc(String systemIdentifiedErrorDesc) {
		this.systemIdentifiedErrorDesc = systemIdentifiedErrorDesc;
	}

	/**
	 * This would add the details of the dataset that is associated with the operation received by the client.
	 * 
	 * @param transferInvocationId
	 * @param mode
	 * @param dataSetId
	 */
	public void addTransferDetails(String transferInvocationId, ICLConstants.TransferDataSetMode mode, String dataSetId) {
		TransferDSModeWithDSId transferDSModeWithDSId = new TransferDSModeWithDSId(dataSetId, mode);
		// A second add with the same invocation ID replaces the earlier entry.
		transferInvocationIdTransferModeMap.put(transferInvocationId, transferDSModeWithDSId);
	}
	
	/**
	 * It would get the {@link ICLConstants.TransferDataSetMode} corresponding to the invocationId.
	 * 
	 * @param transferInvocationId	It is the invocationId of the transfer request that corresponding dataset is transferred.
	 * 
	 * @return TransferDataSetMode
	 */
	public ICLConstants.TransferDataSetMode getTransferDatasetMode(String transferInvocationId) {
		// Returns null for an unknown ID. A null ID throws NullPointerException from
		// ConcurrentHashMap.
		TransferDSModeWithDSId val = transferInvocationIdTransferModeMap.get(transferInvocationId);
		if (null == val)
			return null;
		else
			return val.getMode();
	}
	
	/**
	 * 
	 * This would be used to get the {@link ICLConstants.TransferDataSetMode} corresponding to the dsId passed.
	 * 
	 * @param dataSetId
	 * @return
	 */
	public ICLConstants.TransferDataSetMode getTransferDatasetModeByDSId(String dataSetId) {
		ICLConstants.TransferDataSetMode mode = null;
		
		// Returns null without scanning when there are no transfers or the ID is null or empty.
		if (transferInvocationIdTransferModeMap.isEmpty() || 
				null == dataSetId || dataSetId.isEmpty()) {
			return null;
		} 
		
		// The match ignores case. If several transfers share a dataset ID, the first one met in
		// the map's unspecified iteration order wins.
		for (Map.Entry<String, TransferDSModeWithDSId> entry : transferInvocationIdTransferModeMap.entrySet()) {
			if (entry.getValue().getDatasetId().equalsIgnoreCase(dataSetId)) {
				mode = entry.getValue().getMode();
				break;
			}
		}
		return mode;
	}
	
	/**
	 * This would be used to store dataset details corresponding to the transfers requested by operation request. 
	 *
	 */
	private class TransferDSModeWithDSId {
		private String datasetId;
		private ICLConstants.TransferDataSetMode mode;
		
		public TransferDSModeWithDSId(String datasetId, ICLConstants.TransferDataSetMode mode) {
			this.datasetId = datasetId;
			this.mode = mode;
		}
		
		public String getDatasetId() {
			return datasetId;
		}
		
		public ICLConstants.TransferDataSetMode getMode() {
			return mode;
		}
	}

	public boolean isAbortInitiated() {
		return abortInitiated;
	}
	public void setAbortInitiated(boolean abortInitiated) {
		this.abortInitiated = abortInitiated;
	}
	public boolean isAbortResponseSendByPlatform() {
		return abortResponseSendByPlatform;
	}
	public void setAbortResponseSendByPlatform(boolean abortResponseSendByPlatform) {
		this.abortResponseSendByPlatform = abortResponseSendByPlatform;
	}

	/**
	 * If Operation has generated data at a datastore, then Track that Datastore
	 * wise How much records Inserted by Current Operation. This is only data
	 * generated by the Operation, For JobConfig opteration case it will be total
	 * generated data for all current JobConfig instances but not the deployed
	 * previous or upcoming operation
	 * 
	 * @param dstId         Id of Data store in which data is generated.
	 * @param recordCount   Record count of generated data inserted, upserted or deleted
	 *                      during the transfer from source to target data store
	 */
	public void updateRecordCountGeneratedByDS(String dstId, Long recordCount) {
		// The get, add and put must happen under one lock, or concurrent updates to the same DST
		// would lose counts.
		synchronized (dsWiseRecordInsertedByOperation) 
		{
			long count = 0;

			if (dsWiseRecordInsertedByOperation.get(dstId) != null)
				count = dsWiseRecordInsertedByOperation.get(dstId);

			// Counts accumulate, for example 100 already stored plus 25 gives 125. A null
			// recordCount throws NullPointerException on unboxing.
			count += recordCount;

			dsWiseRecordInsertedByOperation.put(dstId, count);
		}
	}

	/**
	 * This Method Return the Map containg count of records generted by an
	 * operation into Each Datastore. As '[dstId, Count]' pair
	 * 
	 * @return Map containing dataStoreId vs Total generated records
	 */
	public Map<String, Long> getRecordGeneratedByDSMap() {
		// Returns a copy, so callers cannot change the stored counts.
		synchronized (dsWiseRecordInsertedByOperation)
		{
			return new HashMap<String, Long>(dsWiseRecordInsertedByOperation);
		}
	}

	
	/**
	 * Whenever a progress event is published for an operation, then event
	 * publish details of an operation can be set using this. (Only first event is kept)
	 * 
	 * @param eventData Map containing DataStore ID Operation Id as for which
	 *                      setEvent was received, Status.
	 */
	public void setLastProgressEventData(Map<String, String> eventData)
	{
		// Only the first non-null map is kept, and later calls are ignored. It is copied, so later
		// changes to the caller's map do not show here.
		if (null != eventData && lastProgressEventData == null)
			this.lastProgressEventData = new HashMap<>(eventData);
	}

	/**
	 * This method will return the stored progress event data
	 * for current operation.
	 * 
	 * @return Map of the stored progress event data, null if none was set
	 */
	public Map<String, String> getLastProgressEventData() {
		return lastProgressEventData; 
	}
	
	/**
	 * This Method is used to check if Data Update Event is already raised for the
	 * given operation on the specified DST or not.
	 * 
	 * If Data update Event is not already recorded then it is
	 * recorded and function will return FALSE, but in case Data update event
	 * is already recorded for the operation then function will return TRUE.
	 * 
	 * @param dstOfDataUpdate	DST on which Data Update Event is raised
	 * @return	true if Data Update Event is already published, false otherwise.
	 */
	public synchronized boolean checkAndAddDataUpdateEventRaised(String dstOfDataUpdate) {
		// Synchronized so check-and-add is atomic. Only the first caller for a DST gets false, and
		// every later caller gets true. The set is created lazily.
		boolean isDataUpdateEventRaised = false;

		if (null == dataUpdateEventRaised)
			dataUpdateEventRaised = new HashSet<>();

		if (dataUpdateEventRaised.contains(dstOfDataUpdate))
			isDataUpdateEventRaised = true;
		else
			dataUpdateEventRaised.add(dstOfDataUpdate);

		return isDataUpdateEventRaised;
	}
	
	/**
	 * This Method is used to check if Data Available Event is already raised for the
	 * given operation on the specified DST or not.
	 * 
	 * If Data available Event is not already recorded then it is
	 * recorded and function will return FALSE, but in case Data available event
	 * is already recorded for the given DST and operation then function will return TRUE.
	 * 
	 * @param dstOfDataAvailable	DST on which Event is raised
	 * @return	true if Data Available Event is already published, false otherwise.
	 */
	public synchronized boolean checkAndAddDataAvailableEventRaised(String dstOfDataAvailable) {
		// Same contract as checkAndAddDataUpdateEventRaised: only the first caller per DST gets
		// false.
		boolean isDataAvailableEventRaised = false;

		if (null == dataAvailableEventRaised)
			dataAvailableEventRaised = new HashSet<>();

		if (dataAvailableEventRaised.contains(dstOfDataAvailable))
			isDataAvailableEventRaised = true;
		else
			dataAvailableEventRaised.add(dstOfDataAvailable);

		return isDataAvailableEventRaised;
	}
	
	/**
	 * This function will return the name of the event which is raised for
	 * specified DST for this operation.
	 * For Example, if for DST "dst1" earlier a "DATA_AVAILABLE" Event is 
	 * raised by current operation. Then when this function will be called for that same DST,
	 * it will return name of that Event i.e. "DATA_AVAILABLE".
	 * In a similar way if for a DST a "DATA_UPDATE" Event is raised 
	 * then when this function will be called for that same DST,
	 * it will return name of that Event i.e. "DATA_UPDATE".
	 * If both events were raised for the DST, "DATA_AVAILABLE" is returned.
	 * 
	 * This function can also be called with null DST value. In this case
	 * "DATA_UPDATE" is returned if operation has raised only data update events,
	 * and "DATA_AVAILABLE" if it has raised only data available events.
	 * If it has raised both kinds of events or none, null is returned.
	 * 
	 * If for passed DST, operation has not raised "DATA_AVAILABLE" or 
	 * "DATA_UPDATE" event, then
	 * this function will return null. 
	 * @param dst
	 * @return	Event Name of the raised request for current operation, null in case no 
	 * event is raised for current operation.
	 */
	public synchronized String getRaisedEventName(String dst) {
		String raisedEvent = null;
		
		if (null != dst) 
		{
			// The DATA_AVAILABLE check runs second, so it overrides DATA_UPDATE when both were
			// raised for the DST.
			if (dataUpdateEventRaised != null && dataUpdateEventRaised.contains(dst))
				raisedEvent = "DATA_UPDATE";
			
			if (dataAvailableEventRaised != null && dataAvailableEventRaised.contains(dst))
				raisedEvent = "DATA_AVAILABLE";
		}
		else 
		{
			// With no DST, a name is returned only when exactly one kind of event set is
			// non-empty.
			if (null != dataUpdateEventRaised && !dataUpdateEventRaised.isEmpty()
					&& (null == dataAvailableEventRaised || dataAvailableEventRaised.isEmpty()))
				raisedEvent = "DATA_UPDATE";
			else if (null != dataAvailableEventRaised && !dataAvailableEventRaised.isEmpty()
					&& (null == dataUpdateEventRaised || dataUpdateEventRaised.isEmpty()))
				raisedEvent = "DATA_AVAILABLE";
		}
		return raisedEvent;
	}
}
