/*
 * Contract for delivering a wrapped log record; HttpLogSender sends it remotely.
 */
package com.dravobex.api.core.util;

public interface LogSender {
    void sendLog(LogRecordWrapper log);
}
