/*
 * Connection details for a queue. One constructor builds them from the RabbitMQ base config; the
 * other builds them from a MessageChannelEndpoint's address, credentials and prefixes. Both derive
 * the queue name from a prefix and the queue type. They derive an exchange name only when an
 * exchange type other than NA is given.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;
import com.dorvitra.platformsdk.srbusinessdataobjects.MessageChannelEndpoint;

class QueueDetails extends ConnectionDetails {

    QueueDetails(PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig rabbitMQConfig, RabbitQueue.queueType typeOfQueue, RabbitExchange.exchangeType typeOfExchange, ConnectionType connectionType) {
        super(rabbitMQConfig.brokerip, rabbitMQConfig.brokerport, rabbitMQConfig.brokerusername, rabbitMQConfig.brokerpass, connectionType);

        // With NA the exchange name stays null, so callers must allow a queue with no exchange.
        if (RabbitExchange.exchangeType.NA != typeOfExchange) {
            this.exchangeName = RabbitExchange.prepareExchangeName(rabbitMQConfig.exchangeprefix, typeOfExchange);
        }

        this.queueName = RabbitQueue.prepareQueueName(rabbitMQConfig.queueprefix, typeOfQueue);
        this.typeOfQueue = typeOfQueue;
    }

    /**
     * Same rules as the config constructor, but every value comes from the endpoint, so the
     * details can point at a broker other than the configured one.
     */
    QueueDetails(MessageChannelEndpoint destination, RabbitQueue.queueType typeOfQueue, RabbitExchange.exchangeType typeOfExchange, ConnectionType connectionType) {
        super(destination.getIPAddress(), destination.getPortNumber(), destination.getUserName(), destination.getPassword(), connectionType);

        if (RabbitExchange.exchangeType.NA != typeOfExchange) {
            this.exchangeName = RabbitExchange.prepareExchangeName(destination.getExchangePrefix(), typeOfExchange);
        }

        this.queueName = RabbitQueue.prepareQueueName(destination.getQueuePrifix(), typeOfQueue);
        this.typeOfQueue = typeOfQueue;
    }

    String getExchangeName() {
        return exchangeName;
    }

    String getQueueName() {
        return queueName;
    }

    RabbitQueue.queueType getTypeOfQueue() {
        return typeOfQueue;
    }

    private String exchangeName = null;
    private String queueName = null;
    /**
     * Both constructors always overwrite this default.
     */
    private RabbitQueue.queueType typeOfQueue = RabbitQueue.queueType.REQUEST;
}
