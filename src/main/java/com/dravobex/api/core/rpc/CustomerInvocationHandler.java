/*
 * Feign invocation handler that reshapes each call before dispatch. @RequestParam values go into
 * one signed Params object, which becomes argument 0. The remaining arguments follow in order,
 * matching the header positions that CustomerContract recorded.
 */
package com.dravobex.api.core.rpc;

import com.dravobex.api.core.annotation.ResolveArgument;

import feign.Feign;
import feign.InvocationHandlerFactory.MethodHandler;
import feign.Target;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * 远程调用：@RequestParam 参数组成签名后的 Params，与请求头参数一起交给方法的 ArgumentResolver（若有）后发出
 */
public class CustomerInvocationHandler implements InvocationHandler {

    private final Target<?> target;
    private final Map<Method, MethodHandler> dispatch;
    private final ApplicationContext applicationContext;
    private final InvokeContext invokeContext;

    public CustomerInvocationHandler(Target<?> target, Map<Method, MethodHandler> dispatch,
        ApplicationContext applicationContext, InvokeContext invokeContext) {
        this.target = target;
        this.dispatch = dispatch;
        this.applicationContext = applicationContext;
        this.invokeContext = invokeContext;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString run on this handler itself.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // Uses the same config key that CustomerContract stored the names under.
        String[] names = invokeContext.getParameterNames(Feign.configKey(target.type(), method));
        Params params = new Params();
        List<Object> values = new ArrayList<>();
        values.add(params);
        // Args ("x", "tok", 5) with names [a, null, b] give Params {a: "x", b: 5} and values
        // [params, "tok"].
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                params.getParams().put(names[i], args[i]);
            } else {
                values.add(args[i]);
            }
        }
        // Signing comes after every value is in the map, so the signature covers all of them.
        invokeContext.getParamsSignature().sign(params);
        Object[] resolved = values.toArray();
        ResolveArgument resolveArgument = method.getAnnotation(ResolveArgument.class);
        if (resolveArgument != null) {
            // The resolver bean named by @ResolveArgument may replace the whole array before it is
            // sent.
            resolved = applicationContext.getBean(resolveArgument.name(), ArgumentResolver.class).resolve(resolved);
        }
        return dispatch.get(method).invoke(resolved);
    }
}
