/*
 * Writes primitive, boxed, String and void-like return values as a RESP_OK ResultModel whose data
 * is an object with a single "result" member. A handler returning 5 produces data {"result":5},
 * and a void method gives a null result.
 */
package com.dravobex.api.core.protocol;

import com.dravobex.api.core.ResultModel;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dravobex.api.core.util.WriteUtil;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class JsonWrapperResponseConverter extends AbstractResponseConverter {

    @Override
    public void sendResponse(Object returnValue, HttpServletResponse response) {
        ResultModel resultModel = new ResultModel(MessageCode.RESP_OK);
        ObjectNode resultNode = JsonUtil.createObjectNode();
        resultNode.putPOJO("result", returnValue);
        resultModel.setData(resultNode);
        WriteUtil.write(response, resultModel);
    }

    @Override
    public boolean supportedReturnType(Class<?> returnType) {
        return super.isPrimitiveOrVoid(returnType);
    }

}
