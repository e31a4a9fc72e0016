/*
 * Plain bean carrying one operation log entry to the log service: the LogRecord plus request
 * context such as the client IP, timing, parameters, path, uri, response text and the user's id
 * and name. Every field has a getter and a setter. Numeric fields start at 0 and the others at
 * null until set.
 */
package com.dravobex.api.core.util;

/**
 * 发送给日志服务的操作日志
 */
public class LogRecordWrapper {

    private LogRecord logRecord;
    private String requestIp;
    private long requestTime;
    private long executeTime;
    private String requestParam;
    private String path;
    private String requestUri;
    private String response;
    private long userId;
    private String username;

    public LogRecord getLogRecord() {
        return logRecord;
    }

    public void setLogRecord(LogRecord logRecord) {
        this.logRecord = logRecord;
    }

    public String getRequestIp() {
        return requestIp;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
