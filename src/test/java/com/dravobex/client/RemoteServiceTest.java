/*
 * Starts TestServer and checks the remote services and the application's Feign client end to end.
 * runner() builds a small Spring context with Jackson, message converters and Feign, pointing
 * base-service and base-user-center at the address TestServer.standIn() returns and DemoClient at
 * TestServer; FilterTest reuses it. Each run() makes a fresh context, so an override such as a
 * wrong signature key stays local to one call.
 */
package com.dravobex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravobex.api.core.ClientInfo;
import com.dravobex.api.core.TestServer;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.config.HttpServerConfig;
import com.dravobex.api.core.handler.DemoHandler;
import com.dravobex.api.core.remote.LogRemoteService;
import com.dravobex.api.core.remote.RemoteServiceConfiguration;
import com.dravobex.api.core.remote.UserRemoteService;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;
import com.fasterxml.jackson.databind.JsonNode;

import feign.Client;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class RemoteServiceTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Configuration
    @EnableFeignClients(clients = DemoClient.class)
    static class Application {
        @Bean
        Client client() {
            // Feign's JDK client; the two nulls leave SSL socket factory and hostname verifier at
            // their defaults.
            return new Client.Default(null, null);
        }
    }

    static ApplicationContextRunner runner() throws Exception {
        String standIn = TestServer.standIn();
        // demo.url drops "/api" because DemoClient's paths already begin with it; key-1 is the
        // access key the handler later sees in its header.
        return new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(JacksonAutoConfiguration.class,
                HttpMessageConvertersAutoConfiguration.class, FeignAutoConfiguration.class))
            .withUserConfiguration(Application.class, RemoteServiceConfiguration.class)
            .withPropertyValues("service.base-service=" + standIn, "service.base-user-center=" + standIn,
                "demo.url=" + TestServer.url("").replace("/api", ""), "application.access-key=key-1");
    }

    @Test
    void operationLogReachesLogService() throws Exception {
        // Writes an operation log through DemoHandler.log using the handler's "params" body.
        TestServer.post("/demo/log", "{\"params\": {\"description\": \"cancel 7\"}}");
        JsonNode record = null;
        // Polls the log list up to 50 times, 100 ms apart, for a node whose requestUri is
        // /api/demo/log; if none shows up, record stays null and the checks below fail.
        for (int i = 0; i < 50 && record == null; i++) {
            Thread.sleep(100);
            for (JsonNode node : JsonUtil.parseJson(TestServer.httpGet("http://" + TestServer.standIn() + "/log/list"))) {
                if ("/api/demo/log".equals(node.path("requestUri").asText())) {
                    record = node;
                }
            }
        }
        // The record keeps the raw request body verbatim, the LogRecord's module 3 and
        // description, and the client address.
        assertEquals("{\"params\": {\"description\": \"cancel 7\"}}", record.path("requestParam").asText());
        assertEquals("cancel 7", record.path("logRecord").path("description").asText());
        assertEquals(3, record.path("logRecord").path("module").asInt());
        assertEquals("127.0.0.1", record.path("requestIp").asText());
    }

    @Test
    void userCentreThroughRemoteServiceConfiguration() throws Exception {
        runner().run(context -> {
            UserRemoteService userRemoteService = context.getBean(UserRemoteService.class);
            UserInfo alice = userRemoteService.getUserInfo("token-alice");
            // The first token maps to user 1; an unknown token gives null rather than an
            // exception, and only user 1 holds order:write.
            assertEquals(1, alice.getUserId());
            assertEquals("alice", alice.getAlias());
            assertNull(userRemoteService.getUserInfo("wrong"));
            assertTrue(userRemoteService.checkAuthCode(1, "order:write"));
            assertFalse(userRemoteService.checkAuthCode(2, "order:write"));
        });
        // With the signature key overridden to "wrong", calls fail with RpcException whose status
        // is SIGN_ERROR, and the log service call fails too.
        runner().withPropertyValues("application.api-core.security.signature-key=wrong").run(context -> {
            RpcException e = assertThrows(RpcException.class,
                () -> context.getBean(UserRemoteService.class).getUserInfo("token-alice"));
            assertEquals(MessageCode.SIGN_ERROR.getMsgCode(), e.status());
            assertThrows(RpcException.class, () -> context.getBean(LogRemoteService.class).sendLog(null));
        });
    }

    @Test
    void applicationFeignClientSpeaksTheProtocol() throws Exception {
        // The switch is static, so the finally block resets it and clears ThreadContext to keep
        // later tests unaffected.
        HttpServerConfig.setCheckSignature(true);
        // me() below answers with the alias for this token, so the client sends the ThreadContext
        // token.
        ThreadContext.setClientInfo(new ClientInfo("127.0.0.1", "/", "token-bob"));
        try {
            runner().run(context -> {
                DemoClient client = context.getBean(DemoClient.class);
                assertEquals(5, client.add(2, 3));
                assertTrue(client.even(4));
                assertFalse(client.even(3));
                // With no header passed, access-key still arrives as application.access-key;
                // x-extra arrives as given.
                assertEquals("key-1", client.header("access-key", null));
                assertEquals("extra", client.header("x-extra", "extra"));
                DemoHandler.Item item = new DemoHandler.Item();
                item.setName("n");
                item.setAmount(2);
                // The Item travels as a request parameter and returns with its amount intact.
                assertEquals(2, client.echo(item).getAmount());
                assertEquals("bob", client.me());
                client.log("from feign");
            });
        } finally {
            HttpServerConfig.setCheckSignature(false);
            ThreadContext.clear();
        }
    }
}
