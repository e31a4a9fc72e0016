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
		this.loadingCache = buildCache();
	}

	public UserCacheAfterWrite(int duration, TimeUnit timeUnit) {
		this.duration = duration;
		this.timeUnit = timeUnit;
		this.loadingCache = buildCache();
	}

	// entries expire a fixed time after they were last written
	private final Cache<K, V> loadingCache;

	private Cache<K, V> buildCache() {
		return CacheBuilder.newBuilder().expireAfterWrite(this.duration, this.timeUnit).build();
	}

	public void put(K key, V object) {
		this.loadingCache.put(key, object);
	}

	public V get(K key) {
		return this.loadingCache.getIfPresent(key);
	}

	public V get(K key, Callable<? extends V> loader) throws ExecutionException {
		return this.loadingCache.get(key, loader);
	}
}
