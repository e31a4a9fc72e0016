/*
 * Holds the settings bound from properties under spring.redis.lock: how long a lock lasts and the
 * key under which locks are registered. Each setting has a default that applies when no property
 * is set.
 */
package com.dravobex.api.core.autoconfigure.redis;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.redis.lock")
public class RedisLockProperties {
  /**
   * 锁期限
   */
  private long expireAfter = 60000;

  /**
   * 锁注册的key
   */
  private String registryKey = "dravobex";

  public long getExpireAfter() {
    return expireAfter;
  }

  public void setExpireAfter(long expireAfter) {
    this.expireAfter = expireAfter;
  }

  public String getRegistryKey() {
    return registryKey;
  }

  public void setRegistryKey(String registryKey) {
    this.registryKey = registryKey;
  }
}
