/*
 * Holds every RequestHandler bean in the Spring container; when there is none, the field is not
 * injected and keeps its empty list, so callers get no null.
 */
package com.dravobex.api.core.enhance.invoke;

import com.dravobex.api.core.RequestHandler;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 容器中的请求处理器
 */
@Component
public class RequestHandlerFactory {

    @Autowired(required = false)
    private List<RequestHandler> handlers = Collections.emptyList();

    public List<RequestHandler> getHandlers() {
        return handlers;
    }
}
