/*
 * Per-thread store for request data: one HashMap per thread holds the uri, controller, client
 * info, user, request info, log record and response under fixed string keys. Each setter and
 * getter pair shares a key. A getter returns null for anything not set on the current thread, and
 * clear drops the whole map.
 */
package com.dravobex.api.core;

import com.dravobex.api.core.enhance.controller.AbstractController;
import com.dravobex.api.core.util.LogRecord;
import com.dravobex.api.core.util.RequestInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前请求线程的上下文
 */
public final class ThreadContext {

    /**
     * withInitial builds a fresh empty map the first time a thread touches the context, and again
     * after clear.
     */
    private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

    private ThreadContext() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(String key) {
        // Unchecked cast: a value stored under a key with a different type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) CONTEXT.get().get(key);
    }

    private static void set(String key, Object value) {
        CONTEXT.get().put(key, value);
    }

    public static String getCurrentUri() {
        return get("uri");
    }

    public static void setCurrentUri(String uri) {
        set("uri", uri);
    }

    public static void setCurrentController(AbstractController controller) {
        set("controller", controller);
    }

    public static ClientInfo getClientInfo() {
        return get("clientInfo");
    }

    public static void setClientInfo(ClientInfo clientInfo) {
        set("clientInfo", clientInfo);
    }

    public static UserInfo getUserInfo() {
        return get("userInfo");
    }

    public static void setUserInfo(UserInfo userInfo) {
        set("userInfo", userInfo);
    }

    public static RequestInfo getRequestInfo() {
        return get("requestInfo");
    }

    public static void setRequestInfo(RequestInfo requestInfo) {
        set("requestInfo", requestInfo);
    }

    public static LogRecord getLogRecord() {
        return get("logRecord");
    }

    public static void setLogRecord(LogRecord logRecord) {
        set("logRecord", logRecord);
    }

    public static String getResponse() {
        return get("response");
    }

    public static void setResponse(String response) {
        set("response", response);
    }

    public static void clear() {
        // After removal, the next access on this thread gets a new empty map, so values do not
        // carry over to a later request on a reused thread.
        CONTEXT.remove();
    }
}
