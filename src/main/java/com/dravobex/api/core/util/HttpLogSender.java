/*
 * Implements LogSender by forwarding each wrapped log record to LogRemoteService. Any exception is
 * logged and swallowed, so a caller never sees a failed send.
 */
package com.dravobex.api.core.util;

import com.dravobex.api.core.remote.LogRemoteService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpLogSender implements LogSender {
    private static final Logger logger = LoggerFactory.getLogger(HttpLogSender.class);

    private LogRemoteService logRemoteService;

    public HttpLogSender(LogRemoteService logRemoteService) {
        this.logRemoteService = logRemoteService;
    }

    @Override
    public void sendLog(LogRecordWrapper log) {
        // Catching Exception keeps a failed remote call from propagating into the code that
        // produced the log.
        try {
            logRemoteService.sendLog(log);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
