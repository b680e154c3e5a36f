package com.dorvitra.platformsdk.businesstypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

/**
 * Operation request message
 *
 */
public class OperationRequest extends RequestMessage{
	
	// Key - Operation instance id
	public static final String KEY_INSTANCE_ID = "OP_INST_ID";
	
	/**
	 * Kept as a field outside the header and body maps; only cloneOperationRequest carries it to a
	 * new request.
	 */
	private SystemOperationContext systemOperationContext = null;
	
	/**
	 * <p>
	 * This enum contains the Re-Execution types for operations.
	 *
	 */
	public enum ReExecutionType {
		
		/**
		 * When user tries to re-execute an operation, it will restart execution. 
		 * While restarting, wizard should  be presented to Re-Enter or change parameters. 
		 */
		RE_EXECUTE_INTERACTIVELY, 

		/**
		 * When user tries to re-execute an operation, it will restart execution
		 * interactively through a wizard.
		 */
		RE_EXECUTE_INTERACTIVELY_WIZARD, 
		
		/**
		 * When user tries to re-execute an operation, it will restart execution. 
		 * While restarting, wizard to Re-Enter or change parameters should NOT be presented. 
		 * This is the default when no type is set.
		 */
		RE_EXECUTE_NONINTERACTIVELY; 

		/**
		 * Null gives RE_EXECUTE_NONINTERACTIVELY. The name is upper-cased first, so
		 * "re_execute_interactively" matches, and unknown names throw IllegalArgumentException.
		 */
		public static ReExecutionType getEnum(String name){
			if(null == name){
				return ReExecutionType.RE_EXECUTE_NONINTERACTIVELY;
			}
			return ReExecutionType.valueOf(name.toUpperCase());
		}
	}
	
	/**
	 * <p>
	 * This enum contains the Trigger types for operations.
	 *
	 */
	public enum OperationTriggerType {

		/**
		 * When user clicks Run button.
		 */
		FIRST_RUN, 

		/**
		 * When user trying to re-execute an operation, it will restart execution. 
		 */
		REEXECUTE;

		/**
		 * Null gives FIRST_RUN, so a request with no trigger type set reads as a first run, not
		 * a re-execution.
		 */
		public static OperationTriggerType getEnum(String name){
			if(null == name){
				return OperationTriggerType.FIRST_RUN;
			}
			return OperationTriggerType.valueOf(name.toUpperCase());
		}
	}
	
	
	/**
	 * The class constructor. Initializes the message type with "OPERATION_REQUEST"
	 * 
	 */
	public OperationRequest()	{
		setType( BusinessTypes.OPERATION_REQUEST );
	}

	/**
	 * The class constructor. Initializes the message type with "OPERATION_REQUEST" and copies the correlation info, routing info
	 * and the invocation id as reference operation invocation id.
	 * @param operationRequest
	 */
	public OperationRequest(OperationRequest operationRequest)	{
		
		// Copies only type, correlation and routing info, plus the source's invocation id as the
		// reference id; parameters and other fields are left to cloneOperationRequest.
		setType( BusinessTypes.OPERATION_REQUEST );
		setCorrelationInfo(operationRequest.getCorrelationInfo());
		setRoutingInfo(operationRequest.getRoutingInfo());
		setReferenceOperationInvocationId(operationRequest.getInvocationID());
	}
	
	/**
	 * <p> SpanCall refers the direction of operation execution in workflow.
	 *     NEXT and PREVIOUS give the direction of execution,
	 *     NONE means the operation workflow is single operation
	 */
	public enum SpanCall {
		NEXT,
		PREVIOUS,
		NONE;
	}

	/**
	 * The class constructor. Restores message header and body elements from the given message
	 * @param message
	 */
	OperationRequest(Message message)
	{
		// Does not set TYPE, so the type comes from the restored message.
		super(message);
	}

	/**
	 * This method clones an operation request to an new OperationRequest object
	 * @param operationRequest
	 * @return OperationRequest
	 */
	public OperationRequest cloneOperationRequest(OperationRequest operationRequest){
		
		// Copies from the argument, not from this. setOperationParameters throws when the source
		// has null or empty parameters, so such a request cannot be cloned.
		OperationRequest newRequest = new OperationRequest(operationRequest);
		newRequest.setOperationParameters(operationRequest.getOperationParameters());
		
		// The checks are needed because the exploration setters reject null; an empty value in the
		// source would still throw.
		if( null != operationRequest.getExplorationClientSessionId() ){
			newRequest.setExplorationClientSessionId(operationRequest.getExplorationClientSessionId());
		}
		
		if( null != operationRequest.getExplorationId()){
			newRequest.setExplorationId(operationRequest.getExplorationId());
		}
		
		if( null != operationRequest.getDataQuery()){
			newRequest.setDataQuery(operationRequest.getDataQuery());
		}
		
		// The getter never returns null, so the clone always gets a context, a new empty one when
		// the source had none.
		if( null != operationRequest.getSystemOperationContext() ){
			newRequest.setSystemOperationContext(operationRequest.getSystemOperationContext());
		}
		
		return newRequest;
	}

	
	/**
	 * Returns the operation ID
	 * 
	 * @return operation id
	 */
	public String getOperationID()	{

		return (String)getHeaderMessage("OP_ID", SupportedDataTypes.STRING);
	}


	/**
	 * Sets the operation ID
	 * 
	 * @param operationId	operation id
	 */
	public void setOperationID(String operationId)	{
		
		if ( null == operationId || operationId.isEmpty() ) {
			throw new IllegalArgumentException( "Operation ID cannot be null or empty" );
		}
		setHeaderMessage( "OP_ID", new MessageEntry( operationId, SupportedDataTypes.STRING ) );
	}
	
	/**
	 * Returns the operation DST
	 * 
	 * @return operation DST
	 */
	public String getOperationDst()	{

		return (String)getHeaderMessage("OP_DST", SupportedDataTypes.STRING);
	}


	/**
	 * Sets the operation DST
	 * 
	 * @param operationDstList	operation DST
	 */
	public void setOperationDst(String operationDstList)	{
		
		if ( null == operationDstList || operationDstList.isEmpty() ) {
			throw new IllegalArgumentException( "Operation DST cannot be null or empty" );
		}
		setHeaderMessage( "OP_DST", new MessageEntry( operationDstList, SupportedDataTypes.STRING ) );
	}
	
	/**
	 * Returns the SpanCall Type in the request, Default is NONE
	 * @return SpanCall
	 */
	public SpanCall getSpanCallType(){
		
		Object spanCall =  getHeaderMessage( "OP_SPAN_CALL", SupportedDataTypes.STRING);
		// A missing span call reads as NONE; a stored value must be an exact SpanCall name or
		// valueOf throws.
		spanCall = (spanCall != null)? spanCall : SpanCall.NONE.name() ;
		return SpanCall.valueOf((String) spanCall);
	}
	
	/**
	 * Sets the SpanCall Type in the request
	 * @param spanCall 
	 */
	public void setSetSpanCallType(SpanCall spanCall){
		
		if ( null == spanCall ){
			throw new IllegalArgumentException( "spanCall cannot be null" );
		}

		setHeaderMessage("OP_SPAN_CALL", new MessageEntry(spanCall.name(), SupportedDataTypes.STRING) );
	}
	
	/**
	 * Returns the SpanCall jump points parameter value , It will be a positive integer value, On default its value is 1
	 * @return spanCallJump value
	 */
	public int getSpanJumpValue(){
		
		Object spanJumpValue = getHeaderMessage("OP_SPAN_JUMP", SupportedDataTypes.INTEGER);

		// Defaults to 1 when absent; the setter accepts only values above zero, so both paths give
		// a positive value.
		return (spanJumpValue != null)? (int) spanJumpValue : 1;
	}
	
	/**
	 * Sets the SpanCall jump points parameter value
	 * @param spanCallJump value 
	 */
	public void setSpanJumpValue(int spanJumpValue){
		
		if ( spanJumpValue <= 0 ){
			throw new IllegalArgumentException( "Span Jump Value must be greater then Zero" );
		}
		setHeaderMessage("OP_SPAN_JUMP", new MessageEntry(spanJumpValue, SupportedDataTypes.INTEGER) );
	}


	/**
	 * Set the operation parameters in the request
	 * @param array of request parameters
	 */	
	public void setOperationParameters(List<OperationRequestParameters> lstRequestParameters) {
		// Both null and an empty list are rejected; an earlier value stays when this throws.
		if ( null == lstRequestParameters || lstRequestParameters.isEmpty()) {
			throw new IllegalArgumentException( "Operation parameters cannot be null or empty" );
		}
		setBodyMessage( "OP_REQ_DATA", new MessageEntry( lstRequestParameters, SupportedDataTypes.LIST_REQUEST_PARAMETERS ) );
	}

	/**
	 * Returns the operation parameters of the request
	 * @return array of request parameters
	 */
	public List<OperationRequestParameters> getOperationParameters() {
		
		List<OperationRequestParameters> parametersArray = null;
		// Returns null rather than an empty list when no parameters were set.
		if(null != getBodyMessage("OP_REQ_DATA", SupportedDataTypes.LIST_REQUEST_PARAMETERS)){
			parametersArray = (List<OperationRequestParameters>)getBodyMessage("OP_REQ_DATA", SupportedDataTypes.LIST_REQUEST_PARAMETERS);
		}
		
		return parametersArray;
	}

	
    /**
	 * Returns Map<String, OperationRequestParameters> of the request
	 * @return Map<String, OperationRequestParameters>
	 */
	public Map<String, OperationRequestParameters> getOperationParametersMap(){
		
		Map<String, OperationRequestParameters> mapRequestParameters = new HashMap<String, OperationRequestParameters>();
		List<OperationRequestParameters> parametersArray = (List<OperationRequestParameters>) 
											getBodyMessage("OP_REQ_DATA", SupportedDataTypes.LIST_REQUEST_PARAMETERS);
		if(parametersArray != null) {
			// Keyed by parameter name; a later parameter with the same name replaces the earlier
			// one. The map is empty when no parameters are set.
			for(OperationRequestParameters requestParameter : parametersArray){
				mapRequestParameters.put(requestParameter.getName(),requestParameter);
			}
		}
		return mapRequestParameters;
	}
	
	/**
	 * Set the operation version
	 * @param Operation Version
	 */
	
	public void setOperationVersion(String opVersion){
		if ( null == opVersion || opVersion.isEmpty()) {
			throw new IllegalArgumentException( "Operation Version cannot be null or empty" );
		}
		
		setHeaderMessage( "OP_VERSION", new MessageEntry( opVersion, SupportedDataTypes.STRING ) );
	}

	/**
	 * Get the operation version
	 * @return operation version
	 */
	public String getOperationVersion(){
		
		return (String)getHeaderMessage("OP_VERSION", SupportedDataTypes.STRING);
	}
	
	/**
	 *  Sets the exploration Id for operation
	 * @param explorationId
	 */
	public void setExplorationId(String explorationId){
		if ( null == explorationId || explorationId.isEmpty() ) {
			throw new IllegalArgumentException( "Exploration Id cannot be null or empty" );
		}
		
		setHeaderMessage( "OP_EXP_ID", new MessageEntry( explorationId, SupportedDataTypes.STRING ) );
	}

	/**
	 *  Returns the Exploration Id
	 *  
	 * @return explorationID
	 */
	public String getExplorationId(){
		
		return (String)getHeaderMessage("OP_EXP_ID", SupportedDataTypes.STRING);
	}
	
	/**
	 * Sets the instance id
	 * @param String instanceId
	 */
	public void setServiceInstanceId(String instanceId){
		
		if ( null == instanceId || instanceId.isEmpty() ) {
			throw new IllegalArgumentException( "Instance Id cannot be null or empty" );
		}
		
		setHeaderMessage( KEY_INSTANCE_ID, new MessageEntry( instanceId, SupportedDataTypes.STRING ) );
	}
	
	public String getServiceInstanceId(){
		return (String) getHeaderMessage(KEY_INSTANCE_ID, SupportedDataTypes.STRING);
	}

	/**
	 *  Sets the client session id of the daemon that initiated the exploration request
	 *  
	 * @param explClientSessionId
	 */
	public void setExplorationClientSessionId(String explClientSessionId){
		
		if ( null == explClientSessionId || explClientSessionId.isEmpty() ) {
			throw new IllegalArgumentException( "Exploration Session Id cannot be null or empty" );
		}
		
		setHeaderMessage( "OP_EXP_CLIENT_SESSION_ID", new MessageEntry( explClientSessionId, SupportedDataTypes.STRING ) );
	}

	/**
	 *  Returns the client session id of the daemon that initiated the exploration request
	 *  
	 * @return explClientSessionId
	 */
	public String getExplorationClientSessionId(){
		
		return (String)getHeaderMessage("OP_EXP_CLIENT_SESSION_ID", SupportedDataTypes.STRING);
	}

	/**
	 *  Sets the data query. This is used to send additional input for some operations.
	 * @param dataQueryList
	 */
	public void setDataQuery(List<DataQuery> dataQueryList){

		// A null list is accepted and stored. All entries are checked before storing, so a bad
		// list leaves the earlier value in place; a null element throws NullPointerException.
		if (null != dataQueryList){
			for (DataQuery dataQuery:dataQueryList){
				if(null == dataQuery.getQueryid() || dataQuery.getQueryid().isEmpty()) {
					throw new IllegalArgumentException( "Data Query Id cannot be null or empty" );
				}
			}
		}
		setBodyMessage( "OP_DATA_QUERY", new MessageEntry( dataQueryList, SupportedDataTypes.DATA_QUERY_ARRAY ) );
	}
	
	/**
	 * Returns the data query of the request
	 * @return list of data queries
	 */
	public List<DataQuery> getDataQuery(){
		
		return (List<DataQuery>)getBodyMessage("OP_DATA_QUERY", SupportedDataTypes.DATA_QUERY_ARRAY);
	}
	
	/**
	 *  Sets the output data query.
	 * @param dataQueryList
	 */
	public void setOutputDataQuery(List<DataQuery> dataQueryList){
		if (null != dataQueryList){
			for(DataQuery dataQuery : dataQueryList) {
				if(null == dataQuery.getQueryid() || dataQuery.getQueryid().isEmpty()) {
					throw new IllegalArgumentException("Data Query Id cannot be null or empty");
				}
			}
		}
		setBodyMessage("OP_OUTPUT_DATA_QUERY", new MessageEntry(dataQueryList, SupportedDataTypes.DATA_QUERY_ARRAY));
	}
	
	/**
	 * Returns the output data query of the request
	 * @return list of output data queries
	 */
	public List<DataQuery> getOutputDataQuery(){
		
		return (List<DataQuery>)getBodyMessage("OP_OUTPUT_DATA_QUERY", SupportedDataTypes.DATA_QUERY_ARRAY);
	}
	
	/**
	 * The method returns the user 'operationInitiator' for the OperationRequest
	 * 
	 * @return operationInitiator	String
	 */
	public String getOperationInitiator() {
		
		return (String) getHeaderMessage("OP_EXE_INITIATOR", SupportedDataTypes.STRING);
	}
	
	/**
	 * The method sets the user 'operationInitiator' for the OperationRequest
	 * 
	 * @param operationInitiator
	 */
	public void setOperationInitiator(String operationInitiator) {
		
		// Null or empty is ignored and keeps the earlier value; otherwise the value is stored
		// upper-cased, so "admin" becomes "ADMIN".
		if ( null != operationInitiator && !operationInitiator.isEmpty()) {
			setHeaderMessage("OP_EXE_INITIATOR", new MessageEntry( operationInitiator.toUpperCase(), SupportedDataTypes.STRING));
		}
	}

	
	/**
	 * The method sets the reExecutionType for the OperationRequest
	 * 
	 * @param reExecutionType
	 */
	public void setReExecutionType( ReExecutionType reExecutionType ) {

		if ( null == reExecutionType ) {
			throw new IllegalArgumentException("Re execution type cannot be null");
		}
		// Stored in the body by name() rather than in the headers; getEnum reads it back.
		setBodyMessage( "RE_EXECUTION_TYPE", new MessageEntry( reExecutionType.name(), SupportedDataTypes.STRING) );
	}

	/**
	 * The method returns the ReExecutionType for the OperationRequest
	 * 
	 * @return ReExecutionType
	 */
	public ReExecutionType getReExecutionType() {

		// An absent value reads as RE_EXECUTE_NONINTERACTIVELY.
		return ReExecutionType.getEnum( (String) getBodyMessage( "RE_EXECUTION_TYPE", SupportedDataTypes.STRING ) );
	}

	/**
	 * The method sets the systemOperationContext for the OperationRequest
	 * 
	 * @param systemOperationContext
	 */
	void setSystemOperationContext( SystemOperationContext systemOperationContext ) {
		
		this.systemOperationContext = systemOperationContext;
	}

	/**
	 * The method returns the SystemOperationContext for the OperationRequest
	 * 
	 * @return SystemOperationContext
	 */
	public SystemOperationContext getSystemOperationContext() {

		// When nothing is set, each call returns a new empty context, so changes made to it are
		// not kept.
		if(null == systemOperationContext){
			return new SystemOperationContext();
		}
		else {
			return this.systemOperationContext;
		}
	}
	
	public void setOperationTriggerType( OperationTriggerType operationTriggerType ) {

		// A null trigger type is ignored and leaves any earlier value.
		if ( null != operationTriggerType ) {
			setHeaderMessage( "OP_TRIGR_TYPE", new MessageEntry( operationTriggerType.name(), SupportedDataTypes.STRING ) );
		}
	}

	/**
	 * The method returns the OperationTriggerType for the OperationRequest
	 * 
	 * @return OperationTriggerType
	 */
	public OperationTriggerType getOperationTriggerType() {

		// An absent value reads as FIRST_RUN.
		return OperationTriggerType.getEnum((String) getHeaderMessage("OP_TRIGR_TYPE", SupportedDataTypes.STRING));
	}

}
