package com.dorvitra.platformsdk.businesstypes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title: SubscriptionEntry<br>
 * <p>
 * Description: Using this class interacting with Subscription cache and
 * Subscription tables maintained in the data source
 */
class SubscriptionEntry implements Serializable {

	/**
	 * <p>
	 * Title: ReferenceInfo<br>
	 * <p>
	 * Description: Using this class to implement Subscribers reference count
	 * update handling in cache
	 */
	class ReferenceInfo implements Serializable {
		/**
		 * ReferenceInfo is an inner class, so each instance holds its enclosing SubscriptionEntry,
		 * and serializing it writes that entry too.
		 */
		private static final long serialVersionUID = 1L;

		/** A number that indicates number of subscribers. */
		private long referenceCount = 0;

		/** Subscription Id */
		private String subscriptionId = null;

		/**
		 * Constructor
		 */
		public ReferenceInfo() {
			referenceCount = 0;
		}

		/**
		 * Method to increment reference count of subscribers.
		 */
		public void incrementRefCount()
		{
			referenceCount = referenceCount + 1;
		}

		/**
		 * Method to decrement reference count.
		 */
		public void decrementRefCount() {
			// There is no lower bound; decrementing at zero gives -1.
			referenceCount = referenceCount - 1;
		}

		/**
		 * Method to get subscription Id of current reference info instance.
		 */
		public String getSubscriptionId() {
			return this.subscriptionId;
		}

		/**
		 * Method to set subscription id of current reference info instance
		 */
		public void setSubscriptionId(String subscriptionId) {
			this.subscriptionId = subscriptionId;
		}

		/**
		 * Method to get reference count of current subscription
		 */
		public long getReferenceCount() {
			return this.referenceCount;
		}
	}

	/**
	 * Used to verify compatibility with classes serialized previously. It is
	 * coming due to Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/** collection of subscription identifiers to filter event */
	private HashMap<String, String> subscriptionIdentifiers = null;

	/** Subscription ID */
	private String subscriptionID = null;

	/** Durable Mode */
	private boolean durable = true;

	/** Reference count information of current subscription */
	private ReferenceInfo referenceInfo = null;

	/** Constructor */
	public SubscriptionEntry() {
		// Each entry starts with its own reference info at count zero.
		referenceInfo = new ReferenceInfo();
	}

	/**
	 * Method to get subscription Identifiers of current subscription
	 */
	public Map<String, String> getSubscriptionIdentifiers() {
		// Returns the internal map itself, not a copy, so callers' changes alter this entry. It is
		// null until set.
		return this.subscriptionIdentifiers;
	}

	/**
	 * Method to set subscription identifiers for current subscribed.
	 */
	public void setSubscriptionIdentifiers(Map<String, String> subscriptionIdentifiers) {
		// Stores a copy, so later changes to the argument do not reach this entry. A null argument
		// throws NullPointerException.
		this.subscriptionIdentifiers = new HashMap<String, String>(subscriptionIdentifiers);
	}

	/**
	 * Method to get subscriptionId of current subscription
	 */
	public String getSubscriptionID() {
		return this.subscriptionID;
	}

	/**
	 * To set subscriptionId of current subscription.
	 */
	public void setSubscriptionID(String subscriptionID) {
		this.subscriptionID = subscriptionID;
	}

	/**
	 * Method to get durable value of current Subscription Entry.
	 */
	public boolean getDurable() {
		// True unless setDurable(false) was called.
		return this.durable;
	}

	/**
	 * Method to set durable property of current Subscription Entry.
	 */
	public void setDurable(boolean durable) {
		this.durable = durable;
	}

	/**
	 * Method to set reference info of current subscription
	 */
	public void setReferenceInfo(ReferenceInfo referenceInfo) {
		this.referenceInfo = referenceInfo;
	}

	/**
	 * Method to get reference info of current subscription
	 */
	public ReferenceInfo getReferenceInfo() {
		return this.referenceInfo;
	}

	/**
	 * Method to get a new instance of ReferenceInfo.
	 */
	public ReferenceInfo getNewReferenceInfoInstance() {
		// The new instance is bound to this entry but not installed; pass it to setReferenceInfo
		// to use it.
		return this.new ReferenceInfo();
	}

}
