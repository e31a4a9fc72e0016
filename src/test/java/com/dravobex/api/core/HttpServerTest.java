/*
 * Exercises the JSON protocol of the test server: each request wraps its arguments under "params",
 * and each answer carries msgCode and data. call insists on HTTP 200, so protocol failures show up
 * as msgCode values rather than HTTP statuses. ok further requires RESP_OK and returns only the
 * data node. The tests cover plain and generic parameter types, defaults for missing arguments, a
 * result that cannot be written, and malformed requests.
 */
package com.dravobex.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpServerTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * The response body is the assertion message, so a non-200 status shows what the server said.
     */
    static JsonNode call(String path, String body) throws Exception {
        TestServer.Response response = TestServer.post(path, body);
        assertEquals(200, response.status, response.body);
        return JsonUtil.parseJson(response.body);
    }

    /**
     * The params text is pasted in unquoted, so it may be any JSON literal, including null.
     */
    static JsonNode ok(String path, String params) throws Exception {
        JsonNode node = call(path, "{\"params\": " + params + "}");
        assertEquals(MessageCode.RESP_OK.getMsgCode(), node.path("msgCode").asInt(), node.toString());
        return node.path("data");
    }

    @Test
    void handlerMethodsAnswerOverJsonProtocol() throws Exception {
        assertEquals(5, ok("/demo/add", "{\"a\": 2, \"b\": 3}").path("result").asInt());
        assertEquals("hello x", ok("/demo/hello", "{\"name\": \"x\"}").path("result").asText());
        JsonNode item = ok("/demo/echo", "{\"item\": {\"name\": \"n\", \"amount\": 4}}");
        assertEquals("n", item.path("name").asText());
        assertEquals(4, item.path("amount").asInt());
        assertEquals(2, ok("/demo/count", "{\"items\": [{\"name\": \"n\"}, {}]}").path("result").asInt());
        JsonNode nothing = ok("/demo/nothing", "{}");
        // has() separates a result key holding JSON null from an absent key, which path() alone
        // would not.
        assertTrue(nothing.has("result") && nothing.path("result").isNull());
        assertEquals("1.0.0", TestServer.request("GET", "/system/tagInfo", null, null).body);
    }

    @Test
    void genericParametersKeepTheirTypes() throws Exception {
        // Expected 7 is the single 5 in group "1" plus extra 2.
        assertEquals(7, ok("/demo/tally", "{\"groups\": {\"1\": [5]}, \"extra\": 2}").path("result").asLong());
        JsonNode sum = JsonUtil.parseJson(
            TestServer.request("GET", "/demo/sum?first=1&second=2&third=3,4", null, null).body);
        // Expected 10 is 1 + 2 + 3 + 4, with the comma-separated third value read as several
        // items.
        assertEquals(10, sum.path("data").path("result").asLong(), sum.toString());
    }

    @Test
    void missingParametersArriveAsDefaults() throws Exception {
        assertEquals(0, ok("/demo/count", "{}").path("result").asInt());
        assertEquals("nobody", ok("/demo/hello", "{}").path("result").asText());
        // Only a is sent, so b arrives as 0 and the sum is 2 + 0 = 2.
        assertEquals(2, ok("/demo/add", "{\"a\": 2}").path("result").asInt());
        // A params value of JSON null leaves both numbers at their defaults, giving 0.
        assertEquals(0, ok("/demo/add", "null").path("result").asInt());
    }

    @Test
    void unwritableResultAnswersSystemErrorAndKeepsTheCause() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured because the cause of the failure is expected to be printed there;
        // the finally block restores it even if the assertion fails.
        System.setErr(new PrintStream(printed, true));
        try {
            assertEquals(MessageCode.SYSTEM_ERROR.getMsgCode(), call("/demo/broken", "{}").path("msgCode").asInt());
        } finally {
            System.setErr(err);
        }
        // Checked after restoring System.err: the printed trace must name Jackson's
        // InvalidDefinitionException, the error Jackson raises when it cannot serialise a value.
        assertTrue(printed.toString().contains("InvalidDefinitionException"), printed.toString());
    }

    @Test
    void badBodyAndUnknownPath() throws Exception {
        // Malformed JSON still answers HTTP 200, since call checks that, with BAD_REQUEST in
        // msgCode.
        assertEquals(MessageCode.BAD_REQUEST.getMsgCode(), call("/demo/hello", "{not json").path("msgCode").asInt());
        // A string where a number is expected is also reported as BAD_REQUEST.
        assertEquals(MessageCode.BAD_REQUEST.getMsgCode(),
            call("/demo/add", "{\"params\": {\"a\": \"x\"}}").path("msgCode").asInt());
        // An unmapped path is the one case here answered by an HTTP status, 404, so post is used
        // instead of call.
        assertEquals(404, TestServer.post("/demo/nope", "{}").status);
    }
}
