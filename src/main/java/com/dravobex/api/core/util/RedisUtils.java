/*
 * Builds Redis keys prefixed with the global namespace: namespace "dev" and key "user:1" give
 * "dev_user:1".
 */
package com.dravobex.api.core.util;

import org.springframework.util.Assert;

public class RedisUtils {
    /**
     * 保证生成的key在不同的命名空间下，名称不会重复。
     */
    public static String createKey(String key) {
        Assert.notNull(key, "parameter[key] must be not null.");
        return GlobalUtils.getNamespace() + key;
    }
}
