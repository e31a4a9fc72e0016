package com.dravobex.api.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程调用前由指定的 ArgumentResolver 处理参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ResolveArgument {

    /**
     * ArgumentResolver bean 的名称
     */
    String name();
}
