/*
 * Enforces @LoginRequired on the handler method or its class and stores the resolved user, or
 * null, in ThreadContext for later filters such as DefaultAuthFilter.
 */
package com.dravobex.api.core.interceptor.filter;

import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.annotation.LoginRequired;
import com.dravobex.api.core.remote.UserRemoteService;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;

/**
 * 登录过滤器
 *
 */
public class DefaultLoginFilter implements LoginFilter {
	private static final Logger log = LoggerFactory.getLogger(DefaultLoginFilter.class);
	private UserRemoteService userRemoteService;
	
	public DefaultLoginFilter(UserRemoteService userRemoteService) {
		this.userRemoteService = userRemoteService;
	}
	
	@Override
	public void doFilter(HandlerMethod handlerMethod, HttpServletRequest request) throws BaseException {
		LoginRequired loginRequired = getAnnotation(handlerMethod, LoginRequired.class);
		String token = ThreadContext.getClientInfo().getToken();
		UserInfo userInfo = null;
		if(loginRequired != null) {
			// Any login-required endpoint needs a client token; with strict() false its presence
			// is enough and no user lookup is done, so the stored user stays null.
			if(token == null) {
				throw new BaseException(MessageCode.NOT_LOGGED_IN);
			}
			if(loginRequired.strict()) {
				userInfo = userRemoteService.getUserInfo(token);
				if(userInfo == null) {
					throw new BaseException(MessageCode.TOKEN_INVALID);
				}
			}
		}
		// Runs on every request, so any earlier value on the thread is overwritten, with null when
		// no strict lookup happened.
		ThreadContext.setUserInfo(userInfo);
	}

	
	@Override
	public int getOrder() {
		return -99960;
	}
}
