/*
 * Checks three api-core utilities on their own: the expiring cache, the namespace prefix on Redis
 * keys and Kafka topics, and ResponseWriter's JSON reply, including its fallback when a result
 * cannot be serialized.
 */
package com.dravobex.api.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravobex.api.core.ResultModel;
import com.dravobex.api.core.interceptor.ResponseWriter;
import com.dravobex.api.core.interceptor.cache.UserCacheAfterWrite;
import com.dravobex.base.util.config.MessageCode;

import java.util.concurrent.TimeUnit;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockHttpServletResponse;

class LibraryTest {

    @Test
    void cacheExpiresAfterWriteAndLoadsMissingValues() throws Exception {
        UserCacheAfterWrite<String, String> cache = new UserCacheAfterWrite<>(200, TimeUnit.MILLISECONDS);
        cache.put("a", "1");
        assertEquals("1", cache.get("a"));
        // A live value wins over the loader, so this still returns "1".
        assertEquals("1", cache.get("a", () -> "loaded"));
        // 300 ms outlasts the 200 ms lifetime given above, so the entry has expired.
        Thread.sleep(300);
        assertNull(cache.get("a"));
        // On a miss the loader supplies and returns the value.
        assertEquals("loaded", cache.get("a", () -> "loaded"));
    }

    @Test
    void keysAndTopicsCarryTheNamespace() {
        GlobalUtils.setNamespace("ns");
        // The second call does not replace the first: both key and topic still carry "ns", joined
        // by an underscore.
        GlobalUtils.setNamespace("other");
        assertEquals("ns_user:1", RedisUtils.createKey("user:1"));
        assertEquals("ns_orders", KafkaUtils.createTopic("orders"));
    }

    @Test
    void responseWriterWritesResultModelAsJson() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ResponseWriter.write(response, new ResultModel(MessageCode.TOKEN_INVALID));
        // The reply is UTF-8 JSON holding only msgCode and message.
        assertEquals("application/json; charset=utf-8", response.getContentType());
        assertEquals("{\"msgCode\":1001,\"message\":\"token无效\"}", response.getContentAsString());

        // 结果无法序列化：回 SYSTEM_ERROR，原因记入日志
        ListAppender<ILoggingEvent> logged = new ListAppender<>();
        // A ListAppender keeps nothing until started.
        logged.start();
        ((Logger) LoggerFactory.getLogger(ResponseWriter.class)).addAppender(logged);
        ResultModel unwritable = new ResultModel(MessageCode.RESP_OK);
        unwritable.setData(new Object());
        MockHttpServletResponse failed = new MockHttpServletResponse();
        ResponseWriter.write(failed, unwritable);
        assertTrue(failed.getContentAsString().contains("\"msgCode\":" + MessageCode.SYSTEM_ERROR.getMsgCode()));
        // Exactly one event is logged, and it carries the exception.
        assertEquals(1, logged.list.size());
        assertNotNull(logged.list.get(0).getThrowableProxy());
    }
}
