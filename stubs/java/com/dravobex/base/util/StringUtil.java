package com.dravobex.base.util;

/**
 * 替代品：com.dravobex 基础库（base-util）未在任何仓库发布，此处仅实现 api-core 调用的成员。
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
