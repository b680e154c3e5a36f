package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * This object encapsulates subscription details required to perform unsubscription
 *
 */
public class UnsubscriptionDetails extends MessageBase {

	/**
	 * Storing false here means getUnsubscribeAll has a value to unbox on a fresh instance. If the
	 * header were absent and getHeaderMessage gave null, the Boolean cast would throw
	 * NullPointerException.
	 */
	public UnsubscriptionDetails() {
		setType(BusinessTypes.UN_SUBSCRIBE);

		setUnsubscribeAll(false);
	}

	/**
	 * Sets the unique identifier of the subscription. Could be used to uniquely
	 * identify a subscription.
	 * 
	 * @param subscriptionID
	 *            Specifies the subscription identifier that identifies a
	 *            subscription
	 */
	public void setSubscriptionID(String subscriptionID) {

		// Null and "" are rejected, but whitespace-only ids pass.
		if (null != subscriptionID && !subscriptionID.isEmpty()) {
			setHeaderMessage("EVENT_SUB_ID", new MessageEntry(subscriptionID, SupportedDataTypes.STRING));
		} else {
			throw new IllegalArgumentException("Subscription id cannot be null or empty");
		}
	}

	/**
	 * Returns the unique identifier of the subscription.
	 * 
	 * @return The subscription identifier of the subscription
	 */
	public String getSubscriptionID() {
		return (String) this.getHeaderMessage("EVENT_SUB_ID", SupportedDataTypes.STRING);
	}

	/**
	 * Sets a flag to indicate whether the requester wants to unsubscribe all
	 * current subscriptions or not
	 * 
	 * @param unSubscribeAll
	 *            Specifies whether to unsubscribe all subscriptions or not
	 */
	void setUnsubscribeAll(boolean unSubscribeAll) {

		// Package-private, so only this package can request unsubscribe-all.
		setHeaderMessage("EVENT_UNSUB_ALL", new MessageEntry(unSubscribeAll, SupportedDataTypes.BOOLEAN));
	}

	/**
	 * Returns the flag to indicate whether unsubscribe all subscriptions flag is
	 * set or not
	 * 
	 * @return Returns whether unsubscribe all subscriptions flag is set or not
	 */
	boolean getUnsubscribeAll() {
		return (Boolean) this.getHeaderMessage("EVENT_UNSUB_ALL", SupportedDataTypes.BOOLEAN);
	}

	/**
	 * Sets the identifiers that are used to identify the events to receive. This
	 * cannot be null or empty. Keys and values are stored in lower case.
	 * 
	 * @param identifiers
	 *            Specifies the map of event identifiers
	 */
	void setEventIdentifiers(Map<String, String> identifiers) {

		// An empty map is rejected just like null.
		if (null != identifiers && 0 != identifiers.size()) {
			// A new map is built, so the caller's map is never modified.
			Map<String, String> eventIdentifier = new HashMap<String, String>(identifiers.size());
			for (Map.Entry<String, String> entry : identifiers.entrySet()) {
				// Keys and values are lowercased with the default locale, so {"Region":"EU"} is
				// stored as {"region":"eu"}. Keys that differ only in case collapse into one, and
				// which value wins follows unspecified HashMap order. A null key or value throws
				// NullPointerException.
				eventIdentifier.put(entry.getKey().toLowerCase(), entry.getValue().toLowerCase());
			}
			setHeaderMessage("EVENT_IDENTIFIERS",
					new MessageEntry(eventIdentifier, SupportedDataTypes.MAP_STRING));
		} else {
			throw new IllegalArgumentException("Subscription identifiers cannot be null or empty");
		}
	}

	/**
	 * Returns the event identifiers that identifies the events to receive when they
	 * are published.
	 * 
	 * @return The map of event identifiers
	 */
	Map<String, String> getEventIdentifiers() {

		return (Map<String, String>) getHeaderMessage("EVENT_IDENTIFIERS", SupportedDataTypes.MAP_STRING);
	}

	/**
	 * Sets the Service Id of the Processing Service or Operator that is requesting
	 * unsubscription
	 * 
	 * @param serviceID
	 *            Specifies the service identifier of the processing service or
	 *            operator
	 */
	public void setRequesterServiceID(String serviceID) {

		// Unlike the subscription id, null or empty values are stored unchecked.
		setHeaderMessage("SERVICE_ID", new MessageEntry(serviceID, SupportedDataTypes.STRING));
	}

	/**
	 * Returns the Service Id of the Processing Service or Operator that requested
	 * for unsubscription
	 * 
	 * @return The service id of the requesting processing service or operator
	 */
	public String getRequesterServiceID() {
		return (String) this.getHeaderMessage("SERVICE_ID", SupportedDataTypes.STRING);
	}

}
