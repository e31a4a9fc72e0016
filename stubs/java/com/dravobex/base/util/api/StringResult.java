package com.dravobex.base.util.api;

/**
 * 替代品：com.dravobex 基础库（base-util），字符串结果 {"result": "..."}。
 */
public class StringResult {

    private String result;

    public String getResult() {
        return result;
    }
}
