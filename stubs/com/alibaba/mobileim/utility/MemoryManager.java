// Stands in for the IM library's MemoryManager (outside code that can't be had).
package com.alibaba.mobileim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the memory caches of the IM library by name, so they can be emptied together when memory
 * runs low.
 */
public class MemoryManager {

	private static final MemoryManager instance = new MemoryManager();

	private final Map<String, MemoryManagerListener> listeners = new LinkedHashMap<>();

	public static MemoryManager getInstance() {
		return instance;
	}

	public static MemoryManager a() {
		return instance;
	}

	public void registerListener(String name, MemoryManagerListener listener) {
		synchronized (listeners) {
			listeners.put(name, listener);
		}
	}

	public void a(String name, MemoryManagerListener listener) {
		registerListener(name, listener);
	}

	/**
	 * A memory cache.
	 */
	public interface MemoryManagerListener {

		/** The memory the cache holds. */
		int onGetMemory();

		/** Empties the cache. */
		void onLowMemory();
	}
}
