package com.dravobex.base.util.api;

/**
 * 替代品：com.dravobex 基础库（base-util），布尔结果 {"result": true}。
 */
public class BooleanResult {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
