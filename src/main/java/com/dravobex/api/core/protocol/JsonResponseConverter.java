/*
 * Writes any return value that is neither primitive-like nor a StreamResponse as the data of a
 * RESP_OK ResultModel, so objects and collections appear directly under data.
 */
package com.dravobex.api.core.protocol;

import com.dravobex.api.core.ResultModel;
import com.dravobex.api.core.util.WriteUtil;
import com.dravobex.base.util.config.MessageCode;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class JsonResponseConverter extends AbstractResponseConverter {

    @Override
    public void sendResponse(Object returnValue, HttpServletResponse response) {
        ResultModel responseModel = new ResultModel(MessageCode.RESP_OK);
        responseModel.setData(returnValue);
        WriteUtil.write(response, responseModel);
    }

    @Override public boolean supportedReturnType(Class<?> returnType) {
        return !super.isPrimitiveOrVoid(returnType) && !super.isStreamResponse(returnType);
    }

}
