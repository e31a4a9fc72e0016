/*
 * Drives FormController and UserHandler over HTTP through TestServer, checking that validation
 * failures and BaseException come back as JSON with the expected code, message and path.
 */
package com.dravobex.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dravobex.api.core.TestServer;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValidationTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    static JsonNode error(String path, String body) throws Exception {
        // Parses the raw response body so tests can read msgCode, message and path.
        return JsonUtil.parseJson(TestServer.post(path, body).body);
    }

    @Test
    void restControllerValidationAndExceptions() throws Exception {
        assertEquals("added x", TestServer.post("/app/add", "{\"name\": \"x\"}").body);
        // A single space is blank under @NotBlank, giving BAD_REQUEST with the constraint's own
        // message.
        JsonNode invalid = error("/app/add", "{\"name\": \" \"}");
        assertEquals(MessageCode.BAD_REQUEST.getMsgCode(), invalid.path("msgCode").asInt());
        assertEquals("name is required", invalid.path("message").asText());
        JsonNode failed = error("/app/fail", "{}");
        assertEquals(MessageCode.BIZ_ERROR.getMsgCode(), failed.path("msgCode").asInt());
        assertEquals("bad thing", failed.path("message").asText());
        assertEquals("/app/fail", failed.path("path").asText());
    }

    @Test
    void groupsSelectConstraints() throws Exception {
        // update checks only the Update group, so a body with no name passes.
        assertEquals("updated 3", TestServer.post("/app/update", "{\"id\": 3}").body);
        // With no id the long reads 0, below @Min(1); add ignores that group even for id 0.
        assertEquals("id must be positive", error("/app/update", "{\"name\": \"x\"}").path("message").asText());
        assertEquals("added x", TestServer.post("/app/add", "{\"name\": \"x\", \"id\": 0}").body);
    }

    @Test
    void validatedHandlerMethodOverJsonProtocol() throws Exception {
        // Handler calls carry arguments inside "params" and the token in the snc-token header; the
        // answer comes back as data.result.
        JsonNode valid = JsonUtil.parseJson(TestServer.request("POST", "/user/nick", "{\"params\": {\"nick\": \"al\"}}",
            Collections.singletonMap("snc-token", "token-alice")).body);
        assertEquals("alice:al", valid.path("data").path("result").asText());
        JsonNode invalid = JsonUtil.parseJson(TestServer.request("POST", "/user/nick", "{\"params\": {\"nick\": \"\"}}",
            Collections.singletonMap("snc-token", "token-alice")).body);
        // Only a non-OK code is required, not a particular one.
        assertNotEquals(MessageCode.RESP_OK.getMsgCode(), invalid.path("msgCode").asInt());
    }
}
