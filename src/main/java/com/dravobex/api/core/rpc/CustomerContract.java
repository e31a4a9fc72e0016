/*
 * Feign contract that turns a remote interface method into a JSON POST whose body is a Params
 * object at argument 0. It records each method's @RequestParam names in InvokeContext under the
 * Feign config key, and CustomerInvocationHandler uses them to pack the call's values into Params.
 * @RequestHeader arguments become headers bound to argument positions 1 onward, in declaration
 * order.
 */
package com.dravobex.api.core.rpc;

import feign.Contract;
import feign.MethodMetadata;
import feign.Request;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 远程接口的解析：@RequestMapping 路径（POST JSON），@RequestParam 参数组成签名后的 Params 请求体（参数0），
 * @RequestHeader 参数依次作为请求头（参数1..n），void 方法的返回类型为 VoidReturnType
 */
public class CustomerContract extends Contract.BaseContract {

    private final InvokeContext invokeContext;

    public CustomerContract(InvokeContext invokeContext) {
        this.invokeContext = invokeContext;
    }

    @Override
    protected MethodMetadata parseAndValidateMetadata(Class<?> targetType, Method method) {
        // The base contract calls processAnnotationOnMethod and processAnnotationsOnParameter
        // while building this metadata.
        MethodMetadata data = super.parseAndValidateMetadata(targetType, method);
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        String[] names = new String[parameterAnnotations.length];
        int headerIndex = 0;
        // For (@RequestParam("a") x, @RequestHeader("h") y, @RequestParam("b") z) this gives names
        // [a, null, b] and binds header h to argument 1.
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof RequestParam) {
                    names[i] = ((RequestParam) annotation).value();
                } else if (annotation instanceof RequestHeader) {
                    String name = ((RequestHeader) annotation).value();
                    data.template().header(name, "{" + name + "}");
                    // The pre-increment makes the first header index 1, leaving 0 for the Params
                    // body.
                    nameParam(data, name, ++headerIndex);
                }
            }
        }
        invokeContext.setParameterNames(data.configKey(), names);
        data.bodyIndex(0);
        data.bodyType(Params.class);
        if (method.getReturnType() == void.class) {
            data.returnType(VoidReturnType.class);
        }
        return data;
    }

    @Override
    protected void processAnnotationOnClass(MethodMetadata data, Class<?> clz) {
    }

    @Override
    protected void processAnnotationOnMethod(MethodMetadata data, Annotation annotation, Method method) {
        if (annotation instanceof RequestMapping) {
            data.template().method(Request.HttpMethod.POST);
            // Only the first path of the mapping is used; class-level annotations are ignored, so
            // no prefix is added.
            data.template().uri(((RequestMapping) annotation).value()[0]);
            data.template().header("Content-Type", "application/json");
        }
    }

    /**
     * Returning true marks each parameter as handled, so the base contract picks none of them as
     * the body.
     */
    @Override
    protected boolean processAnnotationsOnParameter(MethodMetadata data, Annotation[] annotations, int paramIndex) {
        // 参数在 parseAndValidateMetadata 中统一处理
        return true;
    }
}
