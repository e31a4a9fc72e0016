/*
 * Shared machinery for protocol executors: it invokes the controller's handler for a URI, hands
 * the result to the first ResponseConverter that accepts the mapped method's return type, and
 * queues an access log record after a successful write. A handler exception is unwrapped to a
 * BaseException or replaced by SYSTEM_ERROR. It also checks a one-time access token against a
 * static five-second replay cache, which every subclass instance shares.
 */
package com.dravobex.api.core.protocol;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.enhance.controller.AbstractController;
import com.dravobex.api.core.util.LogRecord;
import com.dravobex.api.core.util.LogRecordWrapper;
import com.dravobex.api.core.util.LogSender;
import com.dravobex.api.core.util.RequestInfo;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.RSAUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public abstract class AbstractProtocolExecutor implements ProtocolExecutor {

    private static final Logger logger = LoggerFactory.getLogger(AbstractProtocolExecutor.class);

    @Autowired
    private LogSender logSender;

    /**
     * Two worker threads send log records, so the response never waits on LogSender; records queue
     * while both threads are busy.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);

    @Autowired
    private List<ResponseConverter> converters;

    /**
     * Holds each decrypted access token for 5 seconds after it is written; a second sighting
     * within that window counts as a replay.
     */
    private static final Cache<String, String> CACHE = CacheBuilder.newBuilder()
        .expireAfterWrite(5, TimeUnit.SECONDS).build();

    protected Object invoke(String uri, Object[] args, AbstractController controller)
        throws InvocationTargetException {
        return controller.getInvoker().invoke(uri, controller.getHandler(), args);
    }

    /**
     * Unwraps at most one level, the BaseException itself or its direct cause; anything deeper
     * returns null, and the caller substitutes SYSTEM_ERROR.
     */
    protected BaseException handleException(Throwable e) {
        if (e instanceof BaseException) {
            return (BaseException) e;
        }
        if (e.getCause() instanceof BaseException) {
            return (BaseException) e.getCause();
        }
        return null;
    }

    protected void execute(String uri, Object[] args, AbstractController controller,
        HttpServletResponse response) throws BaseException {
        try {
            long start = System.currentTimeMillis();
            Object result = invoke(uri, args, controller);
            Method method = controller.getUriMethodMapping().get(uri);
            Class<?> returnType = method.getReturnType();
            // Converters are tried in list order, and only the first match writes and logs; when
            // none matches, nothing is written and no log is sent.
            for (ResponseConverter converter : converters) {
                if (converter.supportedReturnType(returnType)) {
                    converter.sendResponse(result, response);
                    writeLog(start);
                    return;
                }
            }
        } catch (InvocationTargetException e) {
            Throwable exception = e.getTargetException();
            BaseException baseException = handleException(exception);
            if (baseException == null) {
                logger.error("系统内部错误", e);
                baseException = new BaseException(MessageCode.SYSTEM_ERROR);
            }
            throw baseException;
        }
    }

    /**
     * Reads the token from the accessToken header, falling back to the request parameter of that
     * name, decrypts it, and expects a millisecond timestamp before the first underscore. Example:
     * plain text 1000_x checked at 5999 ms gives 4999 and passes; checked at 6001 ms it gives 5001
     * and fails.
     */
    protected boolean checkAccessToken(final HttpServletRequest request) {
        String accessToken = request.getHeader("accessToken");
        if (accessToken == null) {
            accessToken = request.getParameter("accessToken");
        }
        if (!StringUtils.hasText(accessToken)) {
            return false;
        }
        try {
            String originContent = RSAUtil.decrypt(accessToken);
            String cache = CACHE.getIfPresent(originContent);
            if (cache != null) {
                throw new BaseException(MessageCode.PERMISSION_DENIED);
            }
            // The entry is cached before the age check, so even a stale token can't be reused
            // within the window. The PERMISSION_DENIED thrown above, like any decrypt or parse
            // error, is caught below and yields false.
            CACHE.put(originContent, accessToken);
            long time = Long.parseLong(originContent.split("_")[0]);
            if (System.currentTimeMillis() - time <= 5000) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Runs only when ThreadContext holds a LogRecord. Every value is read on the request thread
     * before the task is queued, so the pool thread only sends the finished wrapper.
     */
    private void writeLog(long requestTime) {
        LogRecord logRecord = ThreadContext.getLogRecord();
        if (logRecord != null) {
            final LogRecordWrapper logRecordWrapper = new LogRecordWrapper();
            logRecordWrapper.setLogRecord(logRecord);
            logRecordWrapper.setRequestIp(ThreadContext.getClientInfo().getClientIp());
            logRecordWrapper.setRequestTime(requestTime);
            logRecordWrapper.setExecuteTime(System.currentTimeMillis() - requestTime);
            RequestInfo requestInfo = ThreadContext.getRequestInfo();
            logRecordWrapper.setRequestParam(requestInfo.getRequestParam());
            logRecordWrapper.setPath(ThreadContext.getClientInfo().getPath());
            logRecordWrapper.setRequestUri(ThreadContext.getCurrentUri());
            logRecordWrapper.setResponse(ThreadContext.getResponse());
            UserInfo userInfo = ThreadContext.getUserInfo();
            if (userInfo != null) {
                logRecordWrapper.setUserId(userInfo.getUserId());
                logRecordWrapper.setUsername(userInfo.getAlias());
            }
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logSender.sendLog(logRecordWrapper);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
