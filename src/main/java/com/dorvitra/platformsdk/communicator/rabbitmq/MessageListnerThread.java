/*
 * Worker thread that reads deliveries from a local queue, acknowledges each one on the
 * RabbitQueue's channel, and passes its body to the request processor. When the queue's channel is
 * null it keeps calling rebindChannel, handing it the same local queue, until the channel is open
 * again. Errors are logged and the loop goes on. Only stopIt ends it, with the flag read between
 * waits.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.channel.ICommunicationManagerChannel;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.ShutdownSignalException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MessageListnerThread extends Thread {
	
	/**
	 * Volatile so that a stopIt call from another thread is seen by this loop.
	 */
	private volatile boolean isStopSignalled = false;
	protected RabbitQueue rabbitQueue = null;
	protected byte[] message = null;
	protected ICommunicationManagerChannel requestProcessor;
	private static final String CLASSNAME = "MessageListnerThread";
	private static final Logger LOGGER = LoggerFactory.getLogger(MessageListnerThread.class);
	
	MessageListnerThread(RabbitQueue rabbitQueue,ICommunicationManagerChannel requestProcessor, String threadNameBasedOnServiceId) {
		this.rabbitQueue = rabbitQueue;
		// For example, queue type REQUEST and service id "svc1" name the thread "REQUEST_svc1".
		this.setName(this.rabbitQueue.details.getTypeOfQueue().name() + "_" + threadNameBasedOnServiceId);
		this.requestProcessor = requestProcessor;
	}

	@Override
	public void run() {
		long deliveryTag = -1;
		// Created once per run and handed to every rebind, so the loop always polls the queue the
		// current binding was given.
		BlockingQueue<DeliveryPacket> response = new LinkedBlockingQueue<DeliveryPacket>();
		
		byte[] messageBytes;
		while (!isStopSignalled) {
			try {
				// Only a null channel starts reconnection here; the reconnect loop itself also
				// treats a closed channel as needing a rebind.
				if(null == this.rabbitQueue.channel) {
					reconnectRabbitQueue(response);					
				}else {
					// Reset so that an error raised before a packet is taken logs -1 instead of
					// the previous tag.
					deliveryTag = -1;
					// The timed poll lets the stop flag be rechecked at least every
					// messagewaittimeout milliseconds when no message arrives.
					DeliveryPacket deliverPack = response.poll(rabbitQueue.channelConfig.messagewaittimeout,TimeUnit.MILLISECONDS);
					if(null == deliverPack)
					{
						continue;
					}
					
					deliveryTag = deliverPack.getDelieveryTag();
					// The ack comes before processing, and with multiple set to true it also
					// acknowledges every earlier unacknowledged tag on the channel. A message
					// whose processing throws is therefore not redelivered.
					rabbitQueue.channel.basicAck(deliveryTag, true);
					
					messageBytes = deliverPack.getDeliveryBody();
					this.requestProcessor.process(messageBytes);
				}
			} 
		
			catch (ShutdownSignalException | 
				   ConsumerCancelledException | 
				   InterruptedException e) {
            // InterruptedException lands here too, so an interrupt does not end the thread; it
            // sleeps messagepollretryinterval and loops again.
            LOGGER.error("Exception occured in processing message deliveryTag: '{}', due to rabbitmq unavailability , Exception: ", deliveryTag,e);
            try {
                Thread.sleep(this.rabbitQueue.channelConfig.messagepollretryinterval);
            } catch (Exception ex) {
                LOGGER.error("Critical Exception occured while waiting for retry to retreive message(Reason of retry: due to rabbitmq unavailability), Exception: ", ex);
            }
        } catch (StackOverflowError er) {
            // Handled like a broker failure: logged, then a pause of messagepollretryinterval
            // before the next poll.
            LOGGER.error("Exception occured in processing message deliveryTag: '{}' , Exception: ", deliveryTag,er);
            try {
                Thread.sleep(this.rabbitQueue.channelConfig.messagepollretryinterval);
            } catch (Exception ex) {
                LOGGER.error("Critical Exception occured while waiting for retry to retreive message(Reason of retry: due to processing of the message), Exception: ", ex);
            }
        }
			
			catch (Exception ex) {
				// Other exceptions, including those from process, are logged and the loop polls
				// again at once, with no pause.
				LOGGER.error("Generic Exception occured in processing message deliveryTag: '{}', Exception: ", deliveryTag,ex);
			} 
		}
	}

	/**
	 * Loops until stopped or until the channel is non-null and open, sleeping
	 * connectionopenretryinterval before each rebind. A warning is logged on every tenth attempt
	 * (10, 20, ...). A failed rebind adds a further rebindconnectionretryinterval pause.
	 */
	private void reconnectRabbitQueue(BlockingQueue<DeliveryPacket> response) {
		int retryAttempt = 0;
		
		while(!this.isStopSignalled && (null == this.rabbitQueue.channel || !this.rabbitQueue.channel.isOpen())) {
            try {
                retryAttempt++;

                if (retryAttempt % 10 == 0) {
                    LOGGER.warn("Class Name : '{}', RabbitMQ shut down detected, Retrying to reconnect, current attempt : '{}', for : '{}'", CLASSNAME, retryAttempt, this.rabbitQueue.details.getQueueName());
                }                     
                Thread.sleep(this.rabbitQueue.channelConfig.connectionopenretryinterval);
                // A stop signalled during the wait must not open a new connection.
                if (!this.isStopSignalled) {
                    this.rabbitQueue.rebindChannel(response);
                }
            } catch (Exception e1) {
                LOGGER.warn("Error occuring in rebinding the channel for : '{}', Exception : '{}'", this.rabbitQueue.details.toString(), e1);
                try {    
                    Thread.sleep(this.rabbitQueue.channelConfig.rebindconnectionretryinterval);
                } catch (Exception ex) {
                    LOGGER.error("Critical Exception occured : ", ex);
                }
            }
        }
	}
	 
	/**
	 * Does not interrupt the thread, so it exits only after the current poll, sleep or processing
	 * step returns.
	 */
	public void stopIt() {
		isStopSignalled = true;
	}
}
