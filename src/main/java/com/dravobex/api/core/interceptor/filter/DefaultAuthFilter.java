/*
 * Checks, for handler methods carrying @Authentication, that UserRemoteService accepts the
 * annotation's auth code for the user held in ThreadContext, and aborts the request with a
 * BaseException otherwise.
 */
package com.dravobex.api.core.interceptor.filter;

import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.UserInfo;
import com.dravobex.api.core.annotation.Authentication;
import com.dravobex.api.core.remote.UserRemoteService;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.method.HandlerMethod;

/**
 * 接口鉴权过滤器
 *
 */
public class DefaultAuthFilter implements AuthFilter {

	private static final Logger log = LoggerFactory.getLogger(DefaultAuthFilter.class);

	private UserRemoteService userRemoteService;

	public DefaultAuthFilter(UserRemoteService userRemoteService) {
		this.userRemoteService = userRemoteService;
	}

	/* 
		 * @see com.dravobex.api.core.interceptor.filter.Filter#doFilter(org.springframework.web.method.HandlerMethod, javax.servlet.http.HttpServletRequest)
		 */
	@Override
	public void doFilter(HandlerMethod handlerMethod, HttpServletRequest request) throws BaseException{
		// Looks only at the method itself, unlike Filter.getAnnotation, so an @Authentication
		// placed on the controller class alone is not seen here.
		Authentication auth = AnnotationUtils.findAnnotation(handlerMethod.getMethod(), Authentication.class);
		if(auth != null) {
			UserInfo userInfo = ThreadContext.getUserInfo();
			// The user is set by DefaultLoginFilter, which leaves it null unless a strict
			// @LoginRequired resolved it, so a method needing an auth code must also be strictly
			// login-protected or it fails here with SYSTEM_ERROR.
			if(userInfo == null) {
				throw new BaseException(MessageCode.SYSTEM_ERROR);
			}
			boolean result = this.userRemoteService.checkAuthCode(userInfo.getUserId(), auth.value());
			if(!result) {
				throw new BaseException(MessageCode.PERMISSION_DENIED);
			}
		}
	}

	@Override
	public int getOrder() {
		return -99950;
	}
}
