/*
 * Holds the current request's parameter string; ThreadContext keeps one per thread.
 */
package com.dravobex.api.core.util;

/**
 * 当前请求的参数
 */
public class RequestInfo {

    private String requestParam;

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }
}
