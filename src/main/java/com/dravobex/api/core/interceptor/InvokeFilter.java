/*
 * Check that runs before a handler method with its reflected method and arguments; throwing
 * BaseException stops the call.
 */
package com.dravobex.api.core.interceptor;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.base.util.config.BaseException;

import java.lang.reflect.Method;

/**
 * 处理器方法执行前的过滤器，按 Ordered 顺序执行
 */
public interface InvokeFilter {

    void filter(RequestHandler handler, Method method, Object[] args) throws BaseException;
}
