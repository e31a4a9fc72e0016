/*
 * Tests the multipart and form-style calls of the shared test server. One test posts a file plus a
 * text field and reads back the JSON answer. The other checks a streamed download with its
 * attachment header, and a query-string call that is answered as JSON.
 */
package com.dravobex.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravobex.base.util.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

class FormProtocolTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void uploadReachesHandlerWithFileAndField() throws Exception {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The resource overrides getFilename because RestTemplate's form writer sends a resource
        // part as a file, with a filename, only when the resource reports one, and the expected
        // answer embeds that name.
        form.add("file", new ByteArrayResource("abc".getBytes()) {
            @Override
            public String getFilename() {
                return "a.txt";
            }
        });
        form.add("note", "n1");
        String body = new RestTemplate().postForObject(TestServer.url("/demo/upload"), form, String.class);
        JsonNode data = JsonUtil.parseJson(body).path("data");
        assertEquals("n1:a.txt:abc", data.path("name").asText());
        assertEquals(3, data.path("amount").asInt());
    }

    @Test
    void getMethodsWriteStreamOrJson() throws Exception {
        TestServer.Response download = TestServer.request("GET", "/demo/download?name=book", null, null);
        assertEquals("content of book", download.body);
        assertEquals("attachment; filename=\"book.txt\"", download.connection.getHeaderField("Content-Disposition"));

        // Query-string values reach the handler as name and amount, and the answer comes back in
        // the same data envelope as JSON POST calls.
        JsonNode data = JsonUtil.parseJson(TestServer.request("GET", "/demo/find?name=pen&amount=3", null, null).body)
            .path("data");
        assertEquals("pen", data.path("name").asText());
        assertEquals(3, data.path("amount").asInt());
    }
}
