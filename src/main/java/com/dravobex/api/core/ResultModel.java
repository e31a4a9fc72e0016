/*
 * Response envelope serialized to JSON with null fields omitted, so data and path appear only when
 * set. Constructors take code and message from a MessageCode or a BaseException. The Builder
 * writes into one instance made through the private constructor.
 */
package com.dravobex.api.core;

import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * 接口响应：{"msgCode", "message", "data"}
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResultModel {

    private int msgCode;
    private String message;
    private Object data;
    private String path;

    private ResultModel() {
    }

    public ResultModel(MessageCode messageCode) {
        // The message defaults to the code's own text.
        this(messageCode, messageCode.getMessage());
    }

    public ResultModel(MessageCode messageCode, String message) {
        this.msgCode = messageCode.getMsgCode();
        this.message = message;
    }

    public ResultModel(BaseException e) {
        this.msgCode = e.getMessageCode();
        this.message = e.getMessage();
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getMsgCode() {
        return msgCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private final ResultModel resultModel = new ResultModel();

        public Builder messageCode(MessageCode messageCode) {
            // Copies both code and message from the MessageCode; a later msgCode or message call
            // overwrites them.
            return msgCode(messageCode.getMsgCode()).message(messageCode.getMessage());
        }

        public Builder msgCode(int msgCode) {
            resultModel.msgCode = msgCode;
            return this;
        }

        public Builder message(String message) {
            resultModel.message = message;
            return this;
        }

        public Builder path(String path) {
            resultModel.path = path;
            return this;
        }

        /**
         * Returns the same instance the builder keeps filling, so builder calls made after build
         * still change the returned model.
         */
        public ResultModel build() {
            return resultModel;
        }
    }
}
