/*
 * Handles requests whose arguments the caller has already bound. It records the query string as
 * the request parameters for the access log, then runs the shared execute step with args
 * unchanged. A BaseException is logged as a warning and written back as a ResultModel; other
 * runtime exceptions propagate to the caller.
 */
package com.dravobex.api.core.protocol;

import com.dravobex.api.core.ResultModel;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.enhance.controller.AbstractController;
import com.dravobex.api.core.util.RequestInfo;
import com.dravobex.api.core.util.WriteUtil;
import com.dravobex.base.util.config.BaseException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class JsonFormProtocolExecutor extends AbstractProtocolExecutor {

    private static final Logger logger = LoggerFactory.getLogger(JsonFormProtocolExecutor.class);

    @Override
    public void handleRequest(String uri, Object[] args, AbstractController controller,
        HttpServletRequest request, HttpServletResponse response) {
        try {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setRequestParam(request.getQueryString());
            ThreadContext.setRequestInfo(requestInfo);
            super.execute(uri, args, controller, response);
        } catch (BaseException e) {
            logger.warn("method: {} {}", uri, e.getErrorMessage());
            WriteUtil.write(response, new ResultModel(e));
        }
    }

}
