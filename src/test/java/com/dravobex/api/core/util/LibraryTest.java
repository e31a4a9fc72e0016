package com.dravobex.api.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravobex.api.core.ResultModel;
import com.dravobex.api.core.interceptor.ResponseWriter;
import com.dravobex.api.core.interceptor.cache.UserCacheAfterWrite;
import com.dravobex.base.util.config.MessageCode;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class LibraryTest {

    @Test
    void cacheExpiresAfterWriteAndLoadsMissingValues() throws Exception {
        UserCacheAfterWrite<String, String> cache = new UserCacheAfterWrite<>(200, TimeUnit.MILLISECONDS);
        cache.put("a", "1");
        assertEquals("1", cache.get("a"));
        assertEquals("1", cache.get("a", () -> "loaded"));
        Thread.sleep(300);
        assertNull(cache.get("a"));
        assertEquals("loaded", cache.get("a", () -> "loaded"));
    }

    @Test
    void keysAndTopicsCarryTheNamespace() {
        GlobalUtils.setNamespace("ns");
        GlobalUtils.setNamespace("other");
        assertEquals("ns_user:1", RedisUtils.createKey("user:1"));
        assertEquals("ns_orders", KafkaUtils.createTopic("orders"));
    }

    @Test
    void responseWriterWritesResultModelAsJson() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ResponseWriter.write(response, new ResultModel(MessageCode.TOKEN_INVALID));
        assertEquals("application/json; charset=utf-8", response.getContentType());
        assertEquals("{\"msgCode\":1001,\"message\":\"token无效\"}", response.getContentAsString());
    }
}
