package com.dravobex.base.util.config;

/**
 * 替代品：com.dravobex 基础库（base-util）的业务异常，携带响应码。
 */
public class BaseException extends Exception {

    private final int messageCode;

    public BaseException(MessageCode messageCode) {
        this(messageCode, messageCode.getMessage());
    }

    public BaseException(MessageCode messageCode, String message) {
        super(message);
        this.messageCode = messageCode.getMsgCode();
    }

    public int getMessageCode() {
        return messageCode;
    }

    public String getErrorMessage() {
        return messageCode + " " + getMessage();
    }
}
