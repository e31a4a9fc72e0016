/*
 * Attaches a log record to the current thread's ThreadContext instead of sending it directly.
 */
package com.dravobex.api.core.util;

import com.dravobex.api.core.ThreadContext;

public final class LogWriter {
    public static void writeLog(LogRecord logRecord) {
        ThreadContext.setLogRecord(logRecord);
    }
}
