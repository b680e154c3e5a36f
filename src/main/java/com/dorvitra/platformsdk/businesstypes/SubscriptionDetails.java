package com.dorvitra.platformsdk.businesstypes;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title: SubscriptionDetails
 * </p>
 * <p>
 * Description: SubscriptionDetails is the Subscription details of the event subscribed by Consuming Side
 * Detailed Description: The serviceID of the consumer side is contained in the details. Subscription ID is unique Id for each subscription 
 * for given serviceID.
 * For Subscribers there is distinction between durable subscribers and non-durable subscribers.
 * Durable subscribers will remain a registered subscribers even when they are offline. 
 * Non-durable subscribers will be registered subscribers only if they are online.
 *
 */
public class SubscriptionDetails extends MessageBase {

	public static final String CI_ALL_EVENT_SUBCRIPTION_KEY = "subscribe_all_event";

	/**
	 * String.valueOf(true) gives "true", so the flag travels as a string value.
	 */
	public static final String CI_ALL_EVENT_SUBCRIPTION_VALUE = String.valueOf(true);

	public SubscriptionDetails() {
		setType(BusinessTypes.SUBSCRIBE);
		// Starts with an empty map so getEventIdentifiers always has a stored map to add the event
		// name to.
		setEventIdentifiers(new HashMap<String, String>(0));
	}

	/**
	 * Sets event name of event for which user can subscribe.
	 * 
	 * @param eventName
	 *            event name
	 */
	public void setEventName(String eventName) {
		if (null == eventName || eventName.isEmpty()) // Verify eventName is not
														// null or empty
			throw new IllegalArgumentException("eventName cannot be null or empty");
		setHeaderMessage("EVENT_NAME", new MessageEntry(eventName, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Returns event name of event for which user can subscribe.
	 * 
	 * @return event name
	 */
	public String getEventName() {
		return (String) getHeaderMessage("EVENT_NAME", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Sets subscription id of event for which user can subscribe.
	 * 
	 * @param subscriptionID
	 *            Subscription id
	 */
	void setSubscriptionID(String subscriptionID) {
		// Package-private: the subscription ID is assigned inside this package, not by users.
		if (null == subscriptionID || subscriptionID.isEmpty())// Verify subscription id
															// is not null or
															// empty
			throw new IllegalArgumentException("Subscription id cannot be null or empty");

		setHeaderMessage("EVENT_SUB_ID", new MessageEntry(subscriptionID, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Returns subscription id of event for which user can subscribe.
	 * 
	 * @return Subscription id
	 */
	public String getSubscriptionID() {
		return (String) getHeaderMessage("EVENT_SUB_ID", Message.SupportedDataTypes.STRING);
	}

	/**
	 * Sets user defined key value pair as event identifiers for filtering of
	 * event. User can specify one or more set of clause (selector) for fine grained
	 * event subscription. There is "AND" relation between multiple selectors
	 * (key/value^pairs).
	 * 
	 * @param identifiers
	 *            event identifiers
	 */
	public void setEventIdentifiers(Map<String, String> identifiers) {
		if (null == identifiers)// Verify that identifiers are not null
			throw new IllegalArgumentException("Subscription identifiers cannot be null or empty");

		// Keys and values are lower-cased, so filtering ignores case. Keys differing only in case
		// collapse into one, and the later one in iteration order wins. A null key or value throws
		// NullPointerException. An empty map is accepted despite the message.
		Map<String, String> eventIdentifier = new HashMap<String, String>(identifiers.size());
		for (Map.Entry<String, String> entry : identifiers.entrySet()) {
			eventIdentifier.put(entry.getKey().toLowerCase(), entry.getValue().toLowerCase());
		}

		setHeaderMessage("EVENT_IDENTIFIERS", new MessageEntry(eventIdentifier, Message.SupportedDataTypes.MAP_STRING));
	}

	/**
	 * Returns all user defined key value pair as event identifiers for filtering
	 * of event.
	 * 
	 * @return event identifiers as map of string key value pair
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getEventIdentifiers() {
		// Adds the event name under the key "event_name", overwriting any user identifier with
		// that key.
		Map<String, String> eventIdentifiers = (Map<String, String>) getHeaderMessage("EVENT_IDENTIFIERS",
				Message.SupportedDataTypes.MAP_STRING);
		// Enclosing Event Name also as event identifier
		String eventName = getEventName();
		if (null != eventName && !eventName.isEmpty())
			eventIdentifiers.put("EVENT_NAME".toLowerCase(), eventName.toLowerCase());
		return eventIdentifiers;
	}

	/**
	 * Sets requester service id as header in subscription details to
	 * send subscription request.
	 * 
	 * @param serviceID
	 *            requester service id
	 */
	public void setRequesterServiceID(String serviceID) {
		// Unlike the other setters, no null or empty check is made.
		setHeaderMessage("SERVICE_ID", new MessageEntry(serviceID, Message.SupportedDataTypes.STRING));
	}

	/**
	 * Returns requester service id as header in subscription details
	 * to send subscription request.
	 * 
	 * @return requester service id
	 */
	public String getRequesterServiceID() {
		return (String) getHeaderMessage("SERVICE_ID", Message.SupportedDataTypes.STRING);
	}

}
