/*
 * Rejects requests whose accessToken is missing, cannot be RSA-decrypted, was already seen in the
 * last five seconds, or carries a timestamp older than csrfTimeout milliseconds. The decrypted
 * text is read as a millisecond timestamp followed by underscore-separated parts, and a static
 * Guava cache shared by all instances records recently seen plaintexts.
 */
package com.dravobex.api.core.interceptor.filter;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.RSAUtil;

import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.method.HandlerMethod;

/**
 * 防CSRF攻击过滤器
 * 
 */
public class DefaultCsrfFilter implements CsrfFilter {

	private static final Logger log = LoggerFactory.getLogger(DefaultCsrfFilter.class);
	
	/**
	 * Entries expire five seconds after being written, so this repeat check covers only that
	 * window, whatever csrfTimeout is.
	 */
	private static final Cache<String, String> CACHE = CacheBuilder.newBuilder().
			expireAfterWrite(5, TimeUnit.SECONDS).build();
	
	private long csrfTimeout;
	
	public DefaultCsrfFilter(long csrfTimeout) {
		this.csrfTimeout = csrfTimeout;
	}
	
	/* 
	 * @see com.dravobex.api.core.interceptor.filter.Filter#doFilter(org.springframework.web.method.HandlerMethod, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void doFilter(HandlerMethod handlerMethod, HttpServletRequest request) throws BaseException{
		String uri = request.getRequestURI();
		// Only this exact URI is exempt; getRequestURI excludes the query string, so a query does
		// not affect the match.
		if("/common/system/time".equals(uri)) {
			return;
		}
		
		String accessToken = request.getHeader("accessToken");
		if(accessToken == null) {
			accessToken = request.getParameter("accessToken");
		}
		
		if(!StringUtils.hasText(accessToken)) {
			throw new BaseException(MessageCode.PERMISSION_DENIED);
		}
		
		String originContent = null;
		try {
			originContent = RSAUtil.decrypt(accessToken);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			log.warn(e.getMessage(), e);
			throw new BaseException(MessageCode.BAD_REQUEST);
		}
		
		// reject a token that was already used within the cache window
		if(CACHE.getIfPresent(originContent) != null) {
			throw new BaseException(MessageCode.PERMISSION_DENIED);
		}

		CACHE.put(originContent, accessToken);
		
		String[] conArray = originContent.split("_");
		long time = Long.parseLong(conArray[0]);
		long now = System.currentTimeMillis();
		// Example: with csrfTimeout 30000 and a token stamped 40000 ms ago, 40000 > 30000 and the
		// request is denied; a token exactly 30000 ms old still passes.
		if(now - time > this.csrfTimeout) {
			throw new BaseException(MessageCode.PERMISSION_DENIED);
		}
	}

	/* 
	 * @see org.springframework.core.Ordered#getOrder()
	 */
	@Override
	public int getOrder() {
		return -99980;
	}
}
