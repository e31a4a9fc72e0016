/*
 * getRawType turns List<Order> into List, while a type variable it cannot resolve gives Object.
 */
package com.dravobex.api.core.util;

import java.lang.reflect.Type;

import org.springframework.core.ResolvableType;

public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * 类型的原始类，无法确定时为 Object
     */
    public static Class<?> getRawType(Type type) {
        return ResolvableType.forType(type).toClass();
    }
}
