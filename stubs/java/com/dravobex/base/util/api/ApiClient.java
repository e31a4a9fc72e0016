package com.dravobex.base.util.api;

import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.crypto.MD5Util;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * 替代品：com.dravobex 基础库（base-util）的内部接口客户端。
 * POST {"params": {...}, "signature": md5(signatureKey + paramsJson)}，应答为 {"msgCode", "message", "data"}。
 */
public final class ApiClient {

    private ApiClient() {
    }

    public static <T> ApiResult<T> requestInternal(String url, Map<String, String> params, Class<T> clazz,
        String signatureKey) throws IOException {
        String paramsJson = JsonUtil.toJsonString(params);
        String body = "{\"params\":" + paramsJson + ",\"signature\":\""
            + MD5Util.encode(signatureKey.concat(paramsJson)) + "\"}";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String response;
        try (InputStream in = connection.getInputStream()) {
            response = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
        JsonNode node = JsonUtil.parseJson(response);
        if (node == null) {
            throw new IOException("illegal response from " + url);
        }
        return new ApiResult<>(node.path("msgCode").asInt(), node.get("data"), clazz);
    }
}
