/*
 * Contract for turning a resolved URI, handler arguments and controller into a written servlet
 * response.
 */
package com.dravobex.api.core.protocol;

import com.dravobex.api.core.enhance.controller.AbstractController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ProtocolExecutor {

    void handleRequest(String uri, Object[] args, AbstractController controller,
        HttpServletRequest request, HttpServletResponse response);

}
