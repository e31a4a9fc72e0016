/*
 * Redis template with plain string keys and hash keys; values and hash values are stored as the
 * decimal text of a Long and parsed back, so Redis counters such as INCR work on them.
 */
package com.dravobex.api.core.autoconfigure.redis;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * key为字符串、value为Long的 RedisTemplate
 */
public class LongRedisTemplate extends RedisTemplate<String, Long> {

    public LongRedisTemplate() {
        setKeySerializer(new StringRedisSerializer());
        setHashKeySerializer(new StringRedisSerializer());
        setValueSerializer(new GenericToStringSerializer<>(Long.class));
        setHashValueSerializer(new GenericToStringSerializer<>(Long.class));
    }
}
