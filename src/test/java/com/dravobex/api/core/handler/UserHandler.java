/*
 * Handlers under /user, all behind the class-level login requirement, that read the caller from
 * ThreadContext as the login filter fills it.
 */
package com.dravobex.api.core.handler;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.annotation.LoginRequired;
import com.dravobex.api.core.annotation.RequestMapper;
import com.dravobex.api.core.validation.Validate;

import javax.validation.constraints.NotBlank;

@LoginRequired
@RequestMapper("/user")
public class UserHandler implements RequestHandler {

    @RequestMapper("/me")
    public String me() {
        return ThreadContext.getUserInfo().getAlias();
    }

    @Validate
    @RequestMapper("/nick")
    public String nick(@NotBlank String nick) {
        // @Validate rejects an empty nick before this runs; "al" yields alias:al.
        return ThreadContext.getUserInfo().getAlias() + ":" + nick;
    }

    @LoginRequired(strict = false)
    @RequestMapper("/guest")
    public String guest() {
        UserInfo userInfo = ThreadContext.getUserInfo();
        // strict = false admits callers without a valid token, who get "guest"; alias "a" with id
        // 1 gives "a1".
        return userInfo == null ? "guest" : userInfo.getAlias() + userInfo.getUserId();
    }
}
