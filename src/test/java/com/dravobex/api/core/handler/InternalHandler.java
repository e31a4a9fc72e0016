/*
 * Minimal handler under /internal: ping answers "pong " plus the name, so a null name gives "pong
 * null".
 */
package com.dravobex.api.core.handler;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.annotation.RequestMapper;

@RequestMapper("/internal")
public class InternalHandler implements RequestHandler {

    @RequestMapper("/ping")
    public String ping(String name) {
        return "pong " + name;
    }
}
