/*
 * Contract for turning an HTTP request body into a Jackson JsonNode for a given handler method.
 * Each reader reports through canRead whether it accepts a message and lists the media types it
 * handles.
 */
package com.dravobex.api.core.interceptor;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.web.method.HandlerMethod;

/**
 * 传入参数转换接口
 */
public interface RequestDataReader {

  boolean canRead(@NotNull HttpInputMessage inputMessage);

  @NotNull
  JsonNode read(@NotNull HttpInputMessage inputMessage, @NotNull HandlerMethod handlerMethod) throws IOException;

  List<MediaType> getSupportedMediaTypes();

}
