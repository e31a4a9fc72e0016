/*
 * Builds Kafka topic names prefixed with the global namespace: namespace "dev" and topic "orders"
 * give "dev_orders".
 */
package com.dravobex.api.core.util;

import org.springframework.util.Assert;

public class KafkaUtils {
    /**
     * 保证生成的topic在不同的命名空间下，名称不会重复。
     */
    public static String createTopic(String topic) {
        Assert.notNull(topic, "parameter[topic] must be not null.");
        return GlobalUtils.getNamespace() + topic;
    }
}
