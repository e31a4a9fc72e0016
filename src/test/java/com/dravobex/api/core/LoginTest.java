/*
 * Checks methods that need a login: the token travels in the snc-token header, and the test server
 * checks it with the login server that TestServer configures. A strict method answers
 * NOT_LOGGED_IN without a token and TOKEN_INVALID for a bad one. A non-strict method runs in all
 * three cases.
 */
package com.dravobex.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoginTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    static JsonNode call(String path, String token) throws Exception {
        // The body is always an empty object; a null token means the header is left out entirely.
        return JsonUtil.parseJson(TestServer.request("POST", path, "{}",
            token == null ? null : Collections.singletonMap("snc-token", token)).body);
    }

    @Test
    void strictLoginAsksTheLoginServer() throws Exception {
        assertEquals("alice", call("/user/me", "token-alice").path("data").path("result").asText());
        assertEquals(MessageCode.NOT_LOGGED_IN.getMsgCode(), call("/user/me", null).path("msgCode").asInt());
        assertEquals(MessageCode.TOKEN_INVALID.getMsgCode(), call("/user/me", "wrong").path("msgCode").asInt());
    }

    @Test
    void nonStrictMethodRunsEitherWay() throws Exception {
        // Only a valid token yields the user-based answer; no token and a wrong token both fall
        // back to guest.
        assertEquals("bob2", call("/user/guest", "token-bob").path("data").path("result").asText());
        assertEquals("guest", call("/user/guest", null).path("data").path("result").asText());
        assertEquals("guest", call("/user/guest", "wrong").path("data").path("result").asText());
    }
}
