/*
 * Maps the JSON_BODY and JSON_FORM codes to their executor beans; any other code returns null, so
 * callers must check before calling handleRequest.
 */
package com.dravobex.api.core.protocol;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProtocolExecutorFactory {

    @Autowired
    private JsonBodyProtocolExecutor jsonBodyProtocolExecutor;
    @Autowired
    private JsonFormProtocolExecutor jsonFormProtocolExecutor;

    public static final int JSON_BODY = 1;

    public static final int JSON_FORM = 2;

    public ProtocolExecutor createProtocolExecutor(int type) {
        if (type == JSON_BODY) {
            return jsonBodyProtocolExecutor;
        } else if (type == JSON_FORM) {
            return jsonFormProtocolExecutor;
        }
        return null;
    }

}
