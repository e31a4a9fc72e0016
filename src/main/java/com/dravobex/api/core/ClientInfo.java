/*
 * Immutable record of the calling client's IP, request path and token, all fixed at construction.
 */
package com.dravobex.api.core;

/**
 * 请求方信息
 */
public class ClientInfo {

    private final String clientIp;
    private final String path;
    private final String token;

    public ClientInfo(String clientIp, String path, String token) {
        this.clientIp = clientIp;
        this.path = path;
        this.token = token;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getPath() {
        return path;
    }

    public String getToken() {
        return token;
    }
}
