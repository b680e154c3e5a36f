package com.dorvitra.platformsdk.businesstypes;

/**
 * This class contains the key names of the standard entries in the Header and Body, which are looked for/used by KLE to act upon invoacations.
 *
 */
public final class MessageHeaderBodyKeys {
	/*
	 * ----------------------------------------------------------------------
	 * ------------------------------HEADER----------------------------------
	 */

	/**
	 * This is the identifier for the request type. This can be a Service Call
	 * or Event. Either a SERVICE_CALL or EVENT (to be used as a case senstive
	 * key)
	 */
	public static final String KEY_TYPE = "TYPE";

	/**
	 * The identifier of the calling/initiating application/client's service
	 */
	public static final String KEY_REQUESTER_SERVICE_ID = "SERVICE_ID";

	/**
	 * The identifier of the Event publisher
	 */
	public static final String KEY_EVENT_PUBLISHER_SERVICE_ID = "PUBLISHER_SERVICE_ID";

	/**
	 * This is an optional uniqueID passed by the client, for tracking the
	 * invocation
	 */
	public static final String KEY_INVOCATION_ID = "INVOCATION_ID";

	/**
	 * The time as per the sender's clock
	 */
	public static final String KEY_SEND_TIME_EPOCH = "SEND_T_EPOCH";

	/**
	 * The time to leave, the time after which, the request should expire in the
	 * target service and no processing should be done
	 */
	public static final String KEY_EXPIRATION_PERIOD = "TTL";

	/**
	 * The access info
	 */
	public static final String KEY_ACCESS_INFO = "ACCESS_INFO";

	/**
	 * The Data hash
	 */
	public static final String KEY_DATA_HASH = "DATA_HASH";

	/**
	 * The identifier of the replying application/client's service This will be
	 * sent only in case of response
	 */
	public static final String KEY_REPLIER_SERVICE_ID = "REPLIER_ID";

	/*
	 * ----------------------------------------------------------------------
	 * ------------------------------HEADER----------------------------------
	 * ------------------------------Operation-------------------------------
	 */

	/**
	 * OP ID
	 */
	public static final String KEY_OPERATION_ID = "OP_ID";

	/**
	 * Storing destination in header to ensure backward compatibility
	 */
	public static final String KEY_OPERATION_DST = "OP_DST";

	/**
	 * Storing DSTGraphJson of the operation over which span call is to be made
	 * in header to ensure backward compatibility
	 */
	public static final String KEY_SPANCALL = "OP_SPAN_CALL";

	/**
	 * Storing jump info for span in header to ensure backward compatibility
	 * Jump info [0]- Height Jump [1]- Width Jump
	 */
	public static final String KEY_SPANJUMP = "OP_SPAN_JUMP";

	/**
	 * The invocation ID of the operation which spawned the process that is
	 * getting initialized
	 */
	public static final String KEY_REF_OP_INVOCATIONID = "OP_REF_INV_ID";

	/**
	 * Storing requested data in header to ensure backward compatibility
	 */
	public static final String KEY_OPERATION_REQUEST_DATA = "OP_REQ_DATA";

	/**
	 * Operation version of the operation
	 */
	public static final String KEY_OPERATION_VERSION = "OP_VERSION";

	/**
	 * Exploration ID of the Operation exploration that is going on
	 */
	public static final String KEY_EXPLORATION_ID = "OP_EXP_ID";

	/**
	 * The key string for passing sessionID to be used by the current operation
	 * exploration
	 */
	public static final String KEY_EXPL_CLIENT_SESSION_ID = "OP_EXP_CLIENT_SESSION_ID";

	/**
	 * The data query for the operation call
	 */
	public static final String KEY_DATA_QUERY = "OP_DATA_QUERY";

	/**
	 * Output Data Query for creating viewdataset out of DSTGraph
	 * 
	 */
	public static final String KEY_OUTPUT_DATA_QUERY = "OP_OUTPUT_DATA_QUERY";

	/**
	 * Service Id of initiating service requesting the operation to be executed
	 */
	public static final String KEY_OPERATION_INITIATOR = "OP_EXE_INITIATOR";

	/**
	 * Service id of initiator requesting the operation to be aborted
	 */
	public static final String KEY_ABORT_INITIATOR = "OP_ABORT_INITIATOR";

	/**
	 * Stores correlationID for correlating the request to be processed.
	 */
	public static final String KEY_CORRELATION_ID = "CORRELATION_ID";

	// Constants for Process Request Events
	/**
	 * This indicates if the process request was to Create(1) or Delete(0)
	 */
	public static final String KEY_PROCESS_REQUEST_CR_TYPE = "CR_TYPE";

	/**
	 * This indicates the id of the trigger from which this process request was
	 * created
	 */
	public static final String KEY_PROCESS_REQUEST_PARENT_ID = "PR_ID";

	/**
	 * Replace DS Indicates the DST runtime of operation to replace DS from
	 * previous execution
	 */
	public static final String KEY_DATASET_REPLACE = "DS_REPLACE";

	/**
	 * This key is used to indicate that data conversion is needed while
	 * copying(converting) data from source service to target service. This key
	 * is valid for all standard services
	 */
	public static final String KEY_DATA_CONVERSION_REQUIRED = "DATA_CONVERT";

	// Flag name to confirm whether Dataset is being any operation is being
	// consumed.
	public static final String KEY_DATASET_REUSE = "DS_REUSE";

	/**
	 * This indicates of how many parts this request/response is divided in.
	 * Generally used in case of view request when user has asked for large
	 * number of records
	 */
	public static final String KEY_PART_NUMBER = "PART_NUMBER";

	/**
	 * This indicates if the message is the last part of the entire data. In
	 * case of View Dataset this indicates if all the rows/records of the view
	 * dataset resulting from the DST have been sent. Generally in case of View
	 * Dataset with Streaming enabled, the request send all 0. The streaming
	 * service keeps sending the messages to the client for each view dataset
	 * with msgnumber 0 and keep sending the info about each view datasets row
	 * created as it executes the DST. For the record result with the last number
	 * this service sends 1.
	 */
	public static final String KEY_IS_LAST_PART = "EOR";

	/**
	 * This indicates if the Dataset is active or not.
	 */
	public static final String KEY_IS_DS_ACTIVE = "IS_DS_ACTIVE";

	/**
	 * This indicates if the particular message is Update request for a Dataset
	 * being already updated.
	 */
	public static final String KEY_IS_UPDATE_REQUEST = "IS_UPDATE_REQUEST";

	// Constants used for Response back for a request.
	/**
	 * The parent message of this response to which this is the response
	 */
	public static final String KEY_RESPONSE_DATA = "REPONSE_DATA";

	/**
	 * This will used to identify the metadata of the record being updated in a
	 * update dataset cdc event ******External Usage*******
	 */
	public static final String KEY_CORRELATION_INFO = "CORRELATION_INFO";

	/**
	 * This will identify if it is a SYNC or ASYNC request. If SYNC, response
	 * will be sent over the communication channel itself waiting till it
	 * completes its processing and provides a valid result or reaching a
	 * timeout period. Otherwise it will respond later.
	 */
	public static final String KEY_RESPONSE_TYPE = "RES_TYPE";

	/**
	 * This will identify the version of the API for the message
	 */
	public static final String KEY_API_VERSION = "API_VER";

	/**
	 * This indicates the call type of the operation call Request/Response
	 */
	public static final String KEY_OPERATION_REQUEST_CALL_TYPE = "OP_REQ_CALL_TYPE";

	/**
	 * This contains the call type of the message, Request or Response
	 */
	public static final String KEY_CALL_TYPE = "CallType";

	/**
	 * This indicates if the response should include system columns or not
	 */
	public static final String KEY_INCLUDE_SYSTEM_COLUMNS = "INCLUDE_SYSTEM_COLUMNS";

	/**
	 * Denotes if an event is generated or not for view Service
	 */
	public static final String KEY_EVENT_RAISED = "EventRaised";

	/**
	 * The record identifiers for records being send in the view Request
	 */
	public static final String KEY_RECORD_IDS = "RECORD_IDS";
	
	/**
	 * this contains the name of the event being notified
	 */
	public static final String KEY_EVENT_NAME = "EVENT_NAME";

	/**
	 * This contains the data for the event. The value can be map with key and
	 * entry can map to multiple values of key OR an array of records, each
	 * containg multiple fields
	 */
	public static final String KEY_EVENT_DATA = "EVENT_DATA";

	/**
	 * This contains the list of the identifiers&values for the event
	 */
	public static final String KEY_EVENT_IDENTIFIERS = "EVENT_IDENTIFIERS";

	/**
	 * This contains the version of the list of the identifiers&values for the
	 * event
	 */
	public static final String KEY_EVENT_VERSION = "EVENT_VER";

	/**
	 * This contains the subscription id for the references subcription with the
	 * broker
	 */
	public static final String KEY_EVENT_SUBCRIPTION_ID = "EVENT_SUB_ID";

	/**
	 * This flag indicates the event broker in case all the subscriptions for
	 * the event from the service needs to be removed. It is expected that for
	 * any particular event/service, user passes either individual event
	 * subcription ids or complete subscriptioning for the eventname. If both
	 * are passed the latter one will take precendence and all the
	 * subcription(s) for all the events will be removed for the service.
	 * Default values is true. So if individual event ids are needed to
	 * unsubscribe, just set it to false
	 */
	public static final String KEY_EVENT_UNSUBSCRIBE_ALL = "EVENT_UNSUB_ALL";

	/**
	 * It is a key used to get the Operation Invocation ID from the body of the
	 * message.
	 */
	public static final String KEY_OPERATION_INVOCATION_ID = "OP_INVOCATION_ID";

	/**
	 * This contains the progress percentage for an operation that is being
	 * executed
	 */
	public static final String KEY_PROGRESS_IN_PERCENTAGE = "PROGPERC";

	/**
	 * This contains the error description for any failed/in-error operation
	 */
	public static final String KEY_ERROR_DESC = "ERROR_DESC";

	/**
	 * This contains the error code for any failed/in-error operation
	 */
	public static final String KEY_ERROR_CODE = "ERROR_CODE";

	/**
	 * Total records generated by Datasetquery
	 */

	public static final String KEY_TOTAL_RECORDS_GENERATED = "TOTAL_REC_GENERATED";

	/**
	 * Records of viewdataset
	 */
	public static final String KEY_VIEW_DATASET_RECORDS = "TOTAL_DATASET_RECORDS";

	/**
	 * Operation status
	 */
	public static final String KEY_OP_STATUS = "OP_STATUS";

	// to hold operation state
	public static final String KEY_OPERATION_STATE = "OP_STATE";

	/**
	 * This contains the current status of the record
	 */
	public static final String KEY_STATUS = "STATUS";

	/**
	 * This contains the description for the current status of the record, which
	 * can be used display to end user.
	 */
	public static final String KEY_STATUS_DESCRIPTION = "STATUS_DESC";

	/**
	 * Identifying Destination set for invoking operation as initiator
	 */
	public static final String KEY_DST = "DST";

	/**
	 * Identifying view conversion cache to be used by operation process
	 * request.
	 */
	public static final String KEY_CACHE_VIEW_NAME = "CACHE_VIEW_NAME";

	/**
	 * Every value in this class is a compile-time constant that Java copies into the classes using
	 * it. After changing one, all users must be recompiled. Message stores these values as exact,
	 * case-sensitive HashMap keys.
	 */
	public static final String KEY_HELLO_WORLD = "HELLO";
	
	/*
	 * -----------------------------BODY---------------------------------
	 */

	public static final String KEY_DS_ID = "DSID";
	/**
	 * From here on the keys are meant for the body map. Header and body are separate maps, so an
	 * entry stored under a key in one map is never found through the other. The mixed case is part
	 * of this key: "DS_VERSION" would name a different entry.
	 */
	public static final String KEY_DS_VERSION = "DS_Version";
	public static final String KEY_RANGE = "DS_RANGE";
	public static final String KEY_DATASET = "DATASET";

	/**
	 * Incase of Operation Process Request, Target DatasetID will be a part of
	 * body
	 */
	public static final String KEY_TARGET_SERVICE_ID = "TARG_SERV_ID";
	/**
	 * This key is distinct from KEY_TARGET_SERVICE_ID, so the service id and the dataset id are
	 * stored and read as separate entries.
	 */
	public static final String KEY_TARGET_DS_ID = "TARG_DS_ID";

	public static final String KEY_DST_SCHEMA = "DST_SCHEMA";
	public static final String KEY_DATA_SET_PROPERTY = "DATA_SET_PROP";
	public static final String KEY_DS_LAST_UPDATED_TIME = "DS_LAST_UPDATE_TIME";
	public static final String KEY_FAILED_RECORD_IDS = "FAILED_RECORD_IDS";

	// File constants
	public static final String KEY_FILE_PATH = "FILE_PATH";
	/**
	 * Each file key is its own entry; Message keeps no link between the path, name, expiry time,
	 * identifier and length values.
	 */
	public static final String KEY_FILE_NAME = "FILE_NAME";
	public static final String KEY_FILE_EXPIRY_TIME = "FILE_EXPIRY_TIME";
	public static final String KEY_FILE_IDENTIFIER = "FILE_IDENTIFIER";
	public static final String KEY_FILE_LENGTH = "FILE_LENGTH";
	// key for the parameter which indicates whether to persist the source file
	public static final String KEY_PERSIST_SOURCE_FILE = "PERSIST_SOURCE_FILE";

	/**
	 *  Key for Routing Information for a given service/event
	 */
	public static final String KEY_ROUTING_INFO = "ROUTING_INFO";

	/**
	 * Key holds default value for Re-Execution types of models
	 */
	public static final String KEY_RE_EXECUTION_TYPE = "RE_EXECUTION_TYPE";
	
	/**
	 * Key for initiating the operation with different types of trigger.
	 */
	public static final String KEY_OP_TRIGGER_TYPE = "OP_TRIGR_TYPE";
	
	/**
	 * Default private constructor for not instantiating the class
	 */
	private MessageHeaderBodyKeys() {
	}
}
