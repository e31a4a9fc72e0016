/*
 * Covers the request checks that HttpServerConfig switches at run time: MD5 signatures over the
 * params text, one-time access tokens when test mode is off, and RSA-encrypted params. The tests
 * change static configuration, so restore sets signature checking off and test mode on after each
 * one, the state the other test classes rely on.
 */
package com.dravobex.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravobex.api.core.config.HttpServerConfig;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.MD5Util;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProtocolChecksTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @AfterEach
    void restore() {
        HttpServerConfig.setCheckSignature(false);
        HttpServerConfig.setTestMode(true);
    }

    /**
     * The body is built by concatenation so the params text is sent byte for byte as it was
     * signed; a null signature omits the field.
     */
    static int msgCode(String path, String params, String signature) throws Exception {
        String body = "{\"params\":" + params + (signature == null ? "" : ",\"signature\":\"" + signature + "\"") + "}";
        return JsonUtil.parseJson(TestServer.post(path, body).body).path("msgCode").asInt();
    }

    /**
     * MD5 of the signature key followed by the raw params text, the same string that goes into the
     * body.
     */
    static String sign(String params) {
        return MD5Util.encode(HttpServerConfig.getSignatureKey() + params);
    }

    @Test
    void signatureIsCheckedWhenAskedAndForInternalUrls() throws Exception {
        String params = "{\"name\":\"x\"}";
        int ok = MessageCode.RESP_OK.getMsgCode();
        int signError = MessageCode.SIGN_ERROR.getMsgCode();
        assertEquals(ok, msgCode("/demo/hello", params, null));
        // Paths under /internal demand a valid signature even while checkSignature is off, and a
        // signature made for other params is rejected.
        assertEquals(ok, msgCode("/internal/ping", params, sign(params)));
        assertEquals(signError, msgCode("/internal/ping", params, null));
        assertEquals(signError, msgCode("/internal/ping", "{\"name\":\"y\"}", sign(params)));

        HttpServerConfig.setCheckSignature(true);
        assertEquals(ok, msgCode("/demo/hello", params, sign(params)));
        // An altered signature, with letters swapped and one character appended, no longer
        // matches.
        assertEquals(signError, msgCode("/demo/hello", params, sign(params).replace('a', 'b') + "0"));
        assertEquals(signError, msgCode("/demo/hello", params, null));
    }

    @Test
    void oneTimeAccessTokenOutsideTestMode() throws Exception {
        // With test mode off, each request needs an accessToken header. A fresh token passes once.
        // Reusing it, a token 6000 ms old, a missing header, or an arbitrary Base64 value are all
        // refused with HTTP 403.
        HttpServerConfig.setTestMode(false);
        String body = "{\"params\": {\"name\": \"x\"}}";
        String token = TestKeys.accessToken(System.currentTimeMillis());
        assertEquals(200, TestServer.request("POST", "/demo/hello", body,
            Collections.singletonMap("accessToken", token)).status);
        assertEquals(403, TestServer.request("POST", "/demo/hello", body,
            Collections.singletonMap("accessToken", token)).status);
        assertEquals(403, TestServer.request("POST", "/demo/hello", body,
            Collections.singletonMap("accessToken", TestKeys.accessToken(System.currentTimeMillis() - 6000))).status);
        assertEquals(403, TestServer.post("/demo/hello", body).status);
        assertEquals(403, TestServer.request("POST", "/demo/hello", body,
            Collections.singletonMap("accessToken", "bm63NDCkaZ0fFC1=")).status);
        String params = "{\"name\":\"x\"}";
        // A signed internal URL passes without any accessToken and answers pong followed by the
        // name.
        JsonNode internal = JsonUtil.parseJson(TestServer.post("/internal/ping",
            "{\"params\":" + params + ",\"signature\":\"" + sign(params) + "\"}").body);
        assertEquals("pong x", internal.path("data").path("result").asText());
    }

    @Test
    void encryptedParamsAreDecryptedBeforeUse() throws Exception {
        // 40 repetitions of ten digits give 400 bytes of name, more than one 245-byte RSA block,
        // so the server must decrypt and join several blocks.
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            longName.append("0123456789");
        }
        String encrypted = TestKeys.encrypt("{\"name\":\"" + longName + "\",\"code\":7}");
        JsonNode node = JsonUtil.parseJson(TestServer.post("/demo/secret", "{\"params\":\"" + encrypted + "\"}").body);
        assertEquals(longName + "7", node.path("data").path("result").asText());
        // A params string that is not valid ciphertext, or a plain object sent to a method that
        // expects encryption, both answer BAD_REQUEST.
        assertEquals(MessageCode.BAD_REQUEST.getMsgCode(), msgCode("/demo/secret", "\"bm90IGVuY3J5cHRlZA==\"", null));
        assertEquals(MessageCode.BAD_REQUEST.getMsgCode(), msgCode("/demo/secret", "{\"name\":\"x\"}", null));
    }
}
