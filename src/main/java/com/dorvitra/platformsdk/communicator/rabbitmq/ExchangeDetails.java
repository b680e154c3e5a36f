/*
 * Connection details for an exchange. The broker settings come from the RabbitMQ base config, and
 * the exchange name is built from the configured prefix and the exchange type. The connection type
 * is left to the caller.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;

class ExchangeDetails extends ConnectionDetails {

	public ExchangeDetails(PlatformSDKConfig.Messagechannelconfig.RabbitmqBaseConfig rabbitMQConfig, RabbitExchange.exchangeType typeOfExchange,
							ConnectionType type) {
		super(rabbitMQConfig.brokerip, rabbitMQConfig.brokerport, rabbitMQConfig.brokerusername,rabbitMQConfig.brokerpass,type);
		this.exchangeName = RabbitExchange.prepareExchangeName(rabbitMQConfig.exchangeprefix,typeOfExchange);
		this.exchangeType = typeOfExchange;
	}
	
	String getExchangeName() { return exchangeName; }

	RabbitExchange.exchangeType getExchangeType() { return exchangeType; }

	private String exchangeName = null;
	/**
	 * The constructor always replaces this default.
	 */
	private RabbitExchange.exchangeType exchangeType = RabbitExchange.exchangeType.NA;
}
