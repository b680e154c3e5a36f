package com.dorvitra.platformsdk.businesstypes;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs unsubscriptions asynchronously. Each unsubscription request is put in a queue
 * which is monitored by this runnable; when the queue is full the unsubscription is
 * performed synchronously instead.
 */
public class AsyncUnsubscribeEventHandler implements Runnable
{
	/**
	 * Queue containing unsubscriptions details for async unsubscriptions
	 */
	private ArrayBlockingQueue<UnsubscriptionDetails> queueToWatch = null; 

	/**
	 * This variable holds Platform SDK configuration
	 */
	private PlatformSDKConfig config = null;

	/**
	 * This Boolean value holds current PCA state
	 */
	private boolean isPCAStarted = false;

	/**
	 * This variable will hold SubscriptionHandler reference which is used
	 * to remove subscription requests
	 */
	private SubscriptionMap subscriptionHandler = null;

	/**
	 * Dummy subscription Id is used to awake the queue from 
	 * the thread waiting on queue.
	 */
	private static final String DUMMY_SUBSCRITIONID = "DUMMY";

	private static final Logger LOGGER = LoggerFactory.getLogger(AsyncUnsubscribeEventHandler.class);


	/**
	 * Passing false queues a dummy request. A run() thread blocked in poll then wakes at once and
	 * re-checks the loop condition instead of waiting out the timeout.
	 */
	public void setPCAStarted (boolean isPCAStarted)
	{
		this.isPCAStarted = isPCAStarted;


		if ( !isPCAStarted ) {
			final UnsubscriptionDetails dummyObject = new UnsubscriptionDetails();

			dummyObject.setSubscriptionID( DUMMY_SUBSCRITIONID );

			queueToWatch.offer(dummyObject);
		}
	}

	public AsyncUnsubscribeEventHandler(PlatformSDKConfig configuration , SubscriptionMap subscriptionHandler)
	{
		// Capacity comes from maxUnsubscriptionQueueSize. Once it is reached, requests are handled
		// on the caller's thread.
		queueToWatch = new ArrayBlockingQueue<UnsubscriptionDetails>(configuration.maxUnsubscriptionQueueSize);

		this.config = configuration;

		this.subscriptionHandler = subscriptionHandler;
	}

	public boolean addUnsubscriptionRequest (UnsubscriptionDetails details)
	{
		// offer never blocks. On a full queue the request is removed synchronously and false is
		// returned, so false means handled inline, not dropped.
		boolean isAdded = queueToWatch.offer(details);

		if ( !isAdded )
		{
			LOGGER.warn("Unsubscription queue is full and current size is : '{}' , Calling unsubscriptions in sync now" ,  queueToWatch.size());

			subscriptionHandler.removeSubscriptionDetails(details);
		}

		return isAdded;
	}

	@Override
	public void run()
	{
		do
		{
			try
			{
				// The timed poll lets the loop re-check isPCAStarted at least every
				// maxTimeToWaitForUnsubscriptions seconds. A null result means the wait timed out.
				final UnsubscriptionDetails details = queueToWatch.poll(config.maxTimeToWaitForUnsubscriptions
						,TimeUnit.SECONDS);

				// Dummy entries only wake the thread and are never passed on; the ID match ignores
				// case.
				if (null != details && !DUMMY_SUBSCRITIONID.equalsIgnoreCase(details.getSubscriptionID()) )
				{
					subscriptionHandler.removeSubscriptionDetails(details);
				}

			}catch( final InterruptedException ex ){
				// Restores the interrupt flag rather than swallowing it.
				Thread.currentThread().interrupt();			
				break;
			}catch( final Exception ex ){
				LOGGER.error("Failure in handling asyncUnsubscribeEvent thread, Exception : " , ex);
			}catch( final ThreadDeath e ){
				LOGGER.error("Failure in handling asyncUnsubscribeEvent thread, Exception : " , e);

				// Rethrow the exception for thread being terminated
				throw e;
			}

		}while( isPCAStarted || true != queueToWatch.isEmpty());

		// Reached once the handler is stopped and the queue is empty, so requests queued before
		// the stop are still processed, or at once when the thread is interrupted.
		LOGGER.debug("AsyncUnsubscription thread Stopped, current state of Platform SDK is : {}" , isPCAStarted);

	}
}
