/*
 * Enforces the LoginRequired rule before a handler method runs. It takes the annotation from the
 * method or the handler class, reads the client token from ThreadContext, and has TokenValidator
 * resolve that token into a UserInfo, which it stores back in ThreadContext. With a strict
 * annotation, a missing or unresolvable token becomes an error; with a non-strict one, the call
 * goes on without a user.
 */
package com.dravobex.api.core.interceptor.login;

import com.dravobex.api.core.ClientInfo;
import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.annotation.LoginRequired;
import com.dravobex.api.core.interceptor.InvokeFilter;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import java.io.IOException;
import java.lang.reflect.Method;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

@Component
public class DefaultLoginFilter implements InvokeFilter, PriorityOrdered {

    @Autowired
    private TokenValidator tokenValidator;

    @Override
    public void filter(RequestHandler handler, Method method, Object[] args) throws BaseException {

        LoginRequired loginRequired = handler.getClass().getAnnotation(LoginRequired.class);
        LoginRequired methodAnnotation = AnnotationUtils.findAnnotation(method, LoginRequired.class);
        // A method-level annotation takes precedence over the one on the handler class; Spring's
        // search also finds it on overridden superclass and interface methods.
        loginRequired = methodAnnotation == null ? loginRequired : methodAnnotation;

        if (loginRequired != null) {
            ClientInfo clientInfo = ThreadContext.getClientInfo();
            String token = clientInfo.getToken();
            // A non-strict call with no token still falls through to validation, and an empty
            // result there is tolerated.
            if (token == null && loginRequired.strict()) {
                throw new BaseException(MessageCode.NOT_LOGGED_IN);
            }
            UserInfo userInfo = null;
            try {
                userInfo = tokenValidator.validateToken(token);
            } catch (IOException e) {
                throw new BaseException(MessageCode.SYSTEM_ERROR);
            }
            if (userInfo == null) {
                if (loginRequired.strict()) {
                    throw new BaseException(MessageCode.TOKEN_INVALID);
                }
            } else {
                ThreadContext.setUserInfo(userInfo);
            }
        }
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE + 1;
    }

}
