/*
 * Static helper that serializes a ResultModel to JSON and writes it as a UTF-8 JSON response body.
 * If serialization or writing fails, it logs the error and makes one more attempt with a
 * SYSTEM_ERROR result.
 */
package com.dravobex.api.core.interceptor;

import com.dravobex.api.core.ResultModel;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResponseWriter {

  private final static Logger logger = LoggerFactory.getLogger(ResponseWriter.class);

  private ResponseWriter() {
  }

  public static void write(HttpServletResponse response, ResultModel responseModel) {
    // Encoding and content type are set before getWriter is called, because the writer's charset
    // is fixed once the writer is obtained.
    response.setCharacterEncoding("UTF-8");
    response.setContentType("application/json; charset=utf-8");

    try {
      String responseString = JsonUtil.toJsonString(responseModel);
      response.getWriter().write(responseString);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      // The fallback writes to the same writer, so any output from the failed attempt stays ahead
      // of it. A failure here is only logged.
      try {
        response.getWriter().write(JsonUtil.toJsonString(new ResultModel(MessageCode.SYSTEM_ERROR)));
      } catch (IOException ioException) {
        logger.error(ioException.getMessage(), ioException);
      }
    }
  }
}
