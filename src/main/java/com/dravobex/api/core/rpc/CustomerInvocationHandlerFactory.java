/*
 * Makes Feign route calls on each proxy it builds through CustomerInvocationHandler, passing along
 * the shared application context and InvokeContext.
 */
package com.dravobex.api.core.rpc;

import feign.InvocationHandlerFactory;
import feign.Target;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class CustomerInvocationHandlerFactory implements InvocationHandlerFactory {
    private ApplicationContext applicationContext;
    private InvokeContext invokeContext;

    public CustomerInvocationHandlerFactory(ApplicationContext applicationContext, InvokeContext invokeContext) {
        this.applicationContext = applicationContext;
        this.invokeContext = invokeContext;
    }

    /**
     * Feign calls this once per proxy; dispatch maps each interface method to its MethodHandler.
     */
    public InvocationHandler create(Target target, Map<Method, MethodHandler> dispatch) {
        return new CustomerInvocationHandler(target, dispatch, applicationContext, invokeContext);
    }
}
