/*
 * Writes handler results whose declared type is a StreamResponse by passing them to WriteUtil as
 * they are, without wrapping them in a ResultModel.
 */
package com.dravobex.api.core.protocol;

import com.dravobex.api.core.StreamResponse;
import com.dravobex.api.core.util.WriteUtil;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class StreamResponseConverter extends AbstractResponseConverter {

    @Override
    public void sendResponse(Object returnValue, HttpServletResponse response) {
        StreamResponse streamResponse = (StreamResponse) returnValue;
        WriteUtil.write(response, streamResponse);
    }

    @Override public boolean supportedReturnType(Class<?> returnType) {
        return super.isStreamResponse(returnType);
    }
}
