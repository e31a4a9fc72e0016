/*
 * Signs a Params object by serializing its map to JSON, prefixing the secret key, and storing
 * MD5Util.encode of that string as the signature. A null or empty map is signed as the literal
 * "{}".
 */
package com.dravobex.api.core.rpc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravobex.base.util.crypto.MD5Util;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamsSignature {

    private final static Logger logger = LoggerFactory.getLogger(ParamsSignature.class);

    private String signatureKey;

    private ObjectMapper objectMapper;

    public ParamsSignature(ObjectMapper objectMapper, String signatureKey) {
        this.objectMapper = objectMapper;
        this.signatureKey = Objects.requireNonNull(signatureKey);
    }

    public void sign(Params param) {
        Map<String, Object> params = param.getParams();
        String value = "{}";
        if (params != null && !params.isEmpty()) {
            try {
                value = objectMapper.writeValueAsString(params);
            } catch (JsonProcessingException e) {
                logger.error(e.getMessage(), e);
            }
        }
        param.setSignature(MD5Util.encode(signatureKey.concat(value)));
    }
}
