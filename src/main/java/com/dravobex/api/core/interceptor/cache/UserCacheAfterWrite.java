/*
 * Wraps a Guava cache whose entries expire a fixed time after being written, ten minutes by
 * default, offering put, a lookup that never loads, and a lookup that fills misses from a
 * Callable.
 */
package com.dravobex.api.core.interceptor.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class UserCacheAfterWrite<K, V> {
	public int duration = 10;
	private TimeUnit timeUnit = TimeUnit.MINUTES;

	public UserCacheAfterWrite() {
		this.cache = buildCache();
	}

	public UserCacheAfterWrite(int duration, TimeUnit timeUnit) {
		this.duration = duration;
		this.timeUnit = timeUnit;
		// The fields are assigned before buildCache reads them; later changes to the public
		// duration do not alter the already built cache.
		this.cache = buildCache();
	}

	// entries expire a fixed time after they were last written
	private final Cache<K, V> cache;

	private Cache<K, V> buildCache() {
		return CacheBuilder.newBuilder().expireAfterWrite(this.duration, this.timeUnit).build();
	}

	public void put(K key, V object) {
		this.cache.put(key, object);
	}

	public V get(K key) {
		// Returns null when the key is absent or has expired.
		return this.cache.getIfPresent(key);
	}

	public V get(K key, Callable<? extends V> loader) throws ExecutionException {
		// The loader runs only on a miss, and a checked exception it throws arrives wrapped in
		// ExecutionException.
		return this.cache.get(key, loader);
	}
}
