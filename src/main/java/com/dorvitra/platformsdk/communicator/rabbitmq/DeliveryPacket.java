/*
 * Holds the body and the delivery tag of one received message, which MessageListnerThread later
 * acknowledges and processes.
 */
package com.dorvitra.platformsdk.communicator.rabbitmq;

class DeliveryPacket {

	private byte[] deliveryBody;

	private long delieveryTag;

	public byte[] getDeliveryBody() {

		return deliveryBody;
	}

	public void setDeliveryBody(byte[] deliveryBody) {

		this.deliveryBody = deliveryBody;
	}

	public long getDelieveryTag() {

		return delieveryTag;
	}

	public void setDelieveryTag(long delieveryTag) {

		this.delieveryTag = delieveryTag;
	}
}
