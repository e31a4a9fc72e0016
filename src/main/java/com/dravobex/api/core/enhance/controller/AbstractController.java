/*
 * Base for generated controllers. It holds a handler, its argument types, argument names and a
 * uri-to-method map. invoke runs every InvokeFilter and then calls the mapped method by
 * reflection. Filter and handler failures both reach the caller as InvocationTargetException, so
 * one catch covers both.
 */
package com.dravobex.api.core.enhance.controller;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.interceptor.InvokeFilter;
import com.dravobex.base.util.config.BaseException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 生成的控制器的父类：持有请求处理器及其方法信息，并调用处理器方法
 */
public abstract class AbstractController {

    private RequestHandler handler;
    private Map<String, Class<?>> methodArgs;
    private Map<String, String[][]> methodArgNames;
    /**
     * Keyed by request uri; invoke looks up the target method here, so the map must hold every uri
     * that invoke receives.
     */
    private Map<String, Method> uriMethodMapping;

    /**
     * Optional injection: when no InvokeFilter beans exist the list stays empty and invoke calls
     * the method directly.
     */
    @Autowired(required = false)
    private List<InvokeFilter> filters = Collections.emptyList();

    public RequestHandler getHandler() {
        return handler;
    }

    public void setHandler(RequestHandler handler) {
        this.handler = handler;
    }

    public Map<String, Class<?>> getMethodArgs() {
        return methodArgs;
    }

    public void setMethodArgs(Map<String, Class<?>> methodArgs) {
        this.methodArgs = methodArgs;
    }

    public Map<String, String[][]> getMethodArgNames() {
        return methodArgNames;
    }

    public void setMethodArgNames(Map<String, String[][]> methodArgNames) {
        this.methodArgNames = methodArgNames;
    }

    public Map<String, Method> getUriMethodMapping() {
        return uriMethodMapping;
    }

    public void setUriMethodMapping(Map<String, Method> uriMethodMapping) {
        this.uriMethodMapping = uriMethodMapping;
    }

    public AbstractController getInvoker() {
        return this;
    }

    /**
     * 依次执行 InvokeFilter，再调用处理器方法；过滤器的异常作为 InvocationTargetException 的目标抛出
     */
    public Object invoke(String uri, RequestHandler handler, Object[] args) throws InvocationTargetException {
        Method method = uriMethodMapping.get(uri);
        try {
            // Filters run in list order; the first to throw BaseException stops the call before
            // the handler runs.
            for (InvokeFilter filter : filters) {
                filter.filter(handler, method, args);
            }
            return method.invoke(handler, args);
        } catch (BaseException e) {
            // The wrapping matches how Method.invoke reports exceptions thrown by the handler
            // itself.
            throw new InvocationTargetException(e);
        } catch (IllegalAccessException e) {
            // An access failure means the mapped method cannot be called, and it surfaces as an
            // unchecked error.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
