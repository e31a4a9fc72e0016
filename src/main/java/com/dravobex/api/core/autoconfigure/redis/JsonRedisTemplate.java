/*
 * Redis template with plain string keys and hash keys, and with values and hash values written as
 * JSON by Jackson, which stores each value's class so reads return the original type.
 */
package com.dravobex.api.core.autoconfigure.redis;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * key为字符串、value为JSON的 RedisTemplate
 */
public class JsonRedisTemplate extends RedisTemplate<String, Object> {

    public JsonRedisTemplate() {
        setKeySerializer(new StringRedisSerializer());
        setHashKeySerializer(new StringRedisSerializer());
        setValueSerializer(new GenericJackson2JsonRedisSerializer());
        setHashValueSerializer(new GenericJackson2JsonRedisSerializer());
    }
}
