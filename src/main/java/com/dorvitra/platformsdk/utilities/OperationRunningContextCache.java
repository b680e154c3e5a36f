/*
 * Keeps per-thread context values, an organization id and a user id, in a static map keyed by the
 * current thread's id. Values stored with addContextParamValue are read back by
 * getContextParamValue on the same thread. removeAllContextParamForThread must be called when the
 * work ends; otherwise entries stay in the map and a later task on the same pooled thread would
 * see them.
 */
package com.dorvitra.platformsdk.utilities;

import java.util.EnumMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationRunningContextCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(OperationRunningContextCache.class);
	private static Map<Long, EnumMap<ContextParameter, Object>> contextCache = new ConcurrentHashMap<Long, EnumMap<ContextParameter, Object>>();

	public enum ContextParameter {
		ORGID, USERID;

		/**
		 * The lookup ignores case, so "orgid" maps to ORGID. A null name throws
		 * IllegalArgumentException, and an unknown name throws from valueOf.
		 */
		public static ContextParameter getEnum(String name) {
			if (null == name) {
				LOGGER.error("No SupportedOperations Enum Defined for Given String : '{}'", name);
				throw new IllegalArgumentException("No SupportedOperations Enum Defined For Given String");
			}
			return ContextParameter.valueOf(name.toUpperCase());
		}
	}

	public static void addContextParamValue(ContextParameter param, Object orgId) {
		Long currentThreadId = Thread.currentThread().getId();
		// Every method keys on the calling thread's id, so each inner EnumMap is used by its own
		// thread alone.
		EnumMap<ContextParameter, Object> paramMap = contextCache.get(currentThreadId);
		if (null == paramMap) {
			paramMap = new EnumMap<ContextParameter, Object>(ContextParameter.class);
			contextCache.put(currentThreadId, paramMap);
		}
		paramMap.put(param, orgId);
	}

	public static Object getContextParamValue(ContextParameter param) {
		Long currentThreadId = Thread.currentThread().getId();
		EnumMap<ContextParameter, Object> paramMap = contextCache.get(currentThreadId);
		Object valToReturn = null;
		if (paramMap != null) {
			valToReturn = paramMap.get(param);
		}
		return valToReturn;
	}

	public static void removeAllContextParamForThread() {
		Long currentThreadId = Thread.currentThread().getId();
		contextCache.remove(currentThreadId);
	}

}
