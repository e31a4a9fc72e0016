package com.dravobex.base.util.config;

/**
 * 替代品：com.dravobex 基础库（base-util）的响应码。
 */
public enum MessageCode {
    RESP_OK(200, "成功"),
    BAD_REQUEST(400, "请求参数错误"),
    NOT_LOGGED_IN(401, "未登录"),
    PERMISSION_DENIED(403, "没有权限"),
    SYSTEM_ERROR(500, "系统内部错误"),
    TOKEN_INVALID(1001, "token无效"),
    SIGN_ERROR(1002, "签名错误"),
    BIZ_ERROR(1003, "业务错误"),
    KEY_INVALID(1004, "access-key无效"),
    LICENSE_INVALID(1005, "license无效");

    private final int msgCode;
    private final String message;

    MessageCode(int msgCode, String message) {
        this.msgCode = msgCode;
        this.message = message;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public String getMessage() {
        return message;
    }
}
