/*
 * Request body for remote calls: the named parameter values plus a signature over them. The
 * LinkedHashMap keeps insertion order, which is the method's parameter order when
 * CustomerInvocationHandler fills it.
 */
package com.dravobex.api.core.rpc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 远程调用的请求体：{"params": {...}, "signature": "..."}
 */
public class Params {

    private final Map<String, Object> params = new LinkedHashMap<>();
    private String signature;

    public Map<String, Object> getParams() {
        return params;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
