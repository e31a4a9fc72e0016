package com.dravobex.base.util.api;

import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;

/**
 * 替代品：com.dravobex 基础库（base-util）的接口结果，msgCode 不是 RESP_OK 时没有数据。
 */
public class ApiResult<T> {

    private final T data;

    ApiResult(int msgCode, Object data, Class<T> clazz) {
        this.data = msgCode == MessageCode.RESP_OK.getMsgCode() && data != null ? JsonUtil.convert(data, clazz) : null;
    }

    public T getData() {
        return data;
    }
}
