package com.torbezo.common.library.thirdparty;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * A hashtable that holds its values through soft references, so the garbage collector may reclaim
 * them under memory pressure; get then returns null as for a missing key.
 */
public class SoftReferenceHashTable<K, V> {

	private final Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();

	public V put(K key, V value) {
		SoftReference<V> previous = mTable.put(key, new SoftReference<V>(value));
		// Returns the old value only if it has not been reclaimed; a cleared one looks like no
		// previous value.
		return previous == null ? null : previous.get();
	}

	public V get(K key) {
		SoftReference<V> reference = mTable.get(key);
		if (reference == null) {
			return null;
		}
		V value = reference.get();
		if (value == null) {
			// Drops the cleared entry so it is not looked up again.
			mTable.remove(key);
		}
		return value;
	}
}
