/*
 * Tracks active event subscriptions by lowercased subscription id and groups those whose
 * identifier maps normalize to the same key, so that they share one reference counter. Registering
 * a new id calls manager.subscribeEvent each time, but removal calls manager.unSubscribeEvent only
 * when the shared count reaches zero. syncLock keeps the three maps consistent with each other,
 * while each ReferenceInfo monitor serializes registration and removal for its key. Incoming
 * events are matched against the stored identifiers without regard to case.
 */
package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SubscriptionMap
{
	/**
	 * Maps a lowercased subscription id to its entry; an id is added only after
	 * manager.subscribeEvent returns without throwing.
	 */
	private Map<String , SubscriptionEntry> subscriptionDetails = null;
	/**
	 * Maps a normalized identifiers key to the ids registered under it; the lists are plain
	 * ArrayLists, so every read and change here happens while holding syncLock.
	 */
	private Map<String , List<String>> identifiersStringMap = null;
	/**
	 * Holds the shared counter for an identifier key from the moment the first subscription with
	 * that key claims it, so concurrent first subscriptions use the same counter.
	 */
	private Map<String , SubscriptionEntry.ReferenceInfo> referenceInfoMap = null;
	/**
	 * Guards compound updates across the maps and the full scans in the getters; lock order is a
	 * ReferenceInfo monitor first, then this one, never the reverse.
	 */
	private Object syncLock = new Object();
	
	private static final Logger LOGGER =  LoggerFactory.getLogger(SubscriptionMap.class);

	private CommunicationManager manager = null;
	SubscriptionMap(CommunicationManager manager)
	{
		
		subscriptionDetails = new ConcurrentHashMap<>();
		identifiersStringMap = new ConcurrentHashMap<String , List<String>>();
		referenceInfoMap = new ConcurrentHashMap<String , SubscriptionEntry.ReferenceInfo>();
		this.manager = manager;
	}
	
	/**
	 * A duplicate id is logged and ignored; if subscribeEvent throws, the exception propagates
	 * with the count unchanged and nothing stored.
	 */
	void setSusbcriptionDetails(SubscriptionDetails subscriptionInfo ,  boolean isDurable)throws EventSubscriptionException
	{
		String subscriptionId = subscriptionInfo.getSubscriptionID().toLowerCase();
		SubscriptionEntry entry = null;
		String identifiersKey = null;
		// This unlocked check is only a fast path; the id is checked again under the counter's
		// monitor below.
		if(subscriptionDetails.containsKey(subscriptionId))
		{
			if(LOGGER.isWarnEnabled())
			{
				LOGGER.warn("Duplicate subscriptions found SubscriptionID: '{}', identifiers: '{}' ", subscriptionId , Serialize_JSON.getJSONStringForLogging(subscriptionInfo.getEventIdentifiers()));
			}
			return;
		}
		else
		{
			entry = new SubscriptionEntry();
			List<String> existingSubIds =  null;
			SubscriptionEntry.ReferenceInfo refInfo = null;
			entry.setDurable(isDurable);
			entry.setSubscriptionID(subscriptionId);
			entry.setSubscriptionIdentifiers(subscriptionInfo.getEventIdentifiers());
			identifiersKey = getSubscriptionMapKey(subscriptionInfo.getEventIdentifiers());
			// Subscriptions with identical identifiers share one reference counter
			synchronized (syncLock) {
				existingSubIds= identifiersStringMap.get(identifiersKey);
				// A registered subscription with the same key already owns the counter, so it is
				// reused; otherwise the pending counter in referenceInfoMap is taken or created.
				if(null != existingSubIds && !existingSubIds.isEmpty())
				{
					SubscriptionEntry oldEntry = subscriptionDetails.get(existingSubIds.get(0));
					refInfo = oldEntry.getReferenceInfo();
				}
				else
				{
					refInfo = referenceInfoMap.get(identifiersKey);
					if(null == refInfo)
					{
						refInfo = entry.getNewReferenceInfoInstance();
						referenceInfoMap.put(identifiersKey, refInfo);
					}
				}
			}
			// Locking the shared counter keeps the count and the subscribe and unsubscribe calls
			// for one key in step.
			synchronized (refInfo) 
			{
				// Checked again because another thread may have stored this id between the first
				// check and taking this lock.
				if(!subscriptionDetails.containsKey(subscriptionId))
				{
					/*****************************Actual Subscription*************************/
					manager.subscribeEvent(subscriptionInfo);
					// Incremented only after subscribeEvent succeeds; a second id on an existing
					// key takes the count from 1 to 2.
					refInfo.incrementRefCount();
					entry.setReferenceInfo(refInfo);
					// Both maps change together, so code holding syncLock never sees an id in one
					// map but not the other.
					synchronized (syncLock) 
					{
						subscriptionDetails.put(subscriptionId, entry);
						addSubscriptionIdToIdentifiersStringMap(identifiersKey , subscriptionId);
					}
				}
				else
				{
					LOGGER.error("Duplicate subscription request got for same subscription id: '{}', identifiers: '{}' ", subscriptionId , Serialize_JSON.getJSONStringForLogging(subscriptionInfo.getEventIdentifiers()));
				}
			}
		}
	}
	
	/**
	 * Lookup ignores case; an unknown id throws IllegalArgumentException instead of returning
	 * null.
	 */
	Map<String , String> getSusbcriptionDetails (String subscriptionId)
	{
		
		
		SubscriptionEntry entry = subscriptionDetails.get(subscriptionId.toLowerCase());
		if(null == entry)
		{
			throw new IllegalArgumentException("No subscription is present for subscription id : " + subscriptionId.toLowerCase());
		}
		else
		{
			return entry.getSubscriptionIdentifiers();
		}
		
	}
	
	/**
	 * Creates the list on first use for a key; the caller must hold syncLock.
	 */
	private void addSubscriptionIdToIdentifiersStringMap( String identifiersKey , String subscriptionId)
	{
		List<String> subscriptionList = null;
		subscriptionList = identifiersStringMap.get(identifiersKey);			
		if(null == subscriptionList)
		{
			subscriptionList = new ArrayList<>();
		}
		subscriptionList.add(subscriptionId);
		identifiersStringMap.put(identifiersKey, subscriptionList);
		
	}
	
	/**
	 * Removing the key once its list is empty is what tells removeSubscriptionDetails to release
	 * the pending counter.
	 */
	private void removeSubscriptionFromIdentifiersStringMap( String identifiersKey , String subscriptionId)
	{
		List<String> subscriptionList = null;
		if(identifiersStringMap.containsKey(identifiersKey))
		{
			subscriptionList= identifiersStringMap.get(identifiersKey);
			boolean removed  = subscriptionList.remove(subscriptionId);
			if(!removed)
			{
				LOGGER.warn("Not Removed Subscription From List : '{}', Key : '{}', SubscriptionId : '{}'", subscriptionList , identifiersKey , subscriptionId);
			}
			if(subscriptionList.isEmpty())
			{
				identifiersStringMap.remove(identifiersKey);
			}
		}
		else
		{
			LOGGER.error("[FATAL ERROR] Issue Identifier Key Missing : '{}', for subscription id: '{}'", identifiersKey , subscriptionId);
		}
		
	}
	
	/**
	 * Unknown ids are logged and ignored. A failed unsubscribe is only logged, and the local entry
	 * is still removed.
	 */
	void removeSubscriptionDetails(UnsubscriptionDetails unsubscriptionDetails)
	{
		String subcriptionId = unsubscriptionDetails.getSubscriptionID().toLowerCase();
		SubscriptionEntry entry = subscriptionDetails.get(subcriptionId);
		if(null == entry)
		{
			LOGGER.error("No details exist for subscription ID: {} ", subcriptionId);
		}
		else
		{
			String identifiersKey = getSubscriptionMapKey(entry.getSubscriptionIdentifiers());
			// For two ids on one key, the first removal takes the count from 2 to 1 with no
			// unsubscribe, and the second takes it to 0 and calls unSubscribeEvent.
			SubscriptionEntry.ReferenceInfo refInfo = entry.getReferenceInfo();
			synchronized (refInfo) 
			{
				if(subscriptionDetails.containsKey(subcriptionId))
				{
					refInfo.decrementRefCount();
					// Only unsubscribe from the broker once the last sharing subscription is gone
					if(0 == refInfo.getReferenceCount())
					{
						// The request arrives with only an id, so the stored identifiers are
						// copied in for the manager.
						unsubscriptionDetails.setEventIdentifiers(entry.getSubscriptionIdentifiers());
						try
						{
							manager.unSubscribeEvent(unsubscriptionDetails); 
						}
						catch (Exception e)
						{
							LOGGER.error( "Unsubscription from RabbitMQ failed, SubscriptionId: '{}', "
													+ "Identifiers : '{}',  Exception : '{}' " , 
									subcriptionId , 
									Serialize_JSON.getJSONStringForLogging( entry.getSubscriptionIdentifiers() ) , 
									e );
						}
					}
					
					synchronized (syncLock) 
					{
						removeSubscriptionFromIdentifiersStringMap(identifiersKey , subcriptionId);
						if(!identifiersStringMap.containsKey(identifiersKey))
						{
							// The two-argument remove deletes the mapping only while it still
							// points to this counter, so a newer counter for the key is left in
							// place.
							referenceInfoMap.remove(identifiersKey, refInfo);
						}
						subscriptionDetails.remove(subcriptionId);
					}
				}
				else
				{
					LOGGER.error("Duplicate unsubscription request got for same subscription id: '{}' , identifiers: '{}' ", subcriptionId , Serialize_JSON.getJSONStringForLogging(entry.getSubscriptionIdentifiers()));
				}
			}
		}
	}
	/**
	 * An entry matches when each of its identifier keys is in the event with a value equal
	 * ignoring case; extra event keys are ignored. For example, {type:"A"} matches {type:"a",
	 * src:"x"} but not {src:"x"}, and an entry with no identifiers matches every event.
	 */
	List<String> getMatchedSubscriptions(Map<String , String> eventIdentifiers)
	{
		List<String> macthedSubscriptionIDs = new ArrayList<String>();
		boolean isAllKeysMatched = true;
		synchronized (syncLock) 
		{
			for(Map.Entry<String  ,  SubscriptionEntry> subEntry : subscriptionDetails.entrySet())
			{
				isAllKeysMatched = true;
				Map<String,String> subscriptionIdentifiers =  subEntry.getValue().getSubscriptionIdentifiers();
				for(Map.Entry<String,String> subIdentifiers : subscriptionIdentifiers.entrySet())
				{
					String subValue = eventIdentifiers.get(subIdentifiers.getKey());
					// An empty branch means this key matched, so the loop goes on to the next key.
					if(null != subValue && 0 == subValue.compareToIgnoreCase(subIdentifiers.getValue()) )
					{
					}
					else
					{
						isAllKeysMatched = false;
						break;
					}
				}
				if(isAllKeysMatched)
				{
					macthedSubscriptionIDs.add(subEntry.getKey());
				}
			}
		}
		return macthedSubscriptionIDs;
	}
	
	/**
	 * Returns a new list of the stored, already lowercased ids, in the map's iteration order.
	 */
	List<String> getAllSubscriptionIds ()
	{
		List<String> subscriptionIDs = new ArrayList<String>();
		synchronized (syncLock) 
		{
			for(Map.Entry<String  ,  SubscriptionEntry> subEntry : subscriptionDetails.entrySet())
			{
				subscriptionIDs.add(subEntry.getValue().getSubscriptionID());
			}
		}
		
		return subscriptionIDs;
	}
	
	/**
	 * The durable flag tested here is the one given to setSusbcriptionDetails at registration.
	 */
	List<String> getAllNonDurableSubscriptionIds ()
	{
		List<String> subscriptionIDs = new ArrayList<String>();
		synchronized (syncLock) 
		{
			for(Map.Entry<String  ,  SubscriptionEntry> subEntry : subscriptionDetails.entrySet())
			{
				if((!subEntry.getValue().getDurable()))
				{
					subscriptionIDs.add(subEntry.getValue().getSubscriptionID());
				}
			}
		}
		
		return subscriptionIDs;
	}
	
	/**
	 * The id is lowercased to match the form in which ids are stored.
	 */
	boolean isSusbscriptionPresent(String subscriptionID)
	{
		return subscriptionDetails.containsKey(subscriptionID.toLowerCase());
	}
	
	// Builds a case-insensitive key from the identifiers, sorted by key
	private String getSubscriptionMapKey(Map<String , String> subscriptionIdentifiers)
	{
		Map<String, String> tempIdentifiersMap = new TreeMap<String, String>(subscriptionIdentifiers);
		StringBuilder identifierString = new StringBuilder();
		// The TreeMap sorts keys case-sensitively before they are lowercased, and each lowercased
		// key and value is prefixed by its length and a colon. For example, {src:"X", Type:"A"}
		// becomes "4:type1:a3:src1:x". A null value is appended as "null".
		for(Map.Entry<String, String> map : tempIdentifiersMap.entrySet())
		{
			if(null != map.getKey())
			{
				String lowerKey = map.getKey().toLowerCase();
				// The length prefix keeps keys distinct: {"ab":"c"} gives "2:ab1:c" and {"a":"bc"}
				// gives "1:a2:bc", where plain joining would give "abc" for both.
				identifierString.append(lowerKey.length()).append(':').append(lowerKey);
			}
			else
			{
				identifierString.append(map.getKey());
				LOGGER.error("Null value got for the identifier Key, Got Identifiers : '{}' ", Serialize_JSON.getJSONStringForLogging(subscriptionIdentifiers));
			}
			if(null != map.getValue())
			{
				String lowerValue = map.getValue().toLowerCase();
				identifierString.append(lowerValue.length()).append(':').append(lowerValue);
			}
			else
			{
				identifierString.append(map.getValue());
				LOGGER.error("Null value got for the identifier Value, Got Identifiers : '{}' ", Serialize_JSON.getJSONStringForLogging(subscriptionIdentifiers));
			}
		}
		return identifierString.toString();
	}


}
