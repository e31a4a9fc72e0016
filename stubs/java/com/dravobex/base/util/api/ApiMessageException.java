package com.dravobex.base.util.api;

/**
 * 替代品：com.dravobex 基础库（base-util）的接口消息异常。
 */
public class ApiMessageException extends RuntimeException {

    private final int messageCode;

    public ApiMessageException(int messageCode, String message) {
        super(message);
        this.messageCode = messageCode;
    }

    public int getMessageCode() {
        return messageCode;
    }
}
