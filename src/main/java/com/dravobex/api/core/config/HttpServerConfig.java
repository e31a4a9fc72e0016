/*
 * Process-wide server settings held in static fields, so every reader sees the values last set
 * through the static setters, whichever bean instance exists. Signature checking starts off and
 * the context path starts as "/". The login, log and auth server addresses start null.
 */
package com.dravobex.api.core.config;

import org.springframework.stereotype.Component;

/**
 * HttpServer 的配置，由 HttpServer.HttpServerBuilder 设置
 */
@Component
public class HttpServerConfig {

    public static final String DEFAULT_SIGNATURE_KEY = "dravobex";

    private static boolean checkSignature;
    /**
     * The key starts as DEFAULT_SIGNATURE_KEY, the same default ApiCoreProperties uses.
     */
    private static String signatureKey = DEFAULT_SIGNATURE_KEY;
    private static String contextPath = "/";
    private static String loginServer;
    private static String logServer;
    private static boolean testMode;
    private static String authServer;

    public static boolean isCheckSignature() {
        return checkSignature;
    }

    public static void setCheckSignature(boolean checkSignature) {
        HttpServerConfig.checkSignature = checkSignature;
    }

    public static String getSignatureKey() {
        return signatureKey;
    }

    public static void setSignatureKey(String signatureKey) {
        HttpServerConfig.signatureKey = signatureKey;
    }

    public static String getContextPath() {
        return contextPath;
    }

    public static void setContextPath(String contextPath) {
        HttpServerConfig.contextPath = contextPath;
    }

    public static String getLoginServer() {
        return loginServer;
    }

    public static void setLoginServer(String loginServer) {
        HttpServerConfig.loginServer = loginServer;
    }

    public static void setLogServer(String logServer) {
        HttpServerConfig.logServer = logServer;
    }

    public static void setTestMode(boolean testMode) {
        HttpServerConfig.testMode = testMode;
    }

    /**
     * 测试模式下允许请求不带一次性 accessToken
     */
    public static boolean getRepeatedAccess() {
        return testMode;
    }

    public static void setAuthServer(String authServer) {
        HttpServerConfig.authServer = authServer;
    }
}
