/*
 * Resolves a token into a UserInfo by sending it as the "token" parameter to the configured login
 * server through ApiClient, signed with the signature key. DefaultLoginFilter reads a null data
 * result as an invalid token.
 */
package com.dravobex.api.core.interceptor.login;

import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.config.HttpServerConfig;
import com.dravobex.base.util.api.ApiClient;
import com.dravobex.base.util.api.ApiResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TokenValidator {

    public UserInfo validateToken(String token) throws IOException {
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        ApiResult<UserInfo> userInfoResult = ApiClient.requestInternal(HttpServerConfig.getLoginServer(), param,
                UserInfo.class, HttpServerConfig.getSignatureKey());
        return userInfoResult.getData();
    }

}
