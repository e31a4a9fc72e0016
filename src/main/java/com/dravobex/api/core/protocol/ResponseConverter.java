/*
 * Contract for a response writer chosen by a handler method's declared return type.
 */
package com.dravobex.api.core.protocol;

import javax.servlet.http.HttpServletResponse;

public interface ResponseConverter {

    void sendResponse(Object returnValue, HttpServletResponse response);

    boolean supportedReturnType(Class<?> returnType);

}
