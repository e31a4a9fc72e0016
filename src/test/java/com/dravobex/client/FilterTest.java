/*
 * Calls the four default filters directly on HandlerMethods built from OrderController and checks
 * which calls pass and which throw BaseException with which code. The filters read the caller's
 * token from ThreadContext, which login() fills and clear() empties after each test so per-thread
 * state cannot carry over. The login and auth filters reach the user centre through the
 * UserRemoteService of RemoteServiceTest's context.
 */
package com.dravobex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravobex.api.core.ClientInfo;
import com.dravobex.api.core.TestKeys;
import com.dravobex.api.core.TestServer;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.annotation.Authentication;
import com.dravobex.api.core.annotation.LoginRequired;
import com.dravobex.api.core.annotation.OpenApiVersion;
import com.dravobex.api.core.autoconfigure.ApiCoreProperties;
import com.dravobex.api.core.interceptor.filter.DefaultAuthFilter;
import com.dravobex.api.core.interceptor.filter.DefaultCsrfFilter;
import com.dravobex.api.core.interceptor.filter.DefaultLoginFilter;
import com.dravobex.api.core.interceptor.filter.DefaultOpenApiFilter;
import com.dravobex.api.core.interceptor.filter.Filter;
import com.dravobex.api.core.remote.UserRemoteService;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.method.HandlerMethod;

class FilterTest {

    /**
     * Its methods exist only for their annotations: write needs a strict login and order:write,
     * read tolerates no login and has its own OpenApiVersion, and open inherits auth = true from
     * the class.
     */
    @RestController
    @OpenApiVersion(auth = true)
    static class OrderController {
        @LoginRequired
        @Authentication("order:write")
        public void write() {
        }

        @LoginRequired(strict = false)
        @OpenApiVersion
        public void read() {
        }

        public void open() {
        }
    }

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @AfterEach
    void clear() {
        ThreadContext.clear();
    }

    static HandlerMethod method(String name) throws NoSuchMethodException {
        return new HandlerMethod(new OrderController(), OrderController.class.getMethod(name));
    }

    static int rejected(Filter filter, String method, MockHttpServletRequest request) {
        // Fails unless doFilter throws BaseException, and returns that exception's code.
        return assertThrows(BaseException.class, () -> filter.doFilter(method(method), request)).getMessageCode();
    }

    static void login(String token) {
        ThreadContext.setClientInfo(new ClientInfo("127.0.0.1", "/", token));
    }

    @Test
    void loginAndAuthFiltersAskTheUserCentre() throws Exception {
        RemoteServiceTest.runner().run(context -> {
            UserRemoteService userRemoteService = context.getBean(UserRemoteService.class);
            DefaultLoginFilter loginFilter = new DefaultLoginFilter(userRemoteService);
            DefaultAuthFilter authFilter = new DefaultAuthFilter(userRemoteService);
            MockHttpServletRequest request = new MockHttpServletRequest();

            login(null);
            // With no token, login fails NOT_LOGGED_IN, and the auth filter, finding no user in
            // ThreadContext, fails SYSTEM_ERROR, so it must run after login.
            assertEquals(MessageCode.NOT_LOGGED_IN.getMsgCode(), rejected(loginFilter, "write", request));
            assertEquals(MessageCode.SYSTEM_ERROR.getMsgCode(), rejected(authFilter, "write", request));
            loginFilter.doFilter(method("open"), request);
            login("wrong");
            assertEquals(MessageCode.TOKEN_INVALID.getMsgCode(), rejected(loginFilter, "write", request));
            // With strict = false an invalid token passes but leaves no user info.
            loginFilter.doFilter(method("read"), request);
            assertNull(ThreadContext.getUserInfo());

            login("token-alice");
            // A valid token makes the login filter store the user that the auth filter then checks
            // for order:write.
            loginFilter.doFilter(method("write"), request);
            assertEquals("alice", ThreadContext.getUserInfo().getAlias());
            authFilter.doFilter(method("write"), request);
            login("token-bob");
            loginFilter.doFilter(method("write"), request);
            // The second user logs in but lacks order:write; read has no @Authentication, so it
            // passes.
            assertEquals(MessageCode.PERMISSION_DENIED.getMsgCode(), rejected(authFilter, "write", request));
            authFilter.doFilter(method("read"), request);
        });
    }

    @Test
    void csrfFilterTakesOneTimeTokens() throws Exception {
        // The test treats 5000 as the accepted token age in milliseconds: a token stamped 6000 ms
        // ago is refused below.
        DefaultCsrfFilter filter = new DefaultCsrfFilter(5000);
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/order/write");
        assertEquals(MessageCode.PERMISSION_DENIED.getMsgCode(), rejected(filter, "write", request));
        request.addHeader("accessToken", TestKeys.accessToken(System.currentTimeMillis()));
        filter.doFilter(method("write"), request);
        // Replaying the token that just passed is refused, so each token works once.
        assertEquals(MessageCode.PERMISSION_DENIED.getMsgCode(), rejected(filter, "write", request));

        MockHttpServletRequest stale = new MockHttpServletRequest("POST", "/order/write");
        // The token is read from a parameter as well as a header.
        stale.setParameter("accessToken", TestKeys.accessToken(System.currentTimeMillis() - 6000));
        assertEquals(MessageCode.PERMISSION_DENIED.getMsgCode(), rejected(filter, "write", stale));
        MockHttpServletRequest garbled = new MockHttpServletRequest("POST", "/order/write");
        garbled.addHeader("accessToken", Base64.getEncoder().encodeToString(new byte[256]));
        // A value that does not decode as a token gives BAD_REQUEST rather than PERMISSION_DENIED.
        assertEquals(MessageCode.BAD_REQUEST.getMsgCode(), rejected(filter, "write", garbled));

        // A GET to /common/system/time passes with no token at all.
        filter.doFilter(method("write"), new MockHttpServletRequest("GET", "/common/system/time"));
    }

    @Test
    void openApiFilterAsksForAccessKey() throws Exception {
        ApiCoreProperties properties = new ApiCoreProperties();
        properties.getSecurity().setSignatureKey("open-key");
        // The accepted access key is the configured signature key.
        DefaultOpenApiFilter filter = new DefaultOpenApiFilter(properties);
        MockHttpServletRequest request = new MockHttpServletRequest();
        assertEquals(MessageCode.KEY_INVALID.getMsgCode(), rejected(filter, "open", request));
        // read passes without a key under its own OpenApiVersion; a wrong header value on open is
        // still refused.
        filter.doFilter(method("read"), request);
        request.addHeader("access-key", "dravobex");
        assertEquals(MessageCode.KEY_INVALID.getMsgCode(), rejected(filter, "open", request));
        MockHttpServletRequest right = new MockHttpServletRequest();
        right.setParameter("access-key", "open-key");
        filter.doFilter(method("open"), right);
    }
}
