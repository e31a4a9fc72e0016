/*
 * Turns an encrypted request body into the plain parameter JSON, rejecting anything else with
 * BAD_REQUEST.
 */
package com.dravobex.api.core.client;

import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.RSAUtil;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * 加密传输的参数处理
 */
public final class ApiClientPlus {

    private ApiClientPlus() {
    }

    /**
     * @param params 参数JSON：一个RSA加密后的字符串
     * @return 解密后的参数JSON
     */
    public static String validateDecrypt(String params) throws BaseException {
        // The body must itself be a JSON string, e.g. "\"<ciphertext>\""; an object, a number or
        // unparsable text is rejected.
        JsonNode node = JsonUtil.parseJson(params);
        if (node == null || !node.isTextual()) {
            throw new BaseException(MessageCode.BAD_REQUEST);
        }
        try {
            return RSAUtil.decrypt(node.asText());
        } catch (Exception e) {
            throw new BaseException(MessageCode.BAD_REQUEST);
        }
    }
}
