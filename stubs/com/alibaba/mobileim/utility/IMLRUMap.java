// Stands in for the IM library's IMLRUMap (outside code that can't be had).
package com.alibaba.mobileim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps the 100 entries used last and drops the eldest beyond that.
 */
public class IMLRUMap<K, V> extends LinkedHashMap<K, V> {

	private static final int MAX_ENTRIES = 100;

	public IMLRUMap() {
		super(16, 0.75f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > MAX_ENTRIES;
	}
}
