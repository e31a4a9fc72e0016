package com.dravobex.api.core.protocol;

import com.dravobex.api.core.StreamResponse;

public abstract class AbstractResponseConverter implements ResponseConverter {

    /**
     * Primitives, boxed numbers, String, Character, Boolean, void and Void count as scalar return
     * types.
     */
    public boolean isPrimitiveOrVoid(Class<?> returnType) {
        return returnType.isPrimitive() || Number.class.isAssignableFrom(returnType)
            || returnType.equals(String.class) || "void".equals(returnType.getTypeName())
            || returnType.equals(Character.class) || returnType.equals(Boolean.class)
            || returnType.equals(Void.class);
    }

    /**
     * Matches StreamResponse and all of its subtypes.
     */
    public boolean isStreamResponse(Class<?> returnType) {
        return StreamResponse.class.isAssignableFrom(returnType);
    }

}
