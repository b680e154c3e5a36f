package com.dorvitra.platformsdk.businesstypes;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The platformsdk configuration details.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "platformsdkconfig")
public class PlatformSDKConfig {
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class CommonConfig
	{
		/**
		 * Default 1048576 is 1024 * 1024. JAXB builds the object through its no-arg constructor,
		 * so this value stays whenever the element is absent from the file.
		 */
		@XmlElement(required = false)
		public int uploadDataChunkSize = 1048576;
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Datachannelconfig
	{
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class NettyDataConfig
		{
			@XmlAccessorType(XmlAccessType.FIELD)
			public static class Clientconfig
			{	
				/*
				 * Number of client worker threads.
				 */
				@XmlElement(required = true)
				public int maxworkerthreadcount;			

				/**
				 * Used to configure the open connection timeout in seconds.
				 */
				@XmlElement(required = true)
				public int openconnectiontimeout;
				
				/**
				 * Used to configure the close connection timeout in seconds.
				 */
				@XmlElement(required = true)
				public int closeconnectiontimeout;
				
				/**
				 * Used to configure the number to times to retry associated with open connection.
				 */
				@XmlElement(required = true)
				public int maxopenconnectionretryattempts;
				
				/**
				 * Used to configure the interval in seconds, between consecutive retries of amqp connection.
				 */
				@XmlElement(required = true)
				public int openconnectionretryinterval;
				
				/**
				 * Used to configure max write timeout in seconds.
				 */
				@XmlElement(required = true)
				public int maxwritetimeout;
				
				/**
				 * Used to configure the max wait time in seconds to de-initialize the client eventloop.
				 */
				@XmlElement(required = true)
				public int deinitializemaxwaittime;
				
				/**
				 * Default 100 * 1024 * 1024 = 104857600 bytes. It is kept when the element is
				 * absent.
				 */
				@XmlElement(required = false)
				public int clientmaximumdatasizeinbytes = 100 * 1024 * 1024;

				/**
				 * The annotation sits above the Javadoc, so the Javadoc is still attached to this
				 * field. Default 5 applies when the element is absent.
				 */
				@XmlElement(required = false)
				/**
				 * Number of connections to cache per remote server (host:port).
				*/
				public int cachedconnection = 5;
			}
			
			@XmlAccessorType(XmlAccessType.FIELD)
			public static class Serverconfig
			{
				/**
				 * Number of processors available
				 */
				@XmlElement(required = true)
				public int maxbossthreadcount;
				
				/**
				 * Number of server worker threads.
				 */
				@XmlElement(required = true)
				public int maxworkerthreadcount;
				
				/**
				 * This field holds the configured value as read. Callers going through the getter
				 * below get a larger number.
				 */
				@XmlElement(required = false)
				public int servermaximumdatasizeinbytes = 100 * 1024 * 1024;

				/**
				 * Returns the configured size plus 1000000. With the default, 104857600 + 1000000
				 * = 105857600.
				 */
				public int getServermaximumdatasizeinbytes()
				{
					return servermaximumdatasizeinbytes + 1000000;
				}
				
				/**
				 * Host IP address (IPv4) of this SDK for incoming data channel connections.
				 */
				@XmlElement(required = true)
				public String host;  
				
				/**
				 * Port number of this SDK for incoming data channel connections.
				 */
				@XmlElement(required = true)
				public int port;
				
				/**
				 * Default 60 * 1000 = 60000 ms, one minute.
				 */
				@XmlElement(required = false)
				public int minTimeConsumedByThreadToLog = 60*1000; // milli second
			}
			
			/**
			 * The XML element name is given explicitly, so renaming the field does not change the
			 * file format.
			 */
			@XmlElement(name = "serverconfig", type = Serverconfig.class, required = true)
			public Serverconfig serverconfig;
			
			@XmlElement(name = "clientconfig", type = Clientconfig.class, required = true)
			public Clientconfig clientconfig;
		}
		
		/**
		 * The element is "dataconfig" in the file, not the field name "nettydataconfig".
		 */
		@XmlElement(name = "dataconfig", type = NettyDataConfig.class, required = true)
		public NettyDataConfig nettydataconfig;
		
		/**
		 * Specifies default channel.
		 */
		@XmlAttribute(name = "default")
		public String defaultChannel;
		
		/**
		 * The attribute is optional, so a file without it leaves the channel enabled.
		 */
		@XmlAttribute(name = "isenabled", required = false)
		public boolean isEnabled = true;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Messagechannelconfig   {
		
		/**
		 * One type serves both rabbitmqmessageconfig and rabbitmqpubsubconfig. A field added here
		 * appears in both elements.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class RabbitmqBaseConfig {
		
			/**
			 * RabbitMQ broker IP Address.
			 */
			@XmlElement(required = true)
			public String brokerip;
			
			/**
			 * RabbitMQ broker port number.
			 */
			@XmlElement(required = true)
			public int brokerport;
			
			/**
			 * RabbitMQ broker user name.
			 */
			@XmlElement(required = true)
			public String brokerusername;
			
			/**
			 * RabbitMQ broker password.
			 */
			@XmlElement(required = true)
			public String brokerpass;
			
			/**
			 * Prefix used for all queue names used by this SDK instance.
			 */
			@XmlElement(required = true)
			public String queueprefix;
			
			/**
			 * Prefix used for all exchange names used by this SDK instance. 
			 */
			@XmlElement(required = true)
			public String exchangeprefix;
			
			/**
			 * Specifies whether to save the matadata of connect and disconnect message.
			 */
			@XmlElement(required = true)
			public boolean saveerrormessage; // tree service specific attribute, may not warrant a place here
			
			/**
			 * Timeout in seconds to wait for a channel connection to close;
			 */
			@XmlElement(required = true)
			public int connectionclosewaittimeout; 
			
			/**
			 * Number of times to retry associated with open connection. 
			 */
			@XmlElement(required = true)
			public int connectionopenretryattempts;
			
			/** 
			 * Interval in seconds, between consecutive retries of amqp conenction. 
			 */
			@XmlElement(required = true)
			public int connectionopenretryinterval;
			
			/**
			 * Interval in milli seconds, between consecutive retries of amqp conenction for rebinding exchanges.
			 */
			@XmlElement(required = true)
			public int rebindconnectionretryinterval = 10000;
			
			/**
			 * Interval in milli seconds, between consecutive retries of amqp while polling for messages.
			 */
			@XmlElement(required = true)
			public int messagepollretryinterval = 10*1000; // milli second
			
			/**
			 * Time in milli seconds, the operation waits for the response of SYNC requests which 
			 * does not have its interval in the operation's configuration.
			 */
			@XmlElement(required = true)
			public int messagewaittimeout;
			
			/**
			 * Interval in seconds, between consecutive retries to recreate exchange in extension time.
			 */
			@XmlElement(required = false)
			public int exchangecreationretryinterval = 5; // seconds
			
			/**
			 * This and the following channel limits apply their defaults when the element is
			 * absent. Each initial count (1) is below its maximum (100).
			 */
			@XmlElement(required = false)
			public int maxnumberofreceivechannels = 4; // channels
			
			@XmlElement(required = false)
			public int initialnumberofsendchannels = 1; // channels
			
			@XmlElement(required = false)
			public int maxnumberofsendchannels = 100; // channels
			
			@XmlElement(required = false)
			public int initialnumberofeventchannels = 1; // channels
			
			@XmlElement(required = false)
			public int maxnumberofeventchannels = 100; // channels
			
			/**
			 * Default is 5 minutes.
			 */
			@XmlElement(required = false)
			public int eventchannelevictiontimeout = 5; // minutes
			
			/**
			 * Enables persistent message if its set true.
			 * Otherwise it will set message persistent based on platform-sdk-adapter.
			 */
			@XmlElement(required = false)
			public Boolean enableSendingPersistentMessage = null;
			
			/**
			 * Default is 5000 messages.
			 */
			@XmlElement(required = false)
			public int maxeventmessagestorecover = 5000; // message
		}
		
		/** 
		 * Instance variable for RabbitMQMessageConfig 
		 */
		@XmlElement(name = "rabbitmqmessageconfig", type = RabbitmqBaseConfig.class, required = true)
		public com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig rabbitmqmessageconfig;
		
		/**
		 * Specifies default channel. 
		 */
		@XmlAttribute(name = "default")
		public String defaultMessageChannel;
	}
	
	/**
	 * Wraps the RabbitMQ settings for pub/sub. Its enableSendingPersistentMessage default differs
	 * from the message channel's and is filled in by deSerializeXML.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PubsubChannelConfig {
		
		/**
		 * Instance variable for RabbitMQMessageConfig 
		 */
		@XmlElement(name = "rabbitmqpubsubconfig", type = Messagechannelconfig.RabbitmqBaseConfig.class, required = true)
		public com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig rabbitmqpubsubconfig;
		
		/**
		 * Specifies default channel. 
		 */
		@XmlAttribute(name = "default")
		public String defaultPubSubChannel;
	}
	
	/**
	 * Service-registry section of the file, read from the "serviceregistryconfig" element.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SRConfig {
	
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class MessageChannel
		{
			/**
			 * The IP address of the RabbitMQ broker to which the IAM service of this region should connect to.
			 */
			@XmlElement(required = true)
			public String brokeripaddress;

			/**
			 * The port number of RabbitMQ Broker. 
			 */
			@XmlElement(required = true)
			public int brokerport;

			/**
			 * The Username of RabbitMQ Broker.
			 */
			@XmlElement(required = true)
			public String brokerusername;

			/**
			 * The Password of RabbitMQ Broker.
			 */
			@XmlElement(required = true)
			public String brokerpassword;

			/**
			 * The string which will be prefixed with all the queue names created by IAM service.
			 */
			@XmlElement(required = true)
			public String queueprefix;

			/**
			 * The string which will be prefixed with all the exchange names created by IAM service.
			 */
			@XmlElement(required = true)
			public String exchangeprefix;
		};

		@XmlAccessorType(XmlAccessType.FIELD)
		public static class DataChannel
		{
			/**
			 * IP address to be informed to other microservices.
			 */
			@XmlElement(required = true)
			public String ipaddress;

			/**
			 * port to be informed to other microservices.
			 */
			@XmlElement(required = true)
			public int port;
		}

		/**
		 * The element names here are lowercase and differ from the camel-case field names.
		 */
		@XmlElement(name = "datachannel", type = DataChannel.class, required = true)
		public DataChannel dataChannel;

		@XmlElement(name = "messagechannel", type = MessageChannel.class, required = true)
		public MessageChannel messageChannel;

		@XmlElement(name = "serviceid", required = true)
		public String serviceid;
	};
	
	/**
	 * Private, so instances come only from JAXB, which creates them reflectively. Field
	 * initializers then supply values for any element missing from the file.
	 */
	private PlatformSDKConfig()
	{

	}

	/**
	 * The shared configuration. It is null until deSerializeXML completes once.
	 */
	private static volatile PlatformSDKConfig config = null;

	/**
	 * Reads the file at configFilePath and replaces the shared instance. setConfigFilePath must be
	 * called first, because new File(null) throws NullPointerException. A new JAXBContext is built
	 * on every call.
	 */
	public static synchronized void deSerializeXML() throws JAXBException {
		final File file = new File(configFilePath);
		final JAXBContext jaxbContext = JAXBContext.newInstance(PlatformSDKConfig.class);
		final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		// If unmarshal throws, the assignment never happens and the previous config, or null,
		// stays in place. The required flags are not checked here, because no schema is set on the
		// unmarshaller.
		final PlatformSDKConfig loaded = (PlatformSDKConfig) jaxbUnmarshaller.unmarshal(file);
		
		// The field is a Boolean, so an absent element leaves null and each channel can get its
		// own default. The chain dereferences pubsubchannelconfig, so a file without that element
		// throws NullPointerException here.
		if (null == loaded.pubsubchannelconfig.rabbitmqpubsubconfig.enableSendingPersistentMessage) {
			/**
			 * Event messages are not persistent by default.
			 */
			loaded.pubsubchannelconfig.rabbitmqpubsubconfig.enableSendingPersistentMessage = Boolean.FALSE;
		}
		// The same fill-in for the message channel, but this default is TRUE. It runs after the
		// pub/sub one, so a NullPointerException there skips it.
		if (null == loaded.messagechannelconfig.rabbitmqmessageconfig.enableSendingPersistentMessage) {
			/**
			 * Regular messages are persistent by default.
			 */
			loaded.messagechannelconfig.rabbitmqmessageconfig.enableSendingPersistentMessage = Boolean.TRUE;
		}
		config = loaded;
	}
	
	private static String configFilePath = null;
	
	/**
	 * Takes effect only on the next deSerializeXML. An already loaded config is not changed.
	 */
	public static void setConfigFilePath(final String configFilePathToSet) {
		PlatformSDKConfig.configFilePath = configFilePathToSet;
	}
	
	/**
	 * @return current configuration
	 */
	public static PlatformSDKConfig getPlatformSDkConfig() {
		// Returns null before the first successful load. All callers share this one instance, so a
		// write to its public fields is seen everywhere.
		return config;
	}
	
	/**
	 * The common configuration used in platform sdk services
	 */
	@XmlElement(name = "commonconfig", type = CommonConfig.class, required = false)
	public CommonConfig commonConfig = new CommonConfig();
	
	/**
	 * Data Channel configuration
	 */
	@XmlElement(name = "datachannelconfig", type = Datachannelconfig.class, required = true)
	public Datachannelconfig datachannelconfig;

	/**
	 * Message Channel configuration
	 */
	@XmlElement(name = "messagechannelconfig", type = Messagechannelconfig.class, required = true)
	public Messagechannelconfig messagechannelconfig;

	/**
	 * Pubsub Channel configuration.
	 */
	@XmlElement(name = "pubsubchannelconfig", type = PubsubChannelConfig.class, required = true)
	public PubsubChannelConfig pubsubchannelconfig;

	/**
	 * Service registry configuration.
	 */
	@XmlElement(name = "serviceregistryconfig", type = SRConfig.class, required = true)
	public SRConfig serviceRegsitryConfig;

	/**
	 * It indicates whether nexus service update the share count for dataset in
	 * disk to 1 by this service. it indicates CR is 1 by default.
	 */
	@XmlElement(required = false, name = "uniqueDataEvent")
	public boolean uniqueDataEvent = true;


	public boolean isUniqueDataEvent(){		
		return uniqueDataEvent;
	}

	/**
	 * Value should be in seconds.
	 */
	@XmlElement(name = "heartbeattime_sec", required = false)
	public int heartbeattimeSec = 5;

	/**
	 * heart beat timeout in seconds.
	 */
	@XmlElement(name = "heartbeattimeout_sec", required = false)
	public int heartbeattimeoutSec = 30;

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	@XmlElement(required = false)
	public long waitTimeIntervalForCleanupThread = 5 * 60 * 1000; //5 min

	/**
	 * 3 * 24 * 60 * 60 = 259200, the number of seconds in three days.
	 */
	@XmlElement(required = false)
	public long maxWaitTimeForAbortRequest = 3 * 24 * 60 * 60;

	/**
	 * Max operation executison time out.
	 */

	@XmlElement(required = false)
	public int operationMaxExecutionTime = 3 * 24 * 60 * 60;

	/**
	 * When sending sync dataset or operation request with EndPointDetails, the response will get using sync call(one for EndPointDetails and another for actual sync request)
	 * which time out should be smaller than actual sync operation timeout in seconds.
	 */

	@XmlElement(required = false)
	public int syncCallTimeoutEndPointDetails = 10000; // in ms


	/**
	 * Checking the control flow of operation life views it is in ideal state or not. during an error situation it will be like out of sync by aborting, 
	 * operation may exit before receiving operation failed event also the view(control view) may be removed from memory while config view has to refresh or throws error .
	 * Journey of an operation
	 * When an operation RAISED
	 * When an operation SUSPENDED
	 * 	When an operation SCHEDULED
	 * When an operation SCHEDULED
	 * 	When an operation RUNNING
	 * 		When an operation COMPLETED/FAILED
	 * 
	 * During each event show the error message if it received invalid event based on the the journey. if it is true.
	 */
	@XmlElement(required = false)
	public boolean operationLifeCycleStrictChecking = true;


	/**
	 * subscribe event is for getting subscription, so for each unsubscription remove the subscription from already acquired set.
	 * if it does not match considerately using remove subscription from active subscriptions is reduced by LIS.
	 */
	@XmlElement(required = false)
	public boolean duplicateSubscribeEventStrictChecking = false;

	/**
	 * unsubscribe event is for removing the subscription from the already acquired cached set, to avoid duplicate unsubscribe to LIS directly 
	 * we are maintaining list of unscubscription list and sending to LIS. to avoid duplicate unsubscribe one more check is added.
	 * duplicate unsubscription will avoided even if this flag is false.
	 */
	@XmlElement(required = false)
	public boolean duplicateUnSubscribeEventStrictChecking = false;

	/**
	 * raising  same dataset more than time is a chaos, if somehow it happens for any reason it will impact operation flow,
	 * to avoid this one validation is added in platform-sdk to avoid adding or rewriting the same dataset for raising multiple times, by default it is false/
	 */
	@XmlElement(required = false)
	public boolean duplicateRaiseEventStrictChecking = false;

	/**
	 * might not be a disaster, just ignoring to reduce memory
	 */
	@XmlElement(required = false)
	public boolean duplicateOperationStatusRequestStrictChecking = false;

	/**
	 * might not be a disaster, just ignoring to reduce memory
	 */
	@XmlElement(required = false)
	public boolean duplicateDatasetStatisticsRequestStrictChecking = false;

	/**
	 * might not be a disaster, just ignoring to reduce memory
	 */
	@XmlElement(required = false)
	public boolean duplicateDSTSchemaRequestStrictChecking = false;

	/**
	 * might not be a disaster, just ignoring to reduce memory
	 */
	@XmlElement(required = false)
	public boolean duplicateDatasetMetaDataRequestStrictChecking = false;

	/**
	 * might not be a disaster, just ignoring to reduce memory
	 */
	@XmlElement(required = false)
	public boolean duplicateTransferDatasetRequestStrictChecking = false;

	/**
	 * might not be a disaster, just ignoring to reduce memory
	 */
	@XmlElement(required = false)
	public boolean duplicateGetDatasetRequestStrictChecking = false;

	/**
	 * might not be a disaster, we responding with error message, it will not impact life cycle of an operation
	 */
	@XmlElement(required = false)
	public boolean duplicateSendTransferDatasetResponseStrictChecking = false;

	/**
	 * might not be a disaster, we responding with error message, it will not impact life cycle of an operation
	 */
	@XmlElement(required = false)
	public boolean duplicateGetDatasetResponseStrictChecking = false;
	
	/**
	 * might not be a disaster, we responding with error message, it will not impact life cycle of an operation
	 */
	@XmlElement(required = false)
	public boolean duplicateSendDatasetMetaDataRequestStrictChecking = false;
	
	/**
	 * Defaults to false like the other duplicate checks on send requests.
	 */
	@XmlElement(required = false)
	public boolean duplicateSendDatasetRequestStrictChecking = false;

	/**
	 * When you wait for the completion by registering call back(/not by using aysc/await).
	 * It ensures that you receiving completed / failed event only once and then remove from all of the maintained tables such as control view, config view and call back table.
	 * 
	 * When the information is not provided properly like using schedule and execute API, at some point the operation will be back in RAISED state.
	 * it logged as warning and look at the invocation id and its last Event.
	 */
	@XmlElement(required = false)
	public boolean acceptedOperationsLifeCycleEventsMandatory = true;

	/**
	 * cached table  with the dataset ID as key and used DST ID and config values are cross checked with the passed DST Id. to match it is expected to match with it.
	 */
	@XmlElement(required = false)
	public boolean requestedDSTMismatchStrictChecking = true;

	/**
	 * multiple response against to sync call merely not possible, imagine when a response received twice for ABORT REQUEST call after deleting sync call back from 
	 * map that may leads to NULL pointer exception when returns a method from the map for calling its method this scenario is applicable to all other scenarios as well
	 * if any scenario comes, it will break in async/await request
	 */
	@XmlElement(required = false)
	public boolean multipleResponseStrictChecking = true;
	
	/**
	 * Operation Invocation ID are unique for each operation and it is globally unique. if operation same operation invoked twice it may cause a report mismatch issue.
	 * By enabling this, platform-sdk throws error to ignore the second operation, to proceed the flow, platform-sdk itself will useds a different operaiton invocation ID
	 */
	@XmlElement(required = false)
	public boolean duplicateOperationRequestStrictChecking = true;
	
	/**
	 * Dropping operation state changed events if the operation requested in synchronous mode. 
	 */
	@XmlElement(required = false)
	public boolean dropSyncOperationsLifeCycleEvents = true;
	
	/**
	 * When the certain DST properties datatype mismatch with the passed values by microservice, if this is enabled, the operation will be failed to ensure 
	 * integrity of the data.
	 */
	@XmlElement(required = false)
	public boolean dstPropertiesDataTypeMismatchStrictChecking = true;
	
	/**
	 * This is separate from Serverconfig.minTimeConsumedByThreadToLog. Both default to 60000 ms.
	 */
	@XmlElement(required = false)
	public int minTimeConsumedByThreadToLog = 60*1000; // milli second
	
	@XmlElement(required = false)
	public int maxUnsubscriptionQueueSize = 500; // batch size for unsubscription

	/**
	 * 24 * 60 = 1440 minutes, one day.
	 */
	@XmlElement(required = false)
	public int maxTimeToWaitForUnsubscriptions = 24*60; // in minutes
	
	/**
	 * A percentage. Default 90.
	 */
	@XmlElement(required = false)
	public int maxThreasholdPercent = 90; // memory warning

	/**
	 * In milliseconds. Default 5000.
	 */
	@XmlElement(required = false)
	public int reterieveDataScrollTimeOut = 5000; // ms

	@XmlElement(required = false)
	public int maxDSTToCache = 25; // DST properties will be cached to avoid fetching from LIS
	
	@XmlElement(required = false)
	public long maxNestedCopyColumnLevel = 50; // max nested copy column level supported 

	/**
	 * Read from the lowercase element "maxdatastoreasyncthreads". A file using the field's
	 * camel-case name is ignored and the default 10 stays.
	 */
	@XmlElement(name = "maxdatastoreasyncthreads", required = false)
	public int maxDataStoreAsyncThreads = 10;
	
	@XmlElement(name = "maxPlatformAsyncThreads", required = false)
	public int maxPlatformAsyncThreads = 20;

	@XmlElement(name = "maxServiceIdCharsInThreadName", required = false)
	public int maxServiceIdCharsInThreadName = 100;
	
	/**
	 * Only a string default is kept here. Nothing in this class compiles or applies it.
	 */
	@XmlElement(name = "regexToRestrictThreadNameFormation", required = false)
	public String regexToRestrictThreadNameFormation = "/[^a-zA-Z0-9]/g";
}
