/*
 * Verifies the signature in the parsed request body for endpoints that use @EnableAutoResolve and
 * are internal, either through an @Internal annotation or an internal URI. In the default mode the
 * sent signature must equal the shared key; with checkParams it must instead be an MD5 digest over
 * the key followed by the JSON of the params. The body is read from a request attribute under
 * RequestArgumentResolver.REQUEST_DATA_KEY, which must already be set when this filter runs.
 */
package com.dravobex.api.core.interceptor.filter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravobex.api.core.annotation.EnableAutoResolve;
import com.dravobex.api.core.annotation.Internal;
import com.dravobex.api.core.interceptor.RequestArgumentResolver;
import com.dravobex.api.core.interceptor.RequestDataWrapper;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.MD5Util;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;

/**
 * 请求签名过滤器,该过滤器为微服务间验证用,微服务-app之间不用该过滤器,避免微服务-app有暴露签名key风险
 *
 */
public class DefaultSignatureFilter implements SignatureFilter{

    private static final Logger logger = LoggerFactory.getLogger(DefaultSignatureFilter.class);

    private final String signatureKey;
    
    /**
     * Stays false with the two-argument constructor, selecting the plain key comparison.
     */
    private boolean checkParams = false;
    
    private final ObjectMapper objectMapper;

    public DefaultSignatureFilter(ObjectMapper objectMapper, String signatureKey) {
    		this.objectMapper = objectMapper;
    		this.signatureKey = signatureKey;
    }
    
    public DefaultSignatureFilter(ObjectMapper objectMapper, String signatureKey, boolean checkParams) {
		this.objectMapper = objectMapper;
		this.signatureKey = signatureKey;
		this.checkParams = checkParams;
    }

	/* 
	 * @see com.dravobex.api.core.interceptor.filter.Filter#doFilter(org.springframework.web.method.HandlerMethod, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void doFilter(HandlerMethod handlerMethod, HttpServletRequest request) throws BaseException{
		EnableAutoResolve enableAutoResolve = getAnnotation(handlerMethod, EnableAutoResolve.class);
		Internal internal = getAnnotation(handlerMethod, Internal.class);
		// Both conditions are needed: an internal endpoint without @EnableAutoResolve, or an
		// auto-resolved non-internal one, skips the check entirely.
		boolean needCheckSignature = enableAutoResolve != null && (internal != null || internalUrl(request.getRequestURI()));
		if(needCheckSignature){
			RequestDataWrapper requestData = getRequestData(request);
			if (requestData == null) {
				throw new BaseException(MessageCode.BAD_REQUEST, "请求参数格式错误");
			}
			if(requestData.hasSignature()){
				String signature = requestData.getSignature();
				if(checkParams) {
					String params = null;
					if(requestData.hasParams()) {
						try {
							// The digest covers the params exactly as objectMapper serializes
							// them, so the sender must produce identical JSON text, including
							// field order.
							params = objectMapper.writeValueAsString(requestData.getParams());
						} catch (JsonProcessingException e) {
							logger.error(e.getMessage(), e);
							throw new BaseException(MessageCode.SIGN_ERROR);
						}
					}else {
						// Absent params are signed as the literal "{}", so a sender with no params
						// signs the key concatenated with {}.
						params = "{}";
					}
					//微服务
					boolean pass = MD5Util.validDigest(signatureKey.concat(params), signature);
					if(!pass){
						logger.error("[{}] Invalid signature", request.getServletPath());
						throw new BaseException(MessageCode.SIGN_ERROR);
					}
				}else {
					if(!signature.equals(signatureKey)){
						logger.error("[{}] Invalid signature", request.getServletPath());
						throw new BaseException(MessageCode.SIGN_ERROR);
					}	
				}

			}else{
				// A request that needs checking but has no signature fails with the same
				// SIGN_ERROR as a wrong one.
				logger.error("[{}] Signature verification failed, no signature data", request.getServletPath());
				throw new BaseException(MessageCode.SIGN_ERROR);

			}
		}
	}

    private RequestDataWrapper getRequestData(HttpServletRequest request) {
        return (RequestDataWrapper) request
                .getAttribute(RequestArgumentResolver.REQUEST_DATA_KEY);
    }
    
	@Override
	public int getOrder() {
		return -99970;
	}
}
