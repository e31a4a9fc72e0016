/*
 * Guards handlers marked @OpenApiVersion with auth() true by requiring an access key, taken from
 * the access-key header or else the request parameter, that equals the configured security
 * signature key; any other handler passes untouched.
 */
package com.dravobex.api.core.interceptor.filter;

import com.dravobex.api.core.annotation.OpenApiVersion;
import com.dravobex.api.core.autoconfigure.ApiCoreProperties;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;

/**
 * 开放接口安全过滤器
 *
 */
public class DefaultOpenApiFilter implements OpenApiFilter {

	private static final Logger log = LoggerFactory.getLogger(DefaultOpenApiFilter.class);
	
	private final ApiCoreProperties apiCoreProperties;

	public DefaultOpenApiFilter(ApiCoreProperties apiCoreProperties) {
		this.apiCoreProperties = apiCoreProperties;
	}
	
	@Override
	public void doFilter(HandlerMethod handlerMethod, HttpServletRequest request) throws BaseException{
		OpenApiVersion apiVersion = getAnnotation(handlerMethod, OpenApiVersion.class);
		//open api version
		if(apiVersion == null || !apiVersion.auth()) {
			return;
		}
		String accessKey = getAccessKey(request);
		// A missing key and a wrong key both map to KEY_INVALID, so callers cannot tell the two
		// apart.
		if(accessKey == null || !check(accessKey)) {
			throw new BaseException(MessageCode.KEY_INVALID);
		}
	}

	private boolean check(String accessKey) {
		// Calling equals on the supplied key means a null configured key never matches rather than
		// throwing.
		return accessKey.equals(this.apiCoreProperties.getSecurity().getSignatureKey());
	}

	private String getAccessKey(HttpServletRequest request) {
		String accessKey = request.getHeader("access-key");
		if(accessKey == null) {
			accessKey = request.getParameter("access-key");
		}
		return accessKey;
	}

	@Override
	public int getOrder() {
		return -99965;
	}
}
