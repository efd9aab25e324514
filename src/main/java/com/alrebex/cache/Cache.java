/*
 * Generic keyed cache: callers check isExpired before trusting get, and invalidate drops one key.
 */
package com.alrebex.cache;

/**
 * A per-key store kept in shared preferences.
 */
public interface Cache<K, V> {

    boolean isExpired(K key);

    void save(K key, V value);

    void store(K key, V value);

    V get(K key);

    void invalidate(K key);
}
