package com.dravobex.api.core.handler;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.annotation.LoginRequired;
import com.dravobex.api.core.annotation.RequestMapper;

@LoginRequired
@RequestMapper("/user")
public class UserHandler implements RequestHandler {

    @RequestMapper("/me")
    public String me() {
        return ThreadContext.getUserInfo().getAlias();
    }

    @LoginRequired(strict = false)
    @RequestMapper("/guest")
    public String guest() {
        UserInfo userInfo = ThreadContext.getUserInfo();
        return userInfo == null ? "guest" : userInfo.getAlias() + userInfo.getUserId();
    }
}
