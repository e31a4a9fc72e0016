package com.dravobex.base.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 替代品：com.dravobex 基础库（base-util）的 JSON 工具，共用一个忽略未知属性的 ObjectMapper。
 */
public final class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /**
     * @return 解析失败时返回null
     */
    public static JsonNode parseJson(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (IOException e) {
            return null;
        }
    }

    public static String toJsonString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * @return 转换失败时返回null
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T convert(Object value, Class<T> clazz) {
        return MAPPER.convertValue(value, clazz);
    }

    public static Object convert(Object value, Type type) {
        return MAPPER.convertValue(value, MAPPER.constructType(type));
    }

    public static ObjectNode createObjectNode() {
        return MAPPER.createObjectNode();
    }
}
